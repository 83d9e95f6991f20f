/*
 * Describes one building with sex, counts and room lists, and extends LouCountVo. Lombok builds
 * the accessors, and callSuper makes equals and hashCode also compare inherited LouCountVo fields.
 */
package com.welsatec.app.pojos.vo.campus;

import com.welsatec.app.pojos.vo.lou.LouCountVo;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@Data
@EqualsAndHashCode(callSuper = true)
public class GetIdLouVo extends LouCountVo {
    private Integer id;
    private String name; // 具体楼栋
    private String louName; // 楼栋类型
    private String sex; // 性别
    private Integer studentCount;
    private Integer ybCount;
    private Integer byCount;
    private String userType;
    /**
     * Each of these six lists stays null until set, because neither the fields nor Lombok give
     * them a starting value.
     */
    private List<floorRoomVo> floorRooms;
    private List<floorRoomVo> floorRooms1;
    private List<floorRoomVo> floorRooms2;
    private List<floorRoomVo> floorRooms3;
    private List<floorRoomVo> floorRooms4;
    private List<floorRoomVo> floorRooms0;
    private Integer orientation; // 楼栋朝向
}
