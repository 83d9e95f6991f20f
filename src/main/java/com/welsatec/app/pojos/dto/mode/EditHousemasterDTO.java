package com.welsatec.app.pojos.dto.mode;

import java.util.List;

import lombok.Data;

/**
 * 添加编辑宿管，id为空时新增
 */
@Data
public class EditHousemasterDTO {
    //宿管id
    private String id;
    //姓名
    private String name;
    //性别 1男 2女
    private String sex;
    //工号
    private String no;
    //电话
    private String phone;
    //备注
    private String remarks;
    //管理的楼栋id
    private List<String> louIds;
}
