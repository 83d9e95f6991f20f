/*
 * College home-page row; fields are public, and Lombok @Data still generates accessors.
 */
package com.welsatec.app.pojos.vo.home;

import lombok.Data;

@Data
public class CollegeHomeVo {

    public String id;

    public String collegeName;

    public String campusName;

    public String louName;

    public String entranceYear;

    public String occupancy;

}
