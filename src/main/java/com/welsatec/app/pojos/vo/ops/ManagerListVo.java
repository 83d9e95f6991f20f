/*
 * Holds one manager account row for the admin list. Role names are joined into a single string,
 * while the related roles, buildings and colleges are lists of loosely typed maps.
 */
package com.welsatec.app.pojos.vo.ops;

import lombok.Data;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 管理人员列表
 */
@Data
public class ManagerListVo {

    private Integer id;

    private String account;

    private String nickName;

    private String phone;

    /**
     * 角色名称，多个逗号分隔
     */
    private String roleName;

    private Date createTime;

    /**
     * 角色（每个 map 是一行角色数据）
     */
    private List<Map<String, Object>> roleIds;

    /**
     * 管理的楼栋（每个 map 含 id）
     */
    private List<Map<String, Object>> louIds;

    /**
     * 关联的院系
     */
    private List<Map<String, Object>> collegeIds;

}
