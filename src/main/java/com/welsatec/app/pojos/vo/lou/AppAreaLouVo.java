/*
 * Extends IdNameVo with lou, a nested list of IdNameVo entries; equals and hashCode include the
 * inherited fields too.
 */
package com.welsatec.app.pojos.vo.lou;

import com.welsatec.app.pojos.vo.IdNameVo;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@Data
@EqualsAndHashCode(callSuper = true)
public class AppAreaLouVo extends IdNameVo {
    private List<IdNameVo> lou;
}
