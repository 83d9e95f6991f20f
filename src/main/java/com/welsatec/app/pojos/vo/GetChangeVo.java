package com.welsatec.app.pojos.vo;

import com.welsatec.app.pojos.dao.DmStudentDormChange;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 排宿进度记录下的调宿明细：调宿记录加学生和床位名称
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GetChangeVo extends DmStudentDormChange {
    /** 学生姓名 */
    private String name;
    /** 学号 */
    private String studentNumber;
    /** 原床位 */
    private String dormName;
    /** 调入床位 */
    private String toDormName;
}
