package com.kepai.base.pojos;

import cn.hutool.core.util.StrUtil;
import cn.hutool.jwt.JWT;

import com.kepai.base.config.exception.ApiException;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Who calls: a user id and the environment (manager, mobile, app-student, mini, ...) it signed in
 * from, carried in a signed token in the request header {@code token}.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TokenParse {

    public static final String HEADER = "token";

    public static final int EXPIRED_CODE = 102;

    /**
     * Replaced by configure at start; tokens are signed and checked with whatever it then holds.
     */
    private static byte[] secret = new byte[0];

    private static long expireMillis;

    private String id;

    private String environmentType;

    /** Set once at start from the program's settings. */
    public static void configure(String secretKey, long expireHours) {
        secret = secretKey.getBytes(StandardCharsets.UTF_8);
        // Hours to milliseconds: the default 72 hours gives 259,200,000 ms.
        expireMillis = expireHours * 3600_000L;
    }

    /**
     * Each call signs a fresh token that expires the configured number of hours from now.
     */
    public String toToken() {
        return JWT.create()
                .setPayload("id", id)
                .setPayload("environmentType", environmentType)
                .setExpiresAt(new Date(System.currentTimeMillis() + expireMillis))
                .setKey(secret)
                .sign();
    }

    /** The holder of a token whose signature and expiry hold, else null. */
    public static TokenParse verify(String token) {
        if (StrUtil.isBlank(token)) {
            return null;
        }
        try {
            JWT jwt = JWT.of(token).setKey(secret);
            // validate(0) checks the signature and the time claims with no leeway seconds.
            if (!jwt.validate(0)) {
                return null;
            }
            // A claim missing from the payload becomes a null field.
            return new TokenParse(StrUtil.toStringOrNull(jwt.getPayload("id")),
                    StrUtil.toStringOrNull(jwt.getPayload("environmentType")));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The holder of the current request's token; refused with code 102 when it is missing or invalid. */
    public static TokenParse parse() {
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        TokenParse tokenParse = null;
        // Outside a request thread there are no attributes, so the call is refused just like a
        // missing token.
        if (attributes != null) {
            HttpServletRequest request = attributes.getRequest();
            tokenParse = verify(request.getHeader(HEADER));
        }
        if (tokenParse == null) {
            throw new ApiException(EXPIRED_CODE, "登录过期，请重新登录！");
        }
        return tokenParse;
    }
}
