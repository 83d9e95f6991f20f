/*
 * Offers only the inherited MyBatis-Plus CRUD operations for AsDeviceTime rows through its mapper;
 * it adds nothing.
 */
package com.welsatec.app.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.AsDeviceTimeMapper;
import com.welsatec.app.pojos.dao.AsDeviceTime;

import org.springframework.stereotype.Service;

@Service
public class AsDeviceTimeService extends ServiceImpl<AsDeviceTimeMapper, AsDeviceTime> {



}
