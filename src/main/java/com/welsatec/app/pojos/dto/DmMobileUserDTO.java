package com.welsatec.app.pojos.dto;

import lombok.Data;

/**
 * 移动端账号新增/编辑。Copied onto DmMobileUser by name; a blank password is copied as it is.
 */
@Data
public class DmMobileUserDTO {

    /**
     * 账号id，为空时新增
     */
    private String id;

    /**
     * 账号
     */
    private String account;

    /**
     * 密码，非空时保存前加盐散列
     */
    private String password;

    /**
     * 姓名
     */
    private String userName;

    /**
     * 用户类型：international 留学生，counselor 辅导员，doorman 门卫
     */
    private String userType;

    /**
     * 对应的学生id或管理员id
     */
    private String userTypeId;
}
