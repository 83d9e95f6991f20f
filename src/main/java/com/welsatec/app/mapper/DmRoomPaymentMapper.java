package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.DmRoomPayment;

/**
 * <p>
 * 房间收费标准 Mapper 接口
 * </p>
 *
 */
public interface DmRoomPaymentMapper extends BaseMapper<DmRoomPayment> {

}
