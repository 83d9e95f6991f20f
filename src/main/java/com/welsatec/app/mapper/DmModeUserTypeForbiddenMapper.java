package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.DmModeUserTypeForbidden;

/**
 * <p>
 * 非用户类别迟晚归disabled Mapper 接口
 * </p>
 *
 */
public interface DmModeUserTypeForbiddenMapper extends BaseMapper<DmModeUserTypeForbidden> {

}
