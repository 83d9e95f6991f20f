package com.welsatec.app.pojos.vo.app;

import com.welsatec.app.pojos.vo.IdNameVo;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 移动端楼层/房间选项；type 为 "ceng" 时是挂在楼层上的检查任务
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FloorNameVo extends IdNameVo {
    /** 类型：ceng 表示楼层检查任务，房间为空 */
    private String type;
}
