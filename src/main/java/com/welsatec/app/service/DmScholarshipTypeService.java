/*
 * Provides only the inherited MyBatis-Plus CRUD operations for scholarship types.
 */
package com.welsatec.app.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmScholarshipTypeMapper;
import com.welsatec.app.pojos.dao.DmScholarshipType;

import org.springframework.stereotype.Service;

@Service
public class DmScholarshipTypeService extends ServiceImpl<DmScholarshipTypeMapper, DmScholarshipType> {

}
