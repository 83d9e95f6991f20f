/*
 * MyBatis-Plus mapper for DmModeStudent. Beyond BaseMapper's CRUD it adds student queries for
 * paged lists, exports, home-page and change statistics, room and organ lookups, and a batch
 * insert. Methods that take a wrapper bind the caller's QueryWrapper under Constants.WRAPPER, so
 * the caller supplies the filter and the mapped statement supplies columns and joins. Paged
 * methods take the Page or IPage first, for MyBatis-Plus pagination.
 */
package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Constants;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.dao.AsRecord;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.dao.DmModeUser;
import com.welsatec.app.pojos.vo.app.CheckInRecordVo;
import com.welsatec.app.pojos.vo.app.StudentDeviceRecordVo;
import com.welsatec.app.pojos.vo.bed.ExportBedVo;
import com.welsatec.app.pojos.vo.bed.SexCountVo;
import com.welsatec.app.pojos.vo.campus.StudentPageVo;
import com.welsatec.app.pojos.vo.home.BedStudentHomeVo;
import com.welsatec.app.pojos.vo.home.StudentListHomeVo;
import com.welsatec.app.pojos.vo.mode.ListLouVo;
import com.welsatec.app.pojos.vo.myimport.ImportRoomExportStudentInfoVo;
import com.welsatec.app.pojos.vo.user.GetCount;
import com.welsatec.app.pojos.vo.user.StudentExportVo;
import com.welsatec.app.pojos.vo.user.StudentVo;
import com.welsatec.app.pojos.vo.user.TypeCountVo;
import com.welsatec.app.pojos.vo.user.changeRecordsVo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 学生表 Mapper 接口
 * </p>
 *
 */
public interface DmModeStudentMapper extends BaseMapper<DmModeStudent> {

    /**
     * pageList takes a concrete Page, while pageLists and pageList2 accept any IPage. These three
     * return the row list itself, whereas studentList and studentRecord return the Page.
     */
    List<StudentVo> pageList(Page<StudentVo> page, @Param(Constants.WRAPPER) QueryWrapper<DmModeStudent> queryWrapper);
    List<StudentVo> pageLists(IPage<StudentVo> page, @Param(Constants.WRAPPER) QueryWrapper<DmModeStudent> queryWrapper);
    List<StudentPageVo> pageList2(IPage<StudentPageVo> page, @Param(Constants.WRAPPER) QueryWrapper<DmModeStudent> queryWrapper);
    List<SexCountVo> sexCount(@Param(Constants.WRAPPER) QueryWrapper<DmModeStudent> queryWrapper);

    /**
     * The statement text itself comes from the caller, bound as sql, with no wrapper. insertArea
     * and getUserDetails take the same form.
     */
    void runSqlStr(@Param("sql") String sql);

    List<StudentExportVo> studentExport(@Param(Constants.WRAPPER) QueryWrapper<DmModeStudent> queryWrapper);
    Page<StudentListHomeVo> studentList(Page<Object> page, @Param(Constants.WRAPPER) QueryWrapper<DmModeStudent> queryWrapper);

    List<BedStudentHomeVo> bedStudentHome(@Param(Constants.WRAPPER) QueryWrapper<DmModeStudent> queryWrapper);

    List<String> sexStudentHome(@Param(Constants.WRAPPER) QueryWrapper<DmModeStudent> queryWrapper);

    /**
     * A lone unannotated argument, which MyBatis lets the mapped statement reference under any
     * name.
     */
    List<String> getOne(Integer organId);

    void insertArea(@Param("sql") String sql);

    List<DmModeUser> getUser();

    Map<String,Object> getUserDetails(@Param("sql") String sql);

    /**
     * Declared as Object and bound as id, so any value the caller passes reaches the statement
     * under that name.
     */
    List<ListLouVo> getOrgan(@Param("id")Object user);

    //判断房间是否超员
    Boolean ifStatus(@Param("id") Integer organIds,@Param("roomId") String roomId);

    List<StudentExportVo> studentExportAll(@Param(Constants.WRAPPER) QueryWrapper<DmModeStudent> queryWrapper);

    Page<CheckInRecordVo> studentRecord(Page<CheckInRecordVo> page, @Param(Constants.WRAPPER) QueryWrapper<DmModeStudent> queryWrapper);

    Page<StudentDeviceRecordVo> studentDeviceRecord(Page<StudentDeviceRecordVo> ipage, @Param(Constants.WRAPPER) QueryWrapper<AsRecord> qw);

    GetCount getCountByCampusId(@Param("id") String id);

    /**
     * getCountByCampusId and getCount both bind their key as id and return GetCount; only the Java
     * parameter name differs.
     */
    GetCount getCount(@Param("id") String parentId);

    TypeCountVo typeCount(@Param("id") String parentId);

    List<Map<String,Object>> gradeCount(@Param("type") String type);

    /**
     * The Java name type is bound as id, so the statement refers to it as id.
     */
    List<ExportBedVo> exportBed(@Param("id") String type);

    /**
     * Binds the whole list as list for one mapped statement, unlike BaseMapper's single-row
     * insert.
     */
    void saveBatch(@Param("list") List<DmModeStudent> list);

    ListLouVo roomCollege(@Param("id") String id);

    List<Map<String,Integer>> roomType();

    List<String> gradeList();

    List<StudentExportVo> exportCollegeNullRoom(@Param("collegeId")String collegeId);


    changeRecordsVo changeRecords(@Param(Constants.WRAPPER) QueryWrapper<DmModeStudent> queryWrapper);

    List<changeRecordsVo> changeRecordsByMonth(@Param(Constants.WRAPPER) QueryWrapper<DmModeStudent> queryWrapper);
    List<ImportRoomExportStudentInfoVo> importRoomExportStudentInfo(@Param("vo") ImportRoomExportStudentInfoVo vo);

    /**
     * The Java name userId is bound as counselorId.
     */
    List<String> getStudentIdsByCounselorId(@Param("counselorId") String userId);
}
