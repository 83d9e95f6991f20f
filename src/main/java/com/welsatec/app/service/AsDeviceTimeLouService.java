/*
 * Exposes the generic MyBatis-Plus CRUD operations for AsDeviceTimeLou rows through its mapper,
 * with no methods of its own.
 */
package com.welsatec.app.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.AsDeviceTimeLouMapper;
import com.welsatec.app.pojos.dao.AsDeviceTimeLou;

import org.springframework.stereotype.Service;

@Service
public class AsDeviceTimeLouService extends ServiceImpl<AsDeviceTimeLouMapper, AsDeviceTimeLou> {
}
