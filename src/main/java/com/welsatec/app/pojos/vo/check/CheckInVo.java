/*
 * Describes one student residence change record as an Excel row through easypoi @Excel
 * annotations. Each annotated field becomes a column with the given header and width. The
 * unannotated fields at the end travel with the object but are not mapped to columns.
 */
package com.welsatec.app.pojos.vo.check;

import cn.afterturn.easypoi.excel.annotation.Excel;
import lombok.Data;

@Data
public class CheckInVo {
    @Excel(name = "编号(请勿修改)",width = 15)
    private Integer id;
    /**
     * Times are held as strings, so any date formatting must happen before values reach this
     * object.
     */
    @Excel(name = "变更时间",width = 25)
    private String outTime;
    @Excel(name = "变更类型",width = 10)
    private String type;
    @Excel(name = "学生类型",width = 15)
    private String studentType;
    @Excel(name = "姓名",width = 15)
    private String stName;
    @Excel(name = "学号",width = 15)
    private String studentNo;
    @Excel(name = "校区",width = 15)
    private String caName;
    @Excel(name = "学院",width = 20)
    private String coName;
    @Excel(name = "专业",width = 30)
    private String spName;
    @Excel(name = "年级",width = 15)
    private String grade;
    @Excel(name = "班级",width = 25)
    private String classGrade;
    @Excel(name = "楼栋",width = 15)
    private String lou;
    @Excel(name = "楼层",width = 15)
    private String floor;
    @Excel(name = "房号",width = 15)
    private String room;
    @Excel(name = "床位号",width = 15)
    private String bed;
    @Excel(name = "入住时间",width = 25)
    private String inTime;
    @Excel(name = "变更说明",width = 15)
    private String outText;
    @Excel(name = "是否确认",width = 15)
    private String status;
    private String customName;
    private String remarks;
    private String studentId;

    private String path;
    private Integer isVerify;
}
