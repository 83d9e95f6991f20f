/*
 * Offers only the inherited MyBatis-Plus CRUD operations for DmModeCommonPitfall rows through its
 * mapper, with nothing added.
 */
package com.welsatec.app.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmModeCommonPitfallMapper;
import com.welsatec.app.pojos.dao.DmModeCommonPitfall;

import org.springframework.stereotype.Service;

@Service
public class DmModeCommonPitfallService extends ServiceImpl<DmModeCommonPitfallMapper, DmModeCommonPitfall> {
}
