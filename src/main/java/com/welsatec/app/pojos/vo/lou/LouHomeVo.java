/*
 * Holds a string id, louName and type, a housemaster list of NameIdVo entries, and the counts
 * yrzCount and nullBed stored as strings.
 */
package com.welsatec.app.pojos.vo.lou;

import com.welsatec.app.pojos.vo.user.NameIdVo;
import lombok.Data;

import java.util.List;

@Data
public class LouHomeVo {
    private String id;
    private String louName;
    private String type;
    private List<NameIdVo> housemaster;
    private String yrzCount;
    private String nullBed;
}
