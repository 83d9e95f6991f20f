package com.welsatec.app.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmModeDormLouFloorRoomTypeMapper;
import com.welsatec.app.pojos.dao.DmModeDormLouFloorRoomType;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 宿舍楼层房间类型表 服务实现类
 * </p>
 *
 */
@Service
public class DmModeDormLouFloorRoomTypeService extends ServiceImpl<DmModeDormLouFloorRoomTypeMapper, DmModeDormLouFloorRoomType> {

}
