package com.welsatec.app.pojos.vo.campus;

import com.welsatec.app.pojos.dao.DmModeStudent;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 学生列表：学生信息加床位路径（校区/楼栋/楼层/房间）各段名称
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class StudentPageVo extends DmModeStudent {
    /** 床位 */
    private String bedName;
    /** 校区（宿舍区） */
    private String xqName;
    /** 楼栋 */
    private String louName;
    /** 楼层 */
    private String layerName;
    /** 房间 */
    private String roomName;
    /** 学院 */
    private String majorName;
}
