/*
 * Spring service that gives MyBatis-Plus CRUD operations for DmDoorLockOpenDate through its mapper
 * and adds no methods.
 */
package com.welsatec.app.service.doorlock;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmDoorLockOpenDateMapper;
import com.welsatec.app.pojos.dao.DmDoorLockOpenDate;

import org.springframework.stereotype.Service;

@Service
public class DmDoorLockOpenDateService extends ServiceImpl<DmDoorLockOpenDateMapper, DmDoorLockOpenDate> {

}
