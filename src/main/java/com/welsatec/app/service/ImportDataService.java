/*
 * Reads uploaded spreadsheets through ExcelUtils and turns their rows into inserts or updates of
 * students, the campus-to-bed dorm hierarchy, housemasters, study deferrals, equipment, one-card
 * records, device time-slot members, inspection points and completed check-in charge applications.
 * Most import methods follow one pattern: parse the rows, skip blank rows, validate each row and
 * resolve its names, then record each rejected row with a fail message. Names are resolved against
 * lookup maps built once or against per-row queries, and every lookup is an exact match on rows
 * whose is_deleted is 0. Most methods then return the path that ExcelUtils.exportList produces for
 * the rejected rows. The charge import is split into an entry method, a per-row pipeline and small
 * helpers for the period, the building, room and floor, the rate and the amounts, with the two
 * nested classes carrying results between those steps.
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.welsatec.app.controller.manager.ManagerAsController;
import com.welsatec.app.mapper.DmModeDormMapper;
import com.welsatec.app.mapper.DmModeStudentMapper;
import com.welsatec.app.pojos.base.BaseDAO;
import com.welsatec.app.pojos.dao.AsDeviceTime;
import com.welsatec.app.pojos.dao.AsDeviceTimeUser;
import com.welsatec.app.pojos.dao.AuthManagerRole;
import com.welsatec.app.pojos.dao.DmModeDocument;
import com.welsatec.app.pojos.dao.DmModeDorm;
import com.welsatec.app.pojos.dao.DmModeDormArea;
import com.welsatec.app.pojos.dao.DmModeDormLou;
import com.welsatec.app.pojos.dao.DmModeDormLouFloor;
import com.welsatec.app.pojos.dao.DmModeDormLouFloorRoom;
import com.welsatec.app.pojos.dao.DmModeEquipment;
import com.welsatec.app.pojos.dao.DmModeHouseApply;
import com.welsatec.app.pojos.dao.DmModeHousemaster;
import com.welsatec.app.pojos.dao.DmModeInspectQuest;
import com.welsatec.app.pojos.dao.DmModeSchoolCampus;
import com.welsatec.app.pojos.dao.DmModeSchoolCampusCollege;
import com.welsatec.app.pojos.dao.DmModeSchoolCampusSpecialty;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.dao.DmRoomPayment;
import com.welsatec.app.pojos.dao.DmScholarshipType;
import com.welsatec.app.pojos.dao.DmStudentDormChange;
import com.welsatec.app.pojos.dao.DmUserDelay;
import com.welsatec.app.pojos.dao.DmUserYkt;
import com.welsatec.app.pojos.dao.Manager;
import com.welsatec.app.pojos.dao.VDorm;
import com.welsatec.app.pojos.dto.IdsDTO;
import com.welsatec.app.pojos.dto.ImportAdjustmentVo;
import com.welsatec.app.pojos.dto.investigate.InspectQuestVo;
import com.welsatec.app.pojos.en.HouseApplyState;
import com.welsatec.app.pojos.vo.mode.ImportDocumentVo;
import com.welsatec.app.pojos.vo.mode.ImportEquipmentVo;
import com.welsatec.app.pojos.vo.mode.ImportHousemasterVo;
import com.welsatec.app.pojos.vo.myimport.ImportCheckOutVo;
import com.welsatec.app.pojos.vo.myimport.ImportDormVo;
import com.welsatec.app.pojos.vo.myimport.ImportRoomExportStudentInfoVo;
import com.welsatec.app.pojos.vo.myimport.ImportStudentChargeVo;
import com.welsatec.app.pojos.vo.myimport.ImportStudentDelayVo;
import com.welsatec.app.pojos.vo.myimport.ImportStudentVo;
import com.welsatec.app.pojos.vo.myimport.ImportTimeUserVo;
import com.welsatec.app.pojos.vo.myimport.ImportYktVo;
import com.welsatec.app.pojos.vo.user.DelUserTimeVo;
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

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 用来导入数据
 */
@Service
public class ImportDataService {

    /**
     * Building service; its getters also lead to the floor and room services used by the dorm,
     * equipment and charge imports.
     */
    @Autowired
    DmModeDormLouService dmModeDormLouService;

    /**
     * Student service; its getters also expose the dorm service, dorm-area mapper, dorm-change
     * service and VDorm mapper that several imports use.
     */
    @Autowired
    DmModeStudentService dmModeStudentService;

    /**
     * Campus service; getDmModeSchoolCampusCollegeService on it is the route to colleges, and
     * through that to specialties in importStudentUpdate.
     */
    @Autowired
    DmModeSchoolCampusService dmModeSchoolCampusService;

    @Autowired
    DmModeSchoolCampusSpecialtyService dmModeSchoolCampusSpecialtyService;

    @Autowired
    DmModeHousemasterService dmModeHousemasterService;

    @Autowired
    DmUserDelayService dmUserDelayService;

    /**
     * Supplies the role rows and the manager mapper used to build the counselor lookup in
     * importStudent and importStudentUpdate.
     */
    @Autowired
    AuthManagerRoleService authManagerRoleService;

    @Autowired
    DmModeHouseApplyService dmModeHouseApplyService;

    @Autowired
    DmScholarshipTypeService dmScholarshipTypeService;

    @Autowired
    DmRoomPaymentService dmRoomPaymentService;

    /**
     * Used only to look up the operator's nickname in importStudentCharge.
     */
    @Autowired
    AuthManagerService authManagerService;

    @Autowired
    DmModeDocumentService dmModeDocumentService;

    @Autowired
    DmModeEquipmentService dmModeEquipmentService;

    /**
     * Stores the one-card rows created by importYkt.
     */
    @Autowired
    DmUserYktService yktService;

    /**
     * Looks up device time slots by name in importTimeUser and delUserTime.
     */
    @Autowired
    AsDeviceTimeService timeService;

    /**
     * Adds members to a time slot in importTimeUser and finds the member rows to delete in
     * delUserTime.
     */
    @Autowired
    AsDeviceTimeUserService timeUserService;

    /**
     * Queried only by inspectQuest; the other methods reach floors through dmModeDormLouService.
     */
    @Resource
    DmModeDormLouFloorService dmModeDormLouFloorService;

    @Resource
    DmModeInspectQuestService dmModeInspectQuestService;

    /**
     * 换行符和空格删除
     *
     * @param o
     */
    public void removeSymbol(Object o) {
        // Copies the bean's properties into a map, rewrites the values there and copies the map
        // back onto the same object, so the caller's instance is changed in place.
        Map<String, Object> map = BeanUtil.beanToMap(o);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Null values, empty values and the literal text "null" all become an empty string, so
            // later StrUtil.isEmpty checks treat them as missing.
            if (ObjectUtil.isEmpty(entry.getValue()) || StrUtil.equals("null", entry.getValue() + "")) {
                entry.setValue("");
            } else if (StrUtil.isNotEmpty(entry.getKey())) {
                // Any other value is turned into text with toString, passed through the replace
                // and trimmed of leading and trailing whitespace.
                entry.setValue(StrUtil.trim(StrUtil.replace(entry.getValue().toString(), "\n|\r|\t| ", "")));
            }
        }
        // Writes the rewritten values back; without this step the trimmed values would stay only
        // in the temporary map.
        BeanUtil.copyProperties(map, o);
    }

    /**
     * 学生导入
     *
     * @param filePath
     * @return
     */
    public String importStudent(String filePath) {
        // The path is resolved to an absolute file; a read error is only logged, and the resulting
        // null list then fails the emptiness check below.
        File file = new File(filePath);
        List<ImportStudentVo> result = null;
        try {
            result = ExcelUtils.importExcel(file.getAbsolutePath(), 1, 1, ImportStudentVo.class);
        } catch (IOException e) {
            LogFactory.get().info(e);
        }

        // Covers both a failed read and a sheet that has no data rows.
        if (CollUtil.isEmpty(result)) {
            throw new ApiException("无法获取文件数据");
        }
        // 错误的数据列表
        List<ImportStudentVo> fail = new ArrayList<>(100);
        // 保存的数据列表
        List<DmModeStudent> list = new ArrayList<>(100);

        // 所有的校区
        Map<String, DmModeSchoolCampus> campusMap = CollUtil.fieldValueMap(
                dmModeSchoolCampusService.list(new QueryWrapper<DmModeSchoolCampus>().eq("is_deleted", 0)),
                "name");

        // 所有的学生
        Map<String, DmModeStudent> studentMap = CollUtil.fieldValueMap(
                dmModeStudentService.list(new QueryWrapper<DmModeStudent>().eq("is_deleted", 0)),
                "studentNumber");

        // 所有的学院
        Map<String, DmModeSchoolCampusCollege> collegeMap = new HashMap<>();
        for (DmModeSchoolCampusCollege c : dmModeSchoolCampusService.getDmModeSchoolCampusCollegeService().list(
                new QueryWrapper<DmModeSchoolCampusCollege>().eq("is_deleted", 0))) {
            // Key example: a college with campus id 3 named X is stored as "3_X", the same string
            // the row loop builds for its lookup.
            collegeMap.put(c.getCampusId() + "_" + c.getName(), c);
        }

        // 所有的专业
        Map<String, DmModeSchoolCampusSpecialty> specialtyMap = new HashMap<>();
        for (DmModeSchoolCampusSpecialty s : dmModeSchoolCampusSpecialtyService.list(
                new QueryWrapper<DmModeSchoolCampusSpecialty>().eq("is_deleted", 0))) {
            // Specialties use collegeId_name, the same scheme one level down, so equal specialty
            // names under different colleges stay apart.
            specialtyMap.put(s.getCollegeId() + "_" + s.getName(), s);
        }

        // 咨询老师 map：姓名_电话 -> Manager
        Map<String, Manager> counselorMap = new HashMap<>();
        // Without a counselor role id the map stays empty and no row is given a counselor.
        Long counselorRoleId = CounselorUtil.getCounselorRoleId();
        if (counselorRoleId != null) {
            // Selects managers whose id appears in auth_manager_role under the counselor role; the
            // key is nickname_phone, so a row must give both values exactly as stored.
            List<Manager> counselorList = authManagerRoleService.getManagerMapper().selectList(
                    new QueryWrapper<Manager>().eq("is_deleted", 0).inSql("id", "SELECT manager_id FROM auth_manager_role WHERE is_deleted = 0 AND role_id = " + counselorRoleId));
            for (Manager m : counselorList) {
                counselorMap.put(m.getNickName() + "_" + m.getPhone(), m);
            }
        }

        // Rows are handled in sheet order; valid students are buffered in list and written in
        // batches of 100.
        for (ImportStudentVo vo : result) {
            removeSymbol(vo);
            // A row with neither a student number nor a campus name counts as blank and is skipped
            // without being reported.
            if (StrUtil.isNotEmpty(vo.getStudentNumber()) || StrUtil.isNotEmpty(vo.getCampusName())) {
                try {
                    // The checks run in this order, so a row missing several values reports only
                    // the first: campus, then number, then name.
                    Validator.validateNotEmpty(vo.getCampusName(), "校区未填写");
                    Validator.validateNotEmpty(vo.getStudentNumber(), "学号未填写");
                    Validator.validateNotEmpty(vo.getName(), "姓名未填写");
                } catch (ValidateException exception) {
                    vo.setFail(exception.getMessage());
                    fail.add(vo);
                    continue;
                }
                // 查询是否存在
                DmModeStudent student = studentMap.get(vo.getStudentNumber());
                // The rows taken earlier from this sheet are in studentMap too.
                if (student != null) {
                    vo.setFail("学号存在,无法重复导入");
                    fail.add(vo);
                    continue;
                }

                //处理学制和年级
                if (StrUtil.isNotEmpty(vo.getEducationalSystem()) && NumberUtil.isNumber(vo.getEducationalSystem())) {
                    // Numeric text is normalised through parseDouble, so a cell read as "4" is
                    // stored as "4.0".
                    vo.setEducationalSystem(NumberUtil.parseDouble(vo.getEducationalSystem()) + "");
                }
                if (StrUtil.isNotEmpty(vo.getGrade()) && NumberUtil.isNumber(vo.getGrade())) {
                    // Grade goes through parseInt instead, so it is stored as a whole number
                    // without a decimal part.
                    vo.setGrade(NumberUtil.parseInt(vo.getGrade()) + "");
                }
                //处理校区
                DmModeSchoolCampus campus = campusMap.get(vo.getCampusName());
                // An unknown campus is never created and fails the row; colleges and specialties
                // below are created on demand instead.
                if (campus == null) {
                    vo.setFail("找不到校区");
                    fail.add(vo);
                    continue;
                }
                DmModeSchoolCampusCollege college = collegeMap.get(campus.getId() + "_" + vo.getCollegeName());
                // Colleges are keyed by campus id and name. A missing college is created and added
                // to the map under that key.
                if (ObjectUtil.isEmpty(college)) {
                    college = new DmModeSchoolCampusCollege();
                    college.setName(vo.getCollegeName());
                    college.setCampusId(campus.getId());
                    // The college is saved at once, outside the batch, because its id is needed
                    // both for the specialty key and for the student row.
                    dmModeSchoolCampusService.getDmModeSchoolCampusCollegeService().save(college);
                    // 添加到map里
                    collegeMap.put(campus.getId() + "_" + college.getName(), college);
                }

                //处理导入学生
                student = new DmModeStudent();
                // Specialty is optional; when the cell is blank the student gets no specialty id.
                if (StrUtil.isNotEmpty(vo.getSpecialty())) {
                    DmModeSchoolCampusSpecialty specialty = specialtyMap.get(college.getId() + "_" + vo.getSpecialty());
                    // Specialties are keyed by college id and name. A missing specialty is created
                    // and added to the map under that key.
                    if (ObjectUtil.isEmpty(specialty)) {
                        specialty = new DmModeSchoolCampusSpecialty();
                        specialty.setName(vo.getSpecialty());
                        specialty.setCampusId(campus.getId());
                        specialty.setCollegeId(college.getId());
                        dmModeSchoolCampusSpecialtyService.save(specialty);
                        // 添加到map里
                        specialtyMap.put(college.getId() + "_" + specialty.getName(), specialty);
                    }
                    student.setSpecialtyId(specialty.getId());
                }
                if (StrUtil.isNotEmpty(vo.getType())) {
                    try {
                        // A non-numeric type fails the row; a college or specialty already created
                        // for this row stays saved.
                        student.setType(NumberUtil.parseInt(vo.getType()));
                    } catch (NumberFormatException e) {
                        vo.setFail("类型只能填写数字");
                        fail.add(vo);
                        continue;
                    }
                }
                student.setIsDeleted(0);
                student.setCreateTime(DateUtil.date());
                student.setUpdateTime(DateUtil.date());

                student.setPhone(vo.getPhone());
                student.setNationality(vo.getNationality());
                student.setPassportNumber(vo.getPassportNumber());
                student.setEducationalSystem(vo.getEducationalSystem());
                student.setName(vo.getName());
                // Sex falls back to 1 when the cell is blank or not a number; a numeric value such
                // as "2" is converted with Convert.toInt.
                student.setSex(Validator.isNumber(vo.getSex()) ? Convert.toInt(vo.getSex()).intValue() : 1);
                student.setStudentNumber(vo.getStudentNumber());
                student.setGrade(vo.getGrade());
                student.setCampusId(campus.getId());
                student.setCollegeId(college.getId());
                student.setClassGrade(vo.getClassGrade());
                student.setState(0);// 设置成未入住
                // 咨询老师
                if (StrUtil.isNotEmpty(vo.getCounselorName()) && StrUtil.isNotEmpty(vo.getCounselorPhone())) {
                    Manager counselor = counselorMap.get(vo.getCounselorName() + "_" + vo.getCounselorPhone());
                    if (counselor != null) {
                        student.setCounselorId(counselor.getId() + "");
                        student.setCounselorName(counselor.getNickName());
                    }
                }
                // The student is registered in studentMap as soon as it is buffered, before its
                // batch is written, so the duplicate check already sees it for the rest of the
                // sheet.
                list.add(student);
                studentMap.put(student.getStudentNumber(), student);

                // Flushes each full group of 100 valid rows through the mapper's saveBatch; the
                // list is then cleared and reused.
                if (list.size() >= 100) {
                    // 保存
                    dmModeStudentService.getBaseMapper().saveBatch(list);
                    list.clear();
                }

            }
        }

        //学生数据保存
        if (!list.isEmpty()) {
            // Writes the last partial batch; for example 250 valid rows are written as 100, 100
            // and then 50 here.
            dmModeStudentService.getBaseMapper().saveBatch(list);
        }
        // Returns the export of the failed rows, each carrying its fail message; the export is
        // built even when no row failed.
        return ExcelUtils.exportList(fail, ImportStudentVo.class, "导入失败的表格", "", "");
    }

    /**
     * 失败的数据处理
     *
     * @param vo 数据对象
     * @param e  错误信息
     * @param fail 失败列表
     * @return boolean
     */
    public boolean failBoolean(ImportDormVo vo, String e, List<ImportDormVo> fail, Object o) {
        // Returns true after recording the row when o is empty; callers pass null to force a
        // failure with a fixed message, because ObjectUtil.isEmpty(null) is true, and use true as
        // the signal to continue.
        if (ObjectUtil.isEmpty(o)) {
            vo.setFail(e);
            fail.add(vo);
            return true;
        }
        return false;
    }

    /**
     * 床位信息
     *
     * @param list 床位列表
     */
    public void saveBed(List<ImportDormVo> list) {
        // Walks rows already validated by importDorm and creates the missing levels of area,
        // building, floor, room and beds, reusing any level that already exists under the parent
        // found one step before.
        for (ImportDormVo vo : list) {
            // 查询校区
            DmModeSchoolCampus campus = dmModeSchoolCampusService.getOne(new QueryWrapper<DmModeSchoolCampus>().eq("is_deleted", 0).eq("name", vo.getCampus().trim()).last("limit 1"));
            // A campus missing at this point makes the row be skipped silently; nothing is
            // reported from here.
            if (ObjectUtil.isEmpty(campus)) {
                continue;
            }
            // 校区下宿舍区
            DmModeDormArea area = dmModeStudentService.getDmModeDormAreaMapper().selectOne(new QueryWrapper<DmModeDormArea>().eq("is_deleted", 0).eq("name", vo.getArea().trim()).eq("campus_id", campus.getId()).last("limit 1"));
            if (ObjectUtil.isEmpty(area)) {
                area = new DmModeDormArea();
                area.setIsDeleted(0);
                area.setName(vo.getArea().trim());
                area.setCampusId(campus.getId());
                // The area is inserted through the mapper so that the building lookup and creation
                // below have its id.
                dmModeStudentService.getDmModeDormAreaMapper().insert(area);
            }

            // 查询楼栋
            DmModeDormLou lou = dmModeDormLouService.getOne(new QueryWrapper<DmModeDormLou>().eq("is_deleted", 0).eq("lou_dong", vo.getLouName().trim()).eq("area_id", area.getId()).eq("campus_id", campus.getId()).last("limit 1"));
            // Buildings are matched by name together with area and campus, so the same name in
            // another area creates a separate building.
            if (ObjectUtil.isEmpty(lou)) {
                lou = new DmModeDormLou();
                lou.setAreaId(area.getId());
                lou.setCampusId(campus.getId());
                lou.setLouDong(vo.getLouName().trim());
                dmModeDormLouService.save(lou);
            }

            // 查询楼层
            DmModeDormLouFloor floor = dmModeDormLouService.getDmModeDormLouFloorService().getOne(new QueryWrapper<DmModeDormLouFloor>().eq("is_deleted", 0).eq("lou_id", lou.getId()).eq("floor", vo.getFloor().trim()).last("limit 1"));
            if (ObjectUtil.isEmpty(floor)) {
                floor = new DmModeDormLouFloor();
                floor.setLouId(lou.getId());
                floor.setFloor(vo.getFloor().trim());
                // The floor sex comes from the code importDorm already wrote into type (1, 2 or
                // 3); it is set only when the floor is created, so an existing floor keeps its
                // sex.
                floor.setSex(NumberUtil.parseInt(vo.getType()));
                dmModeDormLouService.getDmModeDormLouFloorService().save(floor);
            }

            // 查询楼层房间
            DmModeDormLouFloorRoom modeDormLouFloorRoom = dmModeDormLouService.getDmModeDormLouFloorService().getDmModeDormLouFloorRoomService().getOne(new QueryWrapper<DmModeDormLouFloorRoom>().eq("is_deleted", 0).eq("floor_id", floor.getId()).eq("room_no", vo.getRoomNo().trim()).last("limit 1"));
            // Beds are created only together with a new room; a row naming a room that already
            // exists adds no beds, whatever its bed count.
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
                    // Beds are numbered from 1 up to the bed count, so a count of 4 gives beds "1"
                    // to "4".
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
     * 床位导入
     *
     * @param fileStr
     * @return
     */
    public String importDorm(String fileStr) {
        List<ImportDormVo> result = null;
        try {
            result = ExcelUtils.importExcel(fileStr, 1, 1, ImportDormVo.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        assert result != null;
        // The read exception is only printed; with assertions disabled a null result reaches this
        // check and raises the ApiException.
        if (CollUtil.isEmpty(result)) {
            throw new ApiException("无法获取数据");
        }
        // 失败列表
        List<ImportDormVo> fail = new ArrayList<>(100);
        // 导入列表
        List<ImportDormVo> list = new ArrayList<>(100);
        for (ImportDormVo vo : result) {
            // Rows with neither campus nor area are blank and skipped; the others are checked
            // field by field, and each failure reports only the first missing field.
            if ((StrUtil.isNotEmpty(vo.getCampus()) || StrUtil.isNotEmpty(vo.getArea()))) {
                //校验基础数据
                if (failBoolean(vo, "校区未填写", fail, vo.getCampus())) continue;
                if (failBoolean(vo, "宿舍区未填写", fail, vo.getArea())) continue;
                if (failBoolean(vo, "楼栋未填写", fail, vo.getLouName())) continue;
                if (failBoolean(vo, "楼层未填写", fail, vo.getFloor())) continue;
                if (failBoolean(vo, "房间未填写", fail, vo.getRoomNo())) continue;
                if (failBoolean(vo, "床位数量未填写", fail, vo.getBedCount())) continue;
                if (failBoolean(vo, "楼层类型未填写", fail, vo.getType())) continue;

                // 校区
                DmModeSchoolCampus campus = dmModeSchoolCampusService.getOne(new QueryWrapper<DmModeSchoolCampus>().eq("is_deleted", 0).eq("name", vo.getCampus().trim()).last("limit 1"));
                // The campus is checked here as well so that an unknown campus shows up in the
                // returned fail sheet; saveBed checks it again but only skips.
                if (ObjectUtil.isEmpty(campus)) {
                    if (failBoolean(vo, "找不到校区", fail, null)) continue;
                }

                // 楼层类型转换：男=1，女=2，其他=3
                if (vo.getType().contains("男")) {
                    vo.setType("1");
                } else if (vo.getType().contains("女")) {
                    vo.setType("2");
                } else {
                    vo.setType("3");
                }

                // The bed count must be numeric here because saveBed parses it with parseInt when
                // creating beds.
                if (!NumberUtil.isNumber(vo.getBedCount())) {
                    if (failBoolean(vo, "床位数量只能填写数字", fail, null)) continue;
                }
                // 入库
                list.add(vo);
            }
        }

        if (list.size() > 0) {
            // Saving runs on a background thread, so this method returns the fail sheet before the
            // hierarchy is written, and errors inside saveBed do not reach the caller.
            ThreadUtil.execute(() -> saveBed(list));
        }

        return ExcelUtils.exportList(fail, ImportDormVo.class, "导入失败的表格", "", "");
    }

    /**
     * 导入学生退宿
     *
     * @param filePath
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
            // A read error is logged; the null result then fails the emptiness check.
            Log.get().info(e);
        }
        if (CollUtil.isEmpty(result)) {
            throw new ApiException("找不到数据");
        }
        // Drops blank rows, those with neither number nor name, before validation so that they are
        // not reported as failures.
        result.removeIf(e -> StrUtil.isEmpty(e.getNo()) && StrUtil.isEmpty(e.getName()));

        //所有的学生
        List<DmModeStudent> studentList = dmModeStudentService.list(new LambdaQueryWrapper<DmModeStudent>().eq(DmModeStudent::getIsDeleted, 0));
        // Lookup by student number, built once for the whole sheet.
        Map<Object, DmModeStudent> studentMap = CollUtil.fieldValueMap(studentList, "studentNumber");
        for (ImportCheckOutVo vo : result) {
            try {
                // 验证
                Validator.validateNotEmpty(vo.getNo(), "学号未填写");
                Validator.validateNotEmpty(vo.getName(), "姓名未填写");
                DmModeStudent student = studentMap.get(vo.getNo());
                Validator.validateNotNull(student, "学号不匹配");
                Validator.validateEqual(vo.getName(), student.getName(), "学号跟姓名不匹配");
                // A student without a bed id is reported as not checked in.
                Validator.validateNotEmpty(student.getBedId(), "学生未入住");

                /****创建一条离宿信息****/
                DmStudentDormChange change = new DmStudentDormChange();
                // The leave record is saved for each row right away, before the bed and student
                // updates that run once after the loop.
                change.setStudentId(student.getId());
                change.setDormId(student.getBedId());
                // Type 1 marks a leave record; importAdjustment writes type 2 for moves.
                change.setType(1);
                change.setRemark(StrUtil.emptyToDefault(vo.getReason(), "导入表格退宿"));
                dmModeStudentService.getDmStudentDormChangeService().save(change);
                // 添加
                list.add(student);
            } catch (ValidateException e) {
                vo.setFail(e.getMessage());
                failList.add(vo);
            }
        }

        // 离宿
        if (!list.isEmpty()) {
            // Collects the bed ids of all accepted students, dropping nulls, so that one update
            // frees all their beds.
            List<Integer> bedIdList = CollUtil.map(list, DmModeStudent::getBedId, true);
            // 修改床位为空闲
            if (CollUtil.isNotEmpty(bedIdList)) {
                // Frees the beds by setting state 0 and clearing the student.
                dmModeStudentService.getDmModeDormService().update(new LambdaUpdateWrapper<DmModeDorm>()
                        .eq(DmModeDorm::getIsDeleted, 0)
                        .in(DmModeDorm::getId, bedIdList)
                        .set(DmModeDorm::getState, 0)
                        .set(DmModeDorm::getStudentId, null));
            }

            //清空学生的床位
            List<Integer> idList = CollUtil.map(list, DmModeStudent::getId, true);
            if (CollUtil.isNotEmpty(idList)) {
                // Sets each accepted student to state 2 and clears the bed id in a single update.
                LambdaUpdateWrapper<DmModeStudent> updateWrapper = new LambdaUpdateWrapper<DmModeStudent>()
                        .in(DmModeStudent::getId, idList)
                        .set(DmModeStudent::getState, 2)
                        .set(DmModeStudent::getBedId, null);//床位id
                dmModeStudentService.update(updateWrapper);
            }

            CollUtil.map(list, DmModeStudent::getStudentNumber, true);
        }
        // Returns only the failed rows; accepted rows leave no trace in the output.
        return ExcelUtils.exportList(failList, ImportCheckOutVo.class, "导入失败的表格", "", "");
    }

    /**
     * 导入房管
     *
     * @param path 文件地址
     */
    @Transactional(rollbackFor = Exception.class)
    public void importHousemaster(String path) {
        // The method runs in one transaction rolled back on any exception, so a failure while
        // saving a housemaster or assigning buildings also undoes the rows saved before it.
        File file = new File(path);
        List<ImportHousemasterVo> result = null;
        try {
            result = ExcelUtils.importExcel(file.getAbsolutePath(), 1, 1, ImportHousemasterVo.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        assert result != null;
        for (ImportHousemasterVo vo : result) {
            // A row counts as filled when it has a name or a sex.
            if (StrUtil.isNotEmpty(vo.getName()) || StrUtil.isNotEmpty(vo.getSex())) {
                // 查询是否存在
                DmModeHousemaster one = dmModeHousemasterService.getOne(new QueryWrapper<DmModeHousemaster>().eq("is_deleted", 0).eq("no", vo.getNo()).last("limit 1"));
                // A housemaster whose number already exists is skipped entirely; its data and
                // buildings are not updated and nothing is reported.
                if (ObjectUtil.isNotEmpty(one)) {
                    continue;
                }

                // 实例
                DmModeHousemaster housemaster = new DmModeHousemaster();
                housemaster.setName(StrUtil.trim(vo.getName()));
                // Any sex text containing 男 gives "1"; everything else, blank included, gives "2".
                if (StrUtil.contains(vo.getSex(), "男")) {
                    housemaster.setSex("1");
                } else {
                    housemaster.setSex("2");
                }
                housemaster.setNo(vo.getNo());
                housemaster.setRemarks(vo.getRemarks());
                housemaster.setPhone(vo.getPhone());
                // 保存
                dmModeHousemasterService.save(housemaster);

                //房管分配
                if (StrUtil.isNotEmpty(vo.getLouName())) {
                    String louName = vo.getLouName();
                    List<String> split = null;
                    // The building list may use full-width or ASCII commas; when a full-width
                    // comma is present, only that separator is used.
                    if (louName.contains("，")) {
                        split = StrUtil.split(louName, "，");
                    } else {
                        split = StrUtil.split(louName, ",");
                    }
                    // editLou receives the ids of every matched building, which can be an empty
                    // list when no name matched.
                    if (split.size() > 0) {
                        List<String> louIds = new ArrayList<>(10);
                        for (String s : split) {
                            // 查询楼栋
                            DmModeDormLou lou = dmModeDormLouService.getOne(new QueryWrapper<DmModeDormLou>()
                                    .eq("is_deleted", 0)
                                    .eq("lou_dong", s)
                                    .last("limit 1"));
                            // Unknown building names are skipped silently; buildings are matched
                            // by name alone, across campuses and areas.
                            if (ObjectUtil.isEmpty(lou)) {
                                continue;
                            }
                            // 添加楼栋id
                            louIds.add(String.valueOf(lou.getId()));
                        }
                        // 分配
                        dmModeHousemasterService.getDmModeRelationshipLouService().editLou(louIds, housemaster.getId());
                    }
                }
            }
        }
    }

    /**
     * 批量调宿
     *
     * @param path 文件地址
     * @return 未导入的
     */
    public String importAdjustment(String path) {
        List<ImportAdjustmentVo> importExcel = null;
        try {
            importExcel = ExcelUtils.importExcel(path, 1, 1, ImportAdjustmentVo.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed read is only printed; the null result then reaches this check.
        if (CollUtil.isEmpty(importExcel)) {
            throw new ApiException("未上传表格");
        }

        List<ImportAdjustmentVo> failList = new ArrayList<>(100);
        // Blank rows, with neither number nor name, are removed before validation so they are not
        // reported.
        importExcel.removeIf(e -> StrUtil.isEmpty(e.getStudentNumber()) && StrUtil.isEmpty(e.getName()));

        //所有的学生
        List<DmModeStudent> studentList = dmModeStudentService.list(new LambdaQueryWrapper<DmModeStudent>().eq(DmModeStudent::getIsDeleted, 0));
        Map<Object, DmModeStudent> studentMap = CollUtil.fieldValueMap(studentList, "studentNumber");

        for (ImportAdjustmentVo vo : importExcel) {
            // Uses ExcelUtils.removeSymbol, not the method of the same name in this class.
            ExcelUtils.removeSymbol(vo);
            try {
                Validator.validateNotEmpty(vo.getStudentNumber(), "学号未填写");
                Validator.validateNotEmpty(vo.getName(), "姓名未填写");
                Validator.validateNotEmpty(vo.getLouName(), "去往楼栋未填写");
                Validator.validateNotEmpty(vo.getFloorName(), "去往楼层未填写");
                Validator.validateNotEmpty(vo.getRoomName(), "去往房间未填写");

                // 当前的学生
                DmModeStudent student = studentMap.get(vo.getStudentNumber());
                Validator.validateNotNull(student, "学号不存在（请检查学生信息是否录入）");
                Validator.validateEqual(student.getName(), vo.getName(), "学号对应姓名不匹配");

                //当前的房间信息
                VDorm dorm = dmModeStudentService.getDmModeDormService().getBaseMapper().getDormByExportVo(vo);
                // getDormByExportVo resolves the target room from the row's building, floor and
                // room names; a null result fails the row with a message built as
                // building-floor-room.
                Validator.validateNotNull(dorm, vo.getLouName() + "-" + vo.getFloorName() + "-" + vo.getRoomName() + "无法入住（请检查是否已经住人或者房间信息不存在）");

                //检查是否锁定
                Boolean ifStatus = dmModeStudentService.getBaseMapper().ifStatus(null, String.valueOf(dorm.getRoomId()));
                Validator.validateTrue(!ifStatus, "房间已被锁定");

                //性别判断
                if (!StrUtil.equals("3", String.valueOf(dorm.getFloorSex()))) {
                    // 不是混合就判断性别是否一致
                    Validator.validateEqual(student.getSex(), dorm.getFloorSex(), "学生性别与入住楼层类型不相匹配");
                }

                // 查空床位
                List<DmModeDorm> list = dmModeStudentService.getDmModeDormService().list(new LambdaQueryWrapper<DmModeDorm>()
                        .eq(DmModeDorm::getIsDeleted, 0)
                        .eq(DmModeDorm::getRoomId, dorm.getRoomId())
                        .eq(DmModeDorm::getState, 0)
                        .isNull(DmModeDorm::getStudentId));

                // Only beds in state 0 with no student count as free; the first one returned is
                // taken, so the chosen bed depends on the query's order.
                Validator.validateTrue(CollUtil.isNotEmpty(list), "房间没有空床位");
                // 取第一个
                DmModeDorm dmModeDorm = list.get(0);

                // 清除之前的床位信息
                dmModeStudentService.getDmModeDormService().update(new LambdaUpdateWrapper<DmModeDorm>()
                        .eq(DmModeDorm::getStudentId, student.getId())
                        .set(DmModeDorm::getState, 0)
                        .set(DmModeDorm::getStudentId, null));

                //学生绑定床位
                dmModeStudentService.update(new LambdaUpdateWrapper<DmModeStudent>().eq(DmModeStudent::getId, student.getId())
                        .set(DmModeStudent::getState, 1)//入住
                        .set(DmModeStudent::getBedId, dmModeDorm.getId()));

                // The new bed is linked after the student's old bed was freed; doing the free step
                // afterwards would also free this bed, since it matches on the same student id.
                dmModeDorm.setStudentId(student.getId());
                dmModeDorm.setState(1);
                dmModeStudentService.getDmModeDormService().updateById(dmModeDorm);

                // 记录
                DmStudentDormChange checkIn = new DmStudentDormChange();
                // Type 2 marks a move record, in contrast to type 1 for leaving.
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

    /************批量导入学生信息*************/
    public String importStudentUpdate(String path) {
        List<StudentUpdateVo> voList = null;
        try {
            voList = ExcelUtils.importExcel(path, 1, 1, StudentUpdateVo.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        //移除null行
        CollUtil.filter(voList, e -> StrUtil.isNotEmpty(e.getNo()));
        if (CollUtil.isEmpty(voList)) {
            throw new ApiException("无法获取数据");
        }
        //所有的校区
        List<DmModeSchoolCampus> campusList = dmModeSchoolCampusService.list(new LambdaQueryWrapper<DmModeSchoolCampus>().eq(DmModeSchoolCampus::getIsDeleted, 0));
        // Campus, college and specialty maps are keyed by name alone here, unlike importStudent,
        // so equal names in different campuses or colleges collapse to one entry.
        Map<Object, DmModeSchoolCampus> campusMap = CollUtil.fieldValueMap(campusList, "name");

        // 所有的学院
        List<DmModeSchoolCampusCollege> collegeList = dmModeSchoolCampusService.getDmModeSchoolCampusCollegeService().list(new LambdaQueryWrapper<DmModeSchoolCampusCollege>().eq(DmModeSchoolCampusCollege::getIsDeleted, 0));
        Map<Object, DmModeSchoolCampusCollege> collegeMap = CollUtil.fieldValueMap(collegeList, "name");

        // 所有的专业
        List<DmModeSchoolCampusSpecialty> specialtyList = dmModeSchoolCampusService.getDmModeSchoolCampusCollegeService().getDmModeSchoolCampusSpecialtyService().list(new LambdaQueryWrapper<DmModeSchoolCampusSpecialty>()
                .eq(DmModeSchoolCampusSpecialty::getIsDeleted, 0));
        Map<Object, DmModeSchoolCampusSpecialty> specialtyMap = CollUtil.fieldValueMap(specialtyList, "name");

        // 咨询老师 map：姓名_电话 -> Manager
        Map<String, Manager> counselorMap = new HashMap<>();
        Long counselorRoleId = CounselorUtil.getCounselorRoleId();
        if (counselorRoleId != null) {
            // Reads the counselor role rows, then loads their managers by distinct id; with no
            // role id or no role rows the map stays empty.
            List<AuthManagerRole> roleRows = authManagerRoleService.list(
                    new QueryWrapper<AuthManagerRole>().eq("is_deleted", 0).eq("role_id", counselorRoleId));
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
            // Number and counselor fields go through the same replace and trim as in removeSymbol
            // before they are used as keys.
            vo.setNo(StrUtil.trim(StrUtil.replace(vo.getNo(), "\n|\r|\t| ", "")));
            vo.setCounselorName(StrUtil.trim(StrUtil.replace(vo.getCounselorName(), "\n|\r|\t| ", "")));
            vo.setCounselorPhone(StrUtil.trim(StrUtil.replace(vo.getCounselorPhone(), "\n|\r|\t| ", "")));
            // Each row queries its student by number; rows whose student is not found are skipped
            // without a report, and the method returns an empty string rather than a fail sheet.
            DmModeStudent student = dmModeStudentService.getOne(new LambdaQueryWrapper<DmModeStudent>()
                    .eq(DmModeStudent::getIsDeleted, 0)
                    .eq(DmModeStudent::getStudentNumber, vo.getNo())
                    .last("limit 1"));
            if (student == null) {
                continue;
            }
            // Campus, college and specialty change only when the cell is filled and the name is
            // known; otherwise the stored ids stay.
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
            // 其余基本信息直接映射；性别和类型非数字时保留原值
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
            // Writes the whole entity by id, one update per row.
            dmModeStudentService.updateById(student);
        }
        return "";
    }

    /**
     * 导入缓期的学生信息
     *
     * @param path 文件地址
     * @return 未导入的
     */
    public String importStudentDelay(String path) {
        List<ImportStudentDelayVo> vos = null;
        try {
            vos = ExcelUtils.importExcel(path, 1, 1, ImportStudentDelayVo.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A missing or empty sheet falls through to the ApiException at the end of the method.
        if (null != vos && vos.size() > 0) {
            List<ImportStudentDelayVo> fail = new ArrayList<>(10);
            for (ImportStudentDelayVo vo : vos) {
                // Rows with neither number nor years are skipped as blank; the other rows report
                // the first missing one.
                if (StrUtil.isNotEmpty(vo.getNo()) || StrUtil.isNotEmpty(vo.getYear())) {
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
                    vo.setYear(StrUtil.trim(vo.getYear().replaceAll("/r|/t|/n|/n/n", "")));// 清除换行
                    vo.setNo(StrUtil.trim(vo.getNo().replaceAll("/r|/t|/n|/n/n", "")));    // 清除换行

                    // 处理年限
                    int year;
                    try {
                        // The years value must parse as an integer, otherwise the row fails.
                        year = NumberUtil.parseInt(vo.getYear());
                    } catch (NumberFormatException e) {
                        vo.setFail("年限只能填写数字");
                        fail.add(vo);
                        continue;
                    }

                    // 查询是否存在
                    DmUserDelay student = dmUserDelayService.getOne(new QueryWrapper<DmUserDelay>()
                            .eq("user_no", vo.getNo()).last("limit 1"));

                    // 添加
                    DmUserDelay delay = new DmUserDelay(vo.getNo(), year, vo.getRemark());

                    // 存在
                    if (ObjectUtil.isNotEmpty(student)) {
                        // 设置未删除
                        delay.setIsDeleted(0);
                        // 设置主键
                        delay.setId(student.getId());
                        // 修改
                        dmUserDelayService.updateById(delay);
                    } else {
                        // 查询用户是否存在
                        DmModeStudent one = dmModeStudentService.getOne(new QueryWrapper<DmModeStudent>().eq("is_deleted", 0).eq("student_number", vo.getNo()).last("limit 1"));
                        // The student check runs only when no deferral exists; an existing entry
                        // found by user_no, with no is_deleted filter, is updated by id with
                        // is_deleted reset to 0, without any student check.
                        if (ObjectUtil.isEmpty(one)) {
                            vo.setFail("用户不存在");
                            fail.add(vo);
                            continue;
                        }
                        // 入库
                        dmUserDelayService.save(delay);
                    }
                }
            }

            // Returns the fail sheet; every other row was either created or updated.
            return ExcelUtils.exportList(fail, ImportStudentDelayVo.class, "导入失败的表格", "", "");
        }

        throw new ApiException("无法获取数据");
    }

    /**
     * 验证学生房间
     *
     * @param path 地址
     * @return 结果文件地址
     */
    public String importVerifyStudent(String path) throws IOException {
        // 导入
        List<ImportVerifyStudentVo> vos = ExcelUtils.importExcel(path, 1, 1, ImportVerifyStudentVo.class);
        // Thrown as AccessException, which is an IOException, matching the method's throws clause.
        if (CollUtil.isEmpty(vos)) {
            throw new AccessException("无法获取数据");
        }

        //输出列表
        List<ImportVerifyStudentVo> list = new ArrayList<>();
        // 所有的学生
        List<DmModeStudent> studentList = dmModeStudentService.list(new LambdaQueryWrapper<DmModeStudent>()
                .eq(DmModeStudent::getIsDeleted, 0));
        // Students by number, loaded once for the whole sheet.
        Map<Object, DmModeStudent> studentMap = CollUtil.fieldValueMap(studentList, "studentNumber");

        //所有已经入住的学生
        List<VDorm> dormList = dmModeStudentService.getVDormMapper().selectList(new LambdaQueryWrapper<VDorm>()
                .eq(VDorm::getIsDeleted, 0)
                .eq(VDorm::getState, 1));
        // Occupied beds keyed by student id; if a student had several, the last one put would
        // remain in the map.
        Map<Object, VDorm> vDormMap = CollUtil.fieldValueMap(dormList, "studentId");

        for (ImportVerifyStudentVo vo : vos) {
            // Every non-blank row goes to the output, passing or not; a pass leaves the remark
            // empty and a failure stores the first mismatch there.
            if (StrUtil.isNotEmpty(vo.getNo()) || StrUtil.isNotEmpty(vo.getName())) {
                try {
                    Validator.validateNotEmpty(vo.getNo(), "学号未填写");
                    Validator.validateNotEmpty(vo.getName(), "姓名未填写");
                    DmModeStudent student = studentMap.get(vo.getNo());
                    Validator.validateNotNull(student, "学号无法匹配（请检查学生是否录入）");
                    Validator.validateEqual(vo.getName(), student.getName(), "姓名与学号不匹配");

                    //检查学生的入住信息
                    VDorm vDorm = vDormMap.get(student.getId());
                    Validator.validateNotNull(vDorm, "学生未入住");
                    // Building and room are compared as exact strings against the stored values,
                    // which the messages include so the user sees the actual placement; the floor
                    // is not compared.
                    Validator.validateEqual(vDorm.getLouNo(), vo.getLou(), "楼栋不匹配（入住楼栋：" + vDorm.getLouNo() + "）");
                    Validator.validateEqual(vDorm.getRoomNo(), vo.getRoom(), "房间号不匹配（入住房间号：" + vDorm.getRoomNo() + "）");
                    vo.setRemark("");
                    list.add(vo);
                } catch (ValidateException e) {
                    vo.setRemark(e.getMessage());
                    list.add(vo);
                }
            }
        }

        // 导出
        FileUploadPath random = FileUploadPath.file("学生房间校验结果.xlsx");
        // Passes the uploaded file and the absolute path of a newly generated upload file to
        // writeExcelFile, then returns that new file's HTTP path.
        ExcelUtils.writeExcelFile(FileUtil.file(path), random.getAbsolutePath(), list);
        return random.getHttpPath();
    }

    /**
     * 根据导入的房间信息三级维度导出学生入住信息
     *
     * @param file 导入的文件
     * @return 最后导出的文件
     */
    public String importRoomExportStudentInfo(String file) throws IOException {
        // The argument is wrapped by FileUploadPath.file and read from the resulting absolute
        // path.
        FileUploadPath pathBean = FileUploadPath.file(file);
        List<ImportRoomExportStudentInfoVo> vos = ExcelUtils.importExcel(pathBean.getAbsolutePath(), 1, 1, ImportRoomExportStudentInfoVo.class);
        // Only a null result is handled here; an empty list is handled after filtering.
        if (vos == null) {
            throw new ApiException("未填写数据");
        }
        //移除不合法的数据
        CollUtil.filter(vos, e -> StrUtil.isNotEmpty(e.getLou()) && StrUtil.isNotEmpty(e.getRoom()));

        // Throws ValidateException outside the loop's try, so a sheet with no building-and-room
        // rows reaches the caller as an exception.
        Validator.validateFalse(CollUtil.isEmpty(vos), "无法获取数据");
        List<ImportRoomExportStudentInfoVo> list = CollUtil.newArrayList();
        for (ImportRoomExportStudentInfoVo vo : vos) {
            try {
                removeSymbol(vo);
                Validator.validateNotEmpty(vo.getLou(), "楼幢未填写");
                Validator.validateNotEmpty(vo.getFloor(), "楼层未填写");
                Validator.validateNotEmpty(vo.getRoom(), "房间未填写");
                // The mapper returns the students placed in that room, one output row each, and
                // these are added in place of the input row.
                List<ImportRoomExportStudentInfoVo> infoVos = dmModeStudentService.getBaseMapper().importRoomExportStudentInfo(vo);
                Validator.validateFalse(CollUtil.isEmpty(infoVos), "无学生入住或房间信息有误");
                list.addAll(infoVos);
            } catch (ValidateException e) {
                // Rows with no match keep their own data with the reason in remark, so the export
                // mixes found students and marked input rows in sheet order.
                vo.setRemark(e.getMessage());
                list.add(vo);
            } catch (Exception e) {
                // Any other error is logged and the row is left out of the export.
                LogFactory.get().info(e);
            }
        }

        return ExcelUtils.exportList(list, ImportRoomExportStudentInfoVo.class, "学生入住信息", "", "学生入住信息.xlsx");
    }
    /**
     * Runs in one transaction; each row with a title is copied by matching property names into a
     * document and saved, rows without a title are skipped without report, and a read error is
     * printed with nothing saved.
     */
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

    /**
     * Runs in one transaction; a row needs name, campus, area, building, floor and status, then
     * each level is resolved by name inside the one above, and every row that fails a check or
     * lookup goes to the returned fail sheet.
     */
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
            // A row without name and campus text is blank and skipped silently.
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
            // Status text maps 正常 to 0 and 异常 to 1 after trimming; any other text fails the row.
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
            // The text from getCampusId is matched against the campus name column; an unknown
            // campus fails the row.
            if (ObjectUtil.isEmpty(campus)) {
                vo.setFail("找不到校区");
                fail.add(vo);
                continue;
            }
            equipment.setCampusId(campus.getId());
            // 查询宿舍区
            DmModeDormArea area = this.dmModeStudentService.getDmModeDormAreaMapper().selectOne(new QueryWrapper<DmModeDormArea>().eq("is_deleted", 0).eq("name", vo.getAreaId().trim()).eq("campus_id", campus.getId()).last("limit 1"));
            // The area must exist even though only the building lookup uses it, because buildings
            // are matched within area and campus.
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
            // Each valid row is written individually inside the method's transaction.
            this.dmModeEquipmentService.saveOrUpdate(equipment);
        }

        return ExcelUtils.exportList(fail, ImportEquipmentVo.class, "导入失败的表格", "", "");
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
        // An empty or unreadable sheet raises ApiException through the else branch below.
        if (null != vos && vos.size() > 0) {
            for (ImportYktVo vo : vos) {
                // A row is skipped only when both student number and card number are missing; a
                // row with just one of them is still saved.
                if (StrUtil.isEmpty(vo.getNo()) && StrUtil.isEmpty(vo.getCardNo())) {
                    continue;
                }

                DmUserYkt ykt = BeanUtil.copyProperties(vo, DmUserYkt.class);
                // Properties with matching names are copied first; then the card number becomes
                // the record id and the student number goes to studentCode.
                ykt.setId(vo.getCardNo());
                ykt.setStudentCode(vo.getNo());
                ykt.setCreateTime(DateUtil.date());
                ykt.setUpdateTime(DateUtil.date());
                // Each row is saved individually with no fail list, and the method returns
                // nothing.
                this.yktService.save(ykt);
            }
        } else throw new ApiException("无法获取数据");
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
        // name keeps the row's original time-slot text so a failing row can be restored to it
        // after vo's name was rewritten.
        String name = "";
        for (ImportTimeUserVo vo : vos) {
            name = vo.getName();
            if (StrUtil.isEmpty(vo.getName()) || StrUtil.isEmpty(vo.getNo())) {
                continue;
            }
            // Removes newline, carriage return and tab characters from the number list; replaceAll
            // reads the pattern as a regular expression.
            vo.setNo(vo.getNo().replaceAll("\n|\n\n|\r|\t", ""));

            // The slot cell must contain a hyphen; a cell without one fails with its text
            // unchanged.
            if (!vo.getName().contains("-")) {
                vo.setName(name);
                vo.setFail("时段名称不正确");
                list.add(vo);
                continue;
            }
            List<String> split = StrUtil.split(vo.getName(), "-");
            if (split.size() > 1) {
                // The second hyphen-separated part is the slot name, so "A-B" and "A-B-C" both
                // look up slot B.
                vo.setName(split.get(1));
                AsDeviceTime one = this.timeService.getOne(new QueryWrapper<AsDeviceTime>().eq("is_deleted", 0).eq("name", StrUtil.trim(vo.getName())).last("limit 1"));
                if (ObjectUtil.isEmpty(one)) {
                    vo.setName(name);
                    vo.setFail("时段名称有误");
                    list.add(vo);
                    continue;
                }
                // Numbers may be separated by full-width or ASCII commas, but a cell using both
                // fails.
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
                    // With no comma the whole cell is one student number.
                    split1 = CollUtil.newArrayList(vo.getNo());
                }
                if (CollUtil.isEmpty(split1)) {
                    vo.setName(name);
                    vo.setFail("无法识别学号，请检查表格是否存在特殊字符");
                    list.add(vo);
                    continue;
                }
                // Keeps only the numbers that match non-deleted students; unknown numbers are
                // dropped silently as long as at least one number matches.
                List<String> noList = ((List<DmModeStudent>) this.dmModeStudentService.list(new QueryWrapper<DmModeStudent>().eq("is_deleted", 0).in("student_number", split1))).stream().map(DmModeStudent::getStudentNumber).collect(Collectors.toList());
                if (ObjectUtil.isEmpty(noList)) {
                    vo.setName(name);
                    vo.setFail("无法识别学号，请检查表格是否存在特殊字符");
                    list.add(vo);
                    continue;
                }
                // Passes the matched numbers and the slot id to deviceTimeUserEdit.
                this.timeUserService.deviceTimeUserEdit(noList, one.getId());
            } else {
                vo.setName(name);
                vo.setFail("时段名称不正确");
                list.add(vo);
            }
        }
        // Only failed rows are exported, each with its original slot text and reason.
        return ExcelUtils.exportList(list, ImportTimeUserVo.class, "导入失败的表格", "", "");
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
        // Rows without both slot and number are removed before the loop, so they never appear in
        // the fail sheet.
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
            // The slot name is the second hyphen-separated part when there is one, otherwise the
            // whole cell; "A-B" and "B" both look up slot B.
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

            // Finds the membership row for that slot and number; a missing one is reported with
            // the same 时段不存在 message as a missing slot.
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
            // Only ids are collected; nothing is deleted inside the loop.
            success.add(timeUser.getId());
        }
        // After the loop all collected ids go to one deviceTimeUserDel call on the controller bean
        // taken from the Spring context, made even when no row succeeded.
        ManagerAsController bean = SpringUtil.getBean(ManagerAsController.class);
        IdsDTO dto = new IdsDTO();
        dto.setIds(success);
        bean.deviceTimeUserDel(dto);
        return ExcelUtils.exportList(fail, DelUserTimeVo.class, "导入失败的表格", "", "");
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
        // Raises AccessException, an IOException, when the sheet has no rows.
        if (CollUtil.isEmpty(vos)) throw new AccessException("无法获取数据");
        List<InspectQuestVo> list = new ArrayList<>();
        // Buildings keyed by their louDong name; the sheet's building cell must match exactly.
        Map<Object, DmModeDormLou> louMap = CollUtil.fieldValueMap(this.dmModeDormLouService.list(new LambdaQueryWrapper<DmModeDormLou>().
                eq(BaseDAO::getIsDeleted, 0)), "louDong");
        List<DmModeInspectQuest> questList = new ArrayList<>();
        for (InspectQuestVo vo : vos) {
            // Rows without name and building are blank and skipped silently.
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
                // Floor is optional: a matched floor gives type 2 with floor id and name, a given
                // but unknown floor gives type 1, and a blank floor leaves type unset.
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
        // All valid quests are saved in one batch after the loop; rows with errors are only
        // exported.
        this.dmModeInspectQuestService.saveBatch(questList);
        return ExcelUtils.exportList(list, InspectQuestVo.class, "导入失败的表格", "", "");
    }


    /**
     * 导入学生收费缴费表，返回导入失败行的表格
     */
    public String importStudentCharge(String path) {
        File file = new File(path);
        LogFactory.get().info("[importStudentCharge] path={} exists={} size={}",
                path, file.exists(), file.length());
        List<ImportStudentChargeVo> result = null;
        try {
            // Unlike the other imports, a parse error stops this import with an ApiException
            // carrying the cause's message.
            result = ExcelUtils.importExcel(file.getAbsolutePath(), 0, 1,
                    ImportStudentChargeVo.class);
        } catch (Exception e) {
            LogFactory.get().error("[importStudentCharge] Excel 解析失败: path={}", path, e);
            throw new ApiException("Excel 解析失败: " + e.getMessage());
        }
        LogFactory.get().info("[importStudentCharge] parsed {} rows", result == null ? 0 : result.size());
        if (CollUtil.isEmpty(result)) {
            throw new ApiException("无法获取文件数据（文件为空或表头不匹配）");
        }

        // 当前登录用户作为操作人
        String operatorId = "";
        String operatorName = "";
        // The operator comes from the current token; a missing token, an unknown manager or any
        // exception leaves the id or name empty and the import goes on.
        try {
            TokenParse tp = TokenParse.parse();
            if (tp != null && StrUtil.isNotEmpty(tp.getId())) {
                operatorId = tp.getId();
                AuthManager mgr = authManagerService.getByUserId(operatorId);
                if (mgr != null) operatorName = mgr.getNickName();
            }
        } catch (Exception ignore) { }

        // Per-row work happens in processStudentChargeImport, which returns the rows that failed.
        List<ImportStudentChargeVo> fail = processStudentChargeImport(result, operatorId, operatorName);
        return ExcelUtils.exportList(fail, ImportStudentChargeVo.class, "导入失败的表格", "", "");
    }

    /**
     * 收费表批量导入核心逻辑。
     * <p>
     * 处理步骤（每行）：
     * <ol>
     *   <li>护照号 trim → 等号查询 dm_mode_student；查不到 fallback 一卡通号 trim 等号</li>
     *   <li>按楼栋+房间解析 dm_mode_dorm_*，楼层取房间关联的楼层（不存在则失败）；不分配床位</li>
     *   <li>按房型查 dm_room_payment 最新一条记录的收费标准，否则失败</li>
     *   <li>解析奖学金类型：仅填写了 type_name 时才去查 dm_scholarship_type；未匹配/停用则失败</li>
     *   <li>解析缴费期（区间为首/末日；单一日期只有 start）</li>
     *   <li>计算实缴/减免/应缴（按缴费期时长区分月结/日结）</li>
     *   <li>学生周期覆盖校验：同 student_id 已有 payment_time 区间完全匹配→失败</li>
     *   <li>写入 dm_mode_house_apply（current_state=completed, apply_type=checkIn）</li>
     * </ol>
     */
    List<ImportStudentChargeVo> processStudentChargeImport(List<ImportStudentChargeVo> rows,
                                                          String operatorId, String operatorName) {
        List<ImportStudentChargeVo> fail = new ArrayList<>();
        // One timestamp is shared by all rows, so every apply saved in one call has the same
        // create and update time.
        Date now = DateUtil.date();

        for (ImportStudentChargeVo vo : rows) {
            // The row is normalised in place first, so "null" texts and surrounding whitespace do
            // not count as values in the checks below.
            removeSymbol(vo);
            // A row counts as blank only when passport, card, period, building and room are all
            // empty; a row holding just a room type is not blank and then fails the checks.
            if (StrUtil.isEmpty(vo.getPassportNumber())
                    && StrUtil.isEmpty(vo.getCardNo())
                    && StrUtil.isEmpty(vo.getPaymentTimeEnd())
                    && StrUtil.isEmpty(vo.getLouName())
                    && StrUtil.isEmpty(vo.getRoomNo())) {
                continue; // 空行
            }
            try {
                // Required fields are checked in this order, and the first missing one becomes the
                // fail text.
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

            // 1. 学生查询：护照号 → 一卡通号（等号 trim）
            DmModeStudent student = dmModeStudentService.getOne(new QueryWrapper<DmModeStudent>()
                    .eq("is_deleted", 0)
                    .eq("passport_number", vo.getPassportNumber().trim())
                    .last("limit 1"));
            // When the passport matches no student, the card number is tried against
            // student_number.
            if (student == null) {
                student = dmModeStudentService.getOne(new QueryWrapper<DmModeStudent>()
                        .eq("is_deleted", 0)
                        .eq("student_number", vo.getCardNo().trim())
                        .last("limit 1"));
            }
            if (student == null) {
                vo.setFail("未找到学生（护照号: " + vo.getPassportNumber()
                        + " / 一卡通号: " + vo.getCardNo() + "）");
                fail.add(vo);
                continue;
            }

            // 2. 楼栋按名称精确匹配（不存在则失败）
            DmModeDormLou lou;
            try {
                // Each resolver throws ApiException with a ready message; the row catches it,
                // records it and moves on, so later rows are still processed.
                lou = parseLou(vo.getLouName().trim());
            } catch (ApiException e) {
                vo.setFail(e.getMessage());
                fail.add(vo);
                continue;
            }

            // 3. 房间按 (lou_id, room_no) 精确匹配（不存在则失败）
            DmModeDormLouFloorRoom room;
            try {
                // The room is matched within the building, not the floor; its floor is then taken
                // from the room itself.
                room = parseRoom(lou.getId(), vo.getRoomNo().trim());
            } catch (ApiException e) {
                vo.setFail(e.getMessage());
                fail.add(vo);
                continue;
            }

            // 4. 楼层按 room.floor_id 获取
            DmModeDormLouFloor floor;
            try {
                // A room whose floor is missing or deleted fails the row, so room_info never names
                // an absent floor.
                floor = parseFloor(room.getFloorId());
            } catch (ApiException e) {
                vo.setFail(e.getMessage());
                fail.add(vo);
                continue;
            }


            // 5. 房型（"单" / "双" / "套"）
            Integer parsedRoomSizeType;
            String paymentStandard;
            try {
                parsedRoomSizeType = parseRoomSizeTypeName(vo.getRoomSizeTypeName().trim());
                // The size code chooses the rate row; for example "双" gives code 2, and the newest
                // rate with room_size_type 2 is used.
                paymentStandard = parsePaymentStandard(parsedRoomSizeType);
            } catch (ApiException e) {
                vo.setFail(e.getMessage());
                fail.add(vo);
                continue;
            }

            // 6. 奖学金类型（仅填写时按 type_name 去 dm_scholarship_type 查一次）
            DmScholarshipType scholarship = null;
            // A filled scholarship cell must match an enabled type exactly; a blank cell means no
            // scholarship and a zero reduction.
            if (StrUtil.isNotEmpty(vo.getScholarshipType())) {
                scholarship = matchScholarship(vo.getScholarshipType().trim());
                if (scholarship == null) {
                    vo.setFail("奖学金类型未找到或已停用: " + vo.getScholarshipType());
                    fail.add(vo);
                    continue;
                }
            }

            // 7. 缴费期 start/end：区间=首/末日，单一日期只有 start
            ParsedPeriod period;
            try {
                period = parsePaymentPeriod(vo.getPaymentTimeEnd().trim());
            } catch (ApiException e) {
                vo.setFail(e.getMessage());
                fail.add(vo);
                continue;
            }
            // end is null when the cell held a single date; calcAmount and checkCycleOverlap then
            // do nothing, and the apply is saved with no end time and no amounts.
            Date applyStart = period.start;
            Date applyEnd = period.end;

            // A deposit that is not a valid number fails this row only.
            BigDecimal deposit;
            try {
                // A blank deposit is stored as null; otherwise the trimmed text must be a plain
                // decimal such as 500 or 500.00, and it fills both deposit fields.
                deposit = StrUtil.isEmpty(vo.getDeposit())
                        ? null
                        : new BigDecimal(vo.getDeposit().trim());
            } catch (NumberFormatException e) {
                vo.setFail("押金格式不正确: " + vo.getDeposit());
                fail.add(vo);
                continue;
            }

            // 8. 实缴/减免/应缴（按缴费期 ≥90 天月结/否则日结）
            AmountCalc calc = calcAmount(applyStart, applyEnd, paymentStandard, scholarship);

            // 9. 学生周期覆盖校验：完全重叠则失败，部分重叠放行
            try {
                // Runs after the amount calculation but before any write, so a duplicate period
                // rejects the row without saving anything.
                checkCycleOverlap(String.valueOf(student.getId()), applyStart, applyEnd);
            } catch (ApiException e) {
                vo.setFail(e.getMessage());
                fail.add(vo);
                continue;
            }

            // 10. 写入 dm_mode_house_apply（current_state=completed, apply_type=checkIn）
            DmModeHouseApply apply = new DmModeHouseApply();
            apply.setStudentId(String.valueOf(student.getId()));
            apply.setStudentName(student.getName());
            apply.setStudentNumber(student.getStudentNumber());
            // Saved directly with the completed state and the checkIn type.
            apply.setCurrentState(HouseApplyState.COMPLETED);

            apply.setApplyType("checkIn");
            apply.setApplyStartTime(applyStart);
            apply.setApplyEndTime(applyEnd);
            apply.setPaymentTimeStart(applyStart);
            apply.setPaymentTimeEnd(applyEnd);
            apply.setDeposit(deposit);
            apply.setActualDeposit(deposit);

            // paymentType follows whether the scholarship cell was filled; a filled cell reaching
            // this line always matched, since an unmatched one failed above.
            apply.setPaymentType(StrUtil.isNotEmpty(vo.getScholarshipType()) ? "scholarship" : "self");
            apply.setLouId(String.valueOf(lou.getId()));
            // The selected house is the room; no bed is assigned by this import.
            apply.setSelectedHouseId(room.getId().longValue());
            apply.setSelectedHouseName(buildSelectedHouseName(lou, room));
            apply.setRoomInfo(buildRoomInfoJson(lou, floor, room, parsedRoomSizeType));
            apply.setHouseOptions(buildHouseOptionsJson(lou, room));

            // The same size code and rate string used for the amounts are stored with the apply.
            apply.setRoomSizeType(parsedRoomSizeType);
            apply.setPaymentStandard(paymentStandard);
            if (scholarship != null) {
                apply.setScholarshipTypeId(scholarship.getId().longValue());
                apply.setScholarshipType(scholarship.getTypeName());
                apply.setScholarshipMonthlyReduction(scholarship.getMonthlyReduction());
                apply.setScholarshipDailyReduction(scholarship.getDailyReduction());
                apply.setHasScholarship(1);
            }

            // Amounts come from calc; for a single-date row all five values stay null.
            apply.setActualPaymentType(calc.actualPaymentType);
            apply.setStayMonth(calc.stayMonth);
            apply.setTotalAmount(calc.total);
            apply.setReductionAmount(calc.reduction);
            apply.setShouldPayAmount(calc.shouldPay);

            // Operator fields may be empty strings when the token could not be read.
            apply.setCurrentOperatorId(operatorId);
            apply.setCurrentOperatorName(operatorName);

            apply.setIsDeleted(0);
            apply.setCreateTime(now);
            apply.setUpdateTime(now);

            // Each row is saved on its own; an exception from save is not caught and ends the
            // whole import.
            dmModeHouseApplyService.save(apply);
        }

        return fail;
    }

    // ============================================================ helpers

    /** 解析单一日期或 yyyy.MM.dd-yyyy.MM.dd 区间为 (start, end)；单一日期时 end 为空 */
    ParsedPeriod parsePaymentPeriod(String rawEnd) {
        // Null becomes an empty string so null and blank input raise the same message.
        String s = rawEnd == null ? "" : rawEnd.trim();
        if (StrUtil.isEmpty(s)) {
            throw new ApiException("缴费期至格式无法解析（需 yyyy-MM-dd 或 yyyy.MM.dd，或区间 yyyy.MM.dd-yyyy.MM.dd）: " + rawEnd);
        }
        // 用 lastIndexOf('-') 拆分区间（只取最后一段为 end，其余为 start）；单一 yyyy-MM-dd 不拆分
        if (s.contains("-") && !s.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
            // A single hyphenated date matching the digit pattern is parsed whole; any other text
            // with a hyphen is split at its last hyphen, so "yyyy.MM.dd-yyyy.MM.dd" yields its two
            // dates and everything before that hyphen becomes start.
            int lastIdx = s.lastIndexOf("-");
            String endStr = s.substring(lastIdx + 1).trim();
            String startStr = s.substring(0, lastIdx).trim();
            try {
                // Both halves go through DateUtil.parseDate, and if either fails the whole range
                // is rejected.
                Date start = DateUtil.parseDate(startStr);
                Date end = DateUtil.parseDate(endStr);
                return new ParsedPeriod(start, end);
            } catch (Exception e) {
                throw new ApiException("缴费期至格式无法解析（需 yyyy-MM-dd 或 yyyy.MM.dd，或区间 yyyy.MM.dd-yyyy.MM.dd）: " + rawEnd);
            }
        }
        try {
            // Text that is not a range is one date: start is set and end stays null.
            Date start = DateUtil.parseDate(s);
            return new ParsedPeriod(start, null);
        } catch (Exception e) {
            throw new ApiException("缴费期至格式无法解析（需 yyyy-MM-dd 或 yyyy.MM.dd）: " + rawEnd);
        }
    }

    /** 等号匹配楼栋：lou_dong（不存在抛 ApiException） */
    DmModeDormLou parseLou(String louName) {
        // Matches the name alone, so buildings sharing a name in different campuses resolve to
        // whichever single row the query returns.
        DmModeDormLou lou = dmModeDormLouService.getOne(new QueryWrapper<DmModeDormLou>()
                .eq("is_deleted", 0)
                .eq("lou_dong", louName)
                .last("limit 1"));
        if (lou == null) {
            throw new ApiException("未找到宿舍楼（楼名: " + louName + "）");
        }
        return lou;
    }

    /** 等号匹配房间：lou_id + room_no（不存在抛 ApiException） */
    DmModeDormLouFloorRoom parseRoom(Integer louId, String roomNo) {
        // Room numbers are matched per building; the floor is not part of the match.
        DmModeDormLouFloorRoom room = dmModeDormLouService.getDmModeDormLouFloorService()
                .getDmModeDormLouFloorRoomService().getOne(new QueryWrapper<DmModeDormLouFloorRoom>()
                .eq("is_deleted", 0)
                .eq("lou_id", String.valueOf(louId))
                .eq("room_no", roomNo)
                .last("limit 1"));
        if (room == null) {
            throw new ApiException("未找到房间（楼名 id: " + louId + " / 房间号: " + roomNo + "）");
        }
        return room;
    }

    /** 等号匹配楼层：room.floor_id → floor（不存在抛 ApiException） */
    DmModeDormLouFloor parseFloor(Integer floorId) {
        // Looks the floor up by id among non-deleted floors only.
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
     * 构造 dm_mode_house_apply.room_info JSON
     */
    String buildRoomInfoJson(DmModeDormLou lou, DmModeDormLouFloor floor,
                             DmModeDormLouFloorRoom room, Integer roomSizeType) {
        // Gathers ids and names of building, floor and room plus the room's type, sex and
        // religious fields into one JSON object; roomSizeType is the code parsed from the sheet,
        // not a value read from the room.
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

    /**
     * 房型名称 → roomSizeType 值
     * "单" → 1，"双" → 2，"套" → 0；其他抛 ApiException。
     */
    Integer parseRoomSizeTypeName(String name) {
        // Chinese names must match exactly, while single, double and suite are also accepted in
        // any letter case.
        if (StrUtil.equals("单", name) || StrUtil.equalsIgnoreCase("single", name)) {
            return 1;
        } else if (StrUtil.equals("双", name) || StrUtil.equalsIgnoreCase("double", name)) {
            return 2;
        } else if (StrUtil.equals("套", name) || StrUtil.equalsIgnoreCase("suite", name)) {
            return 0;
        }
        throw new ApiException("房型无效（仅支持 单/双/套）: " + name);
    }

    /** dm_mode_house_apply.selected_house_name 拼接：楼名 + 房间号 */
    String buildSelectedHouseName(DmModeDormLou lou, DmModeDormLouFloorRoom room) {
        // Plain concatenation with no separator: building A and room 101 give "A101".
        return lou.getLouDong() + room.getRoomNo();
    }

    /** dm_mode_house_apply.house_options JSON 数组：[{id, name, isViewed, roomNo}] */
    String buildHouseOptionsJson(DmModeDormLou lou, DmModeDormLouFloorRoom room) {
        // Always a one-element array holding the chosen room, marked as viewed, named the same way
        // as selected_house_name.
        JSONArray arr = new JSONArray();
        JSONObject o = new JSONObject();
        o.put("id", room.getId());
        o.put("name", lou.getLouDong() + room.getRoomNo());
        o.put("isViewed", true);
        o.put("roomNo", room.getRoomNo());
        arr.add(o);
        return arr.toString();
    }

    /** 缴费标准：取 dm_room_payment 中匹配 room_size_type 的最新一条，返回 "月租_日租" */
    String parsePaymentStandard(Integer roomSizeType) {
        // Sorts by create_time descending and takes one row, so the newest rate for the size type
        // wins.
        DmRoomPayment payment = dmRoomPaymentService.getOne(new QueryWrapper<DmRoomPayment>()
                .eq("is_deleted", 0)
                .eq("room_size_type", roomSizeType)
                .orderByDesc("create_time")
                .last("limit 1"));
        if (payment == null) {
            throw new ApiException("未找到房型 " + roomSizeType + " 的收费标准");
        }
        // Joins monthly and daily rate with an underscore, so 1200 and 50 give "1200_50";
        // calcAmount splits on that underscore.
        return payment.getPaymentStandard() + "_" + payment.getDailyRate();
    }

    /** 奖学金：按 type_name 在 dm_scholarship_type 等号匹配，命中需 is_enabled=1，否则返回 null */
    DmScholarshipType matchScholarship(String typeName) {
        // Returns null rather than throwing; the caller turns null into the row's failure.
        return dmScholarshipTypeService.getOne(new QueryWrapper<DmScholarshipType>()
                .eq("is_deleted", 0)
                .eq("is_enabled", 1)
                .eq("type_name", typeName)
                .last("limit 1"));
    }

    /**
     * 实缴/减免/应缴计算
     */
    AmountCalc calcAmount(Date start, Date end,
                          String paymentStandard, DmScholarshipType scholarship) {
        // Starts with all fields null, and is returned that way when either date is missing.
        AmountCalc r = new AmountCalc();
        if (end == null) return r;            // 单一无终点，无法计算
        if (start == null) return r;

        // Both parts are parsed as integers, so the stored rates must be whole numbers.
        String[] parts = paymentStandard.split("_");
        int monthlyRent = NumberUtil.parseInt(parts[0]);
        int dailyRate = NumberUtil.parseInt(parts[1]);

        LocalDate startDate = toLocalDate(start);
        LocalDate endDate = toLocalDate(end);
        // Both ends count: start and end on the same day give 1 day, and the 1st to the 30th of a
        // month give 30.
        long days = ChronoUnit.DAYS.between(startDate, endDate) + 1L;

        // Periods of 90 days or more are billed by full months, shorter ones by day.
        if (days >= 90L) {
            // 统计完整月：[st, st+1个月-1天] 完全在 [startDate, endDate] 内则算一个整月
            int fullMonths = 0;
            LocalDate cursor = startDate;
            while (true) {
                // Each step covers one calendar month from the cursor day; starting on the 15th
                // and ending on the 20th three months later counts 3 full months, and the last 6
                // days are not charged.
                LocalDate monthEnd = cursor.plusMonths(1).minusDays(1);
                if (monthEnd.isAfter(endDate)) break;
                fullMonths++;
                cursor = monthEnd.plusDays(1);
            }
            r.stayMonth = fullMonths;
            r.actualPaymentType = "monthly";
            // Monthly example: rent 1200 over 3 full months gives a total of 3600.
            r.total = new BigDecimal(monthlyRent).multiply(new BigDecimal(fullMonths));
        } else {
            r.stayMonth = 0;
            r.actualPaymentType = "daily";
            // Daily example: rate 50 over 30 days gives a total of 1500.
            r.total = new BigDecimal(dailyRate).multiply(new BigDecimal(days));
        }

        // Reductions follow the same mode as the total, and a missing monthly or daily reduction
        // counts as zero.
        if (scholarship != null) {
            BigDecimal monthlyReduct = scholarship.getMonthlyReduction() == null
                    ? BigDecimal.ZERO
                    : scholarship.getMonthlyReduction();
            BigDecimal dailyReduct = scholarship.getDailyReduction() == null
                    ? BigDecimal.ZERO
                    : scholarship.getDailyReduction();
            if ("monthly".equals(r.actualPaymentType)) {
                // Monthly example: a reduction of 200 over 3 full months gives 600.
                r.reduction = monthlyReduct.multiply(new BigDecimal(r.stayMonth == null ? 0 : r.stayMonth));
            } else {
                r.reduction = dailyReduct.multiply(new BigDecimal(days));
            }
        } else {
            r.reduction = BigDecimal.ZERO;
        }

        if (r.total != null) {
            BigDecimal red = r.reduction == null ? BigDecimal.ZERO : r.reduction;
            // Should-pay is total minus reduction, floored at zero: 3600 - 600 gives 3000, while a
            // reduction above the total gives 0.
            r.shouldPay = r.total.subtract(red);
            if (r.shouldPay.compareTo(BigDecimal.ZERO) < 0) {
                r.shouldPay = BigDecimal.ZERO;
            }
        }
        return r;
    }

    /**
     * 学生缴费周期覆盖校验：行内区间 [applyStart, applyEnd] 与该学生已完成的缴费区间**完全匹配**（start 与 end 都相等）→ 抛 ApiException；
     * 部分重叠放行。
     */
    void checkCycleOverlap(String studentId, Date start, Date end) {
        // 单一日期没有 end，跳过校验
        if (end == null) return;
        // Only completed applies of the same student whose start and end equal the row's dates are
        // found; a shifted or partly overlapping period passes.
        DmModeHouseApply existed = dmModeHouseApplyService.getOne(new QueryWrapper<DmModeHouseApply>()
                .eq("is_deleted", 0)
                .eq("student_id", studentId)
                .eq("current_state", HouseApplyState.COMPLETED)
                .eq("payment_time_start", start)
                .eq("payment_time_end", end)
                .last("limit 1"));
        if (existed != null) {
            throw new ApiException("与已有记录缴费周期完全重叠（student_id=" + studentId
                    + " / start=" + DateUtil.formatDate(start) + " / end=" + DateUtil.formatDate(end) + "）");
        }
    }

    private static LocalDate toLocalDate(Date d) {
        // Takes the calendar date in the system default time zone.
        return d.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** 缴费期区间（start/end 已解析好，end 可空代表未指定结束） */
    public static class ParsedPeriod {
        /**
         * Immutable pair; a null end means the cell held a single date.
         */
        public final Date start;
        public final Date end;

        public ParsedPeriod(Date start, Date end) {
            this.start = start;
            this.end = end;
        }
    }

    /** 实缴/减免/应缴计算结果 */
    public static class AmountCalc {
        /**
         * Filled by calcAmount; when start or end is missing all fields stay null, otherwise
         * total, reduction and shouldPay are all set.
         */
        public BigDecimal total;
        public BigDecimal reduction;
        public BigDecimal shouldPay;
        /**
         * Either "monthly" or "daily", matching the branch calcAmount took.
         */
        public String actualPaymentType;
        /**
         * Number of full months for monthly billing, 0 for daily billing.
         */
        public Integer stayMonth;
    }
}
