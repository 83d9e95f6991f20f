/*
 * Backs the student-side dormitory operations: filtered and paged student lists, home-page
 * statistics, check-in records, rendering a document from a template, moving students out of beds,
 * and generating student numbers. The list methods build MyBatis-Plus wrappers on alias-qualified
 * columns (dms, dmd, dmsci, dmscc), and the mapper's custom queries must define those aliases.
 * floorRetreat drives roomRetreat once per occupied row, and roomRetreat in turn updates the bed,
 * the student and the dorm-change records through the injected collaborators.
 */
package com.welsatec.app.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.template.Template;
import cn.hutool.extra.template.TemplateUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmModeDormAreaMapper;
import com.welsatec.app.mapper.DmModeStudentMapper;
import com.welsatec.app.mapper.DmStudentCheckProcessMapper;
import com.welsatec.app.mapper.VDormMapper;
import com.welsatec.app.pojos.base.BaseDAO;
import com.welsatec.app.pojos.dao.DmModeDorm;
import com.welsatec.app.pojos.dao.DmModeDormArea;
import com.welsatec.app.pojos.dao.DmModeDormLouFloorRoom;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.dao.DmStudentDormChange;
import com.welsatec.app.pojos.dao.VDorm;
import com.welsatec.app.pojos.dto.app.CheckInRecordDTO;
import com.welsatec.app.pojos.dto.home.StudentListHomeDTO;
import com.welsatec.app.pojos.vo.app.CheckInRecordVo;
import com.welsatec.app.pojos.vo.home.BedStudentHomeVo;
import com.welsatec.app.pojos.vo.home.StudentListHomeVo;
import com.welsatec.app.utils.FileUploadPath;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.service.ToolsFileService;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;

/**
 * Plain CRUD methods such as getById, update and list come from ServiceImpl over
 * DmModeStudentMapper, and the methods below build on them.
 */
@Service
public class DmModeStudentService extends ServiceImpl<DmModeStudentMapper, DmModeStudent> {

    @Autowired
    DmStudentCheckProcessMapper dmStudentCheckProcessMapper;
    @Autowired
    DmStudentDormChangeService dmStudentDormChangeService;
    @Autowired
    DmModeDormAreaMapper dmModeDormAreaMapper;
    @Autowired
    DmModeDormService dmModeDormService;
    @Autowired
    ToolsFileService toolsFileService;
    @Autowired
    VDormMapper vDormMapper;
    @Resource
    DmModeDormLouFloorRoomService dmModeDormLouFloorRoomService;

    /**
     * Pages active (state 1), undeleted, unclassified students, narrowed by whichever of sex,
     * building, campus, college, specialty and grade are non-empty, plus the DTO's keyword
     * handling over five columns.
     */
    public Page<StudentListHomeVo> studentList(StudentListHomeDTO studentListHomeDTO) {

        // campusId is treated as an area id here, and the area row's own campusId becomes the
        // student-side filter.
        DmModeDormArea dmModeDormArea =  dmModeDormAreaMapper.selectOne(new QueryWrapper<DmModeDormArea>()
                .eq("is_deleted",0).eq("id",studentListHomeDTO.getCampusId()).last("limit 1"));
        QueryWrapper<DmModeStudent> wrapper = new QueryWrapper<>();
        wrapper.eq("dms.is_deleted",0);
        wrapper.eq("dms.state",1);
        wrapper.isNull("dms.classification_id");
        // If no area row matches, the dms.campus_id filter is dropped, but dmd.area_id is still
        // applied below whenever campusId is non-empty.
        if (ObjectUtil.isNotEmpty(dmModeDormArea)) {
            wrapper.eq("dms.campus_id",dmModeDormArea.getCampusId());
        }
        if (StrUtil.isNotEmpty(studentListHomeDTO.getSex())) {
            wrapper.eq("dms.sex",studentListHomeDTO.getSex());
        }
        if (StrUtil.isNotEmpty(studentListHomeDTO.getLouId())) {
            wrapper.eq("dmd.lou_id",studentListHomeDTO.getLouId());
        }
        if (StrUtil.isNotEmpty(studentListHomeDTO.getCampusId())) {
            wrapper.eq("dmd.area_id",studentListHomeDTO.getCampusId());
        }
        if (StrUtil.isNotEmpty(studentListHomeDTO.getCollegeId())) {
            wrapper.eq("dms.college_id",studentListHomeDTO.getCollegeId());
        }
        if (StrUtil.isNotEmpty(studentListHomeDTO.getSpecialtyId())) {
            wrapper.eq("dms.specialty_id",studentListHomeDTO.getSpecialtyId());
        }
        if (StrUtil.isNotEmpty(studentListHomeDTO.getGrade())) {
            wrapper.eq("dms.grade",studentListHomeDTO.getGrade());
        }
        // Grouping by student id collapses duplicate rows that the joins would otherwise produce,
        // so each student appears once per page.
        wrapper.groupBy("dms.id");
        studentListHomeDTO.likeColumns(wrapper,"dms.name","dms.student_number","dms.campus_name","dms.department_name","dms.specialty_name");
        return getBaseMapper().studentList(studentListHomeDTO.pageObj(),wrapper);
    }

    /**
     * Lists the students tied to one dorm through undeleted dmsci and dmscc rows, with the most
     * recently updated dmsci rows first.
     */
    public List<BedStudentHomeVo> bedStudentHome(String id) {

        QueryWrapper<DmModeStudent> wrapper = new QueryWrapper<>();
        wrapper.eq("dms.is_deleted",0);
        wrapper.eq("dmsci.is_deleted",0);
        wrapper.eq("dmscc.is_deleted",0);
        wrapper.eq("dmsci.dorm_id",id);
        wrapper.groupBy("dms.id");
        wrapper.orderByDesc("dmsci.update_time");
        return getBaseMapper().bedStudentHome(wrapper);
    }

    /**
     * Returns one value per sex group for active, unclassified students in an area, optionally
     * limited to one building. The wrapper sets no ordering, so the order of the groups is left to
     * the database.
     */
    public List<String> sexStudentHome(String id,String louId) {
        QueryWrapper<DmModeStudent> wrapper = new QueryWrapper<>();
        wrapper.eq("dms.is_deleted",0);
        wrapper.eq("dmd.area_id",id);
        wrapper.eq("dms.state",1);
        wrapper.isNull(" dms.classification_id");
        if (StrUtil.isNotEmpty(louId)) {
            wrapper.eq("dmd.lou_id",louId);
        }
        wrapper.groupBy("dms.sex");
        List<String> strings = getBaseMapper().sexStudentHome(wrapper);
        // When nothing matches, callers get two "0" entries instead of an empty list.
        if (ObjectUtil.isEmpty(strings)) {
            strings = new ArrayList<>();
            strings.add("0");
            strings.add("0");
        }
        return strings;
    }




    /**
     * Fills the caller's map in place with the student's number and name, the date parts, an
     * optional type and a formatted date. It then renders the named classpath template into a new
     * docx path and returns that file's HTTP path.
     */
    public String createTemplate(Map<String, Object> data, String studentId, String templateName, String newType, Date dateTime) {

        // 获取模板所需的数据
        DmModeStudent student = getById(studentId);
        // Stops here, before any file is created, when no student has this id.
        if (ObjectUtil.isEmpty(student)) {
            throw new ApiException("学生信息有误");
        }
        String year = DateUtil.year(dateTime)+"";
        // DateUtil.month is zero-based, so January (index 0) becomes "1".
        String month = (DateUtil.month(dateTime)+1)+"";
        String day = DateUtil.dayOfMonth(dateTime)+"";
        data.put("no", student.getStudentNumber());
        data.put("name", student.getName());
        data.put("year", year);
        data.put("month", month);
        data.put("day", day);
        if (StrUtil.isNotEmpty(newType)) {
            data.put("type", newType);
        }
        data.put("date", year + " 年 " + month + " 月 " + day + " 日");
        // The output path is chosen before rendering but is returned only if rendering completes.
        FileUploadPath fileUploadPath = FileUploadPath.random("docx");
        try {
            // The template resource is copied to a temp file and read back as a UTF-8 string,
            // because the template engine receives template text, not a resource.
            ClassPathResource cpr = new ClassPathResource("/static/template/"+templateName+".xml");
            InputStream inputStream = cpr.getInputStream();
            File tempFile = File.createTempFile("tempfile", ".xml");
            FileUtil.writeFromStream(inputStream, tempFile);
            Template template = TemplateUtil.createEngine().getTemplate(FileUtil.readString(tempFile, StandardCharsets.UTF_8));
            template.render(data, FileUtil.file(fileUploadPath.getAbsolutePath()));
        } catch (Exception e) {
            return null;
        }
        return fileUploadPath.getHttpPath();
    }



    /**
     * Pages student check-in records. Each location filter (building list, building, room, floor)
     * also adds dms.state = 1. That condition is ANDed with any explicit status, so combining a
     * location with a status other than 1 matches nothing.
     */
    public Page<CheckInRecordVo> studentRecord(CheckInRecordDTO dto) {
        QueryWrapper<DmModeStudent> wrapper = new QueryWrapper<>();
        wrapper.eq("dms.is_deleted",0);
        if (CollUtil.isNotEmpty(dto.getLouIds())) {
            wrapper.eq("dms.state",1);
            wrapper.in("dmd.lou_id",dto.getLouIds());
        }
        if (StrUtil.isNotEmpty(dto.getStatus())) {
            wrapper.eq("dms.state",dto.getStatus());
        }
        if (StrUtil.isNotEmpty(dto.getType())) {
            wrapper.eq("dms.type",dto.getType());
        }
        if (ObjectUtil.isNotEmpty(dto.getLouId())) {
            wrapper.eq("dms.state",1);
            wrapper.eq("dmd.lou_id",dto.getLouId());
        }
        if (ObjectUtil.isNotEmpty(dto.getRoomId())) {
            wrapper.eq("dms.state",1);
            wrapper.eq("dmd.room_id",dto.getRoomId());
        }
        if (ObjectUtil.isNotEmpty(dto.getFloorId())) {
            wrapper.eq("dms.state",1);
            wrapper.eq("dmd.floor_id",dto.getFloorId());
        }
        if (StrUtil.isNotEmpty(dto.getCollege())) {
            wrapper.eq("dms.college_id",dto.getCollege());
        }
        if (StrUtil.isNotEmpty(dto.getMajor())) {
            wrapper.eq("dms.specialty_id",dto.getMajor());
        }
        dto.likeColumns(wrapper, "dms.student_number", "dms.name");
        // Sorting by id after update_time gives equal timestamps a fixed order, so page boundaries
        // stay stable.
        wrapper.orderByDesc("dms.update_time","dms.id");
        return getBaseMapper().studentRecord(dto.pageObj(),wrapper);
    }

    /**
     * Copies each room's type from the mapper's aggregate rows (keys roomId and type) onto the
     * room record as a string. Rows whose room id finds no room are skipped, and each row costs
     * one read and one update.
     */
    public void roomType() {
        // 更改楼层房间的数据
        List<Map<String,Integer>> mapList = getBaseMapper().roomType();
        for (Map<String, Integer> map : mapList) {
            Integer roomId = map.get("roomId");
            Integer type = map.get("type");
            DmModeDormLouFloorRoom me = dmModeDormLouFloorRoomService.getById(roomId);
            if (ObjectUtil.isNotEmpty(me)) {
                me.setUserType(type+"");
                dmModeDormLouFloorRoomService.updateById(me);
            }
        }
    }

    /**
     * Loads the undeleted view rows for the floor with state 1 and checks out each one in turn,
     * all with the same remark.
     */
    public void floorRetreat(Integer id, String outText) {
        // 获取这个楼层所有的房间
        List<VDorm> vDorms =  vDormMapper.selectList(new QueryWrapper<VDorm>().eq("is_deleted",0).eq("floor_id",id).eq("state",1));
        for (VDorm vDorm : vDorms) {
            // The view row is copied into a DmModeDorm so that roomRetreat can read its id,
            // studentId and state.
            this.roomRetreat(BeanUtil.copyProperties(vDorm, DmModeDorm.class), outText);
        }
    }

    public void roomRetreat(DmModeDorm me, String outText) {
        // The state is compared as text so that "0" matches however the state is typed; the early
        // return applies only when the bed has no student and state 0.
        if (ObjectUtil.isEmpty(me.getStudentId()) && StrUtil.equals("0",me.getState()+"")) {
            return;
        }
        // The bed is emptied first. `me` is not changed by these update wrappers, so its studentId
        // is still there for the student update and the record below.
        dmModeDormService.update(new UpdateWrapper<DmModeDorm>().eq("is_deleted",0).eq("id",me.getId()).set("student_id",null).set("state",0));
        this.update(new UpdateWrapper<DmModeStudent>().eq("is_deleted",0).eq("id",me.getStudentId()).set("state",2).set("bed_id",null));
        // 创建调宿记录
        DmStudentDormChange dmStudentDormChangeService = new DmStudentDormChange();
        dmStudentDormChangeService.setRemark(outText);
        dmStudentDormChangeService.setStudentId(me.getStudentId());
        dmStudentDormChangeService.setDormId(me.getId());
        dmStudentDormChangeService.setType(1);
        // Type 1 marks this change record as a move-out. It is written only after both updates
        // have been issued.
        this.dmStudentDormChangeService.save(dmStudentDormChangeService);
    }

    /**
     * 生成学生的学号：当前日期(yyyyMMdd) + 固定中间数8 + 2位递增序号
     *
     * @return 学号字符串
     */
    public String generateStudentNumber() {
        // 获取当前日期（yyyyMMdd）
        DateTime now = DateUtil.date();
        // The prefix changes daily, so the sequence restarts each day.
        String year = DateUtil.format(now, "yyyyMMdd");
        // 固定前缀：日期 + 固定中间数8
        String prefix = year + "8";
        // 查询以prefix开头的最大学号
        List<DmModeStudent> list = this.list(new LambdaQueryWrapper<DmModeStudent>()
                .likeRight(DmModeStudent::getStudentNumber, prefix)
                .eq(BaseDAO::getIsDeleted, 0)
                .last("order by length(student_number) desc, student_number desc limit 1"));
        // The sequence is the digits after the prefix of today's highest number plus one, so "…807"
        // gives "…808" and "…899" gives "…8100". With none found, or unparseable digits, it starts at 01.
        int nextSeq = 1;
        // The query sorts by length before value, so "…8100" ranks above "…899", which plain
        // string order would put first.
        if (CollUtil.isNotEmpty(list)) {
            String maxNumber = list.get(0).getStudentNumber();
            if (StrUtil.isNotEmpty(maxNumber) && maxNumber.length() >= 2) {
                // 取前缀后的数字作为递增序号
                String seqStr = maxNumber.substring(prefix.length());
                try {
                    nextSeq = Integer.parseInt(seqStr) + 1;
                } catch (NumberFormatException e) {
                    // 解析失败则从1开始
                    nextSeq = 1;
                }
            }
        }
        // 递增序号2位补零
        String seq = String.format("%02d", nextSeq);
        // %02d pads only below 10: 7 becomes "07", while 123 stays "123".
        return prefix + seq;
    }

    /**
     * These getters expose the injected collaborators as they are.
     */
    public DmStudentCheckProcessMapper getDmStudentCheckProcessMapper() {
        return dmStudentCheckProcessMapper;
    }

    public DmStudentDormChangeService getDmStudentDormChangeService() {
        return dmStudentDormChangeService;
    }

    public DmModeDormAreaMapper getDmModeDormAreaMapper() {
        return dmModeDormAreaMapper;
    }

    public DmModeDormService getDmModeDormService() {
        return dmModeDormService;
    }

    public ToolsFileService getToolsFileService() {
        return toolsFileService;
    }

    public VDormMapper getVDormMapper() {
        return vDormMapper;
    }

    public DmModeDormLouFloorRoomService getDmModeDormLouFloorRoomService() {
        return dmModeDormLouFloorRoomService;
    }
}
