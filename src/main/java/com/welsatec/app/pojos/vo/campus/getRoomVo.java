package com.welsatec.app.pojos.vo.campus;

import lombok.Data;

/**
 * 房间内的床位及入住学生
 */
@Data
public class getRoomVo {
    /** 床位id */
    private Integer id;
    /** 床位号 */
    private String number;
    /** 床位状态 0 空闲 1 已入住 */
    private Integer state;
    /** 学生id，空床位为空 */
    private Integer studentId;
    /** 学生姓名，空床位为"空闲" */
    private String studentName;
    /** 学生电话 */
    private String phone;
    /** 年级 */
    private String grade;
    /** 床位路径（校区/楼栋/楼层/房间） */
    private String address;
}
