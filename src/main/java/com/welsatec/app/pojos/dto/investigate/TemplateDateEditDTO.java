/*
 * Holds an inspection rule edit request: a name, a template id and a list of inspector ids, with
 * Lombok generating the accessors.
 */
package com.welsatec.app.pojos.dto.investigate;

import java.util.List;

import lombok.Data;

/**
 * 查寝规则编辑；id为空时新增
 */
@Data
public class TemplateDateEditDTO {

    /**
     * Has no validation annotation, so null or empty values arrive unchecked.
     */
    private String id;

    /**
     * 规则名称
     */
    private String name;

    /**
     * 模板id
     */
    private String templateId;

    /**
     * 查寝人员id，保存时以逗号拼接
     */
    private List<String> userIds;

}
