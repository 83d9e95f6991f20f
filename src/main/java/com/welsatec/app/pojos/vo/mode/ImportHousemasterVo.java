package com.welsatec.app.pojos.vo.mode;

import cn.afterturn.easypoi.excel.annotation.Excel;
import lombok.Data;

/**
 * 导入宿管的一行
 */
@Data
public class ImportHousemasterVo {
    //姓名
    @Excel(name = "姓名", width = 15)
    private String name;
    //性别（含“男”存为1，其余为2）
    @Excel(name = "性别", width = 10)
    private String sex;
    //工号
    @Excel(name = "工号", width = 20)
    private String no;
    //电话
    @Excel(name = "电话", width = 20)
    private String phone;
    //管理楼栋，多个用逗号分隔
    @Excel(name = "管理楼栋", width = 30)
    private String louName;
    //备注
    @Excel(name = "备注", width = 30)
    private String remarks;
}
