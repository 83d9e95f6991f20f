package com.welsatec.app.pojos.vo.investigate;

import com.welsatec.app.pojos.dao.DmModeInspectQuestTemplateDate;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 查寝规则列表：规则本身，加上模板名称和查寝人员姓名
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class TemplateDateListVo extends DmModeInspectQuestTemplateDate {

    /**
     * 模板名称
     */
    private String templateTitle;

    /**
     * 查寝人员姓名，逗号分隔（由 userIds 查出）
     */
    private String userName;

}
