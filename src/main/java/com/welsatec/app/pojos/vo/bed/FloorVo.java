/*
 * Adds building name, area name and floor sex type to the inherited floor entity's fields.
 */
package com.welsatec.app.pojos.vo.bed;

import com.welsatec.app.pojos.dao.DmModeDormLouFloor;
import lombok.Data;

/**
 * 楼层信息实体
 *
 */
@Data
public class FloorVo extends DmModeDormLouFloor {
    private String louName; //楼幢名称

    private String caName; //宿舍区名称
    // 楼层类型
    private String sexType;
}
