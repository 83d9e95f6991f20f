/*
 * Reads uploaded Excel sheets and turns each row into inserts or updates on campus, college,
 * specialty, student, dormitory, housemaster, delay and check-in application records. Most imports
 * follow one path: parse the file into row objects with ExcelUtils, throw ApiException when
 * nothing is read, validate each row, write the valid rows, collect failing rows with a reason,
 * then export those failures and return the string ExcelUtils produces. Lookup tables are often
 * preloaded into name- or number-keyed maps before the row loop, and some loops add new records to
 * these maps so later rows in the same file reuse them. The dorm import hands its rows to saveBed
 * on a background thread, and the check-in charge import runs a chain of package-private parse,
 * build and calc helpers for each row. Only importHousemaster is transactional; every other method
 * writes row by row as it goes.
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
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.welsatec.app.mapper.DmModeDormMapper;
import com.welsatec.app.pojos.base.BaseDAO;
import com.welsatec.app.pojos.dao.AuthManagerRole;
import com.welsatec.app.pojos.dao.DmModeDorm;
import com.welsatec.app.pojos.dao.DmModeDormArea;
import com.welsatec.app.pojos.dao.DmModeDormLou;
import com.welsatec.app.pojos.dao.DmModeDormLouFloor;
import com.welsatec.app.pojos.dao.DmModeDormLouFloorRoom;
import com.welsatec.app.pojos.dao.DmModeHouseApply;
import com.welsatec.app.pojos.dao.DmModeHousemaster;
import com.welsatec.app.pojos.dao.DmModeSchoolCampus;
import com.welsatec.app.pojos.dao.DmModeSchoolCampusCollege;
import com.welsatec.app.pojos.dao.DmModeSchoolCampusSpecialty;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.dao.DmRoomPayment;
import com.welsatec.app.pojos.dao.DmScholarshipType;
import com.welsatec.app.pojos.dao.DmStudentDormChange;
import com.welsatec.app.pojos.dao.DmUserDelay;
import com.welsatec.app.pojos.dao.Manager;
import com.welsatec.app.pojos.dao.VDorm;
import com.welsatec.app.pojos.dto.ImportAdjustmentVo;
import com.welsatec.app.pojos.en.HouseApplyState;
import com.welsatec.app.pojos.vo.mode.ImportHousemasterVo;
import com.welsatec.app.pojos.vo.myimport.ImportCampusVo;
import com.welsatec.app.pojos.vo.myimport.ImportCheckOutVo;
import com.welsatec.app.pojos.vo.myimport.ImportCollegeVo;
import com.welsatec.app.pojos.vo.myimport.ImportDormVo;
import com.welsatec.app.pojos.vo.myimport.ImportRoomExportStudentInfoVo;
import com.welsatec.app.pojos.vo.myimport.ImportSpecialtyVo;
import com.welsatec.app.pojos.vo.myimport.ImportStudentChargeVo;
import com.welsatec.app.pojos.vo.myimport.ImportStudentDelayVo;
import com.welsatec.app.pojos.vo.myimport.ImportStudentVo;
import com.welsatec.app.pojos.vo.user.ImportVerifyStudentVo;
import com.welsatec.app.pojos.vo.user.StudentUpdateVo;
import com.welsatec.app.utils.CounselorUtil;
import com.welsatec.app.utils.ExcelUtils;
import com.welsatec.app.utils.FileUploadPath;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.pojos.TokenParse;
import com.kepai.base.pojos.dao.AuthManager;
import com.kepai.base.service.AuthManagerService;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.rmi.AccessException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Holds no mutable fields besides the injected services; each import keeps its maps and lists in
 * locals, so calls share nothing but the database.
 */
@Service
public class ImportDataService {

    /**
     * Services are field-injected, and several further services and mappers are reached through
     * getters on them, such as the college service through dmModeSchoolCampusService.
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
    DmUserDelayService dmUserDelayService;

    @Autowired
    AuthManagerRoleService authManagerRoleService;

    @Autowired
    DmModeHouseApplyService dmModeHouseApplyService;

    @Autowired
    DmScholarshipTypeService dmScholarshipTypeService;

    @Autowired
    DmRoomPaymentService dmRoomPaymentService;

    @Autowired
    AuthManagerService authManagerService;

    /**
     * 去除字符串值里的空格、回车、换行、制表符
     */
    public void removeSymbol(Object obj) {
        // Edits a property map instead of the bean and copies the map back at the end, so obj is
        // changed in place and nothing is returned.
        Map<String, Object> map = BeanUtil.beanToMap(obj);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Null values, empty values and any value whose string form is the text "null" become
            // "", so later StrUtil.isEmpty checks treat such a cell as blank.
            if (ObjectUtil.isEmpty(entry.getValue()) || StrUtil.equals("null", entry.getValue() + "")) {
                entry.setValue("");
                continue;
            }
            if (StrUtil.isNotEmpty(entry.getKey())) {
                // Every other value is turned into its string form, passed through StrUtil.replace
                // with the given pattern and then trimmed.
                entry.setValue(StrUtil.trim(StrUtil.replace(entry.getValue().toString(), "\n|\r|\t| ", "")));
            }
        }
        // Writes the edited values back onto the same object the caller holds.
        BeanUtil.copyProperties(map, obj);
    }

    /**
     * 导入到学生表中
     *
     * @param StrFile 文件全路径
     * @return 导入失败的表格
     */
    public String importStudent(String StrFile) {
        // The sheet is read with the 1, 1 layout used by most imports here; importStudentCharge
        // passes 0, 1 for a sheet whose first row is the header.
        File file = new File(StrFile);
        List<ImportStudentVo> result = null;
        try {
            result = ExcelUtils.importExcel(file.getAbsolutePath(), 1, 1, ImportStudentVo.class);
        } catch (IOException e) {
            // A read error is only logged; result stays null and the emptiness check below turns
            // that into an ApiException.
            LogFactory.get().info(e);
        }
        if (CollUtil.isEmpty(result)) {
            throw new ApiException("无法获取文件数据");
        }

        // fail collects rejected rows with their reason for the returned sheet; list buffers new
        // students until 100 are ready for one batch insert.
        List<ImportStudentVo> fail = new ArrayList<>(100);
        List<DmModeStudent> list = new ArrayList<>(100);

        // 预加载所有数据
        Map<String, DmModeSchoolCampus> campusMap = CollUtil.fieldValueMap(dmModeSchoolCampusService.list(new QueryWrapper<DmModeSchoolCampus>().eq("is_deleted", 0)), "name");
        // Keyed by student number and extended as rows are accepted, which is how a number
        // repeated inside the same file is rejected as well as one already stored.
        Map<String, DmModeStudent> studentMap = CollUtil.fieldValueMap(dmModeStudentService.list(new QueryWrapper<DmModeStudent>().eq("is_deleted", 0)), "studentNumber");
        // fieldValueMap keeps one entry per key, so when two campuses, colleges or specialties
        // share a name, only one of them can be found by that name.
        Map<String, DmModeSchoolCampusCollege> collegeMap = CollUtil.fieldValueMap(dmModeSchoolCampusService.getDmModeSchoolCampusCollegeService().list(new QueryWrapper<DmModeSchoolCampusCollege>().eq("is_deleted", 0)), "name");
        Map<String, DmModeSchoolCampusSpecialty> specialtyMap = CollUtil.fieldValueMap(dmModeSchoolCampusSpecialtyService.list(new QueryWrapper<DmModeSchoolCampusSpecialty>().eq("is_deleted", 0)), "name");

        // 预加载辅导员：按 nickName + phone 匹配，找不到也不尝试创建
        Map<String, Manager> counselorMap = new HashMap<>();
        // Counselors are the managers linked to the counselor role id; when CounselorUtil returns
        // null, counselorMap stays empty and no row ever gets a counselor.
        Long counselorRoleId = CounselorUtil.getCounselorRoleId();
        if (counselorRoleId != null) {
            List<AuthManagerRole> roleRows = authManagerRoleService.list(new QueryWrapper<AuthManagerRole>()
                    .eq("is_deleted", 0).eq("role_id", counselorRoleId));
            // Manager ids are de-duplicated and nulls are dropped, and the manager query runs only
            // when at least one id remains.
            List<Integer> managerIds = roleRows.stream()
                    .map(AuthManagerRole::getManagerId)
                    .filter(Objects::nonNull)
                    .distinct()
                    .collect(Collectors.toList());
            if (CollUtil.isNotEmpty(managerIds)) {
                List<Manager> counselorList = authManagerRoleService.getManagerMapper().selectList(
                        new QueryWrapper<Manager>().eq("is_deleted", 0).in("id", managerIds));
                for (Manager m : counselorList) {
                    // Example key: nick name Zhang with phone 123 gives Zhang_123. A later manager
                    // with the same key replaces an earlier one.
                    counselorMap.put(m.getNickName() + "_" + m.getPhone(), m);
                }
            }
        }

        for (ImportStudentVo vo : result) {
            // Cleaned before any check, so a cell holding only the text null counts as empty.
            removeSymbol(vo);
            // A row with neither student number nor campus is treated as blank and skipped without
            // entering the failure sheet.
            if (StrUtil.isEmpty(vo.getStudentNumber()) && StrUtil.isEmpty(vo.getCampusName())) {
                continue;
            }
            try {
                // Campus, then number, then name are checked; the first empty one supplies the
                // failure message.
                Validator.validateNotEmpty(vo.getCampusName(), "校区未填写");
                Validator.validateNotEmpty(vo.getStudentNumber(), "学号未填写");
                Validator.validateNotEmpty(vo.getName(), "姓名未填写");
            } catch (ValidateException exception) {
                vo.setFail(exception.getMessage());
                fail.add(vo);
                continue;
            }
            DmModeStudent student = studentMap.get(vo.getStudentNumber());
            // Rejects numbers already stored or accepted earlier in this file; the list search
            // covers only the current unsaved batch, while studentMap covers all of them.
            if (student != null || CollUtil.findOne(list, item -> StrUtil.equals(vo.getStudentNumber(), item.getStudentNumber())) != null) {
                vo.setFail("学号存在,无法重复导入");
                fail.add(vo);
                continue;
            }

            // Numeric cells are normalised: an educational system of 4 goes through parseDouble
            // and is stored as "4.0", while grade goes through parseInt.
            if (StrUtil.isNotEmpty(vo.getEducationalSystem()) && NumberUtil.isNumber(vo.getEducationalSystem())) {
                vo.setEducationalSystem(NumberUtil.parseDouble(vo.getEducationalSystem()) + "");
            }
            if (StrUtil.isNotEmpty(vo.getGrade()) && NumberUtil.isNumber(vo.getGrade())) {
                vo.setGrade(NumberUtil.parseInt(vo.getGrade()) + "");
            }
            // The campus must already exist under this exact name; a missing campus fails the row
            // instead of being created.
            DmModeSchoolCampus campus = campusMap.get(vo.getCampusName());
            if (campus == null) {
                vo.setFail("找不到校区");
                fail.add(vo);
                continue;
            }
            DmModeSchoolCampusCollege college = collegeMap.get(vo.getCollegeName());

            // A college found under this name but on a different campus is not reused. The college
            // of that name on this campus is looked up, or created when absent, and it replaces the
            // old one in the map for later rows.
            if (ObjectUtil.isEmpty(college) || !Objects.equals(college.getCampusId(), campus.getId())) {
                college = dmModeSchoolCampusService.getDmModeSchoolCampusCollegeService().getOne(new QueryWrapper<DmModeSchoolCampusCollege>().eq("is_deleted", 0).eq("campus_id", campus.getId()).eq("name", vo.getCollegeName()).last("limit 1"));
                if (ObjectUtil.isEmpty(college)) {
                    college = new DmModeSchoolCampusCollege();
                    college.setName(vo.getCollegeName());
                    college.setCampusId(campus.getId());
                    dmModeSchoolCampusService.getDmModeSchoolCampusCollegeService().save(college);
                }
                // The map now points this name at this campus's college, so a later row naming the
                // same college on another campus repeats the query.
                collegeMap.put(college.getName(), college);
            }

            student = new DmModeStudent();
            // Specialty is optional. Unlike the college there is no database lookup: when the
            // cached specialty of that name is missing or belongs to another college, a new one is
            // saved under this college and campus and replaces the map entry.
            if (StrUtil.isNotEmpty(vo.getSpecialty())) {
                DmModeSchoolCampusSpecialty specialty = specialtyMap.get(vo.getSpecialty());

                if (ObjectUtil.isEmpty(specialty) || !Objects.equals(college.getId(), specialty.getCollegeId())) {
                    specialty = new DmModeSchoolCampusSpecialty();
                    specialty.setName(vo.getSpecialty());
                    specialty.setCampusId(campus.getId());
                    specialty.setCollegeId(college.getId());
                    dmModeSchoolCampusSpecialtyService.save(specialty);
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
            student.setNationality(vo.getNationality());
            student.setPassportNumber(vo.getPassportNumber());
            student.setEducationalSystem(vo.getEducationalSystem());
            student.setName(vo.getName());
            // Sex falls back to 1 when the cell is blank or not a number.
            student.setSex(Validator.isNumber(vo.getSex()) ? Convert.toInt(vo.getSex()) : 1);
            student.setStudentNumber(vo.getStudentNumber());
            student.setGrade(vo.getGrade());
            student.setCampusId(campus.getId());
            student.setCollegeId(college.getId());
            student.setClassGrade(vo.getClassGrade());
            // New students start in state 0 with no bed; importStudentDel later sets state 2 and
            // importAdjustment state 1.
            student.setState(0);
            // A counselor is assigned only when both name and phone are given and together match a
            // preloaded counselor; without a match the fields stay unset and the row still
            // succeeds.
            if (StrUtil.isNotEmpty(vo.getCounselorName()) && StrUtil.isNotEmpty(vo.getCounselorPhone())) {
                Manager counselor = counselorMap.get(vo.getCounselorName() + "_" + vo.getCounselorPhone());
                if (counselor != null) {
                    student.setCounselorId(counselor.getId() + "");
                    student.setCounselorName(counselor.getNickName());
                }
            }
            list.add(student);
            // Registered at once so the duplicate check sees it before it is saved.
            studentMap.put(student.getStudentNumber(), student);
            // Flushes every 100 students through the mapper's saveBatch; the remainder is flushed
            // after the loop.
            if (list.size() >= 100) {
                dmModeStudentService.getBaseMapper().saveBatch(list);
                list.clear();
            }
        }
        if (!list.isEmpty()) {
            dmModeStudentService.getBaseMapper().saveBatch(list);
        }
        // Returns what ExcelUtils.exportList produces for the rejected rows, which is also called
        // when fail is empty.
        return ExcelUtils.exportList(fail, ImportStudentVo.class, "导入失败的表格", "", "");
    }


    /**
     * Records vo in fail with message str and returns true when obj is empty, otherwise returns
     * false. Passing null as obj forces a failure, which is how importDorm reports a missing
     * campus or a non-numeric bed count. Chained with ||, it stops at the first empty field, so
     * each row gets one message.
     */
    public boolean failBoolean(ImportDormVo vo, String str, List<ImportDormVo> fail, Object obj) {
        if (ObjectUtil.isEmpty(obj)) {
            vo.setFail(str);
            fail.add(vo);
            return true;
        }
        return false;
    }

    /**
     * Builds campus area, building, floor, room and beds top down, each level found or created and
     * its id feeding the next level's query. It keeps no failure list, so rows dropped here never
     * reach the sheet importDorm returns.
     */
    public void saveBed(List<ImportDormVo> list) {
        for (ImportDormVo vo : list) {
            // The campus is read again by trimmed name; a missing campus skips the row silently.
            DmModeSchoolCampus campus = dmModeSchoolCampusService.getOne(new QueryWrapper<DmModeSchoolCampus>().eq("is_deleted", 0).eq("name", vo.getCampus().trim()).last("limit 1"));
            if (ObjectUtil.isEmpty(campus)) {
                continue;
            }
            // Area, building, floor and room are each looked up under their parent and inserted
            // only when absent, so rows sharing a building reuse it and a repeated row does not
            // duplicate any level.
            DmModeDormArea area = dmModeStudentService.getDmModeDormAreaMapper().selectOne(new QueryWrapper<DmModeDormArea>().eq("is_deleted", 0).eq("name", vo.getArea().trim()).eq("campus_id", campus.getId()).last("limit 1"));
            if (ObjectUtil.isEmpty(area)) {
                area = new DmModeDormArea();
                area.setIsDeleted(0);
                area.setName(vo.getArea().trim());
                area.setCampusId(campus.getId());
                dmModeStudentService.getDmModeDormAreaMapper().insert(area);
            }

            DmModeDormLou lou = dmModeDormLouService.getOne(new QueryWrapper<DmModeDormLou>().eq("is_deleted", 0).eq("lou_dong", vo.getLouName().trim()).eq("area_id", area.getId()).eq("campus_id", campus.getId()).last("limit 1"));
            if (ObjectUtil.isEmpty(lou)) {
                lou = new DmModeDormLou();
                lou.setAreaId(area.getId());
                lou.setCampusId(campus.getId());
                lou.setLouDong(vo.getLouName().trim());
                dmModeDormLouService.save(lou);
            }
            DmModeDormLouFloor floor = dmModeDormLouService.getDmModeDormLouFloorService().getOne(new QueryWrapper<DmModeDormLouFloor>().eq("is_deleted", 0).eq("lou_id", lou.getId()).eq("floor", vo.getFloor().trim()).last("limit 1"));
            if (ObjectUtil.isEmpty(floor)) {
                floor = new DmModeDormLouFloor();
                floor.setLouId(lou.getId());
                floor.setFloor(vo.getFloor().trim());
                // Floor sex comes from the type importDorm already mapped to 1, 2 or 3; it is set
                // only when the floor is created, so an existing floor keeps its sex.
                floor.setSex(NumberUtil.parseInt(vo.getType()));
                dmModeDormLouService.getDmModeDormLouFloorService().save(floor);
            }
            DmModeDormLouFloorRoom modeDormLouFloorRoom = dmModeDormLouService.getDmModeDormLouFloorService().getDmModeDormLouFloorRoomService()
                    .getOne(new QueryWrapper<DmModeDormLouFloorRoom>().eq("is_deleted", 0).eq("floor_id", floor.getId()).eq("room_no", vo.getRoomNo().trim()).last("limit 1"));
            // Beds are created only together with a new room; a row naming an existing room adds
            // no beds, even with a different bed count.
            if (ObjectUtil.isEmpty(modeDormLouFloorRoom)) {
                modeDormLouFloorRoom = new DmModeDormLouFloorRoom();
                modeDormLouFloorRoom.setLouId(lou.getId());
                modeDormLouFloorRoom.setFloorId(floor.getId());
                modeDormLouFloorRoom.setRoomNo(vo.getRoomNo().trim());
                modeDormLouFloorRoom.setReligious(vo.getReligious());
                modeDormLouFloorRoom.setRoomSizeType(vo.getDbRoomSizeType());
                modeDormLouFloorRoom.setUserType(vo.getDbUserType());
                dmModeDormLouService.getDmModeDormLouFloorService().getDmModeDormLouFloorRoomService().save(modeDormLouFloorRoom);
                if (ObjectUtil.isNotEmpty(vo.getBedCount())) {
                    // Bed numbers run from "1" to the count, so a count of 4 gives beds 1, 2, 3
                    // and 4 in that room.
                    for (int i = 1; i <= NumberUtil.parseInt(vo.getBedCount()); i++) {
                        DmModeDorm dorm = new DmModeDorm();
                        dorm.setNumber(i + "");
                        dorm.setRoomId(modeDormLouFloorRoom.getId());
                        dmModeStudentService.getDmModeDormService().save(dorm);
                    }
                }
            }
        }
    }

    /**
     * Validates rows on the calling thread and collects failures; valid rows are saved later by
     * saveBed on another thread, so the failure sheet is returned before any room exists and
     * cannot include rows saveBed skips.
     */
    public String importDorm(String fileStr) {
        List<ImportDormVo> result = null;
        try {
            result = ExcelUtils.importExcel(fileStr, 1, 1, ImportDormVo.class);
        } catch (IOException e) {
            // A read error is printed; result stays null and the emptiness check below throws.
            e.printStackTrace();
        }
        assert result != null;
        if (CollUtil.isEmpty(result)) {
            throw new ApiException("无法获取数据");
        }
        List<ImportDormVo> fail = new ArrayList<>(100);
        List<ImportDormVo> list = new ArrayList<>(100);
        for (ImportDormVo vo : result) {
            // A row with neither campus nor area is skipped as blank without a failure entry;
            // otherwise the required fields are checked in this order and the first empty one
            // names the failure.
            if ((StrUtil.isEmpty(vo.getCampus()) && StrUtil.isEmpty(vo.getArea())) ||
                    failBoolean(vo, "校区未填写", fail, vo.getCampus()) ||
                    failBoolean(vo, "宿舍区未填写", fail, vo.getArea()) ||
                    failBoolean(vo, "楼栋未填写", fail, vo.getLouName()) ||
                    failBoolean(vo, "楼层未填写", fail, vo.getFloor()) ||
                    failBoolean(vo, "房间未填写", fail, vo.getRoomNo()) ||
                    failBoolean(vo, "床位数量未填写", fail, vo.getBedCount()) ||
                    failBoolean(vo, "楼层类型未填写", fail, vo.getType())
            ) {
                continue;
            }
            // The campus is checked here as well as in saveBed, so a row naming an unknown campus
            // is reported in the sheet instead of being dropped on the background thread.
            DmModeSchoolCampus campus = dmModeSchoolCampusService.getOne(new QueryWrapper<DmModeSchoolCampus>().eq("is_deleted", 0).eq("name", vo.getCampus().trim()).last("limit 1"));
            if (ObjectUtil.isEmpty(campus) && failBoolean(vo, "找不到校区", fail, null)) {
                continue;
            }
            // Floor type text becomes a code by substring: text containing 男 maps to 1, otherwise
            // text containing 女 maps to 2, and anything else to 3. A value holding both characters
            // maps to 1 because 男 is tested first.
            if (vo.getType().contains("男")) {
                vo.setType("1");
            } else if (vo.getType().contains("女")) {
                vo.setType("2");
            } else {
                vo.setType("3");
            }
            // Uses NumberUtil.isNumber, so a decimal count also passes this check.
            if (!NumberUtil.isNumber(vo.getBedCount()) && failBoolean(vo, "床位数量只能填写数字", fail, null)) {
                continue;
            }
            list.add(vo);
        }
        if (list.size() > 0) {
            // saveBed receives the list once it is fully built; exceptions thrown on that thread
            // do not reach this caller.
            ThreadUtil.execute(() -> {
                saveBed(list);
            });
        }
        return ExcelUtils.exportList(fail, ImportDormVo.class, "导入失败的表格", "", "");
    }

    /**
     * 批量退宿导入
     *
     * @param StrFile 文件全路径
     * @return 导入失败的表格
     */
    public String importStudentDel(String StrFile) {
        // Check-out import: validates each row against the stored students, saves one check-out
        // change record per valid row at once, then frees all beds and updates all students in two
        // bulk updates after the loop.
        File file = new File(StrFile);
        List<DmModeStudent> list = new ArrayList<>();
        List<ImportCheckOutVo> failList = new ArrayList<>();
        List<ImportCheckOutVo> result = null;
        try {
            result = ExcelUtils.importExcel(file.getAbsolutePath(), 1, 1, ImportCheckOutVo.class);
        } catch (IOException e) {
            // A read error is only logged; result stays null and the emptiness check below throws.
            Log.get().info(e);
        }
        if (CollUtil.isEmpty(result)) {
            throw new ApiException("找不到数据");
        }
        // Rows with neither number nor name are dropped before validation, so blank lines never
        // appear in the failure sheet.
        result.removeIf(e -> StrUtil.isEmpty(e.getNo()) && StrUtil.isEmpty(e.getName()));
        List<DmModeStudent> studentList = dmModeStudentService.list(new LambdaQueryWrapper<DmModeStudent>().eq(DmModeStudent::getIsDeleted, 0));
        // Keyed by student number; rows match only on the exact number as read, since these rows
        // are not cleaned.
        Map<Object, DmModeStudent> studentMap = CollUtil.fieldValueMap(studentList, "studentNumber");

        for (ImportCheckOutVo vo : result) {
            try {
                Validator.validateNotEmpty(vo.getNo(), "学号未填写");
                Validator.validateNotEmpty(vo.getName(), "姓名未填写");
                DmModeStudent student = studentMap.get(vo.getNo());
                // The student must exist, the sheet name must equal the stored name exactly, and a
                // bed must be assigned; the first unmet condition becomes the row's message.
                Validator.validateNotNull(student, "学号不匹配");
                Validator.validateEqual(vo.getName(), student.getName(), "学号跟姓名不匹配");
                Validator.validateNotEmpty(student.getBedId(), "学生未入住");
                // The type 1 change record keeps the bed the student is leaving; it is saved for
                // each valid row before the bed and student updates after the loop.
                DmStudentDormChange change = new DmStudentDormChange();
                change.setStudentId(student.getId());
                change.setDormId(student.getBedId());
                change.setType(1);
                change.setRemark(StrUtil.emptyToDefault(vo.getReason(), "导入表格退宿"));
                dmModeStudentService.getDmStudentDormChangeService().save(change);
                list.add(student);
            } catch (ValidateException e) {
                vo.setFail(e.getMessage());
                failList.add(vo);
            }
        }
        if (!list.isEmpty()) {
            // Bed ids are collected with null skipping.
            List<Integer> bedIdList = CollUtil.map(list, DmModeStudent::getBedId, true);

            // 在更新学生为退宿之前，查出这些床位所在房间，方便后续重算房间 gender
            List<Integer> affectedRoomIds = new ArrayList<>();
            if (CollUtil.isNotEmpty(bedIdList)) {
                // Room ids come from the non-deleted beds being freed, de-duplicated with nulls
                // removed, and are read before the bed update below clears the student link.
                List<DmModeDorm> beds = dmModeStudentService.getDmModeDormService().list(new LambdaQueryWrapper<DmModeDorm>().eq(BaseDAO::getIsDeleted, 0).in(DmModeDorm::getId, bedIdList));
                affectedRoomIds = beds.stream().map(DmModeDorm::getRoomId).filter(id -> id != null).distinct().collect(Collectors.toList());
            }

            if (CollUtil.isNotEmpty(bedIdList)) {
                // Frees the beds: state 0 and no student.
                dmModeStudentService.getDmModeDormService().update(
                        new LambdaUpdateWrapper<DmModeDorm>()
                                .eq(BaseDAO::getIsDeleted, 0)
                                .in(BaseDAO::getId, bedIdList)
                                .set(DmModeDorm::getState, 0)
                                .set(DmModeDorm::getStudentId, null));
            }

            List<Integer> idList = CollUtil.map(list, BaseDAO::getId, true);
            if (CollUtil.isNotEmpty(idList)) {
                // Students become state 2 with no bed.
                LambdaUpdateWrapper<DmModeStudent> updateWrapper = new LambdaUpdateWrapper<DmModeStudent>().in(BaseDAO::getId, idList).set(DmModeStudent::getState, 2).set(DmModeStudent::getBedId, null);
                dmModeStudentService.update(updateWrapper);
            }

            // 退宿后重算受影响房间的 gender
            for (Integer roomId : affectedRoomIds) {
                // recalcRoomGender runs once per affected room, and only after both bulk updates.
                dmModeStudentService.getDmModeDormLouFloorRoomService().recalcRoomGender(roomId);
            }

            CollUtil.map(list, DmModeStudent::getStudentNumber, true);
        }


        // Returns the failure sheet; accepted rows are not listed.
        return ExcelUtils.exportList(failList, ImportCheckOutVo.class, "导入失败的表格", "", "");
    }

    /**
     * 导入生管老师
     *
     * @param filePath 文件路径
     */
    @Transactional(rollbackFor = Exception.class)
    public void importHousemaster(String filePath) {
        // Transactional with rollbackFor Exception, so any exception from a lookup or save undoes
        // every housemaster and building link written earlier in the same call.
        File file = new File(filePath);
        List<ImportHousemasterVo> result = null;
        try {
            result = ExcelUtils.importExcel(file.getAbsolutePath(), 1, 1, ImportHousemasterVo.class);
        } catch (IOException e) {
            // A read error is printed and result stays null.
            e.printStackTrace();
        }
        assert result != null;
        for (ImportHousemasterVo vo : result) {
            // Rows with neither name nor sex are skipped as blank.
            if (StrUtil.isEmpty(vo.getName()) && StrUtil.isEmpty(vo.getSex())) {
                continue;
            }
            // A housemaster whose number already exists is skipped entirely, so that row's
            // building list is not applied either.
            DmModeHousemaster one = dmModeHousemasterService.getOne(new QueryWrapper<DmModeHousemaster>()
                    .eq("is_deleted", 0)
                    .eq("no", vo.getNo())
                    .last("limit 1"));
            if (ObjectUtil.isNotEmpty(one)) {
                continue;
            }
            DmModeHousemaster housemaster = new DmModeHousemaster();
            housemaster.setName(vo.getName().trim());
            // Sex is 1 when the text contains 男 and 2 for anything else, including blank.
            if (StrUtil.contains(vo.getSex(), "男")) {
                housemaster.setSex("1");
            } else {
                housemaster.setSex("2");
            }
            housemaster.setNo(vo.getNo());
            housemaster.setRemarks(vo.getRemarks());
            housemaster.setPhone(vo.getPhone());
            dmModeHousemasterService.save(housemaster);
            if (StrUtil.isNotEmpty(vo.getLouName())) {
                String louName = vo.getLouName();
                List<String> split;
                // Buildings are split by the full-width comma when the text contains one,
                // otherwise by the ASCII comma; a single name gives a one-element list.
                if (louName.contains("，")) {
                    split = StrUtil.split(louName, "，");
                } else {
                    split = StrUtil.split(louName, ",");
                }
                if (split.size() > 0) {
                    List<String> louIds = new ArrayList<>(10);
                    for (String s : split) {
                        // Each building is matched by exact name with the first hit, regardless of
                        // campus; unknown names are dropped without a message.
                        DmModeDormLou lou = dmModeDormLouService.getOne(
                                new QueryWrapper<DmModeDormLou>()
                                        .eq("is_deleted", 0)
                                        .eq("lou_dong", s)
                                        .last("limit 1"));
                        if (ObjectUtil.isEmpty(lou)) {
                            continue;
                        }
                        louIds.add(String.valueOf(lou.getId()));
                    }
                    // editLou receives the collected ids, which may be an empty list when no name
                    // matched.
                    dmModeHousemasterService.getDmModeRelationshipLouService().editLou(louIds, housemaster.getId());
                }
            }
        }
    }


    /**
     * Room-change import: each valid row moves a known student into the first free bed of the
     * named room, recalculates gender for the new and old room and saves a type 2 change record.
     * Rows are not wrapped in a transaction, and only ValidateException becomes a failure row.
     */
    public String importAdjustment(String path) {
        List<ImportAdjustmentVo> importExcel = null;
        try {
            importExcel = ExcelUtils.importExcel(path, 1, 1, ImportAdjustmentVo.class);
        } catch (IOException e) {
            // A read error is printed; importExcel stays null and the emptiness check below
            // throws.
            e.printStackTrace();
        }
        if (CollUtil.isEmpty(importExcel)) {
            throw new ApiException("未上传表格");
        }
        List<ImportAdjustmentVo> failList = new ArrayList<>(100);

        // Blank rows without number or name are dropped first.
        importExcel.removeIf(e -> StrUtil.isEmpty(e.getStudentNumber()) && StrUtil.isEmpty(e.getName()));

        List<DmModeStudent> studentList = dmModeStudentService.list(new LambdaQueryWrapper<DmModeStudent>().eq(BaseDAO::getIsDeleted, 0));
        Map<Object, DmModeStudent> studentMap = CollUtil.fieldValueMap(studentList, "studentNumber");

        for (ImportAdjustmentVo vo : importExcel) {
            // Uses ExcelUtils.removeSymbol, not this class's method of the same name.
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

                // The mapper resolves the building, floor and room text on the row to a dorm view;
                // null fails the row with the building-floor-room message.
                VDorm dorm = ((DmModeDormMapper) dmModeStudentService.getDmModeDormService().getBaseMapper()).getDormByExportVo(vo);
                Validator.validateNotNull(dorm, vo.getLouName() + "-" + vo.getFloorName() + "-" + vo.getRoomName() + "无法入住（请检查是否已经住人或者房间信息不存在）");
                // 检查房间是否被锁定
                Boolean ifStatus = dmModeStudentService.getBaseMapper().ifStatus(null, String.valueOf(dorm.getRoomId()));
                // ifStatus gets the room id as a string; a true result fails the row as locked.
                Validator.validateTrue(!ifStatus, "房间已被锁定");
                // 楼层类型不为 3 时才校验学生性别与楼层类型是否一致
                if (!StrUtil.equals("3", String.valueOf(dorm.getFloorSex())))
                    Validator.validateEqual(student.getSex(), dorm.getFloorSex(), "学生性别与入住楼层类型不相匹配");
                // Free beds are those in the room with state 0 and no student; the first one
                // returned is taken.
                List<DmModeDorm> list = dmModeStudentService.getDmModeDormService().list(new LambdaQueryWrapper<DmModeDorm>().eq(BaseDAO::getIsDeleted, 0).eq(DmModeDorm::getRoomId, dorm.getRoomId()).eq(DmModeDorm::getState, 0).isNull(DmModeDorm::getStudentId));
                Validator.validateTrue(CollUtil.isNotEmpty(list), "房间没有空床位");
                DmModeDorm dmModeDorm = list.get(0);
                // Order matters: any bed the student currently holds is released first, then the
                // student record points at the new bed, then the new bed is marked taken, so the
                // student ends up linked only to the new bed.
                dmModeStudentService.getDmModeDormService().update(
                        new LambdaUpdateWrapper<DmModeDorm>()
                                .eq(DmModeDorm::getStudentId, student.getId())
                                .set(DmModeDorm::getState, 0)
                                .set(DmModeDorm::getStudentId, null));
                dmModeStudentService.update(new LambdaUpdateWrapper<DmModeStudent>().eq(BaseDAO::getId, student.getId()).set(DmModeStudent::getState, 1).set(DmModeStudent::getBedId, dmModeDorm.getId()));
                dmModeDorm.setStudentId(student.getId());
                dmModeDorm.setState(1);
                dmModeStudentService.getDmModeDormService().updateById(dmModeDorm);

                // 调宿：同步原房间和目标房间 gender
                Integer oldRoomId = null;
                // student was loaded before the updates above, so getBedId still gives the
                // previous bed, and its room is the one being left.
                if (student.getBedId() != null) {
                    DmModeDorm oldBed = dmModeStudentService.getDmModeDormService().getById(student.getBedId());
                    if (oldBed != null) oldRoomId = oldBed.getRoomId();
                }
                // Both rooms are recalculated after the bed changes; a student with no previous
                // bed triggers only the target room's recalculation.
                dmModeStudentService.getDmModeDormLouFloorRoomService().recalcRoomGender(dorm.getRoomId());
                if (oldRoomId != null) {
                    dmModeStudentService.getDmModeDormLouFloorRoomService().recalcRoomGender(oldRoomId);
                }

                DmStudentDormChange checkIn = new DmStudentDormChange();
                checkIn.setStudentId(student.getId());
                checkIn.setDormId(dmModeDorm.getId());
                checkIn.setRemark(StrUtil.emptyToDefault(vo.getOutText(), "批量调宿"));
                checkIn.setType(2);
                checkIn.setToDormId(student.getBedId());
                dmModeStudentService.getDmStudentDormChangeService().save(checkIn);
            } catch (ValidateException e) {
                vo.setFail(e.getMessage());
                failList.add(vo);
            }

        }
        return ExcelUtils.exportList(failList, ImportAdjustmentVo.class, "导入失败的表格", "", "");
    }

    /**
     * Updates existing students matched by number; unknown numbers are skipped silently, and the
     * method returns an empty string because it collects no failure rows.
     */
    public String importStudentUpdate(String path) {
        List<StudentUpdateVo> voList = null;
        try {
            voList = ExcelUtils.importExcel(path, 1, 1, StudentUpdateVo.class);
        } catch (IOException e) {
            // A read error is printed and voList stays null.
            e.printStackTrace();
        }
        // Rows without a number are removed before the emptiness check, so a sheet whose number
        // cells are all blank raises the ApiException.
        CollUtil.filter(voList, item -> StrUtil.isNotEmpty(item.getNo()));
        if (CollUtil.isEmpty(voList)) {
            throw new ApiException("无法获取数据");
        }

        // 一、所有相关校区
        List<DmModeSchoolCampus> campusList = dmModeSchoolCampusService.list(new LambdaQueryWrapper<DmModeSchoolCampus>().eq(BaseDAO::getIsDeleted, 0));
        // These maps are keyed by name only; unlike importStudent, college and specialty are not
        // checked against the campus, and nothing is created when a name is not found.
        Map<Object, DmModeSchoolCampus> campusMap = CollUtil.fieldValueMap(campusList, "name");
        // 二、所有学院
        List<DmModeSchoolCampusCollege> collegeList = dmModeSchoolCampusService.getDmModeSchoolCampusCollegeService().list(new LambdaQueryWrapper<DmModeSchoolCampusCollege>().eq(BaseDAO::getIsDeleted, 0));
        Map<Object, DmModeSchoolCampusCollege> collegeMap = CollUtil.fieldValueMap(collegeList, "name");
        // 三、专业
        List<DmModeSchoolCampusSpecialty> specialtyList = dmModeSchoolCampusService.getDmModeSchoolCampusCollegeService().getDmModeSchoolCampusSpecialtyService().list(new LambdaQueryWrapper<DmModeSchoolCampusSpecialty>().eq(BaseDAO::getIsDeleted, 0));
        Map<Object, DmModeSchoolCampusSpecialty> specialtyMap = CollUtil.fieldValueMap(specialtyList, "name");
        // 四、辅导员：按 nickName + phone 匹配，找不到也不尝试创建
        Map<String, Manager> counselorMap = new HashMap<>();
        Long counselorRoleId = CounselorUtil.getCounselorRoleId();
        if (counselorRoleId != null) {
            List<AuthManagerRole> roleRows = authManagerRoleService.list(new QueryWrapper<AuthManagerRole>()
                    .eq("is_deleted", 0).eq("role_id", counselorRoleId));
            List<Integer> managerIds = roleRows.stream()
                    .map(AuthManagerRole::getManagerId)
                    .filter(Objects::nonNull)
                    .distinct()
                    .collect(Collectors.toList());
            if (CollUtil.isNotEmpty(managerIds)) {
                List<Manager> counselorList = authManagerRoleService.getManagerMapper().selectList(
                        new QueryWrapper<Manager>().eq("is_deleted", 0).in("id", managerIds));
                for (Manager m : counselorList) {
                    counselorMap.put(m.getNickName() + "_" + m.getPhone(), m);
                }
            }
        }
        for (StudentUpdateVo vo : voList) {
            // Only the number and the counselor fields are cleaned here; the other cells are used
            // as read.
            vo.setNo(StrUtil.trim(StrUtil.replace(vo.getNo(), "\n|\r|\t| ", "")));
            vo.setCounselorName(StrUtil.trim(StrUtil.replace(vo.getCounselorName(), "\n|\r|\t| ", "")));
            vo.setCounselorPhone(StrUtil.trim(StrUtil.replace(vo.getCounselorPhone(), "\n|\r|\t| ", "")));

            // One query per row, by exact student number.
            DmModeStudent student = dmModeStudentService.getOne(new LambdaQueryWrapper<DmModeStudent>().eq(BaseDAO::getIsDeleted, 0).eq(DmModeStudent::getStudentNumber, vo.getNo()).last("limit 1"));
            if (student == null) {
                continue;
            }
            // Campus, college and specialty change only when a non-empty name matches; otherwise
            // the stored ids stay.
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
            // These fields are copied from the sheet without an emptiness check, unlike campus,
            // college, specialty, sex and type; sex and type keep the stored value unless the cell
            // is numeric.
            student.setName(vo.getName());
            student.setSex(Validator.isNumber(vo.getSex()) ? Convert.toInt(vo.getSex()) : student.getSex());
            student.setGrade(vo.getGrade());
            student.setClassGrade(vo.getClassGrade());
            student.setPhone(vo.getPhone());
            student.setNationality(vo.getNationality());
            student.setPassportNumber(vo.getPassportNumber());
            student.setEducationalSystem(vo.getEducationalSystem());
            student.setType(Validator.isNumber(vo.getType()) ? Convert.toInt(vo.getType()) : student.getType());
            if (StrUtil.isNotEmpty(vo.getCounselorName()) && StrUtil.isNotEmpty(vo.getCounselorPhone())) {
                Manager counselor = counselorMap.get(vo.getCounselorName() + "_" + vo.getCounselorPhone());
                if (counselor != null) {
                    student.setCounselorId(counselor.getId() + "");
                    student.setCounselorName(counselor.getNickName());
                }
            }
            // updateById writes the changed entity; counselor fields change only on a full name
            // and phone match, as in importStudent.
            dmModeStudentService.updateById(student);
        }
        return "";
    }

    /**
     * Upserts delay records keyed by student number: an existing record is overwritten, while a
     * new one is created only for a known student.
     */
    public String importStudentDelay(String path) {
        List<ImportStudentDelayVo> vos = null;
        try {
            vos = ExcelUtils.importExcel(path, 1, 1, ImportStudentDelayVo.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A read error or an empty sheet falls through to the ApiException at the end.
        if (null != vos && vos.size() > 0) {
            List<ImportStudentDelayVo> fail = new ArrayList<>(10);

            for (ImportStudentDelayVo vo : vos) {
                // Rows with neither number nor year are skipped as blank; a row missing just one
                // of them fails with its message.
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
                // Cleaned only after the emptiness checks; the year is then parsed as an int.
                vo.setYear(StrUtil.trim(vo.getYear().replaceAll("/r|/t|/n|/n/n", "")));
                vo.setNo(StrUtil.trim(vo.getNo().replaceAll("/r|/t|/n|/n/n", "")));
                int year = NumberUtil.parseInt(vo.getYear());
                // The existing-record lookup has no is_deleted filter, so a soft-deleted record is
                // found and revived by setting isDeleted to 0 on update.
                DmUserDelay student = dmUserDelayService.getOne(new QueryWrapper<DmUserDelay>().eq("user_no", vo.getNo()).last("limit 1"));
                DmUserDelay delay = new DmUserDelay(vo.getNo(), year, vo.getRemark());
                if (ObjectUtil.isNotEmpty(student)) {
                    delay.setIsDeleted(0);
                    delay.setId(student.getId());
                    dmUserDelayService.updateById(delay);
                } else {
                    // Only a new record requires the number to belong to a non-deleted student; an
                    // existing record is updated without this check.
                    DmModeStudent one = dmModeStudentService.getOne(new QueryWrapper<DmModeStudent>().eq("is_deleted", 0).eq("student_number", vo.getNo()).last("limit 1"));
                    if (ObjectUtil.isEmpty(one)) {
                        vo.setFail("用户不存在");
                        fail.add(vo);
                        continue;
                    }
                    dmUserDelayService.save(delay);
                }
            }
            return ExcelUtils.exportList(fail, ImportStudentDelayVo.class, "导入失败的表格", "", "");
        }
        throw new ApiException("无法获取数据");
    }

    /**
     * 学生是否住房表校验
     *
     * @param path 文件路径
     * @return 校验结果文件的访问地址
     */
    public String importVerifyStudent(String path) throws IOException {
        // Every non-blank row is written back with a remark: empty when the student lives in the
        // named building and room, otherwise the first mismatch. The result goes into a new xlsx
        // whose web path is returned.
        List<ImportVerifyStudentVo> vos = ExcelUtils.importExcel(path, 1, 1, ImportVerifyStudentVo.class);
        if (CollUtil.isEmpty(vos)) {
            // Empty input raises java.rmi.AccessException rather than ApiException, and a read
            // error propagates as IOException, which this method declares.
            throw new AccessException("无法获取数据");
        }
        List<ImportVerifyStudentVo> list = new ArrayList<>();

        //学号跟学生匹配
        List<DmModeStudent> studentList = dmModeStudentService.list(new LambdaQueryWrapper<DmModeStudent>().eq(BaseDAO::getIsDeleted, 0));
        Map<Object, DmModeStudent> studentMap = CollUtil.fieldValueMap(studentList, "studentNumber");

        //查出所有入住的学生
        List<VDorm> dormList = dmModeStudentService.getVDormMapper().selectList(new LambdaQueryWrapper<VDorm>().eq(VDorm::getIsDeleted, 0).eq(VDorm::getState, 1));
        // Keyed by student id over occupied beds in state 1; a student appearing on several
        // occupied rows keeps only one of them.
        Map<Object, VDorm> vDormMap = CollUtil.fieldValueMap(dormList, "studentId");

        for (ImportVerifyStudentVo vo : vos) {
            if (StrUtil.isEmpty(vo.getNo()) && StrUtil.isEmpty(vo.getName())) {
                continue;
            }
            try {
                Validator.validateNotEmpty(vo.getNo(), "学号未填写");
                Validator.validateNotEmpty(vo.getName(), "姓名未填写");
                DmModeStudent student = studentMap.get(vo.getNo());
                // The student must exist and the sheet name must equal the stored name before any
                // room check.
                Validator.validateNotNull(student, "学号无法匹配（请检查学生是否录入）");
                Validator.validateEqual(vo.getName(), student.getName(), "姓名与学号不匹配");
                //查出vo进行比对
                VDorm vDorm = vDormMap.get(student.getId());
                Validator.validateNotNull(vDorm, "学生未入住");
                // Building and room are compared as exact values without cleaning, since
                // removeSymbol is not called in this method; the message carries the stored value
                // so the row can be corrected.
                Validator.validateEqual(vDorm.getLouNo(), vo.getLou(), "楼栋不匹配（入住楼栋：" + vDorm.getLouNo() + "）");
                Validator.validateEqual(vDorm.getRoomNo(), vo.getRoom(), "房间号不匹配（入住房间号：" + vDorm.getRoomNo() + "）");
                // A matching row gets an empty remark, so its output cell is blank.
                vo.setRemark("");
                list.add(vo);
            } catch (ValidateException e) {
                vo.setRemark(e.getMessage());
                list.add(vo);
            }
        }

        // A fresh upload path is created for the result file.
        FileUploadPath random = FileUploadPath.file("学生房间校验结果.xlsx");
        // writeExcelFile receives the uploaded file, the new target path and the annotated rows.
        ExcelUtils.writeExcelFile(FileUtil.file(path), random.getAbsolutePath(), list);

        return random.getHttpPath();
    }


    public String importRoomExportStudentInfo(String file) throws IOException {
        // Resolves the given name through FileUploadPath before reading. For each room row the
        // mapper returns the students living there, and those rows take the input row's place in
        // the exported sheet.
        FileUploadPath pathBean = FileUploadPath.file(file);
        List<ImportRoomExportStudentInfoVo> vos = ExcelUtils.importExcel(pathBean.getAbsolutePath(), 1, 1, ImportRoomExportStudentInfoVo.class);
        if (vos == null) {
            throw new ApiException("未填写数据");
        }
        // Rows missing building or room are dropped before cleaning; an empty result then fails
        // validateFalse with a ValidateException that is not caught here.
        CollUtil.filter(vos, item -> StrUtil.isNotEmpty(item.getLou()) && StrUtil.isNotEmpty(item.getRoom()));
        Validator.validateFalse(CollUtil.isEmpty(vos), "无法获取数据");
        List<ImportRoomExportStudentInfoVo> list = CollUtil.newArrayList();
        for (ImportRoomExportStudentInfoVo vo : vos) {
            try {
                removeSymbol(vo);
                Validator.validateNotEmpty(vo.getLou(), "楼幢未填写");
                Validator.validateNotEmpty(vo.getFloor(), "楼层未填写");
                Validator.validateNotEmpty(vo.getRoom(), "房间未填写");

                // Passes the whole cleaned row to the mapper.
                List<ImportRoomExportStudentInfoVo> infoVos = dmModeStudentService.getBaseMapper().importRoomExportStudentInfo(vo);

                Validator.validateFalse(CollUtil.isEmpty(infoVos), "无学生入住或房间信息有误");
                list.addAll(infoVos);
            } catch (ValidateException e) {
                // Validation failures keep the input row with the reason in its remark; any other
                // exception is only logged and the row is left out of the output.
                vo.setRemark(e.getMessage());
                list.add(vo);
            } catch (Exception e) {
                LogFactory.get().info(e);
            }
        }
        // Unlike the other imports, the exported sheet mixes found student rows with failed input
        // rows, under a fixed file name.
        return ExcelUtils.exportList(list, ImportRoomExportStudentInfoVo.class, "学生入住信息", "", "学生入住信息.xlsx");
    }

    /**
     * 导入校区
     *
     * @param filePath 文件路径
     * @return 导入失败的表格
     */
    public String importCampus(String filePath) {
        // Upserts campuses by trimmed name: an existing campus gets its English name replaced,
        // even by a blank one, and an unknown name creates a campus. Rows without a name are
        // skipped; any exception fails only that row, with the exception message.
        File file = new File(filePath);
        List<ImportCampusVo> result = null;
        try {
            result = ExcelUtils.importExcel(file.getAbsolutePath(), 1, 1, ImportCampusVo.class);
        } catch (IOException e) {
            LogFactory.get().info(e);
        }
        if (CollUtil.isEmpty(result)) {
            throw new ApiException("无法获取文件数据");
        }

        List<ImportCampusVo> fail = new ArrayList<>();

        for (ImportCampusVo vo : result) {
            if (StrUtil.isEmpty(vo.getName())) {
                continue;
            }
            try {
                // 检查是否已存在
                DmModeSchoolCampus existing = dmModeSchoolCampusService.getOne(
                    new QueryWrapper<DmModeSchoolCampus>()
                        .eq("is_deleted", 0)
                        .eq("name", vo.getName().trim())
                        .last("limit 1")
                );

                if (ObjectUtil.isNotEmpty(existing)) {
                    // 更新英文名称
                    existing.setEnglishName(vo.getEnglishName());
                    dmModeSchoolCampusService.updateById(existing);
                } else {
                    // 创建新校区
                    DmModeSchoolCampus campus = new DmModeSchoolCampus();
                    campus.setName(vo.getName().trim());
                    campus.setEnglishName(vo.getEnglishName());
                    dmModeSchoolCampusService.save(campus);
                }
            } catch (Exception e) {
                LogFactory.get().info(e);
                vo.setFail(e.getMessage());
                fail.add(vo);
            }
        }

        return ExcelUtils.exportList(fail, ImportCampusVo.class, "导入失败的表格", "", "");
    }

    /**
     * 导入学院
     *
     * @param filePath 文件路径
     * @return 导入失败的表格
     */
    public String importCollege(String filePath) {
        // Upserts colleges within a known campus by trimmed name; the campus must already exist,
        // since campuses are never created here.
        File file = new File(filePath);
        List<ImportCollegeVo> result = null;
        try {
            result = ExcelUtils.importExcel(file.getAbsolutePath(), 1, 1, ImportCollegeVo.class);
        } catch (IOException e) {
            LogFactory.get().info(e);
        }
        if (CollUtil.isEmpty(result)) {
            throw new ApiException("无法获取文件数据");
        }

        // 预加载校区数据
        Map<String, DmModeSchoolCampus> campusMap = CollUtil.fieldValueMap(
            dmModeSchoolCampusService.list(new QueryWrapper<DmModeSchoolCampus>().eq("is_deleted", 0)),
            "name"
        );

        DmModeSchoolCampusCollegeService collegeService = dmModeSchoolCampusService.getDmModeSchoolCampusCollegeService();
        List<ImportCollegeVo> fail = new ArrayList<>();

        for (ImportCollegeVo vo : result) {
            // A blank campus or college name skips the row without a failure entry.
            if (StrUtil.isEmpty(vo.getCampusName()) || StrUtil.isEmpty(vo.getName())) {
                continue;
            }
            try {
                DmModeSchoolCampus campus = campusMap.get(vo.getCampusName().trim());
                if (campus == null) {
                    vo.setFail("校区不存在");
                    fail.add(vo);
                    continue;
                }

                // 检查是否已存在
                DmModeSchoolCampusCollege existing = collegeService.getOne(
                    new QueryWrapper<DmModeSchoolCampusCollege>()
                        .eq("is_deleted", 0)
                        .eq("campus_id", campus.getId())
                        .eq("name", vo.getName().trim())
                        .last("limit 1")
                );

                if (ObjectUtil.isNotEmpty(existing)) {
                    // 更新排序和英文名称
                    existing.setEnglishName(vo.getEnglishName());
                    // A blank or non-numeric sort becomes 0, so updating an existing college can
                    // reset its sort.
                    existing.setSort(NumberUtil.isNumber(vo.getSort()) ? NumberUtil.parseInt(vo.getSort()) : 0);
                    collegeService.updateById(existing);
                } else {
                    // 创建新学院
                    DmModeSchoolCampusCollege college = new DmModeSchoolCampusCollege();
                    college.setCampusId(campus.getId());
                    college.setName(vo.getName().trim());
                    college.setEnglishName(vo.getEnglishName());
                    college.setSort(NumberUtil.isNumber(vo.getSort()) ? NumberUtil.parseInt(vo.getSort()) : 0);
                    collegeService.save(college);
                }
            } catch (Exception e) {
                LogFactory.get().info(e);
                vo.setFail(e.getMessage());
                fail.add(vo);
            }
        }

        return ExcelUtils.exportList(fail, ImportCollegeVo.class, "导入失败的表格", "", "");
    }

    /**
     * 导入专业
     *
     * @param filePath 文件路径
     * @return 导入失败的表格
     */
    public String importSpecialty(String filePath) {
        // Upserts specialties under a known campus and a college that belongs to it; neither
        // parent is created here.
        File file = new File(filePath);
        List<ImportSpecialtyVo> result = null;
        try {
            result = ExcelUtils.importExcel(file.getAbsolutePath(), 1, 1, ImportSpecialtyVo.class);
        } catch (IOException e) {
            LogFactory.get().info(e);
        }
        if (CollUtil.isEmpty(result)) {
            throw new ApiException("无法获取文件数据");
        }

        // 预加载校区和学院数据
        Map<String, DmModeSchoolCampus> campusMap = CollUtil.fieldValueMap(
            dmModeSchoolCampusService.list(new QueryWrapper<DmModeSchoolCampus>().eq("is_deleted", 0)),
            "name"
        );

        DmModeSchoolCampusCollegeService collegeService = dmModeSchoolCampusService.getDmModeSchoolCampusCollegeService();
        // collegeMap holds one college per name, so the campus check below compares against that
        // single entry; when colleges on two campuses share a name, rows for the other campus fail
        // with the mismatch message.
        Map<String, DmModeSchoolCampusCollege> collegeMap = CollUtil.fieldValueMap(
            collegeService.list(new QueryWrapper<DmModeSchoolCampusCollege>().eq("is_deleted", 0)),
            "name"
        );

        List<ImportSpecialtyVo> fail = new ArrayList<>();

        for (ImportSpecialtyVo vo : result) {
            // A row missing campus, college or specialty name is skipped without a failure entry.
            if (StrUtil.isEmpty(vo.getCampusName()) || StrUtil.isEmpty(vo.getCollegeName()) ||
                StrUtil.isEmpty(vo.getName())) {
                continue;
            }
            try {
                DmModeSchoolCampus campus = campusMap.get(vo.getCampusName().trim());
                if (campus == null) {
                    vo.setFail("校区不存在");
                    fail.add(vo);
                    continue;
                }

                DmModeSchoolCampusCollege college = collegeMap.get(vo.getCollegeName().trim());
                if (college == null || !college.getCampusId().equals(campus.getId())) {
                    vo.setFail("学院不存在或与校区不匹配");
                    fail.add(vo);
                    continue;
                }

                // 检查是否已存在
                DmModeSchoolCampusSpecialty existing = dmModeSchoolCampusSpecialtyService.getOne(
                    new QueryWrapper<DmModeSchoolCampusSpecialty>()
                        .eq("is_deleted", 0)
                        .eq("campus_id", campus.getId())
                        .eq("college_id", college.getId())
                        .eq("name", vo.getName().trim())
                        .last("limit 1")
                );

                // A specialty is identified by campus, college and trimmed name together; an
                // existing one gets its English name and sort replaced.
                if (ObjectUtil.isNotEmpty(existing)) {
                    // 更新排序和英文名称
                    existing.setEnglishName(vo.getEnglishName());
                    existing.setSort(NumberUtil.isNumber(vo.getSort()) ? NumberUtil.parseInt(vo.getSort()) : 0);
                    dmModeSchoolCampusSpecialtyService.updateById(existing);
                } else {
                    // 创建新专业
                    DmModeSchoolCampusSpecialty specialty = new DmModeSchoolCampusSpecialty();
                    specialty.setCampusId(campus.getId());
                    specialty.setCollegeId(college.getId());
                    specialty.setName(vo.getName().trim());
                    specialty.setEnglishName(vo.getEnglishName());
                    specialty.setSort(NumberUtil.isNumber(vo.getSort()) ? NumberUtil.parseInt(vo.getSort()) : 0);
                    dmModeSchoolCampusSpecialtyService.save(specialty);
                }
            } catch (Exception e) {
                LogFactory.get().info(e);
                vo.setFail(e.getMessage());
                fail.add(vo);
            }
        }

        return ExcelUtils.exportList(fail, ImportSpecialtyVo.class, "导入失败的表格", "", "");
    }

    /**
     * 入住缴费导入：每行生成一条已办结（{@link com.welsatec.app.pojos.en.HouseApplyState#COMPLETED}）的入住申请，
     * 返回导入失败的表格。
     */
    public String importStudentCharge(String path) {
        // Check-in charge import: parses the sheet, resolves the operator from the request token
        // and hands the rows to processStudentChargeImport, which does all checks and writes.
        File file = new File(path);
        LogFactory.get().info("[importStudentCharge] path={} exists={} size={}",
                path, file.exists(), file.length());
        List<ImportStudentChargeVo> result = null;
        try {
            // 无标题行，第一行是表头
            result = ExcelUtils.importExcel(file.getAbsolutePath(), 0, 1, ImportStudentChargeVo.class);
        } catch (Exception e) {
            // Unlike the other imports, any parse exception is logged and rethrown as ApiException
            // carrying its message.
            LogFactory.get().error("[importStudentCharge] Excel 解析失败: path={}", path, e);
            throw new ApiException("Excel 解析失败: " + e.getMessage());
        }
        LogFactory.get().info("[importStudentCharge] parsed {} rows", result == null ? 0 : result.size());
        if (CollUtil.isEmpty(result)) {
            throw new ApiException("无法获取文件数据（文件为空或表头不匹配）");
        }

        // 查询当前操作人
        String operatorId = "";
        // Operator id and name default to empty strings; any exception while reading the token or
        // the manager is swallowed, so the import still runs and the applications carry blank
        // operator fields.
        String operatorName = "";
        try {
            TokenParse tp = TokenParse.parse();
            if (tp != null && StrUtil.isNotEmpty(tp.getId())) {
                operatorId = tp.getId();
                AuthManager mgr = authManagerService.getByUserId(operatorId);
                if (mgr != null) operatorName = mgr.getNickName();
            }
        } catch (Exception ignore) {}

        // Returns only failures; successful rows are written inside processStudentChargeImport.
        List<ImportStudentChargeVo> fail = processStudentChargeImport(result, operatorId, operatorName);
        return ExcelUtils.exportList(fail, ImportStudentChargeVo.class, "导入失败的表格", "", "");
    }

    /**
     * 批量入住缴费导入核心处理：逐行校验并写入 {@link com.welsatec.app.pojos.en.HouseApplyState#COMPLETED} 状态的入住申请。
     * <p>每行先按护照号、再按一卡通号（学号）反查学生。
     *
     * @return 导入失败的行
     */
    List<ImportStudentChargeVo> processStudentChargeImport(List<ImportStudentChargeVo> rows, String operatorId, String operatorName) {
        // Each row passes a fixed sequence of stages: required fields, student, building, room,
        // floor, room type with payment standard, period, amounts, duplicate-period check, then
        // save. Each stage that can fail turns its exception message into the row's failure and
        // moves to the next row, so a saved row has passed every stage. now is taken once, so
        // every application from one call shares its create and update time.
        List<ImportStudentChargeVo> fail = new ArrayList<>();
        Date now = DateUtil.date();

        for (ImportStudentChargeVo vo : rows) {
            // Cleaned before the blank check so cells holding the text null count as empty.
            removeSymbol(vo);

            // A row is blank, and skipped without a failure entry, when passport, card number,
            // payment period, building and room are all empty; room type and deposit alone do not
            // make it count.
            if (StrUtil.isEmpty(vo.getPassportNumber()) && StrUtil.isEmpty(vo.getCardNo())
                    && StrUtil.isEmpty(vo.getPaymentTimeEnd())
                    && StrUtil.isEmpty(vo.getLouName()) && StrUtil.isEmpty(vo.getRoomNo())) {
                continue;
            }
            try {
                // 校验字段全部必填
                Validator.validateNotEmpty(vo.getLouName(), "宿舍楼未填写");
                Validator.validateNotEmpty(vo.getRoomNo(), "房间号未填写");
                Validator.validateNotEmpty(vo.getRoomSizeTypeName(), "房型未填写");
                Validator.validateNotEmpty(vo.getPassportNumber(), "护照号码未填写");
                Validator.validateNotEmpty(vo.getCardNo(), "一卡通号未填写");
                Validator.validateNotEmpty(vo.getPaymentTimeEnd(), "缴费期至未填写");
            } catch (ValidateException exception) {
                vo.setFail(exception.getMessage());
                fail.add(vo);
                continue;
            }

            // 同时按 护照号 / 一卡通号 反查学生：优先用护照号匹配，未命中再用学号（cardNo）兜底。
            DmModeStudent student = dmModeStudentService.getOne(new QueryWrapper<DmModeStudent>()
                    .eq("is_deleted", 0).eq("passport_number", vo.getPassportNumber().trim())
                    .last("limit 1"));
            // The card number is matched against student_number only when no student has the
            // passport number; when both exist but name different students, the passport match
            // wins.
            if (student == null) {
                student = dmModeStudentService.getOne(new QueryWrapper<DmModeStudent>()
                        .eq("is_deleted", 0).eq("student_number", vo.getCardNo().trim())
                        .last("limit 1"));
            }
            if (student == null) {
                vo.setFail("未找到学生（护照号: "
                        + vo.getPassportNumber() + " / 一卡通号: " + vo.getCardNo() + "）");
                fail.add(vo);
                continue;
            }

            // 楼栋查询
            DmModeDormLou lou;
            try {
                // Building and room text are trimmed again before lookup.
                lou = parseLou(vo.getLouName().trim());
            } catch (ApiException e) {
                vo.setFail(e.getMessage());
                fail.add(vo);
                continue;
            }

            // 房间查询（louId + roomNo）
            DmModeDormLouFloorRoom room;
            try {
                // The room is found by building and room number only, and the floor is then taken
                // from the room, so the sheet needs no floor column.
                room = parseRoom(lou.getId(), vo.getRoomNo().trim());
            } catch (ApiException e) {
                vo.setFail(e.getMessage());
                fail.add(vo);
                continue;
            }

            // 楼层：从房间取 floorId 后查 floor，用于组装 roomInfo
            DmModeDormLouFloor floor;
            try {
                floor = parseFloor(room.getFloorId());
            } catch (ApiException e) {
                vo.setFail(e.getMessage());
                fail.add(vo);
                continue;
            }

            // 房型：单/双/套 → roomSizeType 1/2/0
            Integer parsedRoomSizeType;
            String paymentStandard;
            DmScholarshipType scholarship;
            try {
                // Room type text selects the standard: for example 双 or DOUBLE gives 2, and the
                // newest payment standard for type 2 is used.
                parsedRoomSizeType = parseRoomSizeTypeName(vo.getRoomSizeTypeName().trim());

                // 收费标准
                paymentStandard = parsePaymentStandard(parsedRoomSizeType);

                // 减免：导入阶段不接入减免规则，统一 null
                scholarship = null;
            } catch (ApiException e) {
                vo.setFail(e.getMessage());
                fail.add(vo);
                continue;
            }

            // 缴费期解析
            ParsedPeriod period;
            try {
                // For a single-date cell the period has only a start, so calcAmount returns an
                // empty result and the duplicate-period check is skipped; the application is still
                // saved with a null end.
                period = parsePaymentPeriod(vo.getPaymentTimeEnd().trim());
            } catch (ApiException e) {
                vo.setFail(e.getMessage());
                fail.add(vo);
                continue;
            }
            // These two dates fill both the application window and the payment window below, which
            // therefore hold the same values.
            Date applyStart = period.start;
            Date applyEnd = period.end;

            // 押金
            java.math.BigDecimal deposit = ExcelUtils.parseDeposit(vo.getDeposit());

            // 金额计算
            AmountCalc calc = calcAmount(applyStart, applyEnd, paymentStandard, scholarship);

            // 重叠校验
            try {
                // Only a completed application of this student with the identical start and end
                // counts as a clash.
                checkCycleOverlap(String.valueOf(student.getId()), applyStart, applyEnd);
            } catch (ApiException e) {
                vo.setFail(e.getMessage());
                fail.add(vo);
                continue;
            }

            // 写入 COMPLETED 状态入住申请
            DmModeHouseApply apply = new DmModeHouseApply();
            // Student id and building id are stored as strings, while the selected house id is the
            // room id widened to long.
            apply.setStudentId(String.valueOf(student.getId()));
            apply.setStudentName(student.getName());
            apply.setStudentNumber(student.getStudentNumber());
            // 已办结
            apply.setCurrentState(HouseApplyState.COMPLETED);
            // Saved as already completed, with apply type checkIn and payment type self.
            apply.setApplyType("checkIn");
            // apply_start_time = 缴费期起（与 paymentTimeStart 同步），apply_end_time = 缴费期至
            apply.setApplyStartTime(applyStart);
            apply.setApplyEndTime(applyEnd);
            apply.setPaymentTimeStart(applyStart);
            apply.setPaymentTimeEnd(applyEnd);
            apply.setDeposit(deposit);
            // 押金实缴与 deposit 同值
            apply.setActualDeposit(deposit);
            apply.setPaymentType("self");
            apply.setLouId(String.valueOf(lou.getId()));
            apply.setSelectedHouseId(room.getId().longValue());
            apply.setSelectedHouseName(buildSelectedHouseName(lou, room));
            apply.setRoomInfo(buildRoomInfoJson(lou, floor, room, parsedRoomSizeType));
            apply.setHouseOptions(buildHouseOptionsJson(lou, room));
            apply.setRoomSizeType(parsedRoomSizeType);
            apply.setPaymentStandard(paymentStandard);
            // Amount fields come from calc; for a single-date period they are all null.
            apply.setActualPaymentType(calc.actualPaymentType);
            apply.setStayMonth(calc.stayMonth);
            apply.setTotalAmount(calc.total);
            apply.setReductionAmount(calc.reduction);
            apply.setShouldPayAmount(calc.shouldPay);
            apply.setCurrentOperatorId(operatorId);
            apply.setCurrentOperatorName(operatorName);
            apply.setIsDeleted(0);
            apply.setCreateTime(now);
            apply.setUpdateTime(now);

            // Saved one at a time; a database exception here is not caught, so it aborts the
            // remaining rows while rows saved earlier stay.
            dmModeHouseApplyService.save(apply);
        }

        return fail;
    }

    /**
     * 解析"缴费期至"字段。
     * 支持三种格式（去除首尾空白后尝试）：
     *   1. 单日期：<code>yyyy-MM-dd</code> — 返回 start=该日, end=null
     *   2. 单日期：<code>yyyy.MM.dd</code> — 返回 start=该日, end=null
     *   3. 区间：<code>yyyy.MM.dd-yyyy.MM.dd</code> — 返回 start/end
     * 解析失败抛 {@link ApiException}。end==null 时 checkCycleOverlap 直接跳过，
     * 以避免 MySQL {@code NULL = ...} 永假导致重叠单被漏判。
     */
    ParsedPeriod parsePaymentPeriod(String rawEnd) {
        // Null is treated as empty and rejected with the format message.
        String s = rawEnd == null ? "" : rawEnd.trim();
        if (StrUtil.isEmpty(s)) {
            throw new ApiException("缴费期至格式无法解析（需 yyyy-MM-dd 或 yyyy.MM.dd，或区间 yyyy.MM.dd-yyyy.MM.dd）: " + rawEnd);
        }
        // Text with a hyphen is first tried as a range split at its last hyphen; a dotted range
        // splits into start and end. For a single hyphenated date the last part holds only the
        // day, and when either half fails to parse the whole string is parsed as one date instead.
        if (s.contains("-")) {
            // 区间：取最后一个 "-" 作为分隔符
            int lastIdx = s.lastIndexOf("-");
            String endStr = s.substring(lastIdx + 1).trim();
            String startStr = s.substring(0, lastIdx).trim();
            try {
                cn.hutool.core.date.DateTime start = DateUtil.parseDate(startStr);
                cn.hutool.core.date.DateTime end = DateUtil.parseDate(endStr);
                return new ParsedPeriod(start, end);
            } catch (Exception e) {
                // 不是区间时按 yyyy-MM-dd 单日期解析
                try {
                    return new ParsedPeriod(DateUtil.parseDate(s), null);
                } catch (Exception ignore) {
                    throw new ApiException("缴费期至格式无法解析（需 yyyy-MM-dd 或 yyyy.MM.dd，或区间 yyyy.MM.dd-yyyy.MM.dd）: " + rawEnd);
                }
            }
        }
        // 单日期
        try {
            // Text without a hyphen is parsed as one date and becomes the start with no end.
            cn.hutool.core.date.DateTime start = DateUtil.parseDate(s);
            return new ParsedPeriod(start, null);
        } catch (Exception e) {
            throw new ApiException("缴费期至格式无法解析（需 yyyy-MM-dd 或 yyyy.MM.dd）: " + rawEnd);
        }
    }

    /** 缴费期解析结果：单日期时 end 为 null。 */
    public static class ParsedPeriod {
        /**
         * Public final fields set once in the constructor; instances are built only by
         * parsePaymentPeriod.
         */
        public final Date start;
        public final Date end;
        public ParsedPeriod(Date start, Date end) { this.start = start; this.end = end; }
    }

    /**
     * Matches the building by exact name across all campuses and areas, taking the first hit; a
     * miss becomes an ApiException that processStudentChargeImport turns into the row's failure
     * message.
     */
    DmModeDormLou parseLou(String louName) {
        // 楼栋查询（lou_dong）
        DmModeDormLou lou = dmModeDormLouService.getOne(new QueryWrapper<DmModeDormLou>()
                .eq("is_deleted", 0)
                .eq("lou_dong", louName)
                .last("limit 1"));
        if (lou == null) {
            throw new ApiException("未找到宿舍楼（楼名: " + louName + "）");
        }
        return lou;
    }

    /**
     * The building id goes to the lou_id condition as a string; a room number present on several
     * floors of the building resolves to one of them because of limit 1.
     */
    DmModeDormLouFloorRoom parseRoom(Integer louId, String roomNo) {
        // 房间查询（louId + roomNo）
        DmModeDormLouFloorRoom room = dmModeDormLouService.getDmModeDormLouFloorService()
                .getDmModeDormLouFloorRoomService()
                .getOne(new QueryWrapper<DmModeDormLouFloorRoom>()
                .eq("is_deleted", 0)
                .eq("lou_id", String.valueOf(louId))
                .eq("room_no", roomNo)
                .last("limit 1"));
        if (room == null) {
            throw new ApiException("未找到房间（楼名 id: " + louId + " / 房间号: " + roomNo + "）");
        }
        return room;
    }

    /**
     * Looks the room's floor up among non-deleted floors; a room whose floor is deleted or absent
     * fails the row.
     */
    DmModeDormLouFloor parseFloor(Integer floorId) {
        // 楼层查询（用于组装 apply.roomInfo）
        DmModeDormLouFloor floor = dmModeDormLouService.getDmModeDormLouFloorService()
                .getOne(new QueryWrapper<DmModeDormLouFloor>()
                .eq("is_deleted", 0)
                .eq("id", floorId)
                .last("limit 1"));
        if (floor == null) {
            throw new ApiException("房间关联的楼层（id: " + floorId + "）未找到");
        }
        return floor;
    }

    /**
     * 拼装 apply.roomInfo JSON。
     */
    String buildRoomInfoJson(DmModeDormLou lou, DmModeDormLouFloor floor, DmModeDormLouFloorRoom room, Integer roomSizeType) {
        // Combines ids and labels of building, floor and room with the parsed room type and
        // serialises them with fastjson; room type, sex and religion come from the stored room,
        // while roomSizeType comes from the sheet.
        JSONObject o = new JSONObject();
        o.put("roomId", room.getId());
        o.put("louId", lou.getId());
        o.put("louName", lou.getLouDong());
        o.put("floorId", floor.getId());
        o.put("floorName", floor.getFloor());
        o.put("roomNo", room.getRoomNo());
        o.put("roomType", room.getRoomType());
        o.put("roomSex", room.getSex());
        o.put("roomReligious", room.getReligious());
        o.put("roomSizeType", roomSizeType);
        return o.toString();
    }

    /** 房型文本 → roomSizeType 整数映射：单/single→1，双/double→2，套/suite→0，其余抛异常。 */
    Integer parseRoomSizeTypeName(String name) {
        // Chinese labels must match exactly and English ones ignore case: Single gives 1, DOUBLE
        // gives 2, suite gives 0, and anything else, such as blank or 单人, throws.
        if (StrUtil.equals("单", name) || StrUtil.equalsIgnoreCase("single", name)) {
            return 1;
        }
        if (StrUtil.equals("双", name) || StrUtil.equalsIgnoreCase("double", name)) {
            return 2;
        }
        if (StrUtil.equals("套", name) || StrUtil.equalsIgnoreCase("suite", name)) {
            return 0;
        }
        throw new ApiException("房型无效（仅支持 单/双/套）: " + name);
    }

    /** apply.selectedHouseName：楼栋名 + 房间号。 */
    String buildSelectedHouseName(DmModeDormLou lou, DmModeDormLouFloorRoom room) {
        // No separator: building A with room 101 gives A101.
        return lou.getLouDong() + room.getRoomNo();
    }

    /**
     * 拼装 apply.houseOptions JSON。
     * 单条数据：仅包含当前入住的房间。
     */
    String buildHouseOptionsJson(DmModeDormLou lou, DmModeDormLouFloorRoom room) {
        // The single option reuses the selected-house name format and is marked isViewed true.
        JSONArray arr = new JSONArray();
        JSONObject o = new JSONObject();
        o.put("id", room.getId());
        o.put("name", lou.getLouDong() + room.getRoomNo());
        o.put("isViewed", true);
        o.put("roomNo", room.getRoomNo());
        arr.add(o);
        return arr.toString();
    }

    /** 按 (room_size_type, is_deleted=0) 取最新一条收费标准，返回 "{月租}_{日租}"。 */
    String parsePaymentStandard(Integer roomSizeType) {
        // The newest non-deleted standard by create_time wins. Example: monthly 800 and daily rate
        // 30 give "800_30", which calcAmount splits at the underscore.
        DmRoomPayment payment = dmRoomPaymentService.getOne(new QueryWrapper<DmRoomPayment>()
                .eq("is_deleted", 0)
                .eq("room_size_type", roomSizeType)
                .orderByDesc("create_time")
                .last("limit 1"));
        if (payment == null) {
            throw new ApiException("未找到房型 " + roomSizeType + " 的收费标准");
        }
        return payment.getPaymentStandard() + "_" + payment.getDailyRate();
    }

    /** 按 (type_name, is_deleted=0, is_enabled=1) 匹配减免。 */
    DmScholarshipType matchScholarship(String typeName) {
        // Returns null when no enabled, non-deleted type has this exact name; with several
        // matches, whichever row the database returns first is used.
        return dmScholarshipTypeService.getOne(new QueryWrapper<DmScholarshipType>()
                .eq("is_deleted", 0)
                .eq("is_enabled", 1)
                .eq("type_name", typeName)
                .last("limit 1"));
    }

    /**
     * 住宿费计算：住宿期 ≥90 天按完整自然月计月租，不足 90 天按天计日租；
     * 减免从总额中扣除，应缴不低于 0。
     */
    AmountCalc calcAmount(Date start, Date end, String paymentStandard, DmScholarshipType scholarship) {
        // 起止任一为空时返回空结果
        AmountCalc r = new AmountCalc();
        // A missing end or start returns an AmountCalc with every field null, so such applications
        // carry no amounts.
        if (end == null) {
            return r;
        }
        if (start == null) {
            return r;
        }
        // paymentStandard 形如 "{月租}_{日租}"（由 parsePaymentStandard 生成）
        String[] parts = paymentStandard.split("_");
        // Both parts are parsed as whole numbers, so the standard must contain the underscore for
        // parts[1] to exist.
        int monthlyRent = NumberUtil.parseInt(parts[0]);
        int dailyRate = NumberUtil.parseInt(parts[1]);

        LocalDate startDate = toLocalDate(start);
        LocalDate endDate = toLocalDate(end);
        // The day count includes both ends: the same start and end give 1 day.
        long days = ChronoUnit.DAYS.between(startDate, endDate) + 1;

        // 90 days is the threshold: 89 days are charged daily, 90 and above monthly. With
        // "800_30", 60 days cost 30 × 60 = 1800, while 100 days starting on the 1st of a month
        // hold three full months and cost 800 × 3 = 2400; the leftover days are not charged.
        if (days >= 90) {
            // 从 start 起按完整自然月累计，不足一个完整月不计
            int fullMonths = 0;
            LocalDate cursor = startDate;
            while (true) {
                // Each pass checks whether the month starting at cursor ends by endDate; a month
                // starting on the 15th ends on the 14th of the next month, and the first month
                // that would end after endDate stops the count.
                LocalDate monthEnd = cursor.plusMonths(1).minusDays(1);
                if (monthEnd.isAfter(endDate)) break;
                fullMonths++;
                cursor = monthEnd.plusDays(1);
            }
            r.stayMonth = fullMonths;
            r.actualPaymentType = "monthly";
            r.total = new BigDecimal(monthlyRent).multiply(new BigDecimal(fullMonths));
        } else {
            r.stayMonth = 0;
            r.actualPaymentType = "daily";
            r.total = new BigDecimal(dailyRate).multiply(new BigDecimal(days));
        }

        // Reductions follow the charging mode: monthly reduction times whole months, or daily
        // reduction times days, with missing amounts taken as zero; without a scholarship the
        // reduction is zero.
        if (scholarship != null) {
            BigDecimal monthlyReduct = scholarship.getMonthlyReduction() == null
                    ? BigDecimal.ZERO : scholarship.getMonthlyReduction();
            BigDecimal dailyReduct = scholarship.getDailyReduction() == null
                    ? BigDecimal.ZERO : scholarship.getDailyReduction();
            if ("monthly".equals(r.actualPaymentType)) {
                r.reduction = monthlyReduct.multiply(new BigDecimal(r.stayMonth == null ? 0 : r.stayMonth));
            } else {
                r.reduction = dailyReduct.multiply(new BigDecimal(days));
            }
        } else {
            r.reduction = BigDecimal.ZERO;
        }

        // shouldPay is total minus reduction, clamped at zero: a total of 2400 with a reduction of
        // 2600 gives 0.
        if (r.total != null) {
            BigDecimal red = r.reduction == null ? BigDecimal.ZERO : r.reduction;
            r.shouldPay = r.total.subtract(red);
            if (r.shouldPay.compareTo(BigDecimal.ZERO) < 0) {
                r.shouldPay = BigDecimal.ZERO;
            }
        }
        return r;
    }

    /**
     * 缴费周期完全重叠校验：同一学生已有 payment_time_start / payment_time_end 完全相同的已办结申请时抛出异常。
     */
    void checkCycleOverlap(String studentId, Date start, Date end) {
        // end=null 跳过 SQL，避免 MySQL NULL 永假漏判
        if (end == null) {
            return;
        }
        // Only an identical start and end pair on a completed, non-deleted application of this
        // student matches; periods that merely intersect, and applications in other states, pass.
        DmModeHouseApply existed = dmModeHouseApplyService.getOne(new QueryWrapper<DmModeHouseApply>()
                .eq("is_deleted", 0)
                .eq("student_id", studentId)
                .eq("current_state", HouseApplyState.COMPLETED)
                .eq("payment_time_start", start)
                .eq("payment_time_end", end)
                .last("limit 1"));
        if (existed != null) {
            // processStudentChargeImport catches this and uses the message as the row's failure
            // text.
            throw new ApiException("与已有记录缴费周期完全重叠（student_id=" + studentId
                    + " / start=" + DateUtil.formatDate(start) + " / end=" + DateUtil.formatDate(end) + "）");
        }
    }

    /**
     * Uses the JVM default zone, so the day counts in calcAmount follow the server's calendar.
     */
    private static LocalDate toLocalDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * Mutable result filled by calcAmount; when both dates exist, every field is set together, and
     * when either date is missing, every field stays null.
     */
    public static class AmountCalc {
        public BigDecimal total;
        public BigDecimal reduction;
        public BigDecimal shouldPay;
        public String actualPaymentType;
        public Integer stayMonth;
    }

}
