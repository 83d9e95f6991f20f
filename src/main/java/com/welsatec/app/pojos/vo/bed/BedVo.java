/*
 * Extends DmModeDorm with four String name fields and an Integer, all given Lombok accessors.
 */
package com.welsatec.app.pojos.vo.bed;

import com.welsatec.app.pojos.dao.DmModeDorm;
import lombok.Data;

/**
 * 床位信息
 */
@Data
public class BedVo extends DmModeDorm {
    private String floorName;
    private String louName;
    private String caName;
    private String roomNo;
    private Integer flSex;
}
