package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.NewBaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 巡查任务模板表
 * </p>
 */
@TableName("dm_mode_inspect_quest_template")
@Data
@EqualsAndHashCode(callSuper = true)
public class DmModeInspectQuestTemplate extends NewBaseDAO {

    /**
     * 模板名称
     */
    @TableField("title")
    private String title;

    /**
     * 任务ID列表
     */
    @TableField("quest_ids")
    private String questIds;

    /**
     * 楼栋JSON信息
     */
    @TableField("lou_json")
    private String louJson;

}
