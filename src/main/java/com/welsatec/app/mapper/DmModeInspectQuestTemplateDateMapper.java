/*
 * MyBatis-Plus mapper for inspection-item template date rows, adding one paged list query to the
 * inherited CRUD.
 */
package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.dao.DmModeInspectQuestTemplateDate;
import com.welsatec.app.pojos.vo.investigate.TemplateDateListVo;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 设置检查项类型日期 Mapper 接口
 * </p>
 */
public interface DmModeInspectQuestTemplateDateMapper extends BaseMapper<DmModeInspectQuestTemplateDate> {
    /**
     * The Page argument carries page number and size in and the rows out, while ew supplies the
     * caller's filter conditions.
     */
    Page<TemplateDateListVo> templateDateList(Page<TemplateDateListVo> page, @Param("ew") QueryWrapper<DmModeInspectQuestTemplateDate> ew);
}
