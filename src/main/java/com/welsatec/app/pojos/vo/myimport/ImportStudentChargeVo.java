package com.welsatec.app.pojos.vo.myimport;

import cn.afterturn.easypoi.excel.annotation.Excel;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 导入收费对应的学生
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class ImportStudentChargeVo {

    // 楼栋名称
    @Excel(name = "宿舍楼", width = 20D)
    private String louName;

    // 房间号
    @Excel(name = "房间号", width = 20D)
    private String roomNo;

    // 房型
    @Excel(name = "房型", width = 10D)
    private String roomSizeTypeName;

    // 学生姓名
    @Excel(name = "姓名", width = 20D)
    private String studentName;

    // 国籍
    @Excel(name = "国籍", width = 20D)
    private String nationality;

    // 护照号码
    @Excel(name = "护照号码", width = 30D)
    private String passportNumber;

    // 专业
    @Excel(name = "专业", width = 20D)
    private String specialty;

    // 缴费期至
    @Excel(name = "缴费期至", width = 25D)
    private String paymentTimeEnd;

    // 房屋押金
    @Excel(name = "房屋押金", width = 15D)
    private String deposit;

    // 入住时间
    @Excel(name = "入住时间", width = 25D)
    private String checkInTime;

    // 电费预缴
    @Excel(name = "电费预缴", width = 15D)
    private String electricityPrepaid;

    // 一卡通号
    @Excel(name = "一卡通号", width = 25D)
    private String cardNo;

    // 电话
    @Excel(name = "电话", width = 20D)
    private String phone;

    // 辅导员
    @Excel(name = "辅导员", width = 20D)
    private String counselor;

    // 奖学金类型
    @Excel(name = "奖学金类型", width = 25D)
    private String scholarshipType;

    // 失败原因
    @Excel(name = "失败原因", width = 50D)
    private String fail;

}
