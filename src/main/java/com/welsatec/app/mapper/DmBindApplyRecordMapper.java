package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.DmBindApplyRecord;

/**
*@Description 考寝系统绑定申请记录表mapper层
*/
public interface DmBindApplyRecordMapper extends BaseMapper<DmBindApplyRecord> {

}
