/*
 * MyBatis-Plus mapper for colleges. It offers paged and home-page listings driven by caller
 * wrappers, a per-id count of students by building, and an inline count of students per college.
 * That count reads v_student rows with state '1', grouped by college_id, and returns the count as
 * value with department_name as type. For example, three such rows in one college give one entry
 * with value 3.
 */
package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Constants;
import com.welsatec.app.pojos.dao.DmModeSchoolCampusCollege;
import com.welsatec.app.pojos.dao.DmStudentDormChange;
import com.welsatec.app.pojos.dto.campus.CollegeStudentCountVo;
import com.welsatec.app.pojos.vo.CollegeVo;
import com.welsatec.app.pojos.vo.campus.StudentLouCountVo;
import com.welsatec.app.pojos.vo.home.CollegeHomeVo;
import com.welsatec.app.pojos.vo.home.CollegeStudentVo;
import com.welsatec.app.pojos.vo.home.GetCollegeVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * <p>
 * 学院名表 Mapper 接口
 * </p>
 *
 */
public interface DmModeSchoolCampusCollegeMapper extends BaseMapper<DmModeSchoolCampusCollege> {

    /**
     * Takes IPage rather than Page, so any IPage implementation can carry the paging request.
     */
    List<CollegeVo> pageList(IPage<CollegeVo> ipageVo, @Param(Constants.WRAPPER) QueryWrapper<DmModeSchoolCampusCollege> wrapper);

    /**
     * 首页院系查询
     */
    List<CollegeHomeVo> collegeHome(@Param(Constants.WRAPPER)QueryWrapper<DmModeSchoolCampusCollege> wrapper);

    List<GetCollegeVo> getCollege(@Param(Constants.WRAPPER)QueryWrapper<DmModeSchoolCampusCollege> wrapper);

    /**
     * Returns the mapper's own entity type, but through its own mapped statement rather than
     * BaseMapper's generated one.
     */
    List<DmModeSchoolCampusCollege> list(@Param(Constants.WRAPPER) QueryWrapper<DmModeSchoolCampusCollege> wrapper);

    /**
     * Uses a wrapper typed for dorm-change rows, so its conditions must name columns that this
     * statement exposes.
     */
    List<CollegeStudentVo> collegeStudentHome(@Param(Constants.WRAPPER)QueryWrapper<DmStudentDormChange> wrapper);

    List<StudentLouCountVo> studentLouCount(@Param("id") String id);

    /**
     * 首页-数据概述-院系人数统计
     */
    @Select("select count(id) value,department_name as type\n" +
        "from v_student\n" +
        "where state='1'group by college_id")
    List<CollegeStudentCountVo> studentCount();
}
