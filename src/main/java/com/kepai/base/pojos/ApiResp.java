package com.kepai.base.pojos;

import lombok.Data;

/**
 * The JSON answer of every endpoint: a code (200 is success), a message and the data.
 */
@Data
public class ApiResp<T> {

    public static final int OK = 200;

    private int code;

    private String msg;

    private T data;

    public static <T> ApiResp<T> respOK(T data) {
        ApiResp<T> resp = new ApiResp<>();
        resp.setCode(OK);
        resp.setMsg("success");
        resp.setData(data);
        return resp;
    }

    public static <T> ApiResp<T> respCust(int code, String msg) {
        ApiResp<T> resp = new ApiResp<>();
        resp.setCode(code);
        resp.setMsg(msg);
        return resp;
    }
}
