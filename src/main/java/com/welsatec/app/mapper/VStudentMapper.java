/*
 * MyBatis-Plus mapper for VStudent. It adds two IndexStudentVo lookups and a string list query,
 * each keyed by a single id argument.
 */
package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.VStudent;
import com.welsatec.app.pojos.vo.app.IndexStudentVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * V 学生视图 Mapper 接口
 * </p>
 *
 */
public interface VStudentMapper extends BaseMapper<VStudent> {

    IndexStudentVo studentInformation(@Param("id") String id);

    IndexStudentVo managerInformation(String id);

    List<String> getLou(String userId);
}
