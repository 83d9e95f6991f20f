/*
 * Paged manager-list filters (roleId, arId, needLouInfo flag) added to the paging fields inherited
 * from PageDTO.
 */
package com.welsatec.app.pojos.dto.ops;

import cn.hutool.core.util.StrUtil;

import com.kepai.base.pojos.dto.PageDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ManagerListDTO extends PageDTO {

    private String roleId;

    private String arId;

    private String needLouInfo;

    // An empty value counts as "1"
    public boolean getNeedLouInfo(){
        return StrUtil.isEmpty(needLouInfo) || "1".equals(needLouInfo);
    }
}
