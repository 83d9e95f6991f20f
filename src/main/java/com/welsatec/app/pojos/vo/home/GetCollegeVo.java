/*
 * College name with two counts, both carried as text.
 */
package com.welsatec.app.pojos.vo.home;

import lombok.Data;

@Data
public class GetCollegeVo {
    private String id;
    private String collegeName;
    private String sumCount;
    private String collegeCount;
}
