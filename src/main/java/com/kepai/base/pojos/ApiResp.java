package com.kepai.base.pojos;

import com.baomidou.mybatisplus.core.metadata.IPage;

import java.util.List;

import lombok.Data;

/**
 * The JSON answer of every endpoint: a code (200 is success), a message and the data; a page of
 * rows answers its rows as the data and the number of all matching rows as the count.
 */
@Data
public class ApiResp<T> {

    public static final int OK = 200;

    private int code;

    private String msg;

    private T data;

    private Long count;

    public static <T> ApiResp<T> respOK(T data) {
        ApiResp<T> resp = new ApiResp<>();
        resp.setCode(OK);
        resp.setMsg("success");
        resp.setData(data);
        return resp;
    }

    /**
     * Answers one page: its rows as the data and the total of matching rows as the count.
     */
    public static <T> ApiResp<List<T>> respOK(IPage<T> page) {
        ApiResp<List<T>> resp = respOK(page.getRecords());
        // a page of all rows (size -1) runs no count query: its count is its number of rows
        resp.setCount(page.getSize() < 0 ? page.getRecords().size() : page.getTotal());
        return resp;
    }

    /**
     * Used for refusals and custom answers. Data and count are both left null.
     */
    public static <T> ApiResp<T> respCust(int code, String msg) {
        ApiResp<T> resp = new ApiResp<>();
        resp.setCode(code);
        resp.setMsg(msg);
        return resp;
    }
}
