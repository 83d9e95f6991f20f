/*
 * Turns spreadsheet rows read through ExcelUtils into database changes for students, beds and
 * rooms, housemasters, documents, equipment, card records, time-slot membership, study delays and
 * inspection points. Most import methods follow one pattern. They read the sheet, skip rows whose
 * key cells are all blank, and check each remaining row with Hutool Validator or explicit tests.
 * Accepted rows are written through the injected MyBatis-Plus services, and rejected rows get a
 * reason and are exported as a failure sheet whose result string is returned. Some methods look up
 * names in maps built once before the loop, so rows see the data as it stood at the start plus
 * anything the loop itself adds. Check-outs and room adjustments are followed by
 * yktService.whenAuthChange for the affected student numbers.
 */
package com.welsatec.app.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.exceptions.ValidateException;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.lang.Validator;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.welsatec.app.config.FilePathBean;
import com.welsatec.app.controller.manager.ManagerAsController;
import com.welsatec.app.mapper.DmModeDormMapper;
import com.welsatec.app.mapper.DmModeStudentMapper;
import com.welsatec.app.mapper.VDormMapper;
import com.welsatec.app.pojos.base.BaseDAO;
import com.welsatec.app.pojos.dao.AsDeviceTime;
import com.welsatec.app.pojos.dao.AsDeviceTimeUser;
import com.welsatec.app.pojos.dao.DmModeDocument;
import com.welsatec.app.pojos.dao.DmModeDorm;
import com.welsatec.app.pojos.dao.DmModeDormArea;
import com.welsatec.app.pojos.dao.DmModeDormLou;
import com.welsatec.app.pojos.dao.DmModeDormLouFloor;
import com.welsatec.app.pojos.dao.DmModeDormLouFloorRoom;
import com.welsatec.app.pojos.dao.DmModeEquipment;
import com.welsatec.app.pojos.dao.DmModeHousemaster;
import com.welsatec.app.pojos.dao.DmModeInspectQuest;
import com.welsatec.app.pojos.dao.DmModeSchoolCampus;
import com.welsatec.app.pojos.dao.DmModeSchoolCampusCollege;
import com.welsatec.app.pojos.dao.DmModeSchoolCampusSpecialty;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.dao.DmStudentDormChange;
import com.welsatec.app.pojos.dao.DmUserDelay;
import com.welsatec.app.pojos.dao.DmUserYkt;
import com.welsatec.app.pojos.dao.VDorm;
import com.welsatec.app.pojos.dao.VStudent;
import com.welsatec.app.pojos.dto.IdsDTO;
import com.welsatec.app.pojos.dto.ImportAdjustmentVo;
import com.welsatec.app.pojos.dto.investigate.InspectQuestVo;
import com.welsatec.app.pojos.vo.mode.ImportDocumentVo;
import com.welsatec.app.pojos.vo.mode.ImportEquipmentVo;
import com.welsatec.app.pojos.vo.mode.ImportHousemasterVo;
import com.welsatec.app.pojos.vo.myimport.ImportCheckOutVo;
import com.welsatec.app.pojos.vo.myimport.ImportDormVo;
import com.welsatec.app.pojos.vo.myimport.ImportRoomExportStudentInfoVo;
import com.welsatec.app.pojos.vo.myimport.ImportStudentDelayVo;
import com.welsatec.app.pojos.vo.myimport.ImportStudentVo;
import com.welsatec.app.pojos.vo.myimport.ImportTimeUserVo;
import com.welsatec.app.pojos.vo.myimport.ImportYktVo;
import com.welsatec.app.pojos.vo.user.DelUserTimeVo;
import com.welsatec.app.pojos.vo.user.ImportVerifyStudentVo;
import com.welsatec.app.pojos.vo.user.StudentUpdateVo;
import com.welsatec.app.utils.ExcelUtils;
import com.welsatec.app.utils.FileUploadPath;
import com.kepai.base.config.exception.ApiException;

import java.io.File;
import java.io.IOException;
import java.rmi.AccessException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ImportDataService {
    /**
     * Services are field-injected, and several methods reach further services through getters on
     * them (dorm, floor-room, dorm-change, area mapper) instead of injecting those directly.
     */
    @Autowired
    DmModeDormLouService dmModeDormLouService;

    @Autowired
    DmModeStudentService dmModeStudentService;

    @Autowired
    DmModeSchoolCampusService dmModeSchoolCampusService;

    @Autowired
    DmModeSchoolCampusSpecialtyService dmModeSchoolCampusSpecialtyService;

    @Autowired
    DmModeHousemasterService dmModeHousemasterService;

    @Autowired
    DmModeDocumentService dmModeDocumentService;

    @Autowired
    DmModeEquipmentService dmModeEquipmentService;

    /**
     * Card-record service: it saves imported card rows, receives the student numbers whose beds
     * changed through whenAuthChange, and has its rows touched with a new update_time when a
     * student update carries a type.
     */
    @Autowired
    DmUserYktService yktService;

    /**
     * Time-slot lookup by name, shared by importTimeUser and delUserTime, which both take the slot
     * name from the part after a dash.
     */
    @Autowired
    AsDeviceTimeService timeService;

    /**
     * Student-to-slot links: importTimeUser passes matched numbers to deviceTimeUserEdit, while
     * delUserTime only reads link ids here and deletes them through the controller.
     */
    @Autowired
    AsDeviceTimeUserService timeUserService;

    @Autowired
    DmUserDelayService dmUserDelayService;

    @Resource
    DmModeDormLouFloorService dmModeDormLouFloorService;

    @Resource
    DmModeInspectQuestService dmModeInspectQuestService;

    /**
     * 去掉首尾空格
     *
     * @param obj
     */
    public void removeSymbol(Object obj) {
        // Works on a map copy of the bean: each property value is normalised in the map and the
        // whole map is then copied back onto the same object, so callers see the change in place.
        Map<String, Object> map = BeanUtil.beanToMap(obj);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Empty values and values whose text is "null" become empty strings, so later
            // StrUtil.isEmpty checks treat them exactly like blank cells.
            if (ObjectUtil.isEmpty(entry.getValue()) || StrUtil.equals("null", entry.getValue() + "")) {
                entry.setValue("");
            } else {
                if (StrUtil.isNotEmpty(entry.getKey())) {
                    // Any other value is turned into text, has the given character sequence
                    // replaced and is trimmed at both ends; for example " 2021001 " becomes
                    // "2021001".
                    entry.setValue(StrUtil.trim(StrUtil.replace(entry.getValue().toString(), "\n|\r|\t| ", "")));
                }
            }
        }

        BeanUtil.copyProperties(map, obj);
    }


    /**
     * 导入学生信息
     *
     * @param filePath
     * @return
     */
    public String importStudent(String filePath) {
        File file = new File(filePath);
        List<ImportStudentVo> result = null;
        try {
            // A read failure is only logged, which leaves result null so the empty check below
            // stops the import.
            result = ExcelUtils.importExcel(file.getAbsolutePath(), 1, 1, ImportStudentVo.class);

        } catch (IOException e) {
            LogFactory.get().info(e);
        }
        // A null or empty sheet aborts with ApiException before any lookup map is built or any row
        // is written.
        if (CollUtil.isEmpty(result)) throw new ApiException("无法获取文件数据");
        List<ImportStudentVo> fail = new ArrayList<>(100);
        // 批量添加学生。
        List<DmModeStudent> list = new ArrayList<>(100);

        // 查询校区数据
        Map<String, DmModeSchoolCampus> campusMap = CollUtil.fieldValueMap(this.dmModeSchoolCampusService.list(new QueryWrapper<DmModeSchoolCampus>().eq("is_deleted", 0)), "name");
        // These maps are snapshots taken before the loop. Records created during the loop are
        // added to collegeMap, specialtyMap and studentMap.
        Map<String, DmModeStudent> studentMap = CollUtil.fieldValueMap(this.dmModeStudentService.list(new QueryWrapper<DmModeStudent>().eq("is_deleted", 0)), "studentNumber");
        // 查询上传前的数据，主要是查询不存在的学院进行创建。
        Map<String, DmModeSchoolCampusCollege> collegeMap = CollUtil.fieldValueMap(this.dmModeSchoolCampusService.getDmModeSchoolCampusCollegeService().list(new QueryWrapper<DmModeSchoolCampusCollege>().eq("is_deleted", 0)), "name");
        // 查询上传前的数据，主要是查询不存在的专业进行创建。
        Map<String, DmModeSchoolCampusSpecialty> specialtyMap = CollUtil.fieldValueMap(this.dmModeSchoolCampusSpecialtyService.list(new QueryWrapper<DmModeSchoolCampusSpecialty>().eq("is_deleted", 0)), "name");
        // Per row: clean the cells, skip blank lines, validate required cells, reject known
        // numbers, resolve the campus, find or create college and specialty, then queue the
        // student for insertion in batches of 100.
        for (ImportStudentVo vo : result) {
            // 移除空格
            removeSymbol(vo);
            // Rows with neither a student number nor a campus count as blank lines and are not
            // reported as failures.
            if (StrUtil.isEmpty(vo.getStudentNumber()) && StrUtil.isEmpty(vo.getCampusName())) {
                continue;
            }
            try {
                // Validation stops at the first missing cell, so a row is reported once, with the
                // message for that cell only.
                Validator.validateNotEmpty(vo.getCampusName(), "校区未填写");
                Validator.validateNotEmpty(vo.getStudentNumber(), "学号未填写");
                Validator.validateNotEmpty(vo.getName(), "姓名未填写");
            } catch (ValidateException exception) {
                vo.setFail(exception.getMessage());
                fail.add(vo);
                continue;
            }
            DmModeStudent student = studentMap.get(vo.getStudentNumber());
            // A number is new only if it is in neither the snapshot map nor the pending batch;
            // since studentMap also receives each queued student, a number repeated later in the
            // sheet is rejected as a duplicate even after its batch has been flushed.
            if (student == null && CollUtil.findOne(list, (item) -> StrUtil.equals(vo.getStudentNumber(), item.getStudentNumber())) == null) {
                if (StrUtil.isNotEmpty(vo.getEducationalSystem()) && NumberUtil.isNumber(vo.getEducationalSystem())) {
                    // A numeric length-of-study cell is stored in double form, e.g. "4" becomes
                    // "4.0"; non-numeric text is kept as typed.
                    vo.setEducationalSystem(NumberUtil.parseDouble(vo.getEducationalSystem()) + "");
                }
                if (StrUtil.isNotEmpty(vo.getGrade()) && NumberUtil.isNumber(vo.getGrade())) {
                    // A numeric grade is rewritten as an integer string, so "2021.0" becomes
                    // "2021"; other text is kept.
                    vo.setGrade(NumberUtil.parseInt(vo.getGrade()) + "");
                }
                DmModeSchoolCampus campus = campusMap.get(vo.getCampusName());
                // Campuses must already exist: an unknown campus rejects the row, while missing
                // colleges and specialties are created below.
                if (campus == null) {
                    vo.setFail("找不到校区");
                    fail.add(vo);
                    continue;
                }
                DmModeSchoolCampusCollege college = collegeMap.get(vo.getCollegeName());
                // 如果学院名称存在并且跟校区id是存在关系的，那么就不新增，否则就新增
                if (ObjectUtil.isEmpty(college) || !Objects.equals(college.getCampusId(), campus.getId())) {
                    college = new DmModeSchoolCampusCollege();
                    college.setName(vo.getCollegeName());
                    college.setCampusId(campus.getId());
                    // The generated id read back from the saved college is used for the specialty
                    // and the student, so this save has to come before those lines.
                    this.dmModeSchoolCampusService.getDmModeSchoolCampusCollegeService().save(college);
                    collegeMap.put(college.getName(), college);
                }
                // 添加学生
                student = new DmModeStudent();
                // The specialty cell is optional; without it the student's specialty id is left
                // unset.
                if (StrUtil.isNotEmpty(vo.getSpecialty())) {
                    DmModeSchoolCampusSpecialty specialty = specialtyMap.get(vo.getSpecialty());
                    // 如果专业名称存在并且跟学院id是存在关系的，那么就不新增，否则就新增
                    if (ObjectUtil.isEmpty(specialty) || !Objects.equals(college.getId(), specialty.getCollegeId())) {
                        specialty = new DmModeSchoolCampusSpecialty();
                        specialty.setName(vo.getSpecialty());
                        specialty.setCampusId(campus.getId());
                        specialty.setCollegeId(college.getId());
                        this.dmModeSchoolCampusSpecialtyService.save(specialty);
                        specialtyMap.put(specialty.getName(), specialty);
                    }
                    student.setSpecialtyId(specialty.getId());
                }
                if (StrUtil.isNotEmpty(vo.getType())) {
                    student.setType(NumberUtil.parseInt(vo.getType()));
                }
                student.setIsDeleted(0);
                student.setCreateTime(DateUtil.date());
                student.setUpdateTime(DateUtil.date());
                student.setPhone(vo.getPhone());
                student.setEducationalSystem(vo.getEducationalSystem());
                student.setName(vo.getName());
                // Sex is taken only from a numeric cell, otherwise 1 is used; e.g. "2" gives 2,
                // while any text gives 1.
                student.setSex(Validator.isNumber(vo.getSex()) ? Convert.toInt(vo.getSex()) : 1);
                student.setStudentNumber(vo.getStudentNumber());
                student.setGrade(vo.getGrade());
                student.setCampusId(campus.getId());
                student.setCollegeId(college.getId());
                student.setClassGrade(vo.getClassGrade());
                // New students start in state 0; check-out in this service sets 2 and a room
                // adjustment sets 1.
                student.setState(0);

                list.add(student);
                studentMap.put(student.getStudentNumber(), student);
                // The batch is flushed through the mapper's saveBatch once it reaches 100 students
                // and the list is cleared for the next batch.
                if (list.size() >= 100) {
                    ((DmModeStudentMapper) this.dmModeStudentService.getBaseMapper()).saveBatch(list);
                    list.clear();
                }
            } else {
                vo.setFail("学号存在,无法重复导入");
                fail.add(vo);
            }
        }

        // Flushes the remaining partial batch; e.g. 250 accepted rows are saved as 100, 100 and
        // then 50 here.
        if (!list.isEmpty()) {
            ((DmModeStudentMapper) this.dmModeStudentService.getBaseMapper()).saveBatch(list);
        }
        // Returns the result of exporting the rejected rows together with their reasons.
        return ExcelUtils.exportList(fail, ImportStudentVo.class, "导入失败的表格", "", "");

    }

    /**
     * Records a failure when o is empty and returns true, so calls can be chained inside one
     * condition; passing null forces the failure, which is how importDorm records reasons for
     * checks that are not about a blank cell.
     */
    public boolean failBoolean(ImportDormVo vo, String msg, List<ImportDormVo> fail, Object o) {
        if (ObjectUtil.isEmpty(o)) {
            vo.setFail(msg);
            fail.add(vo);
            return true;
        }
        return false;
    }

    /**
     * For each queued row it builds the chain campus, area, building, floor, room and beds,
     * reusing any level found by name under its parent and creating the missing ones; it runs on a
     * pool thread started by importDorm, so nothing here reaches the failure sheet already
     * returned.
     */
    public void saveBed(List<ImportDormVo> list) {
        // 存完自动退出线程，放在子线程进行处理
        for (ImportDormVo vo : list) {
            // 查询校区
            DmModeSchoolCampus campus = this.dmModeSchoolCampusService.getOne(new QueryWrapper<DmModeSchoolCampus>().eq("is_deleted", 0).eq("name", vo.getCampus().trim()).last("limit 1"));
            // The campus is looked up again because this runs after importDorm returned; a row
            // whose campus no longer matches is skipped silently.
            if (ObjectUtil.isEmpty(campus)) continue;
            // 查询宿舍区
            DmModeDormArea area = this.dmModeStudentService.getDmModeDormAreaMapper().selectOne(new QueryWrapper<DmModeDormArea>().eq("is_deleted", 0).eq("name", vo.getArea().trim()).eq("campus_id", campus.getId()).last("limit 1"));
            // A missing area is inserted under the campus with is_deleted 0 and then used as
            // parent for the building.
            if (ObjectUtil.isEmpty(area)) {
                // 添加宿舍区
                area = new DmModeDormArea();
                area.setIsDeleted(0);
                area.setName(vo.getArea().trim());
                area.setCampusId(campus.getId());
                this.dmModeStudentService.getDmModeDormAreaMapper().insert(area);
            }
            // A building is matched by its name together with area and campus, so the same name in
            // another area gives a separate building.
            DmModeDormLou lou = this.dmModeDormLouService.getOne(new QueryWrapper<DmModeDormLou>().eq("is_deleted", 0).eq("lou_dong", vo.getLouName().trim()).eq("area_id", area.getId()).eq("campus_id", campus.getId()).last("limit 1"));
            if (ObjectUtil.isEmpty(lou)) {
                // 添加楼栋
                lou = new DmModeDormLou();
                lou.setAreaId(area.getId());
                lou.setCampusId(campus.getId());
                lou.setLouDong(vo.getLouName().trim());
                this.dmModeDormLouService.save(lou);
            }
            DmModeDormLouFloor floor = this.dmModeDormLouService.getDmModeDormLouFloorService().getOne(new QueryWrapper<DmModeDormLouFloor>().
                    eq("is_deleted", 0).
                    eq("lou_id", lou.getId())
                    .eq("floor", vo.getFloor().trim())
                    .last("limit 1"));
            // A new floor takes its sex from the type code importDorm set ("1", "2" or "3"); an
            // existing floor keeps its stored value.
            if (ObjectUtil.isEmpty(floor)) {
                floor = new DmModeDormLouFloor();
                floor.setLouId(lou.getId());
                floor.setFloor(vo.getFloor().trim());
                floor.setSex(NumberUtil.parseInt(vo.getType()));
                this.dmModeDormLouService.getDmModeDormLouFloorService().save(floor);
            }

            DmModeDormLouFloorRoom modeDormLouFloorRoom = this.dmModeDormLouService.getDmModeDormLouFloorService().
                    getDmModeDormLouFloorRoomService().
                    getOne(new QueryWrapper<DmModeDormLouFloorRoom>().eq("is_deleted", 0).eq("floor_id", floor.getId()).eq("room_no", vo.getRoomNo().trim()).last("limit 1"));
            // Beds are created only together with a new room: if the room already exists, the
            // bed-count cell is ignored and its beds stay unchanged.
            if (ObjectUtil.isEmpty(modeDormLouFloorRoom)) {
                modeDormLouFloorRoom = new DmModeDormLouFloorRoom();
                modeDormLouFloorRoom.setLouId(lou.getId());
                modeDormLouFloorRoom.setFloorId(floor.getId());
                modeDormLouFloorRoom.setRoomNo(vo.getRoomNo().trim());
                this.dmModeDormLouService.getDmModeDormLouFloorService().getDmModeDormLouFloorRoomService().save(modeDormLouFloorRoom);
                if (ObjectUtil.isNotEmpty(vo.getBedCount())) {
                    // Beds are numbered from 1; a bed count of "3" gives beds "1", "2" and "3" on
                    // the new room.
                    for (int i = 1; i <= NumberUtil.parseInt(vo.getBedCount()); i++) {
                        DmModeDorm dorm = new DmModeDorm();
                        dorm.setNumber(i + "");
                        dorm.setRoomId(modeDormLouFloorRoom.getId());
                        this.dmModeStudentService.getDmModeDormService().save(dorm);
                    }
                }
            }

        }
    }

    public String importDorm(String fileStr) {
        List<ImportDormVo> result = null;
        try {
            result = ExcelUtils.importExcel(fileStr, 1, 1, ImportDormVo.class);
        } catch (IOException e) {
            // On a read failure the trace is printed and result stays null.
            e.printStackTrace();
        }
        assert result != null;
        if (CollUtil.isEmpty(result)) throw new ApiException("无法获取数据");

        List<ImportDormVo> fail = new ArrayList<>(100);
        // 待保存的床位信息
        List<ImportDormVo> list = new ArrayList<>(100);
        for (ImportDormVo vo : result) {
            // && binds tighter than ||, so a row with both campus and area blank is skipped
            // without a report; otherwise the failBoolean calls run left to right and stop at the
            // first blank cell, so only that one reason is recorded for the row.
            if (StrUtil.isEmpty(vo.getCampus()) && StrUtil.isEmpty(vo.getArea()) || failBoolean(vo, "校区未填写", fail, vo.getCampus()) || failBoolean(vo, "宿舍区未填写", fail, vo.getArea()) || failBoolean(vo, "楼栋未填写", fail, vo.getLouName()) || failBoolean(vo, "楼层未填写", fail, vo.getFloor()) || failBoolean(vo, "房间未填写", fail, vo.getRoomNo()) || failBoolean(vo, "床位数量未填写", fail, vo.getBedCount()) || failBoolean(vo, "楼层类型未填写", fail, vo.getType())) {
                continue;
            }
            DmModeSchoolCampus campus = this.dmModeSchoolCampusService.getOne(new QueryWrapper<DmModeSchoolCampus>().eq("is_deleted", 0).eq("name", vo.getCampus().trim()).last("limit 1"));
            // failBoolean runs only when the campus lookup found nothing, because &&
            // short-circuits.
            if (ObjectUtil.isEmpty(campus) && failBoolean(vo, "找不到校区", fail, null)) {
                continue;
            }

            // Floor type text becomes a code: text containing the male character gives "1", the
            // female character "2", anything else "3"; importAdjustment skips its sex check for
            // floors with code 3.
            if (vo.getType().contains("男")) {
                vo.setType("1");
            } else if (vo.getType().contains("女")) {
                vo.setType("2");
            } else {
                vo.setType("3");
            }
            // The bed count must be numeric before the row is queued, because saveBed parses it as
            // an integer.
            if (!NumberUtil.isNumber(vo.getBedCount())) {
                if (failBoolean(vo, "床位数量只能填写数字", fail, null)) {
                    continue;
                }
            }
            list.add(vo);
        }
        // Queued rows go to a pool thread and the failure sheet is returned right away, before any
        // bed is saved.
        if (list.size() > 0) {
            // 存完自动退出线程，放在子线程进行处理
            ThreadUtil.execute(() -> saveBed(list));
        }
        return ExcelUtils.exportList(fail, ImportDormVo.class, "导入失败的表格", "", "");
    }


    /**
     * 导入退宿的学生信息【这个学生不一定在我们的系统中】
     *
     * @return
     */
    public String importStudentDel(String filePath) {
        File file = new File(filePath);
        List<DmModeStudent> list = new ArrayList<>();
        List<ImportCheckOutVo> failList = new ArrayList<>();
        List<ImportCheckOutVo> result = null;
        try {
            result = ExcelUtils.importExcel(file.getAbsolutePath(), 1, 1, ImportCheckOutVo.class);

        } catch (IOException e) {
            // Read errors are only logged; a null result then leads to the ApiException below.
            Log.get().info(e);
        }
        if (CollUtil.isEmpty(result)) throw new ApiException("找不到数据");
        // Rows with neither number nor name are removed before validation so they are not
        // reported.
        result.removeIf(e -> StrUtil.isEmpty(e.getNo()) && StrUtil.isEmpty(e.getName()));
        List<DmModeStudent> studentList = this.dmModeStudentService.list(new LambdaQueryWrapper<DmModeStudent>().
                eq(BaseDAO::getIsDeleted, 0));
        Map<Object, DmModeStudent> studentMap = CollUtil.fieldValueMap(studentList, "studentNumber");
        for (ImportCheckOutVo vo : result) {
            // Each check throws ValidateException with its message, which becomes the row's
            // reason; a row must name an existing student, with a matching name and a bed.
            try {
                Validator.validateNotEmpty(vo.getNo(), "学号未填写");
                Validator.validateNotEmpty(vo.getName(), "姓名未填写");
                DmModeStudent student = studentMap.get(vo.getNo());
                Validator.validateNotNull(student, "学号不匹配");
                Validator.validateEqual(vo.getName(), student.getName(), "学号跟姓名不匹配");
                Validator.validateNotEmpty(student.getBedId(), "学生未入住");
                // A check-out record (type 1) holding the student's current bed is saved per row
                // right away, while beds and students are updated together after the loop.
                DmStudentDormChange change = new DmStudentDormChange();
                change.setStudentId(student.getId());
                change.setDormId(student.getBedId());
                change.setType(1);
                // The reason cell becomes the remark, with a default text when it is empty.
                change.setRemark(StrUtil.emptyToDefault(vo.getReason(), "导入表格退宿"));
                this.dmModeStudentService.getDmStudentDormChangeService().save(change);
                list.add(student);
            } catch (ValidateException e) {
                vo.setFail(e.getMessage());
                failList.add(vo);
            }
        }
        if (!list.isEmpty()) {
            // Bed ids are collected with nulls skipped, and all of those beds get state 0 and no
            // student in one update.
            List<Integer> bedIdList = CollUtil.map(list, DmModeStudent::getBedId, true);
            if (CollUtil.isNotEmpty(bedIdList)) {
                this.dmModeStudentService.getDmModeDormService().update(new LambdaUpdateWrapper<DmModeDorm>().
                        eq(BaseDAO::getIsDeleted, 0).in(BaseDAO::getId, bedIdList).set(DmModeDorm::getState, 0).set(DmModeDorm::getStudentId, null));
            }
            // Then the checked-out students get state 2 and no bed in one update.
            List<Integer> idList = CollUtil.map(list, BaseDAO::getId, true);
            if (CollUtil.isNotEmpty(idList)) {
                LambdaUpdateWrapper<DmModeStudent> updateWrapper = new LambdaUpdateWrapper<DmModeStudent>().
                        in(BaseDAO::getId, idList)
                        .set(DmModeStudent::getState, 2).set(DmModeStudent::getBedId, null);
                this.dmModeStudentService.update(updateWrapper);
            }
            List<String> noList = CollUtil.map(list, DmModeStudent::getStudentNumber, true);
            // The numbers of the checked-out students are passed to whenAuthChange after the bed
            // and student updates.
            this.yktService.whenAuthChange(noList);
        }
        return ExcelUtils.exportList(failList, ImportCheckOutVo.class, "导入失败的表格", "", "");
    }


    /**
     * Runs in a transaction that rolls back on any exception; rows that are skipped do not throw,
     * so they never cause a rollback.
     */
    @Transactional(rollbackFor = Exception.class)
    public void importHousemaster(String filePath) {
        File file = new File(filePath);
        List<ImportHousemasterVo> result = null;
        try {
            result = ExcelUtils.importExcel(file.getAbsolutePath(), 1, 1, ImportHousemasterVo.class);

        } catch (IOException e) {
            e.printStackTrace();
        }

        assert result != null;
        for (ImportHousemasterVo vo : result) {
            // Rows with both name and sex blank are treated as empty lines.
            if (StrUtil.isEmpty(vo.getName()) && StrUtil.isEmpty(vo.getSex())) {
                continue;
            }
            // A row whose number already exists is skipped with no report, and the method returns
            // nothing, so skipped rows are not listed anywhere.
            DmModeHousemaster one = this.dmModeHousemasterService.getOne(new QueryWrapper<DmModeHousemaster>().eq("is_deleted", 0).eq("no", vo.getNo()).last("limit 1"));
            if (ObjectUtil.isNotEmpty(one)) {
                continue;
            }
            DmModeHousemaster housemaster = new DmModeHousemaster();
            housemaster.setName(StrUtil.trim(vo.getName()));
            // Sex is "1" when the cell contains the male character, otherwise "2", including for a
            // blank cell.
            if (StrUtil.contains(vo.getSex(), "男")) {
                housemaster.setSex("1");
            } else {
                housemaster.setSex("2");
            }
            housemaster.setNo(vo.getNo());
            housemaster.setRemarks(vo.getRemarks());
            housemaster.setPhone(vo.getPhone());
            // Saved before the building links so that housemaster.getId() holds the generated id
            // passed to editLou.
            this.dmModeHousemasterService.save(housemaster);
            if (StrUtil.isNotEmpty(vo.getLouName())) {
                String louName = vo.getLouName();
                List<String> split;
                // Building names are split on the full-width comma if the cell contains one,
                // otherwise on the ASCII comma; e.g. "A,B" gives "A" and "B".
                if (louName.contains("，")) {
                    split = StrUtil.split(louName, "，");
                } else {
                    split = StrUtil.split(louName, ",");
                }
                if (split.size() > 0) {
                    List<String> louIds = new ArrayList<>(10);
                    for (String s : split) {
                        DmModeDormLou lou = this.dmModeDormLouService.getOne(new QueryWrapper<DmModeDormLou>().
                                eq("is_deleted", 0).
                                eq("lou_dong", s)
                                .last("limit 1"));
                        // Unknown building names are dropped; editLou still runs with the ids that
                        // were found, possibly an empty list.
                        if (ObjectUtil.isEmpty(lou)) {
                            continue;
                        }
                        louIds.add(String.valueOf(lou.getId()));
                    }
                    this.dmModeHousemasterService.getDmModeRelationshipLouService().editLou(louIds, housemaster.getId());
                }
            }
        }
    }

    @Transactional(rollbackFor = Exception.class)
    public void importDocument(String filePath) {
        File file = new File(filePath);
        try {
            List<ImportDocumentVo> result = ExcelUtils.importExcel(file.getAbsolutePath(), 1, 1, ImportDocumentVo.class);
            assert result != null;
            for (ImportDocumentVo vo : result) {
                if (StrUtil.isEmpty(vo.getTitle())) continue;
                DmModeDocument document = BeanUtil.copyProperties(vo, DmModeDocument.class);
                this.dmModeDocumentService.save(document);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    @Transactional(rollbackFor = Exception.class)
    public String importEquipment(String filePath) {
        File file = new File(filePath);
        List<ImportEquipmentVo> result = null;
        try {
            result = ExcelUtils.importExcel(file.getAbsolutePath(), 1, 1, ImportEquipmentVo.class);

        } catch (IOException e) {
            e.printStackTrace();
        }

        assert result != null;
        List<ImportEquipmentVo> fail = new ArrayList<>();
        for (ImportEquipmentVo vo : result) {
            // Rows with neither name nor campus count as blank lines; the checks after it take the
            // required cells in order and report only the first missing one.
            if (StrUtil.isEmpty(vo.getName()) && StrUtil.isEmpty(vo.getCampusId())) {
                continue;
            }
            if (StrUtil.isEmpty(vo.getName())) {
                vo.setFail("未填写器材名称");
                fail.add(vo);
                continue;
            }

            if (StrUtil.isEmpty(vo.getCampusId())) {
                vo.setFail("未填写学区");
                fail.add(vo);
                continue;
            }

            if (StrUtil.isEmpty(vo.getAreaId())) {
                vo.setFail("未填写宿舍区");
                fail.add(vo);
                continue;
            }

            if (StrUtil.isEmpty(vo.getLouId())) {
                vo.setFail("未填写楼幢");
                fail.add(vo);
                continue;
            }

            if (StrUtil.isEmpty(vo.getFloorId())) {
                vo.setFail("未填写楼层");
                fail.add(vo);
                continue;
            }

            if (StrUtil.isEmpty(vo.getStatus())) {
                vo.setFail("未填写器材状态");
                fail.add(vo);
                continue;
            }


            DmModeEquipment equipment = new DmModeEquipment();
            // After trimming, the status must be exactly one of the two known texts, mapped to 0
            // and 1; any other text rejects the row.
            if ("正常".equals(vo.getStatus().trim())) {
                equipment.setStatus(0);
            } else if ("异常".equals(vo.getStatus().trim())) {
                equipment.setStatus(1);
            } else {
                vo.setFail("未填写正确的器材状态");
                fail.add(vo);
                continue;
            }
            equipment.setName(vo.getName());
            equipment.setAddress(vo.getAddress());

            // 查询校区
            DmModeSchoolCampus campus = this.dmModeSchoolCampusService.getOne(new QueryWrapper<DmModeSchoolCampus>().eq("is_deleted", 0).eq("name", vo.getCampusId().trim()).last("limit 1"));
            if (ObjectUtil.isEmpty(campus)) {
                vo.setFail("找不到校区");
                fail.add(vo);
                continue;
            }
            equipment.setCampusId(campus.getId());
            // 查询宿舍区
            DmModeDormArea area = this.dmModeStudentService.getDmModeDormAreaMapper().selectOne(new QueryWrapper<DmModeDormArea>().eq("is_deleted", 0).eq("name", vo.getAreaId().trim()).eq("campus_id", campus.getId()).last("limit 1"));
            if (ObjectUtil.isEmpty(area)) {
                vo.setFail("找不到宿舍区");
                fail.add(vo);
                continue;
            }
            DmModeDormLou lou = this.dmModeDormLouService.getOne(new QueryWrapper<DmModeDormLou>().eq("is_deleted", 0).eq("lou_dong", vo.getLouId().trim()).eq("area_id", area.getId()).eq("campus_id", campus.getId()).last("limit 1"));
            if (ObjectUtil.isEmpty(lou)) {
                vo.setFail("找不到楼栋");
                fail.add(vo);
                continue;
            }

            DmModeDormLouFloor floor = this.dmModeDormLouService.getDmModeDormLouFloorService().getOne(new QueryWrapper<DmModeDormLouFloor>().
                    eq("is_deleted", 0).
                    eq("lou_id", lou.getId())
                    .eq("floor", vo.getFloorId().trim())
                    .last("limit 1"));

            if (ObjectUtil.isEmpty(floor)) {
                vo.setFail("找不到楼层");
                fail.add(vo);
                continue;
            }
            equipment.setFloorId(floor.getId());
            equipment.setLouId(lou.getId());
            equipment.setCampusId(campus.getId());
            // The equipment object is new and has no id, so saveOrUpdate inserts it; importing the
            // same sheet twice adds the rows twice.
            this.dmModeEquipmentService.saveOrUpdate(equipment);
        }

        return ExcelUtils.exportList(fail, ImportEquipmentVo.class, "导入失败的表格", "", "");
    }


    /**
     * 批量调宿
     *
     * @param path
     * @return
     */
    public String importAdjustment(String path) {
        List<ImportAdjustmentVo> importExcel = null;
        try {
            importExcel = ExcelUtils.importExcel(path, 1, 1, ImportAdjustmentVo.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A null result from a failed read and an empty sheet both end in ApiException.
        if (CollUtil.isEmpty(importExcel)) throw new ApiException("未上传表格");
        List<ImportAdjustmentVo> failList = new ArrayList<>(100);
        // Rows with neither number nor name are dropped before validation and never reported.
        importExcel.removeIf(e -> StrUtil.isEmpty(e.getStudentNumber()) && StrUtil.isEmpty(e.getName()));
        List<DmModeStudent> studentList = this.dmModeStudentService.list(new LambdaQueryWrapper<DmModeStudent>().eq(BaseDAO::getIsDeleted, 0));
        // Snapshot of non-deleted students keyed by student number, taken once before the loop.
        Map<Object, DmModeStudent> studentMap = CollUtil.fieldValueMap(studentList, "studentNumber");
        for (ImportAdjustmentVo vo : importExcel) {
            // Cell text is cleaned with ExcelUtils' own removeSymbol before validation.
            ExcelUtils.removeSymbol(vo);
            try {
                Validator.validateNotEmpty(vo.getStudentNumber(), "学号未填写");
                Validator.validateNotEmpty(vo.getName(), "姓名未填写");
                Validator.validateNotEmpty(vo.getLouName(), "去往楼栋未填写");
                Validator.validateNotEmpty(vo.getFloorName(), "去往楼层未填写");
                Validator.validateNotEmpty(vo.getRoomName(), "去往房间未填写");
                DmModeStudent student = studentMap.get(vo.getStudentNumber());
                Validator.validateNotNull(student, "学号不存在（请检查学生信息是否录入）");
                Validator.validateEqual(student.getName(), vo.getName(), "学号对应姓名不匹配");
                // The target bed is looked up by the mapper from the building, floor and room
                // names in the row; a null result rejects the row with the message naming that
                // room.
                VDorm dorm = ((DmModeDormMapper) this.dmModeStudentService.getDmModeDormService().getBaseMapper()).getDormByExportVo(vo);
                Validator.validateNotNull(dorm, vo.getLouName() + "-" + vo.getFloorName() + "-" + vo.getRoomName() + "无法入住（请检查是否已经住人或者房间信息不存在）");
                // Room-level lock check on the student mapper; a locked room rejects the row.
                Boolean ifStatus = ((DmModeStudentMapper) this.dmModeStudentService.getBaseMapper()).ifStatus(null, String.valueOf(dorm.getRoomId()));
                Validator.validateTrue(!ifStatus, "房间已被锁定");
                // 判断性别对不对
                if (!StrUtil.equals("3", String.valueOf(dorm.getFloorSex()))) {
                    Validator.validateEqual(student.getSex(), dorm.getFloorSex(), "学生性别与入住楼层类型不相匹配");
                }
                // Distinct sexes of students already in the room, with nulls dropped; e.g. a room
                // holding only students of sex 2 gives [2].
                List<Integer> studentSexList = CollUtil.map(((VDormMapper) this.dmModeStudentService.getDmModeDormService().getVDormService().getBaseMapper()).vStudents(String.valueOf(dorm.getRoomId())), VStudent::getSex, true).stream().distinct().collect(Collectors.toList());
                // 学生性别须与房间中其他学生一致
                studentSexList.forEach(e -> Validator.validateTrue(!ObjectUtil.isNotEmpty((student.getSex())) || Objects.equals(e, student.getSex()), "学生性别与房间中其他学生性别的不符"));
                // 得到当前房间里面未入住的床位
                List<DmModeDorm> list = this.dmModeStudentService.getDmModeDormService().list(new LambdaQueryWrapper<DmModeDorm>().eq(BaseDAO::getIsDeleted, 0).eq(DmModeDorm::getRoomId, dorm.getRoomId()).eq(DmModeDorm::getState, 0).isNull(DmModeDorm::getStudentId));

                Validator.validateTrue(CollUtil.isNotEmpty(list), "房间没有空床位");
                DmModeDorm dmModeDorm = list.get(0);
                // Order matters: any bed holding this student is released before the new bed is
                // assigned, because the release matches on student id and would otherwise also
                // clear the new bed.
                this.dmModeStudentService.getDmModeDormService().update(new LambdaUpdateWrapper<DmModeDorm>().eq(DmModeDorm::getStudentId, student.getId()).set(DmModeDorm::getState, 0).set(DmModeDorm::getStudentId, null));
                // The student's state and bed are set through an update wrapper, so the in-memory
                // student object still holds its previous bed id.
                this.dmModeStudentService.update(new LambdaUpdateWrapper<DmModeStudent>().eq(BaseDAO::getId, student.getId()).set(DmModeStudent::getState, 1).set(DmModeStudent::getBedId, dmModeDorm.getId()));
                dmModeDorm.setStudentId(student.getId());
                dmModeDorm.setState(1);
                this.dmModeStudentService.getDmModeDormService().updateById(dmModeDorm);

                // 添加学生调房的记录
                DmStudentDormChange checkIn = new DmStudentDormChange();
                checkIn.setStudentId(student.getId());
                checkIn.setDormId(dmModeDorm.getId());
                checkIn.setRemark(StrUtil.emptyToDefault(vo.getOutText(), "批量调宿"));
                checkIn.setType(2);
                checkIn.setToDormId(student.getBedId());
                this.dmModeStudentService.getDmStudentDormChangeService().save(checkIn);
                // The card service is notified per student here, unlike importStudentDel, which
                // sends all numbers in one call.
                this.yktService.whenAuthChange(CollUtil.newArrayList(student.getStudentNumber()));
            } catch (ValidateException e) {
                vo.setFail(e.getMessage());
                failList.add(vo);
            }
        }
        return ExcelUtils.exportList(failList, ImportAdjustmentVo.class, "导入失败的表格", "", "");
    }

    /**
     * 导入一卡通数据
     *
     * @param path
     */
    public void importYkt(String path) {
        List<ImportYktVo> vos = null;
        try {
            vos = ExcelUtils.importExcel(path, 1, 1, ImportYktVo.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Rows with both number and card number blank are skipped; the rest are copied onto
        // DmUserYkt with current times and saved one by one without looking for existing records,
        // and an unreadable or empty sheet throws ApiException.
        if (null != vos && vos.size() > 0) {
            for (ImportYktVo vo : vos) {
                if (StrUtil.isEmpty(vo.getNo()) && StrUtil.isEmpty(vo.getCardNo())) {
                    continue;
                }

                DmUserYkt ykt = BeanUtil.copyProperties(vo, DmUserYkt.class);
                ykt.setCreateTime(DateUtil.date());
                ykt.setUpdateTime(DateUtil.date());
                this.yktService.save(ykt);
            }
        } else throw new ApiException("无法获取数据");
    }


    public String importStudentUpdate(String path) {
        List<StudentUpdateVo> voList = null;
        try {
            voList = ExcelUtils.importExcel(path, 1, 1, StudentUpdateVo.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The predicate given to filter accepts only rows with a non-empty student number.
        CollUtil.filter(voList, item -> StrUtil.isNotEmpty(item.getNo()));
        if (CollUtil.isEmpty(voList)) throw new ApiException("无法获取数据");
        List<DmModeSchoolCampus> campusList = this.dmModeSchoolCampusService.list(new LambdaQueryWrapper<DmModeSchoolCampus>().
                eq(BaseDAO::getIsDeleted, 0));
        // Campus, college and specialty maps are keyed by name only, one record per name, so
        // colleges and specialties are matched by name without regard to campus here.
        Map<Object, DmModeSchoolCampus> campusMap = CollUtil.fieldValueMap(campusList, "name");

        List<DmModeSchoolCampusCollege> collegeList = this.dmModeSchoolCampusService.getDmModeSchoolCampusCollegeService().
                list(new LambdaQueryWrapper<DmModeSchoolCampusCollege>().
                        eq(BaseDAO::getIsDeleted, 0));
        Map<Object, DmModeSchoolCampusCollege> collegeMap = CollUtil.fieldValueMap(collegeList, "name");

        List<DmModeSchoolCampusSpecialty> specialtyList = this.dmModeSchoolCampusService.
                getDmModeSchoolCampusCollegeService().getDmModeSchoolCampusSpecialtyService()
                .list(new LambdaQueryWrapper<DmModeSchoolCampusSpecialty>().
                        eq(BaseDAO::getIsDeleted, 0));
        Map<Object, DmModeSchoolCampusSpecialty> specialtyMap = CollUtil.fieldValueMap(specialtyList, "name");

        for (StudentUpdateVo vo : voList) {
            // The student number is cleaned the same way as in removeSymbol before it is used for
            // the lookup.
            vo.setNo(StrUtil.trim(StrUtil.replace(vo.getNo(), "\n|\r|\t| ", "")));
            // Each row loads its student by number; unknown numbers are skipped without a report,
            // and the method returns an empty string instead of a failure sheet.
            DmModeStudent student = this.dmModeStudentService.getOne(new LambdaQueryWrapper<DmModeStudent>().eq(BaseDAO::getIsDeleted, 0).eq(DmModeStudent::getStudentNumber, vo.getNo()).last("limit 1"));
            if (student == null) continue;
            // Campus, college and specialty change only when the cell is filled and its name is
            // found; otherwise the stored value stays.
            if (StrUtil.isNotEmpty(vo.getCampusName())) {
                DmModeSchoolCampus campus = campusMap.get(vo.getCampusName());
                if (campus != null) {
                    student.setCampusId(campus.getId());
                }
            }
            if (StrUtil.isNotEmpty(vo.getCollegeName())) {
                DmModeSchoolCampusCollege college = collegeMap.get(vo.getCollegeName());
                if (college != null) {
                    student.setCollegeId(college.getId());
                }
            }

            if (StrUtil.isNotEmpty(vo.getMajorName())) {
                DmModeSchoolCampusSpecialty specialty = specialtyMap.get(vo.getMajorName());
                if (specialty != null) {
                    student.setSpecialtyId(specialty.getId());
                }
            }
            // Name, grade, class, phone and length of study are overwritten with the cell value,
            // even when the cell is blank.
            student.setName(vo.getName());
            // Sex and type change only for numeric cells; e.g. sex "2" sets 2, while sex text
            // keeps the stored value.
            student.setSex(Validator.isNumber(vo.getSex()) ? Convert.toInt(vo.getSex()) : student.getSex());
            student.setGrade(vo.getGrade());
            student.setClassGrade(vo.getClassGrade());
            student.setPhone(vo.getPhone());
            student.setEducationalSystem(vo.getEducationalSystem());
            student.setType(Validator.isNumber(vo.getType()) ? Convert.toInt(vo.getType()) : student.getType());
            this.dmModeStudentService.updateById(student);
            // When the student has a type, the matching card rows, found by student_code, only get
            // a new update_time.
            if (ObjectUtil.isNotEmpty(student.getType())) {
                UpdateWrapper<DmUserYkt> updateWrapper = new UpdateWrapper<>();
                updateWrapper.eq("is_deleted", 0);
                updateWrapper.eq("student_code", vo.getNo());
                updateWrapper.set("update_time", DateUtil.date());
                this.yktService.update(updateWrapper);
            }
        }
        return "";
    }


    public String importTimeUser(String path) {
        List<ImportTimeUserVo> vos = null;
        try {
            vos = ExcelUtils.importExcel(path, 1, 1, ImportTimeUserVo.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (CollUtil.isEmpty(vos)) throw new ApiException("无法获取数据");
        List<ImportTimeUserVo> list = new ArrayList<>();
        // name holds the raw name cell of the current row, so failure rows can show the original
        // text after vo.setName has replaced it.
        String name = "";
        for (ImportTimeUserVo vo : vos) {
            name = vo.getName();
            if (StrUtil.isEmpty(vo.getName()) || StrUtil.isEmpty(vo.getNo())) {
                continue;
            }
            // Line breaks, carriage returns and tabs are removed from the number list with a
            // regular expression.
            vo.setNo(vo.getNo().replaceAll("\n|\n\n|\r|\t", ""));

            if (!vo.getName().contains("-")) {
                vo.setName(name);
                vo.setFail("时段名称不正确");
                list.add(vo);
                continue;
            }
            // The slot name is the second dash-separated part: "3-Evening" looks up "Evening", and
            // text after a second dash is ignored.
            List<String> split = StrUtil.split(vo.getName(), "-");
            if (split.size() > 1) {
                vo.setName(split.get(1));
                AsDeviceTime one = this.timeService.getOne(new QueryWrapper<AsDeviceTime>().eq("is_deleted", 0).eq("name", StrUtil.trim(vo.getName())).last("limit 1"));
                if (ObjectUtil.isEmpty(one)) {
                    vo.setName(name);
                    vo.setFail("时段名称有误");
                    list.add(vo);
                    continue;
                }
                // The number list may use full-width or ASCII commas but not both in one cell;
                // with neither, the whole cell is taken as one number.
                boolean contains = vo.getNo().contains("，");
                boolean contains2 = vo.getNo().contains(",");
                if (contains && contains2) {
                    vo.setName(name);
                    vo.setFail("时段名称为" + vo.getName() + "的人员名字不能同时存在中英文逗号");
                    list.add(vo);
                    continue;
                }
                List<String> split1;
                if (contains) {
                    split1 = StrUtil.split(vo.getNo(), "，");
                } else if (contains2) {
                    split1 = StrUtil.split(vo.getNo(), ",");
                } else {
                    split1 = CollUtil.newArrayList(vo.getNo());
                }
                if (CollUtil.isEmpty(split1)) {
                    vo.setName(name);
                    vo.setFail("无法识别学号，请检查表格是否存在特殊字符");
                    list.add(vo);
                    continue;
                }
                // Only numbers of existing non-deleted students are kept; unknown numbers are
                // dropped silently, and the row fails only when none match.
                List<String> noList = ((List<DmModeStudent>) this.dmModeStudentService.list(new QueryWrapper<DmModeStudent>().eq("is_deleted", 0).in("student_number", split1))).stream().map(DmModeStudent::getStudentNumber).collect(Collectors.toList());
                if (ObjectUtil.isEmpty(noList)) {
                    vo.setName(name);
                    vo.setFail("无法识别学号，请检查表格是否存在特殊字符");
                    list.add(vo);
                    continue;
                }
                // The matched numbers and the slot id are handed to deviceTimeUserEdit.
                this.timeUserService.deviceTimeUserEdit(noList, one.getId());
            } else {
                vo.setName(name);
                vo.setFail("时段名称不正确");
                list.add(vo);
            }
        }
        return ExcelUtils.exportList(list, ImportTimeUserVo.class, "导入失败的表格", "", "");
    }

    /**
     * 添加学生的时候同步延迟
     *
     * @param path
     * @return
     */
    public String importStudentDelay(String path) {
        List<ImportStudentDelayVo> vos = null;
        try {
            vos = ExcelUtils.importExcel(path, 1, 1, ImportStudentDelayVo.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A null or empty sheet throws ApiException before any row is processed.
        if (null == vos || vos.size() <= 0) throw new ApiException("无法获取数据");
        List<ImportStudentDelayVo> fail = new ArrayList<>(10);
        for (ImportStudentDelayVo vo : vos) {
            // Rows with both number and year blank are skipped; a row missing only one of them is
            // reported.
            if (StrUtil.isEmpty(vo.getNo()) && StrUtil.isEmpty(vo.getYear())) {
                continue;
            }
            if (StrUtil.isEmpty(vo.getNo())) {
                vo.setFail("学号未填写");
                fail.add(vo);
                continue;
            }
            if (StrUtil.isEmpty(vo.getYear())) {
                vo.setFail("年限未填写");
                fail.add(vo);
                continue;
            }
            // 查看有没有延迟信息
            vo.setYear(StrUtil.trim(vo.getYear().replaceAll("/r|/t|/n|/n/n", "")));
            vo.setNo(StrUtil.trim(vo.getNo().replaceAll("/r|/t|/n|/n/n", "")));
            // The year is parsed as an integer after the cell text has been cleaned.
            int year = NumberUtil.parseInt(vo.getYear());
            // The existing delay is found by user number whatever its is_deleted value.
            DmUserDelay student = this.dmUserDelayService.getOne(new QueryWrapper<DmUserDelay>().eq("user_no", vo.getNo()).last("limit 1"));

            DmUserDelay delay = new DmUserDelay(vo.getNo(), year, vo.getRemark());
            // An existing record is overwritten with the new year and remark and set back to not
            // deleted, without checking the student; a new record is created only for an existing
            // non-deleted student.
            if (ObjectUtil.isNotEmpty(student)) {
                delay.setIsDeleted(0);
                delay.setId(student.getId());
                this.dmUserDelayService.updateById(delay);
            } else {
                DmModeStudent one = this.dmModeStudentService.getOne(new QueryWrapper<DmModeStudent>().eq("is_deleted", 0)
                        .eq("student_number", vo.getNo())
                        .last("limit 1"));
                if (ObjectUtil.isEmpty(one)) {
                    vo.setFail("用户不存在");
                    fail.add(vo);
                    continue;
                }
                this.dmUserDelayService.save(delay);
            }

        }
        return ExcelUtils.exportList(fail, ImportStudentDelayVo.class, "导入失败的表格", "", "");
    }


    /**
     * 根据学号跟时间名称删除用户
     *
     * @param path
     * @return
     */
    public String delUserTime(String path) {
        List<DelUserTimeVo> vos = null;
        try {
            vos = ExcelUtils.importExcel(path, 1, 1, DelUserTimeVo.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The predicate given to filter accepts only rows with both a time name and a number.
        CollUtil.filter(vos, item -> StrUtil.isNotEmpty(item.getTime()) && StrUtil.isNotEmpty(item.getNo()));
        if (CollUtil.isEmpty(vos)) throw new ApiException("无法获取数据");
        List<DelUserTimeVo> fail = new ArrayList<>(10);
        List<String> success = new ArrayList<>(100);
        for (DelUserTimeVo vo : vos) {
            try {
                Validator.validateNotEmpty(vo.getTime(), "时段名称未填写");
                Validator.validateNotEmpty(vo.getNo(), "学生工号未填写");
            } catch (ValidateException e) {
                vo.setFail(e.getMessage());
                fail.add(vo);
                continue;
            }
            vo.setTime(StrUtil.trim(vo.getTime().replaceAll("/r|/t|/n", "")));
            vo.setNo(StrUtil.trim(vo.getNo().replaceAll("/r|/t|/n", "")));
            // The slot name is the part after the first dash when there is one, otherwise the
            // whole cell: "2-Morning" and "Morning" both look up "Morning".
            List<String> split = StrUtil.split(vo.getTime(), "-");
            AsDeviceTime time = this.timeService.getOne(new QueryWrapper<AsDeviceTime>().eq("is_deleted", 0)
                    .eq("name", split.size() > 1 ? split.get(1) : split.get(0))
                    .last("limit 1"));
            if (ObjectUtil.isEmpty(time)) {
                vo.setFail("时段不存在");
                fail.add(vo);
                continue;
            }
            DmModeStudent student = this.dmModeStudentService.getOne(new QueryWrapper<DmModeStudent>().eq("is_deleted", 0)
                    .eq("student_number", vo.getNo())
                    .last("limit 1"));
            if (ObjectUtil.isEmpty(student)) {
                vo.setFail("学生信息有误");
                fail.add(vo);
                continue;
            }

            // The row must match an existing link between this slot and the student number; the id
            // of that link is collected for deletion.
            AsDeviceTimeUser timeUser = this.timeUserService.getOne(
                    new QueryWrapper<AsDeviceTimeUser>().eq("is_deleted", 0)
                            .eq("time_id", time.getId())
                            .eq("user_no", vo.getNo())
                            .last("limit 1"));
            if (ObjectUtil.isEmpty(timeUser)) {
                vo.setFail("时段不存在");
                fail.add(vo);
                continue;
            }
            success.add(timeUser.getId());
        }
        // All collected ids are deleted in one call to the controller's deviceTimeUserDel, fetched
        // from Spring; the call is made even when no id was collected.
        ManagerAsController bean = SpringUtil.getBean(ManagerAsController.class);
        IdsDTO dto = new IdsDTO();
        dto.setIds(success);
        bean.deviceTimeUserDel(dto);
        return ExcelUtils.exportList(fail, DelUserTimeVo.class, "导入失败的表格", "", "");
    }


    /**
     * 导入学生信息，进行房间信息校验
     *
     * @param path 文件地址
     * @return excel路径
     * @throws IOException error
     */
    public String importVerifyStudent(String path) throws IOException {
        // Read errors propagate as IOException, and an empty sheet throws
        // java.rmi.AccessException.
        List<ImportVerifyStudentVo> vos = ExcelUtils.importExcel(path, 1, 1, ImportVerifyStudentVo.class);
        if (CollUtil.isEmpty(vos)) throw new AccessException("无法获取数据");
        List<ImportVerifyStudentVo> list = new ArrayList<>();
        List<DmModeStudent> studentList = this.dmModeStudentService.list(new LambdaQueryWrapper<DmModeStudent>().
                eq(BaseDAO::getIsDeleted, 0));

        // 按学号建立映射
        Map<Object, DmModeStudent> studentMap = CollUtil.fieldValueMap(studentList, "studentNumber");
        // 查询所有已入住的信息
        List<VDorm> dormList = this.dmModeStudentService.getVDormMapper().selectList(new LambdaQueryWrapper<VDorm>().
                eq(VDorm::getIsDeleted, 0).eq(VDorm::getState, 1));
        // Occupied beds (state 1) keyed by student id, one entry per student, used to check where
        // each listed student lives.
        Map<Object, VDorm> vDormMap = CollUtil.fieldValueMap(dormList, "studentId");
        for (ImportVerifyStudentVo vo : vos) {
            // Blank rows are skipped and do not appear in the result file.
            if (StrUtil.isEmpty(vo.getNo()) && StrUtil.isEmpty(vo.getName())) continue;
            try {
                // Every other row goes to the result: an empty remark on success, the validation
                // message on failure, so the output mirrors the sheet with one remark per row.
                Validator.validateNotEmpty(vo.getNo(), "学号未填写");
                Validator.validateNotEmpty(vo.getName(), "姓名未填写");
                DmModeStudent student = studentMap.get(vo.getNo());
                Validator.validateNotNull(student, "学号无法匹配（请检查学生是否录入）");
                Validator.validateEqual(vo.getName(), student.getName(), "姓名与学号不匹配");
                VDorm vDorm = vDormMap.get(student.getId());
                Validator.validateNotNull(vDorm, "学生未入住");
                // Building and room are compared exactly as read, without trimming; e.g. "101" and
                // "101 " do not match.
                Validator.validateEqual(vDorm.getLouNo(), vo.getLou(), "楼栋不匹配（入住楼栋：" + vDorm.getLouNo() + "）");
                Validator.validateEqual(vDorm.getRoomNo(), vo.getRoom(), "房间号不匹配（入住房间号：" + vDorm.getRoomNo() + "）");
                vo.setRemark("");
                list.add(vo);

            } catch (ValidateException e) {
                vo.setRemark(e.getMessage());
                list.add(vo);
            }
        }
        // The result is written with the uploaded file as the base, to a new file under the fixed
        // name, and that file's HTTP path is returned.
        FileUploadPath random = FileUploadPath.file("学生房间校验结果.xlsx");
        ExcelUtils.writeExcelFile(FileUtil.file(path), random.getAbsolutePath(), list);
        return random.getHttpPath();
    }

    /**
     * 导入表格的形式进行点检和巡查的区域划分
     *
     * @param path 文件地址
     * @return 导入失败的excel路径
     * @throws IOException error
     */
    public String inspectQuest(String path) throws IOException {
        List<InspectQuestVo> vos = ExcelUtils.importExcel(path, 1, 1, InspectQuestVo.class);
        // An empty sheet throws java.rmi.AccessException.
        if (CollUtil.isEmpty(vos)) throw new AccessException("无法获取数据");
        List<InspectQuestVo> list = new ArrayList<>();
        // Buildings keyed by their name, taken once before the loop.
        Map<Object, DmModeDormLou> louMap = CollUtil.fieldValueMap(this.dmModeDormLouService.list(new LambdaQueryWrapper<DmModeDormLou>().
                eq(BaseDAO::getIsDeleted, 0)), "louDong");
        List<DmModeInspectQuest> questList = new ArrayList<>();
        for (InspectQuestVo vo : vos) {
            if (StrUtil.isEmpty(vo.getName()) && StrUtil.isEmpty(vo.getLou())) continue;
            try {
                Validator.validateNotEmpty(vo.getName(), "查寝点名称未填写");
                Validator.validateNotEmpty(vo.getLou(), "楼幢未填写");
                DmModeDormLou lou = louMap.get(vo.getLou());
                Validator.validateNotNull(lou, "楼栋不存在");
                DmModeInspectQuest quest = new DmModeInspectQuest();
                quest.setRemark(vo.getRemark());
                quest.setLouId(lou.getId());
                quest.setLouName(lou.getLouDong());
                quest.setTitle(vo.getName());
                // The floor is optional: when found, the quest gets floor id, name and type 2;
                // when given but not found, type 1; when blank, the type stays unset.
                if (StrUtil.isNotEmpty(vo.getFloor())) {
                    DmModeDormLouFloor floor = this.dmModeDormLouFloorService.getOne(new LambdaQueryWrapper<DmModeDormLouFloor>().
                            eq(BaseDAO::getIsDeleted, 0).
                            eq(DmModeDormLouFloor::getLouId, lou.getId()).
                            eq(DmModeDormLouFloor::getFloor, vo.getFloor()).
                            last("limit 1")
                    );
                    if (floor != null) {
                        quest.setFloorId(floor.getId());
                        quest.setFloorName(floor.getFloor());
                        quest.setType(2);
                    } else {
                        quest.setType(1);
                    }
                }
                questList.add(quest);
            } catch (ValidateException e) {
                vo.setFail(e.getMessage());
                list.add(vo);
            }
        }
        // All valid quests are saved together after the loop, so a rejected row does not stop the
        // others.
        this.dmModeInspectQuestService.saveBatch(questList);
        return ExcelUtils.exportList(list, InspectQuestVo.class, "导入失败的表格", "", "");
    }

    /**
     * 导入房间得到导入人员信息
     *
     * @param file
     * @return
     */
    public String importRoomExportStudentInfo(String file) throws IOException {
        // The upload path is resolved to an absolute file through FilePathBean before reading.
        FilePathBean pathBean = FilePathBean.getByUpload(file);
        List<ImportRoomExportStudentInfoVo> vos = ExcelUtils.importExcel(pathBean.getAbsPath(), 1, 1, ImportRoomExportStudentInfoVo.class);
        // A null sheet throws ApiException; if filtering leaves nothing, validateFalse throws a
        // ValidateException that this method does not catch.
        if (vos == null) throw new ApiException("未填写数据");
        // The predicate given to filter accepts only rows with both building and room.
        CollUtil.filter(vos, item -> StrUtil.isNotEmpty(item.getLou())
                && StrUtil.isNotEmpty(item.getRoom()));
        Validator.validateFalse(CollUtil.isEmpty(vos), "无法获取数据");

        List<ImportRoomExportStudentInfoVo> list = CollUtil.newArrayList();
        for (ImportRoomExportStudentInfoVo vo : vos) {
            try {
                removeSymbol(vo);
                Validator.validateNotEmpty(vo.getLou(), "楼幢未填写");
                Validator.validateNotEmpty(vo.getFloor(), "楼层未填写");
                Validator.validateNotEmpty(vo.getRoom(), "房间未填写");
                // The mapper returns the students living in the room described by the row; an
                // empty result rejects the row.
                List<ImportRoomExportStudentInfoVo> infoVos = ((DmModeStudentMapper) this.dmModeStudentService.getBaseMapper()).importRoomExportStudentInfo(vo);
                Validator.validateFalse(CollUtil.isEmpty(infoVos), "无学生入住或房间信息有误");
                // Result rows and rejected rows with their remark share one list; any other
                // exception is logged and that row is left out.
                list.addAll(infoVos);
            } catch (ValidateException e) {
                vo.setRemark(e.getMessage());
                list.add(vo);
            } catch (Exception e) {
                LogFactory.get().info(e);
            }
        }
        // The combined list is exported under the given title and file name.
        return ExcelUtils.exportList(list, ImportRoomExportStudentInfoVo.class, "学生入住信息", "", "学生入住信息.xlsx");
    }
}
