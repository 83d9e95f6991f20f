package com.welsatec.app.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.VDormMapper;
import com.welsatec.app.pojos.dao.VDorm;

import org.springframework.stereotype.Service;

/**
 * <p>
 *  床位-宿舍信息视图 service
 * </p>
 *
 */
@Service
public class VDormService extends ServiceImpl<VDormMapper, VDorm> {

}
