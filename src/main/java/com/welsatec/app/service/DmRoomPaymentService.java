/*
 * Provides only the inherited MyBatis-Plus CRUD operations for room payments.
 */
package com.welsatec.app.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmRoomPaymentMapper;
import com.welsatec.app.pojos.dao.DmRoomPayment;

import org.springframework.stereotype.Service;

@Service
public class DmRoomPaymentService extends ServiceImpl<DmRoomPaymentMapper, DmRoomPayment> {

}
