/*
 * Spring service that gives generic MyBatis-Plus CRUD over DmUserBmd rows through its mapper, with
 * no methods of its own.
 */
package com.welsatec.app.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmUserBmdMapper;
import com.welsatec.app.pojos.dao.DmUserBmd;

import org.springframework.stereotype.Service;

@Service
public class DmUserBmdService extends ServiceImpl<DmUserBmdMapper, DmUserBmd> {


}
