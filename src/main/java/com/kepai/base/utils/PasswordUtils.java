package com.kepai.base.utils;

import cn.hutool.core.util.RandomUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.SecureUtil;

import com.kepai.base.config.exception.ApiException;

/**
 * Passwords are stored as "salt$sha256(salt + password)", never as plain text.
 */
public class PasswordUtils {

    private static final String SEPARATOR = "$";

    private PasswordUtils() {
    }

    public static String buildPassword(String password) {
        // A new 16-character salt on every call, so equal passwords are stored as different
        // strings.
        String salt = RandomUtil.randomString(16);
        return salt + SEPARATOR + SecureUtil.sha256(salt + password);
    }

    /** Refuses a password that does not match the stored hash. */
    public static void verifyPassword(String password, String stored) {
        // The salt is the text before the first "$". The hash is then recomputed and compared
        // against the whole stored string; a null password or a null stored value is refused.
        String salt = StrUtil.subBefore(stored, SEPARATOR, false);
        if (password == null || StrUtil.isEmpty(salt) || !StrUtil.equals(stored, salt + SEPARATOR + SecureUtil.sha256(salt + password))) {
            throw new ApiException("账号或密码错误");
        }
    }
}
