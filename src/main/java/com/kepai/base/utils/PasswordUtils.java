package com.kepai.base.utils;

import cn.hutool.core.util.RandomUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.symmetric.PBKDF2;

import com.kepai.base.config.exception.ApiException;

import java.nio.charset.StandardCharsets;

/**
 * Passwords are stored as "salt$pbkdf2(password, salt)" (PBKDF2 with HMAC-SHA256, 600000 rounds), never as plain text.
 */
public class PasswordUtils {

    private static final String SEPARATOR = "$";

    private static final PBKDF2 HASH = new PBKDF2("PBKDF2WithHmacSHA256", 256, 600000);

    private PasswordUtils() {
    }

    public static String buildPassword(String password) {
        String salt = RandomUtil.randomString(16);
        return salt + SEPARATOR + hash(password, salt);
    }

    /** Refuses a password that does not match the stored hash. */
    public static void verifyPassword(String password, String stored) {
        String salt = StrUtil.subBefore(stored, SEPARATOR, false);
        if (password == null || StrUtil.isEmpty(salt) || !StrUtil.equals(stored, salt + SEPARATOR + hash(password, salt))) {
            throw new ApiException("账号或密码错误");
        }
    }

    private static String hash(String password, String salt) {
        return HASH.encryptHex(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8));
    }
}
