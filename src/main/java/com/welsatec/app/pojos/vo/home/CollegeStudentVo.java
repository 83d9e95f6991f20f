package com.welsatec.app.pojos.vo.home;

import lombok.Data;

/**
 * 首页-按院系统计的入住和退宿人数
 */
@Data
public class CollegeStudentVo {
    /** 院系名称 */
    private String collegeName;
    /** 入住人数 */
    private Integer checkIn;
    /** 退宿人数 */
    private Integer stayOut;
}
