/*
 * Maps each failure that escapes a controller to an ApiResp sent with HTTP success and a code in
 * the body. ApiException keeps its own code, and every other case gets code 101. Spring picks the
 * most specific matching handler, so the catch-all for Exception only answers what the other four
 * do not.
 */
package com.kepai.base.config.exception;

import cn.hutool.core.exceptions.ValidateException;

import com.kepai.base.pojos.ApiResp;

import org.springframework.validation.BindException;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Turns an ApiException, a failed Hutool Validator check, a failed @Valid, or any other exception
 * (with its message), into an ApiResp.
 */
@RestControllerAdvice
public class ApiExceptionHandler {

    @ExceptionHandler(ApiException.class)
    public ApiResp<Object> apiException(ApiException e) {
        return ApiResp.respCust(e.getCode(), e.getMessage());
    }

    @ExceptionHandler(ValidateException.class)
    public ApiResp<Object> validateFailed(ValidateException e) {
        return ApiResp.respCust(ApiException.DEFAULT_CODE, e.getMessage());
    }

    @ExceptionHandler(MethodArgumentNotValidException.class)
    public ApiResp<Object> notValid(MethodArgumentNotValidException e) {
        // getFieldError gives the first field error, or null when the binding failed only on
        // object-level errors.
        return invalid(e.getBindingResult().getFieldError());
    }

    @ExceptionHandler(BindException.class)
    public ApiResp<Object> bindFailed(BindException e) {
        return invalid(e.getBindingResult().getFieldError());
    }

    @ExceptionHandler(Exception.class)
    public ApiResp<Object> otherException(Exception e) {
        // The message may be null, and is then answered as a null msg.
        return ApiResp.respCust(ApiException.DEFAULT_CODE, e.getMessage());
    }

    private ApiResp<Object> invalid(FieldError error) {
        String msg = error == null ? "参数有误" : error.getDefaultMessage();
        return ApiResp.respCust(ApiException.DEFAULT_CODE, msg);
    }
}
