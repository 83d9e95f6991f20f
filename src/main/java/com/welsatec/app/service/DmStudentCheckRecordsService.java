/*
 * Provides only the inherited MyBatis-Plus CRUD operations for student check records.
 */
package com.welsatec.app.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmStudentCheckRecordsMapper;
import com.welsatec.app.pojos.dao.DmStudentCheckRecords;

import org.springframework.stereotype.Service;

@Service
public class DmStudentCheckRecordsService extends ServiceImpl<DmStudentCheckRecordsMapper, DmStudentCheckRecords> {

}
