/*
 * Gives MyBatis-Plus generic CRUD on DmScholarshipRecord rows, with no custom queries.
 */
package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.DmScholarshipRecord;

public interface DmScholarshipRecordMapper extends BaseMapper<DmScholarshipRecord> {
}
