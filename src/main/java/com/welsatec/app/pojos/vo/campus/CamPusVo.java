/*
 * Carries a campus name, building counts, building type and orientation as a Lombok @Data object
 * with generated accessors, equals, hashCode and toString.
 */
package com.welsatec.app.pojos.vo.campus;

import lombok.Data;

@Data
public class CamPusVo {
    private Integer id;
    private String name;//校区名称
    private Integer louCount;
    private String louType; // 楼栋类型
    private Integer yzr; // 是否有院助
    private Integer roomCount; // 每层的寝室数量
    private Integer ybCount;
    private Integer byCount;
    private String userType;
    private Integer nullRoomCount;
    private Integer louOrientation; // 楼栋朝向

}
