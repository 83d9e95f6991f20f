package com.welsatec.app.pojos.dto;

import lombok.Data;

/**
 * 白名单（教师物理卡）新增/编辑，按名称复制到 DmUserBmd
 */
@Data
public class UserBmdEditDTO {

    /**
     * id，为空时新增
     */
    private String id;

    /**
     * 工号
     */
    private String userNo;

    /**
     * 物理卡号
     */
    private String code;

    /**
     * 姓名
     */
    private String name;

    /**
     * 手机号
     */
    private String phone;
}
