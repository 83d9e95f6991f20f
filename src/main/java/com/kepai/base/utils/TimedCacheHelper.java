/*
 * One static Hutool TimedCache shared by the whole process.
 */
package com.kepai.base.utils;

import cn.hutool.cache.CacheUtil;
import cn.hutool.cache.impl.TimedCache;

/**
 * One process-wide cache whose entries expire (SMS and image codes).
 */
public class TimedCacheHelper {

    /**
     * 5 × 60 × 1000 = 300,000 ms, the life of an entry put without its own timeout.
     */
    private static final long DEFAULT_TIMEOUT = 5 * 60 * 1000L;

    private static final TimedCache<String, String> TIMED_CACHE = CacheUtil.newTimedCache(DEFAULT_TIMEOUT);

    static {
        // A background sweep every 60 s removes expired entries.
        TIMED_CACHE.schedulePrune(60 * 1000L);
    }

    private TimedCacheHelper() {
    }

    public static TimedCache<String, String> getTimedCache() {
        return TIMED_CACHE;
    }
}
