/*
 * Groups a list of CollegeStudentVo rows with two integer counts, stay-out and check-in.
 */
package com.welsatec.app.pojos.vo;

import com.welsatec.app.pojos.vo.home.CollegeStudentVo;
import lombok.Data;

import java.util.List;

@Data
public class CollegeStudentHomeVo {

    private List<CollegeStudentVo> list;
    private Integer stayOutCount;
    private Integer checkInCount;
}
