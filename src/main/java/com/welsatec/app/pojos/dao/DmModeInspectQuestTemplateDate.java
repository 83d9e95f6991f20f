package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.NewBaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 查寝规则 (dm_mode_inspect_quest_template_date)：巡查模板分给哪些人员。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_mode_inspect_quest_template_date")
public class DmModeInspectQuestTemplateDate extends NewBaseDAO {

    /** 规则名称 */
    @TableField("`name`")
    private String name;

    /** 巡查模板id */
    @TableField("template_id")
    private String templateId;

    /** 巡查人员id，逗号分隔 */
    @TableField("user_ids")
    private String userIds;
}
