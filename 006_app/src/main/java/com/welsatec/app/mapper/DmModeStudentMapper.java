/*
 * Declares the MyBatis-Plus data access for student records. It inherits single-table CRUD for
 * DmModeStudent and adds mapped statements that return paged lists, counts, export rows and
 * home-page views. Most of these queries take a caller-built QueryWrapper bound under
 * Constants.WRAPPER, which the mapped SQL splices in as its conditions. Paging methods take the
 * Page or IPage as their first argument. Others take plain ids or strings under the @Param names
 * that the SQL refers to.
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

public interface DmModeStudentMapper extends BaseMapper<DmModeStudent> {

    /**
     * Returns only a List rather than the page, so the caller reads the total from the page object
     * it passed in.
     */
    List<StudentVo> pageList(Page<StudentVo> page, @Param(Constants.WRAPPER) QueryWrapper<DmModeStudent> eq);

    List<StudentVo> pageLists(IPage<StudentVo> page, @Param(Constants.WRAPPER) QueryWrapper<DmModeStudent> eq);

    List<StudentPageVo> pageList2(IPage<StudentPageVo> name, @Param(Constants.WRAPPER) QueryWrapper<DmModeStudent> eq);

    List<SexCountVo> sexCount(@Param(Constants.WRAPPER) QueryWrapper<DmModeStudent> qw);

    /**
     * Passes a complete SQL statement as text under the name "sql", and nothing is returned.
     */
    void runSqlStr(@Param("sql") String sql);

    List<StudentExportVo> studentExport(@Param(Constants.WRAPPER) QueryWrapper<DmModeStudent> qw);

    /**
     * Takes an untyped Page<Object> as its argument but returns a page typed for the home-list
     * rows.
     */
    Page<StudentListHomeVo> studentList(Page<Object> ipage, @Param(Constants.WRAPPER) QueryWrapper<DmModeStudent> qw);

    List<BedStudentHomeVo> bedStudentHome(@Param(Constants.WRAPPER) QueryWrapper<DmModeStudent> qw);

    List<String> sexStudentHome(@Param(Constants.WRAPPER) QueryWrapper<DmModeStudent> qw);

    List<String> getOne(Integer bedId);
    void insertArea(@Param("sql")String sql);

    List<DmModeUser> getUser();

    /**
     * Maps one row from column name to value; if the SQL yields more than one row, this single-row
     * select fails.
     */
    Map<String,Object> getUserDetails(@Param("sql") String sql);
    List<ListLouVo> getOrgan(@Param("id") Object id);

    Boolean ifStatus(@Param("id") Integer bedId, @Param("roomId")String roomId);

    List<StudentExportVo> studentExportAll(@Param(Constants.WRAPPER) QueryWrapper<DmModeStudent> qw);

    Page<CheckInRecordVo> studentRecord(Page<CheckInRecordVo> ipage, @Param(Constants.WRAPPER) QueryWrapper<DmModeStudent> qw);

    Page<StudentDeviceRecordVo> studentDeviceRecord(Page<StudentDeviceRecordVo> ipage, @Param(Constants.WRAPPER) QueryWrapper<AsRecord> qw);

    GetCount getCount(@Param("id") String id);

    TypeCountVo typeCount(@Param("id") String id);

    List<Map<String, Object>> gradeCount(@Param("type") String type);

    List<ExportBedVo> exportBed(@Param("id") String id);
    /**
     * Hands the whole entity list to one mapped statement under the name "list", unlike the
     * inherited insert, which writes one row per call.
     */
    void saveBatch(@Param("list") List<DmModeStudent> successes);

    ListLouVo roomCollege(@Param("id") String id);

    List<Map<String, Integer>> roomType();

    List<String> gradeList();

    List<StudentExportVo> exportCollegeNullRoom(@Param("collegeId") String collegeId);

    changeRecordsVo changeRecords(@Param(Constants.WRAPPER) QueryWrapper<DmModeStudent> s);
    List<ImportRoomExportStudentInfoVo> importRoomExportStudentInfo(@Param("vo")ImportRoomExportStudentInfoVo vo);
}
