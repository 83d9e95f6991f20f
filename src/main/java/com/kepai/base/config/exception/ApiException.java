package com.kepai.base.config.exception;

import lombok.Getter;

/**
 * A refusal that reaches the client as an ApiResp with its code and message.
 */
@Getter
public class ApiException extends RuntimeException {

    /**
     * Code of every refusal that names none; the handler also gives it to validation and other
     * failures.
     */
    public static final int DEFAULT_CODE = 101;

    private final int code;

    public ApiException(String msg) {
        this(DEFAULT_CODE, msg);
    }

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
