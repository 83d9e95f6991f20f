package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.DmModeDormLouFloorRoomType;

/**
 * <p>
 * 寝室配置表 Mapper 接口
 * </p>
 *
 */
public interface DmModeDormLouFloorRoomTypeMapper extends BaseMapper<DmModeDormLouFloorRoomType> {

}
