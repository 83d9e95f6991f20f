/*
 * Describes one dormitory building, its type, rooms per floor, floor count and orientation, as a
 * Lombok @Data object with generated accessors.
 */
package com.welsatec.app.pojos.vo.campus;

import lombok.Data;

@Data
public class DormLouVo {

    private Integer id;
    private String name;//西一
    private String typeId; // 楼栋类型 男女
    private Integer roomCount; // 每层的寝室
    private Integer dormCount; // 层数
    private Integer yrz; // 是否有院助
    private String louname;
    private Integer louCount;
    private String seq;
    private String userType;
    private Integer orientation;

}
