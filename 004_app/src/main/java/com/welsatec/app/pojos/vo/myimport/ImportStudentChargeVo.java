package com.welsatec.app.pojos.vo.myimport;

import cn.afterturn.easypoi.excel.annotation.Excel;
import lombok.Data;

/**
 * 学生导入 收费信息
 */
@Data
public class ImportStudentChargeVo {
    /**
     * 宿舍楼
     */
    @Excel(name = "宿舍楼", width = 20)
    private String louName;

    /**
     * 房间号
     */
    @Excel(name = "房间号", width = 20)
    private String roomNo;

    /**
     * 姓名
     */
    @Excel(name = "姓名", width = 20)
    private String studentName;

    /**
     * 国籍
     */
    @Excel(name = "国籍", width = 20)
    private String nationality;

    /**
     * 护照号码
     */
    @Excel(name = "护照号码", width = 30)
    private String passportNumber;

    /**
     * 专业
     */
    @Excel(name = "专业", width = 20)
    private String specialty;

    /**
     * 缴费期至
     */
    @Excel(name = "缴费期至", width = 25)
    private String paymentTimeEnd;

    /**
     * 房屋押金
     */
    @Excel(name = "房屋押金", width = 15)
    private String deposit;

    /**
     * 入住时间
     */
    @Excel(name = "入住时间", width = 25)
    private String paymentTimeStart;

    /**
     * 电费预缴
     */
    @Excel(name = "电费预缴", width = 15)
    private String electricityPrepaid;

    /**
     * 一卡通号
     */
    @Excel(name = "一卡通号", width = 25)
    private String cardNo;

    /**
     * 电话
     */
    @Excel(name = "电话", width = 20)
    private String phone;

    /**
     * 辅导员
     */
    @Excel(name = "辅导员", width = 20)
    private String counselor;

    /**
     * 奖学金类型
     */
    @Excel(name = "奖学金类型", width = 25)
    private String scholarshipType;


    /**
     * 失败原因
     */
    @Excel(name = "失败原因", width = 50)
    private String fail;
}
