package com.kepai.base.service;

import com.kepai.base.utils.TimedCacheHelper;

import org.springframework.stereotype.Service;

@Service
public class TimedCacheService {

    /**
     * The prefix keeps image-code keys apart from the other entries of the shared cache.
     */
    private static final String IMAGE_CODE = "image_code:";

    /** Holds the answer of an image captcha under its key for five minutes. */
    public void setImageCode(String key, String code) {
        TimedCacheHelper.getTimedCache().put(IMAGE_CODE + key, code);
    }
}
