/*
 * Offers only the inherited MyBatis-Plus CRUD and query methods for its mapper and entity, with no
 * custom logic.
 */
package com.welsatec.app.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmModeHandlingMethodMapper;
import com.welsatec.app.pojos.dao.DmModeHandlingMethod;

import org.springframework.stereotype.Service;

@Service
public class DmModeHandlingMethodService extends ServiceImpl<DmModeHandlingMethodMapper, DmModeHandlingMethod> {
}
