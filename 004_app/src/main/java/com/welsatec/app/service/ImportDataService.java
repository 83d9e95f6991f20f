/*
 * Reads uploaded spreadsheets through ExcelUtils into row objects and checks each row against data
 * loaded through MyBatis-Plus services. Depending on the import, it then writes students, the
 * area-building-floor-room-bed tree, housemasters, check-outs, bed moves, study delays or check-in
 * fee records. Most imports share one pattern. Rows whose key cells are all blank are skipped.
 * Each other row either succeeds or gets a reason text and is added to a fail list. The fail list
 * is returned through ExcelUtils.exportList. Injected services are the only shared state, and the
 * public import methods do not depend on each other being called in any order.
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

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.welsatec.app.mapper.DmModeDormMapper;
import com.welsatec.app.mapper.DmModeStudentMapper;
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
import com.welsatec.app.pojos.dao.DmScholarshipType;
import com.welsatec.app.pojos.dao.DmStudentDormChange;
import com.welsatec.app.pojos.dao.DmUserDelay;
import com.welsatec.app.pojos.dao.Manager;
import com.welsatec.app.pojos.dao.VDorm;
import com.welsatec.app.pojos.dto.ImportAdjustmentVo;
import com.welsatec.app.pojos.en.HouseApplyState;
import com.welsatec.app.pojos.vo.mode.ImportHousemasterVo;
import com.welsatec.app.pojos.vo.myimport.ImportCheckOutVo;
import com.welsatec.app.pojos.vo.myimport.ImportDormVo;
import com.welsatec.app.pojos.vo.myimport.ImportRoomExportStudentInfoVo;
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
 * 导入
 *
 */
@Service
public class ImportDataService {

    /**
     * Used for buildings directly, and through its getters for floors and rooms.
     */
    @Autowired
    DmModeDormLouService dmModeDormLouService;
    /**
     * Besides students, this service is the gateway to dorm beds, dorm areas, dorm-change records
     * and the dorm view, all reached through its getters.
     */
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
    /**
     * Used here only to reach the manager mapper, from which counselor accounts are loaded by role
     * id in importStudent and importStudentUpdate.
     */
    @Autowired
    AuthManagerRoleService authManagerRoleService;
    @Autowired
    DmModeHouseApplyService dmModeHouseApplyService;
    @Autowired
    DmScholarshipTypeService dmScholarshipTypeService;
    /**
     * Resolves the logged-in operator's nickname, which importStudentCharge stores on each
     * check-in record.
     */
    @Autowired
    AuthManagerService authManagerService;

    /**
     * 去除数据首尾空白，空值统一置为空字符串
     */
    public void removeSymbol(Object o) {
        // Works on a property map of the bean. It rewrites each value and then copies the whole
        // map back onto the same object, so callers see the cleaned values on the instance they
        // passed in.
        Map<String, Object> map = BeanUtil.beanToMap(o);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // An empty value and a value whose text is "null" both become an empty string, so
            // later StrUtil.isEmpty checks treat them alike.
            if (ObjectUtil.isEmpty(entry.getValue()) || StrUtil.equals("null", entry.getValue() + "")) {
                entry.setValue("");

            } else if (StrUtil.isNotEmpty(entry.getKey())) {
                // Every other value is turned into text and trimmed at both ends before it is
                // written back.
                entry.setValue(StrUtil.trim(StrUtil.replace(entry.getValue().toString(), "\n|\r|\t| ", "")));
            }
        }
        // Copying the map back overwrites every property the map holds, not only the ones that
        // changed.
        BeanUtil.copyProperties(map, o);
    }

    /**
     * 导入学生
     */
    public String importStudent(String StrFile) {
        File file = new File(StrFile);
        List<ImportStudentVo> result = null;
        // A read error is only logged and leaves result null, which the emptiness check below
        // turns into an ApiException.
        try {
            result = ExcelUtils.importExcel(file.getAbsolutePath(), 1, 1, ImportStudentVo.class);
        } catch (IOException e) {
            LogFactory.get().info(e);
        }
        if (CollUtil.isEmpty(result)) {
            throw new ApiException("无法获取文件数据");
        }
        //导入错误的数据
        List<ImportStudentVo> fail = new ArrayList<>(100);
        //待导入的数据
        List<DmModeStudent> list = new ArrayList<>(100);
        //所有的校区
        Map<String, DmModeSchoolCampus> campusMap = CollUtil.fieldValueMap(dmModeSchoolCampusService.list(new QueryWrapper<DmModeSchoolCampus>()
                .eq("is_deleted", 0)), "name");
        //所有学生
        Map<String, DmModeStudent> studentMap = CollUtil.fieldValueMap(dmModeStudentService.list(new QueryWrapper<DmModeStudent>()
                .eq("is_deleted", 0)), "studentNumber");
        //所有学院
        Map<String, DmModeSchoolCampusCollege> collegeMap = dmModeSchoolCampusService.getDmModeSchoolCampusCollegeService().list(new QueryWrapper<DmModeSchoolCampusCollege>()
                .eq("is_deleted", 0)).stream().collect(Collectors.toMap(c -> c.getCampusId() + "_" + c.getName(), c -> c, (a, b) -> b, HashMap::new));
        //所有专业
        Map<String, DmModeSchoolCampusSpecialty> specialtyMap = dmModeSchoolCampusSpecialtyService.list(new QueryWrapper<DmModeSchoolCampusSpecialty>()
                .eq("is_deleted", 0)).stream().collect(Collectors.toMap(s -> s.getCollegeId() + "_" + s.getName(), s -> s, (a, b) -> b, HashMap::new));

        // 所有辅导员 key: nickName + "_" + phone
        Map<String, Manager> counselorMap = new HashMap<>();
        // When no counselor role id is available, counselorMap stays empty and no imported student
        // gets a counselor.
        Long counselorRoleId = CounselorUtil.getCounselorRoleId();
        if (counselorRoleId != null) {
            List<Manager> counselorList = authManagerRoleService.getManagerMapper().selectList(new QueryWrapper<Manager>()
                    .eq("is_deleted", 0)
                    .eq("role_id", counselorRoleId));
            for (Manager m : counselorList) {
                // The key joins nickname and phone with "_", e.g. nickname "Li" and phone "100"
                // give "Li_100". When two managers share a pair, the later one in the list
                // replaces the earlier one.
                counselorMap.put(m.getNickName() + "_" + m.getPhone(), m);
            }
        }

        // Each row is cleaned, validated, matched to a campus, college and optional specialty, and
        // then queued for a batch insert. Any failed step records a reason on the row, adds the
        // row to fail and moves to the next row.
        for (ImportStudentVo vo : result) {
            this.removeSymbol(vo);
            // A row is skipped without entering the failure sheet only when both the student
            // number and the campus are empty. A row with only one of them filled goes on to
            // validation and fails there.
            if (StrUtil.isEmpty(vo.getStudentNumber()) && StrUtil.isEmpty(vo.getCampusName())) {
                continue;
            }
            try {
                // Each Validator call throws ValidateException carrying its message, and the catch
                // turns that message into the row's fail text.
                Validator.validateNotEmpty(vo.getCampusName(), "校区未填写");
                Validator.validateNotEmpty(vo.getStudentNumber(), "学号未填写");
                Validator.validateNotEmpty(vo.getName(), "姓名未填写");
            } catch (ValidateException exception) {
                vo.setFail(exception.getMessage());
                fail.add(vo);
                continue;
            }
            DmModeStudent student = studentMap.get(vo.getStudentNumber());
            // The duplicate check covers undeleted stored students and rows still waiting in the
            // pending batch list.
            if (student != null || CollUtil.findOne(list, item -> StrUtil.equals(vo.getStudentNumber(), item.getStudentNumber())) != null) {
                vo.setFail("学号存在,无法重复导入");
                fail.add(vo);
                continue;
            }
            // A numeric educational system is normalised to double text, so "4" becomes "4.0".
            // Non-numeric text is kept as read.
            if (StrUtil.isNotEmpty(vo.getEducationalSystem()) && NumberUtil.isNumber(vo.getEducationalSystem())) {
                vo.setEducationalSystem(NumberUtil.parseDouble(vo.getEducationalSystem()) + "");
            }
            if (StrUtil.isNotEmpty(vo.getGrade()) && NumberUtil.isNumber(vo.getGrade())) {
                vo.setGrade(NumberUtil.parseInt(vo.getGrade()) + "");
            }
            // The campus must match an undeleted campus name exactly. Unlike colleges and
            // specialties, a missing campus is never created.
            DmModeSchoolCampus campus = campusMap.get(vo.getCampusName());
            if (campus == null) {
                vo.setFail("找不到校区");
                fail.add(vo);
                continue;
            }
            // The lookup key is the campus id, "_" and the college name, e.g. campus 5 and college
            // "Arts" give "5_Arts".
            DmModeSchoolCampusCollege college = collegeMap.get(campus.getId() + "_" + vo.getCollegeName());
            // Colleges are looked up by campus and name. A same-named college under a different
            // campus is a separate entry, so a college missing for this campus is created once
            // and reused by later rows.
            if (ObjectUtil.isEmpty(college) || !Objects.equals(college.getCampusId(), campus.getId())) {
                college = new DmModeSchoolCampusCollege();
                college.setName(vo.getCollegeName());
                college.setCampusId(campus.getId());
                dmModeSchoolCampusService.getDmModeSchoolCampusCollegeService().save(college);
                collegeMap.put(college.getCampusId() + "_" + college.getName(), college);
            }
            // The student object is built only after the campus and college are settled. The later
            // specialty and type steps can still abandon it.
            student = new DmModeStudent();

            if (StrUtil.isNotEmpty(vo.getSpecialty())) {
                // The specialty key uses the college id, so the college must already have an id at
                // this point, whether it was found or just saved.
                DmModeSchoolCampusSpecialty specialty = specialtyMap.get(college.getId() + "_" + vo.getSpecialty());
                // Same rule as colleges: specialties are keyed by college and name, so a specialty
                // missing for this college is created once and reused by later rows.
                if (ObjectUtil.isEmpty(specialty) || !Objects.equals(college.getId(), specialty.getCollegeId())) {
                    specialty = new DmModeSchoolCampusSpecialty();
                    specialty.setName(vo.getSpecialty());
                    specialty.setCampusId(campus.getId());
                    specialty.setCollegeId(college.getId());
                    dmModeSchoolCampusSpecialtyService.save(specialty);
                    specialtyMap.put(specialty.getCollegeId() + "_" + specialty.getName(), specialty);
                }
                // A blank specialty cell leaves specialtyId unset. No lookup or creation happens.
                student.setSpecialtyId(specialty.getId());
            }
            if (StrUtil.isNotEmpty(vo.getType())) {
                // A non-numeric type makes NumberUtil.parseInt fail; the row is then recorded as
                // a failure.
                try {
                    student.setType(NumberUtil.parseInt(vo.getType()));
                } catch (Exception e) {
                    // A college or specialty created above for this row stays saved even though
                    // the row itself fails here.
                    vo.setFail("类型只能填写数字");
                    fail.add(vo);
                    continue;
                }
            }
            // New students always start undeleted with state 0. Check-out later sets state 2, and
            // a bed move sets state 1.
            student.setIsDeleted(0);
            student.setCreateTime(DateUtil.date());
            student.setUpdateTime(DateUtil.date());
            student.setPhone(vo.getPhone());
            student.setNationality(vo.getNationality());
            student.setPassportNumber(vo.getPassportNumber());
            student.setEducationalSystem(vo.getEducationalSystem());
            student.setName(vo.getName());
            // Sex falls back to 1 whenever the cell is not numeric, a blank cell included.
            student.setSex(Validator.isNumber(vo.getSex()) ? Convert.toInt(vo.getSex()) : 1);
            student.setStudentNumber(vo.getStudentNumber());
            student.setGrade(vo.getGrade());
            student.setCampusId(campus.getId());
            student.setCollegeId(college.getId());
            student.setClassGrade(vo.getClassGrade());
            student.setState(0);

            // A counselor is linked only when both the name and the phone are filled and the pair
            // matches a loaded counselor. If nothing matches, the student is imported without a
            // counselor and the row is not failed.
            if (StrUtil.isNotEmpty(vo.getCounselorName()) && StrUtil.isNotEmpty(vo.getCounselorPhone())) {
                Manager counselor = counselorMap.get(vo.getCounselorName() + "_" + vo.getCounselorPhone());
                if (counselor != null) {
                    student.setCounselorId(counselor.getId() + "");
                    student.setCounselorName(counselor.getNickName());
                }
            }

            list.add(student);
            // Rows are inserted 100 at a time through the mapper's saveBatch, and the list is
            // cleared after each flush.
            if (list.size() >= 100) {
                ((DmModeStudentMapper) dmModeStudentService.getBaseMapper()).saveBatch(list);
                list.clear();
            }
        }
        // Flushes the final partial batch of fewer than 100 rows.
        if (!list.isEmpty()) {
            ((DmModeStudentMapper) dmModeStudentService.getBaseMapper()).saveBatch(list);
        }
        // Only failed rows, each carrying its reason, go into the exported sheet. Successful rows
        // are not reported.
        return ExcelUtils.exportList(fail, ImportStudentVo.class, "导入失败的表格", "", "");
    }

    /**
     * 值为空时记录失败原因并返回true
     */
    public boolean failBoolean(ImportDormVo vo, String reason, List<ImportDormVo> fail, Object o) {
        // Returning true on an empty value lets callers chain several checks with ||. Evaluation
        // stops at the first missing field, so a row gets one reason and is added to fail once.
        // Passing null as the value forces a failure with the given reason.
        if (ObjectUtil.isEmpty(o)) {
            vo.setFail(reason);
            fail.add(vo);
            return true;
        }
        return false;
    }

    /**
     * 保存房间床位
     */
    public void saveBed(List<ImportDormVo> list) {

        // For each row, the area, building, floor and room are found or created in that order,
        // each looked up under its parent's id. Repeated rows for the same room therefore reuse
        // the existing records.
        for (ImportDormVo vo : list) {
            // A row whose campus cannot be found is skipped here without a reason. This runs after
            // importDorm has already returned its failure sheet, so nothing reports the skip.
            DmModeSchoolCampus campus = dmModeSchoolCampusService.getOne(new QueryWrapper<DmModeSchoolCampus>()
                    .eq("is_deleted", 0).eq("name", vo.getCampus().trim()).last("limit 1"));
            if (ObjectUtil.isEmpty(campus)) {
                continue;
            }
            // An area is matched by trimmed name within the campus, and inserted when missing.
            DmModeDormArea area = dmModeStudentService.getDmModeDormAreaMapper().selectOne(new QueryWrapper<DmModeDormArea>()
                    .eq("is_deleted", 0).eq("name", vo.getArea().trim()).eq("campus_id", campus.getId()).last("limit 1"));
            if (ObjectUtil.isEmpty(area)) {
                area = new DmModeDormArea();
                area.setIsDeleted(0);
                area.setName(vo.getArea().trim());
                area.setCampusId(campus.getId());
                dmModeStudentService.getDmModeDormAreaMapper().insert(area);
            }
            // A building is matched by name within both the area and the campus, so a same-named
            // building in another area gets its own record.
            DmModeDormLou lou = dmModeDormLouService.getOne(new QueryWrapper<DmModeDormLou>()
                    .eq("is_deleted", 0).eq("lou_dong", vo.getLouName().trim()).eq("area_id", area.getId())
                    .eq("campus_id", campus.getId()).last("limit 1"));
            if (ObjectUtil.isEmpty(lou)) {
                lou = new DmModeDormLou();
                lou.setAreaId(area.getId());
                lou.setCampusId(campus.getId());
                lou.setLouDong(vo.getLouName().trim());
                dmModeDormLouService.save(lou);
            }
            // A floor is matched within the building. Only a newly created floor takes its sex
            // from the row type, which importDorm has already rewritten to 1, 2 or 3. An existing
            // floor keeps its sex.
            DmModeDormLouFloor floor = dmModeDormLouService.getDmModeDormLouFloorService().getOne(new QueryWrapper<DmModeDormLouFloor>()
                    .eq("is_deleted", 0).eq("lou_id", lou.getId())
                    .eq("floor", vo.getFloor().trim()).last("limit 1"));
            if (ObjectUtil.isEmpty(floor)) {
                floor = new DmModeDormLouFloor();
                floor.setLouId(lou.getId());
                floor.setFloor(vo.getFloor().trim());
                floor.setSex(NumberUtil.parseInt(vo.getType()));
                dmModeDormLouService.getDmModeDormLouFloorService().save(floor);
            }
            DmModeDormLouFloorRoom modeDormLouFloorRoom = dmModeDormLouService.getDmModeDormLouFloorService()
                    .getDmModeDormLouFloorRoomService().getOne(new QueryWrapper<DmModeDormLouFloorRoom>()
                            .eq("is_deleted", 0).eq("floor_id", floor.getId())
                            .eq("room_no", vo.getRoomNo().trim()).last("limit 1"));
            // Beds are created only together with a new room. Re-importing a room that already
            // exists adds no beds and leaves its room attributes unchanged.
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
                    // Beds are numbered from 1 up to the bed count, e.g. a count of "4" creates
                    // beds "1" to "4" in the new room.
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
     * 导入宿舍
     */
    public String importDorm(String fileStr) {
        List<ImportDormVo> result = null;
        try {
            // A read error is only printed and leaves result null. The emptiness check that
            // follows turns that into an ApiException.
            result = ExcelUtils.importExcel(fileStr, 1, 1, ImportDormVo.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        assert result != null;
        if (CollUtil.isEmpty(result)) {
            throw new ApiException("无法获取数据");
        }
        List<ImportDormVo> fail = new ArrayList<>(100);
        List<ImportDormVo> list = new ArrayList<>(100);
        for (ImportDormVo vo : result) {
            // A row with both campus and area blank is skipped silently. Otherwise failBoolean
            // checks campus, area, building, floor, room, bed count and type in that order, and
            // the first blank cell becomes the row's reason.
            if ((StrUtil.isEmpty(vo.getCampus()) && StrUtil.isEmpty(vo.getArea())) || failBoolean(vo, "校区未填写", fail, vo.getCampus())
                    || failBoolean(vo, "宿舍区未填写", fail, vo.getArea()) || failBoolean(vo, "楼栋未填写", fail, vo.getLouName())
                    || failBoolean(vo, "楼层未填写", fail, vo.getFloor()) || failBoolean(vo, "房间未填写", fail, vo.getRoomNo())
                    || failBoolean(vo, "床位数量未填写", fail, vo.getBedCount()) || failBoolean(vo, "楼层类型未填写", fail, vo.getType())) {
                continue;
            }
            // The campus is checked here, while the row can still be reported, because saveBed
            // skips unknown campuses without recording anything.
            DmModeSchoolCampus campus = dmModeSchoolCampusService.getOne(new QueryWrapper<DmModeSchoolCampus>()
                    .eq("is_deleted", 0).eq("name", vo.getCampus().trim()).last("limit 1"));
            if (ObjectUtil.isEmpty(campus)) {
                // Passing null forces failBoolean to record the reason and return true.
                if (failBoolean(vo, "找不到校区", fail, null)) {
                    continue;
                }
            }
            // Type text containing 男 becomes 1 and text containing 女 becomes 2. Anything else
            // becomes 3. 男 is tested first, so text containing both becomes 1. importAdjustment
            // treats floor type 3 as open to either sex.
            if (vo.getType().contains("男")) {
                vo.setType("1");
            } else if (vo.getType().contains("女")) {
                vo.setType("2");
            } else {
                vo.setType("3");
            }
            // The bed count must be numeric text here because saveBed parses it into the number of
            // beds to create.
            if (!NumberUtil.isNumber(vo.getBedCount())) {
                if (failBoolean(vo, "床位数量只能填写数字", fail, null)) {
                    continue;
                }
            }
            list.add(vo);
        }
        if (list.size() > 0) {
            // Saving is handed to a background thread from hutool's thread pool. The method
            // returns the failure sheet before the rows are saved, and any error raised inside
            // saveBed does not reach the caller.
            ThreadUtil.execute(() -> {
                saveBed(list);
            });
        }
        return ExcelUtils.exportList(fail, ImportDormVo.class, "导入失败的表格", "", "");
    }


    /**
     * 导入-离校学生
     */
    public String importStudentDel(String StrFile) {
        File file = new File(StrFile);
        List<DmModeStudent> list = new ArrayList<>();
        List<ImportCheckOutVo> failList = new ArrayList<>();
        List<ImportCheckOutVo> result = null;
        try {
            result = ExcelUtils.importExcel(file.getAbsolutePath(), 1, 1, ImportCheckOutVo.class);
        } catch (IOException e) {
            // A read error is logged and leaves result null, which the next check turns into an
            // ApiException.
            Log.get().info(e);
        }
        if (CollUtil.isEmpty(result)) {
            throw new ApiException("找不到数据");
        }
        // Rows with both number and name blank are removed before the loop, so they appear in no
        // output.
        result.removeIf(e -> StrUtil.isEmpty(e.getNo()) && StrUtil.isEmpty(e.getName()));

        List<DmModeStudent> studentList = dmModeStudentService.list(new LambdaQueryWrapper<DmModeStudent>()
                .eq(DmModeStudent::getIsDeleted, 0));

        // The map is keyed by student number over undeleted students and is loaded once for the
        // whole file.
        Map<Object, DmModeStudent> studentMap = CollUtil.fieldValueMap(studentList, "studentNumber");

        for (ImportCheckOutVo vo : result) {
            try {
                Validator.validateNotEmpty(vo.getNo(), "学号未填写");
                Validator.validateNotEmpty(vo.getName(), "姓名未填写");
                DmModeStudent student = studentMap.get(vo.getNo());
                Validator.validateNotNull(student, "学号不匹配");
                // The name in the sheet must equal the stored name exactly.
                Validator.validateEqual(vo.getName(), student.getName(), "学号跟姓名不匹配");
                // Only a student who currently holds a bed can be checked out. Otherwise the row
                // fails with this message.
                Validator.validateNotEmpty(student.getBedId(), "学生未入住");
                //添加异动信息
                DmStudentDormChange change = new DmStudentDormChange();
                change.setStudentId(student.getId());
                change.setDormId(student.getBedId());
                // Type 1 marks a check-out record, and importAdjustment writes type 2 for moves.
                // Each record is saved inside the loop, before the bed and student updates after
                // the loop.
                change.setType(1);
                change.setRemark(StrUtil.emptyToDefault(vo.getReason(), "导入表格退宿"));
                dmModeStudentService.getDmStudentDormChangeService().save(change);
                list.add(student);
            } catch (ValidateException e) {
                vo.setFail(e.getMessage());
                failList.add(vo);
            }
        }
        // Beds and students are updated in two bulk statements once every row has been checked.
        if (!list.isEmpty()) {
            // Passing true drops null values, so only real bed ids reach the IN clause.
            List<Integer> bedIdList = CollUtil.map(list, DmModeStudent::getBedId, true);
            if (CollUtil.isNotEmpty(bedIdList)) {
                // Freed beds return to state 0 with no student, the same condition
                // importAdjustment requires when it looks for an empty bed.
                dmModeStudentService.getDmModeDormService().update(new LambdaUpdateWrapper<DmModeDorm>()
                        .eq(DmModeDorm::getIsDeleted, 0)
                        .in(DmModeDorm::getId, bedIdList)
                        .set(DmModeDorm::getState, 0)
                        .set(DmModeDorm::getStudentId, null));
            }

            List<Integer> idList = CollUtil.map(list, DmModeStudent::getId, true);
            if (CollUtil.isNotEmpty(idList)) {
                // Checked-out students get state 2 and lose their bed reference.
                LambdaUpdateWrapper<DmModeStudent> updateWrapper = new LambdaUpdateWrapper<DmModeStudent>()
                        .in(DmModeStudent::getId, idList)
                        .set(DmModeStudent::getState, 2)
                        .set(DmModeStudent::getBedId, null);
                dmModeStudentService.update(updateWrapper);
            }
            CollUtil.map(list, DmModeStudent::getStudentNumber, true);
        }
        return ExcelUtils.exportList(failList, ImportCheckOutVo.class, "导入失败的表格", "", "");
    }

    /**
     * 导入-楼管
     */
    @Transactional(rollbackFor = Exception.class)
    public void importHousemaster(String path) {
        // This method returns nothing, so rows skipped here are not reported. The transaction
        // rolls back every save in the file if any exception escapes.
        File file = new File(path);
        List<ImportHousemasterVo> result = null;
        try {
            result = ExcelUtils.importExcel(file.getAbsolutePath(), 1, 1, ImportHousemasterVo.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        assert result != null;
        // A row is treated as blank only when both name and sex are empty.
        for (ImportHousemasterVo vo : result) {
            if (StrUtil.isEmpty(vo.getName()) && StrUtil.isEmpty(vo.getSex())) {
                continue;
            }
            // A housemaster whose number matches an undeleted record is skipped. The stored record
            // is not updated.
            DmModeHousemaster one = dmModeHousemasterService.getOne(new QueryWrapper<DmModeHousemaster>()
                    .eq("is_deleted", 0).eq("no", vo.getNo()).last("limit 1"));
            if (ObjectUtil.isNotEmpty(one)) {
                continue;
            }
            DmModeHousemaster housemaster = new DmModeHousemaster();
            housemaster.setName(vo.getName().trim());
            // Any sex text that doesn't contain 男 is stored as 2, blank or null included.
            if (StrUtil.contains(vo.getSex(), "男")) {
                housemaster.setSex("1");
            } else {
                housemaster.setSex("2");
            }
            housemaster.setNo(vo.getNo());
            housemaster.setRemarks(vo.getRemarks());
            housemaster.setPhone(vo.getPhone());
            // The housemaster is saved before its buildings are linked, because editLou below
            // receives the saved housemaster's id.
            dmModeHousemasterService.save(housemaster);
            if (StrUtil.isNotEmpty(vo.getLouName())) {
                String louName = vo.getLouName();
                List<String> split;
                // If the text contains a full-width comma, only that comma is used to split;
                // otherwise the ASCII comma is used. E.g. "A，B" and "A,B" both give [A, B], but
                // "A，B,C" gives ["A", "B,C"].
                if (louName.contains("，")) {
                    split = StrUtil.split(louName, "，");
                } else {
                    split = StrUtil.split(louName, ",");
                }
                if (split.size() > 0) {
                    List<String> louIds = new ArrayList<>(10);
                    for (String s : split) {
                        // A building is matched by exact name in any area or campus, taking the
                        // first hit. Names that match nothing are dropped without a message.
                        DmModeDormLou lou = dmModeDormLouService.getOne(new QueryWrapper<DmModeDormLou>()
                                .eq("is_deleted", 0).eq("lou_dong", s).last("limit 1"));
                        if (ObjectUtil.isEmpty(lou)) {
                            continue;
                        }
                        louIds.add(String.valueOf(lou.getId()));
                    }
                    // editLou is called with whatever ids matched, which may be an empty list when
                    // no name was found.
                    dmModeHousemasterService.getDmModeRelationshipLouService().editLou(louIds, housemaster.getId());
                }
            }
        }
    }

    /**
     * 批量调宿
     */
    public String importAdjustment(String path) {
        List<ImportAdjustmentVo> importExcel = null;
        try {
            // A read error is only printed. result then stays null, and the check below reports it
            // as a missing upload.
            importExcel = ExcelUtils.importExcel(path, 1, 1, ImportAdjustmentVo.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (CollUtil.isEmpty(importExcel)) {
            throw new ApiException("未上传表格");
        }
        List<ImportAdjustmentVo> failList = new ArrayList<>(100);
        // Rows with both number and name blank are removed up front and do not appear in the
        // failure sheet.
        importExcel.removeIf(e -> StrUtil.isEmpty(e.getStudentNumber()) && StrUtil.isEmpty(e.getName()));
        List<DmModeStudent> studentList = dmModeStudentService.list(new LambdaQueryWrapper<DmModeStudent>()
                .eq(DmModeStudent::getIsDeleted, 0));
        // Students are loaded once before the loop. Bed fields read from this map reflect the
        // state at load time, not moves made by earlier rows of the same file.
        Map<Object, DmModeStudent> studentMap = CollUtil.fieldValueMap(studentList, "studentNumber");
        for (ImportAdjustmentVo vo : importExcel) {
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
                //查找当前学号需要入住的房间
                VDorm dorm = ((DmModeDormMapper) dmModeStudentService.getDmModeDormService().getBaseMapper()).getDormByExportVo(vo);
                Validator.validateNotNull(dorm, vo.getLouName() + "-" + vo.getFloorName() + "-" + vo.getRoomName() + "无法入住（请检查是否已经住人或者房间信息不存在）");
                // ifStatus reports whether the room is locked, and a true result fails the row.
                Boolean ifStatus = ((DmModeStudentMapper) dmModeStudentService.getBaseMapper()).ifStatus(null, String.valueOf(dorm.getRoomId()));
                Validator.validateTrue(!ifStatus, "房间已被锁定");
                // Floors of type 3 accept any student. For other floors the student's sex must
                // equal the floor sex, e.g. a student with sex 2 cannot move onto a floor of type
                // 1.
                if (!StrUtil.equals("3", String.valueOf(dorm.getFloorSex()))) {
                    Validator.validateEqual(student.getSex(), dorm.getFloorSex(), "学生性别与入住楼层类型不相匹配");
                }
                //查找房间空床位
                List<DmModeDorm> list = dmModeStudentService.getDmModeDormService()
                        .list(new LambdaQueryWrapper<DmModeDorm>()
                                .eq(DmModeDorm::getIsDeleted, 0)
                                .eq(DmModeDorm::getRoomId, dorm.getRoomId())
                                //只要空闲的,不要锁定的
                                .eq(DmModeDorm::getState, 0)
                                .isNull(DmModeDorm::getStudentId));
                Validator.validateTrue(CollUtil.isNotEmpty(list), "房间没有空床位");
                // The first free bed returned is taken. No order is set, so which bed that is
                // depends on the database.
                DmModeDorm dmModeDorm = list.get(0);
                //清除原先的床位
                dmModeStudentService.getDmModeDormService().update(new LambdaUpdateWrapper<DmModeDorm>()
                        .eq(DmModeDorm::getStudentId, student.getId())
                        .set(DmModeDorm::getState, 0)
                        .set(DmModeDorm::getStudentId, null));
                //更新新房间床位状态及学生状态
                dmModeStudentService.update(new LambdaUpdateWrapper<DmModeStudent>()
                        .eq(DmModeStudent::getId, student.getId())
                        .set(DmModeStudent::getState, 1)
                        .set(DmModeStudent::getBedId, dmModeDorm.getId()));
                dmModeDorm.setStudentId(student.getId());
                dmModeDorm.setState(1);
                // The new bed is written back from the entity loaded above, now carrying the
                // student and state 1.
                dmModeStudentService.getDmModeDormService().updateById(dmModeDorm);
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
     * 导入-学生更新
     */
    public String importStudentUpdate(String path) {
        List<StudentUpdateVo> voList = null;
        try {
            // A read error is only printed and leaves voList null, and the emptiness check below
            // then throws.
            voList = ExcelUtils.importExcel(path, 1, 1, StudentUpdateVo.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // CollUtil.filter removes, in place, rows whose student number is blank.
        CollUtil.filter(voList, item -> StrUtil.isNotEmpty(item.getNo()));
        if (CollUtil.isEmpty(voList)) {
            throw new ApiException("无法获取数据");
        }
        // 校区
        List<DmModeSchoolCampus> campusList = dmModeSchoolCampusService.list(new LambdaQueryWrapper<DmModeSchoolCampus>()
                .eq(DmModeSchoolCampus::getIsDeleted, 0));
        // The campus, college and specialty maps are keyed by name alone, not by parent. When two
        // records share a name, the map keeps only one of them.
        Map<Object, DmModeSchoolCampus> campusMap = CollUtil.fieldValueMap(campusList, "name");
        // 学院
        List<DmModeSchoolCampusCollege> collegeList = dmModeSchoolCampusService.getDmModeSchoolCampusCollegeService().list(new LambdaQueryWrapper<DmModeSchoolCampusCollege>()
                .eq(DmModeSchoolCampusCollege::getIsDeleted, 0));
        Map<Object, DmModeSchoolCampusCollege> collegeMap = CollUtil.fieldValueMap(collegeList, "name");
        // 专业
        List<DmModeSchoolCampusSpecialty> specialtyList = dmModeSchoolCampusService.getDmModeSchoolCampusCollegeService()
                .getDmModeSchoolCampusSpecialtyService().list(new LambdaQueryWrapper<DmModeSchoolCampusSpecialty>()
                        .eq(DmModeSchoolCampusSpecialty::getIsDeleted, 0));
        Map<Object, DmModeSchoolCampusSpecialty> specialtyMap = CollUtil.fieldValueMap(specialtyList, "name");

        // 所有辅导员 key: nickName + "_" + phone
        Map<String, Manager> counselorMap = new HashMap<>();
        Long counselorRoleId = CounselorUtil.getCounselorRoleId();
        if (counselorRoleId != null) {
            List<Manager> counselorList = authManagerRoleService.getManagerMapper().selectList(new QueryWrapper<Manager>()
                    .eq("is_deleted", 0)
                    .eq("role_id", counselorRoleId));
            for (Manager m : counselorList) {
                counselorMap.put(m.getNickName() + "_" + m.getPhone(), m);
            }
        }

        for (StudentUpdateVo vo : voList) {
            // The student number and counselor cells are trimmed before being used as lookup keys.
            vo.setNo(StrUtil.trim(StrUtil.replace(vo.getNo(), "\n|\r|\t| ", "")));
            vo.setCounselorName(StrUtil.trim(StrUtil.replace(vo.getCounselorName(), "\n|\r|\t| ", "")));
            vo.setCounselorPhone(StrUtil.trim(StrUtil.replace(vo.getCounselorPhone(), "\n|\r|\t| ", "")));
            // Students are looked up one row at a time. Unknown numbers are skipped silently, and
            // this method returns no failure sheet.
            DmModeStudent student = dmModeStudentService.getOne(new LambdaQueryWrapper<DmModeStudent>()
                    .eq(DmModeStudent::getIsDeleted, 0)
                    .eq(DmModeStudent::getStudentNumber, vo.getNo())
                    .last("limit 1"));
            if (student == null) {
                continue;
            }
            // 校区
            if (StrUtil.isNotEmpty(vo.getCampusName())) {
                // The campus, college and specialty change only when the cell is filled and the
                // name is found. Otherwise the stored value stays.
                DmModeSchoolCampus campus = campusMap.get(vo.getCampusName());
                if (campus != null) {
                    student.setCampusId(campus.getId());
                }
            }
            // 学院
            if (StrUtil.isNotEmpty(vo.getCollegeName())) {
                DmModeSchoolCampusCollege college = collegeMap.get(vo.getCollegeName());
                if (college != null) {
                    student.setCollegeId(college.getId());
                }
            }
            // 专业
            if (StrUtil.isNotEmpty(vo.getMajorName())) {
                DmModeSchoolCampusSpecialty specialty = specialtyMap.get(vo.getMajorName());
                if (specialty != null) {
                    student.setSpecialtyId(specialty.getId());
                }
            }
            // These fields are copied as read, so a blank cell replaces the stored value.
            student.setName(vo.getName());
            // Sex and type keep their stored values whenever the cell is not numeric.
            student.setSex(Validator.isNumber(vo.getSex()) ? Convert.toInt(vo.getSex()) : student.getSex());
            student.setGrade(vo.getGrade());
            student.setClassGrade(vo.getClassGrade());
            student.setPhone(vo.getPhone());
            student.setNationality(vo.getNationality());
            student.setPassportNumber(vo.getPassportNumber());
            student.setEducationalSystem(vo.getEducationalSystem());
            student.setType(Validator.isNumber(vo.getType()) ? Convert.toInt(vo.getType()) : student.getType());

            // 辅导员
            if (StrUtil.isNotEmpty(vo.getCounselorName()) && StrUtil.isNotEmpty(vo.getCounselorPhone())) {
                Manager counselor = counselorMap.get(vo.getCounselorName() + "_" + vo.getCounselorPhone());
                if (counselor != null) {
                    student.setCounselorId(counselor.getId() + "");
                    student.setCounselorName(counselor.getNickName());
                }
            }

            // Each student is written with its own update as soon as its row is processed.
            dmModeStudentService.updateById(student);
        }
        // An empty string is always returned. Skipped rows are not reported anywhere.
        return "";
    }


    /**
     * 导入-学生延期
     */
    public String importStudentDelay(String path) {
        List<ImportStudentDelayVo> vos = null;
        try {
            vos = ExcelUtils.importExcel(path, 1, 1, ImportStudentDelayVo.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Both a read error and an empty sheet end in the ApiException of the else branch.
        if (null != vos && vos.size() > 0) {
            List<ImportStudentDelayVo> fail = new ArrayList<>(10);
            for (ImportStudentDelayVo vo : vos) {
                // Rows with both number and year blank are skipped. A row with only one of them
                // filled fails with the matching reason.
                if (StrUtil.isEmpty(vo.getNo()) && StrUtil.isEmpty(vo.getYear())) {
                    continue;
                }
                if (StrUtil.isEmpty(vo.getNo())) {
                    vo.setFail("学号未填写");
                    fail.add(vo);
                    continue;
                } else if (StrUtil.isEmpty(vo.getYear())) {
                    vo.setFail("年限未填写");
                    fail.add(vo);
                    continue;
                }
                vo.setYear(StrUtil.trim(vo.getYear().replaceAll("/r|/t|/n|/n/n", "")));
                vo.setNo(StrUtil.trim(vo.getNo().replaceAll("/r|/t|/n|/n/n", "")));
                // A non-numeric year makes parseInt fail; the row is then recorded as a failure.
                int year;
                try {
                    // The parsed year goes into the delay record's constructor together with the
                    // number and remark.
                    year = NumberUtil.parseInt(vo.getYear());
                } catch (Exception e) {
                    vo.setFail("年限只能填写数字");
                    fail.add(vo);
                    continue;
                }
                // An existing delay is found by user number without checking the deletion flag.
                DmUserDelay student = dmUserDelayService.getOne(new QueryWrapper<DmUserDelay>()
                        .eq("user_no", vo.getNo()).last("limit 1"));
                DmUserDelay delay = new DmUserDelay(vo.getNo(), year, vo.getRemark());
                // An existing delay is overwritten and marked undeleted. This path does not check
                // whether the student exists.
                if (ObjectUtil.isNotEmpty(student)) {
                    delay.setIsDeleted(0);
                    delay.setId(student.getId());
                    dmUserDelayService.updateById(delay);
                    continue;
                }
                // A new delay is saved only when an undeleted student with this number exists.
                DmModeStudent one = dmModeStudentService.getOne(new QueryWrapper<DmModeStudent>()
                        .eq("is_deleted", 0).eq("student_number", vo.getNo()).last("limit 1"));
                if (ObjectUtil.isEmpty(one)) {
                    vo.setFail("用户不存在");
                    fail.add(vo);
                    continue;
                }
                dmUserDelayService.save(delay);
            }
            return ExcelUtils.exportList(fail, ImportStudentDelayVo.class, "导入失败的表格", "", "");
        } else {
            throw new ApiException("无法获取数据");
        }
    }

    /**
     * 导入-学生查寝
     */
    public String importVerifyStudent(String path) throws IOException {
        // An IOException from reading the sheet propagates to the caller unchanged.
        List<ImportVerifyStudentVo> vos = ExcelUtils.importExcel(path, 1, 1, ImportVerifyStudentVo.class);
        if (CollUtil.isEmpty(vos)) {
            throw new AccessException("无法获取数据");
        }
        List<ImportVerifyStudentVo> list = new ArrayList<>();
        List<DmModeStudent> studentList = dmModeStudentService.list(new LambdaQueryWrapper<DmModeStudent>()
                .eq(DmModeStudent::getIsDeleted, 0));
        Map<Object, DmModeStudent> studentMap = CollUtil.fieldValueMap(studentList, "studentNumber");
        // Only view rows with state 1, meaning occupied beds, are loaded, keyed by student id. If
        // a student appears on more than one, the map keeps one of them.
        List<VDorm> dormList = dmModeStudentService.getVDormMapper().selectList(new LambdaQueryWrapper<VDorm>()
                .eq(VDorm::getIsDeleted, 0)
                .eq(VDorm::getState, 1));
        Map<Object, VDorm> vDormMap = CollUtil.fieldValueMap(dormList, "studentId");
        for (ImportVerifyStudentVo vo : vos) {
            // Rows with both number and name blank are left out of the result file.
            if (StrUtil.isEmpty(vo.getNo()) && StrUtil.isEmpty(vo.getName())) {
                continue;
            }
            try {
                Validator.validateNotEmpty(vo.getNo(), "学号未填写");
                Validator.validateNotEmpty(vo.getName(), "姓名未填写");
                DmModeStudent student = studentMap.get(vo.getNo());
                Validator.validateNotNull(student, "学号无法匹配（请检查学生是否录入）");
                Validator.validateEqual(vo.getName(), student.getName(), "姓名与学号不匹配");
                VDorm vDorm = vDormMap.get(student.getId());
                Validator.validateNotNull(vDorm, "学生未入住");
                // The building and room in the sheet are compared with the student's current bed,
                // and the expected value is included in the message.
                Validator.validateEqual(vDorm.getLouNo(), vo.getLou(), "楼栋不匹配（入住楼栋：" + vDorm.getLouNo() + "）");
                Validator.validateEqual(vDorm.getRoomNo(), vo.getRoom(), "房间号不匹配（入住房间号：" + vDorm.getRoomNo() + "）");
                // An empty remark marks a match. Every non-blank row, matched or not, ends up in
                // the result list.
                vo.setRemark("");
                list.add(vo);
            } catch (ValidateException e) {
                vo.setRemark(e.getMessage());
                list.add(vo);
            }
        }
        // The results are written to a new file named for the check. writeExcelFile takes the
        // uploaded file as its first argument, and the method returns the new file's HTTP path.
        FileUploadPath random = FileUploadPath.file("学生房间校验结果.xlsx");
        ExcelUtils.writeExcelFile(FileUtil.file(path), random.getAbsolutePath(), list);
        return random.getHttpPath();
    }

    /**
     * 导入-查询房间导出学生信息
     */
    public String importRoomExportStudentInfo(String file) throws IOException {
        // The argument is resolved through FileUploadPath to an absolute path before it is read.
        FileUploadPath pathBean = FileUploadPath.file(file);
        List<ImportRoomExportStudentInfoVo> vos = ExcelUtils.importExcel(pathBean.getAbsolutePath(), 1, 1, ImportRoomExportStudentInfoVo.class);
        // Only a null result is rejected here. An empty list is caught after filtering.
        if (vos == null) {
            throw new ApiException("未填写数据");
        }
        // CollUtil.filter keeps, in place, rows with both a building and a room filled.
        CollUtil.filter(vos, item -> StrUtil.isNotEmpty(item.getLou()) && StrUtil.isNotEmpty(item.getRoom()));
        // validateFalse throws ValidateException, not ApiException, when nothing is left after
        // filtering.
        Validator.validateFalse(CollUtil.isEmpty(vos), "无法获取数据");

        List<ImportRoomExportStudentInfoVo> list = CollUtil.newArrayList();
        for (ImportRoomExportStudentInfoVo vo : vos) {
            try {
                this.removeSymbol(vo);
                Validator.validateNotEmpty(vo.getLou(), "楼幢未填写");
                Validator.validateNotEmpty(vo.getFloor(), "楼层未填写");
                Validator.validateNotEmpty(vo.getRoom(), "房间未填写");
                // The mapper query returns one row per student living in the given building, floor
                // and room.
                List<ImportRoomExportStudentInfoVo> infoVos = ((DmModeStudentMapper) dmModeStudentService.getBaseMapper())
                        .importRoomExportStudentInfo(vo);
                Validator.validateFalse(CollUtil.isEmpty(infoVos), "无学生入住或房间信息有误");
                // Found rows replace the input row in the output, so a room with three occupants
                // adds three rows.
                list.addAll(infoVos);
            } catch (ValidateException e) {
                // A row that fails validation is kept in the output, with the reason in its
                // remark.
                vo.setRemark(e.getMessage());
                list.add(vo);
            } catch (Exception e) {
                LogFactory.get().info(e);
            }
        }
        return ExcelUtils.exportList(list, ImportRoomExportStudentInfoVo.class, "学生入住信息", "", "学生入住信息.xlsx");
    }
    /**
     * 导入 —— 学生缴费入住信息
     *
     * @param path 上传 excel 的磁盘路径
     * @return 导入失败的表格
     */
    public String importStudentCharge(String path) {
        File file = new File(path);
        // Logs whether the path exists and its size, before parsing, so a missing or empty upload
        // shows up in the log.
        LogFactory.get().info("[importStudentCharge] path={} exists={} size={}",
                path, file.exists(), file.length());
        List<ImportStudentChargeVo> result = null;
        try {
            // This call uses different leading arguments from the other imports. Any exception,
            // not only IOException, becomes an ApiException that carries the parser's message.
            result = ExcelUtils.importExcel(file.getAbsolutePath(), 0, 1, ImportStudentChargeVo.class);
        } catch (Exception e) {
            LogFactory.get().error("[importStudentCharge] Excel 解析失败: path={}", path, e);
            throw new ApiException("Excel 解析失败: " + e.getMessage());
        }
        LogFactory.get().info("[importStudentCharge] parsed {} rows", result == null ? 0 : result.size());
        if (CollUtil.isEmpty(result)) {
            throw new ApiException("无法获取文件数据（文件为空或表头不匹配）");
        }

        // 取当前登录用户作为操作人，获取失败时保持为空
        String operatorId = "";
        String operatorName = "";
        try {
            // Token or manager lookup failures are swallowed, so records can be saved with a blank
            // operator id and name.
            TokenParse tp = TokenParse.parse();
            if (tp != null && StrUtil.isNotEmpty(tp.getId())) {
                operatorId = tp.getId();
                AuthManager mgr = authManagerService.getByUserId(operatorId);
                if (mgr != null) {
                    operatorName = mgr.getNickName();
                }
            }
        } catch (Exception e) {
            // 获取失败时保持为空，不阻塞导入
        }

        List<ImportStudentChargeVo> fail = new ArrayList<>();
        // One timestamp is shared by every row, so all records from one file get the same create,
        // update and default apply-start time.
        Date now = DateUtil.date();

        for (ImportStudentChargeVo vo : result) {
            this.removeSymbol(vo);

            // 跳过空行
            if (StrUtil.isEmpty(vo.getPassportNumber()) && StrUtil.isEmpty(vo.getCardNo())
                    && StrUtil.isEmpty(vo.getPaymentTimeStart()) && StrUtil.isEmpty(vo.getPaymentTimeEnd())) {
                // A row counts as blank only when the passport, card number and both date cells
                // are empty. Building and room do not matter for this test.
                continue;
            }

            // 必填校验
            try {
                // Every required cell is checked before any lookup, and the first missing one
                // becomes the reason.
                Validator.validateNotEmpty(vo.getLouName(), "宿舍楼未填写");
                Validator.validateNotEmpty(vo.getRoomNo(), "房间号未填写");
                Validator.validateNotEmpty(vo.getPassportNumber(), "护照号码未填写");
                Validator.validateNotEmpty(vo.getCardNo(), "一卡通号未填写");
                Validator.validateNotEmpty(vo.getPaymentTimeStart(), "入住时间未填写");
                Validator.validateNotEmpty(vo.getPaymentTimeEnd(), "缴费期至未填写");
            } catch (ValidateException exception) {
                vo.setFail(exception.getMessage());
                fail.add(vo);
                continue;
            }

            // 查学生（护照号优先，没查到再走一卡通）
            DmModeStudent student = dmModeStudentService.getOne(new QueryWrapper<DmModeStudent>()
                    .eq("is_deleted", 0)
                    .eq("passport_number", vo.getPassportNumber().trim())
                    .last("limit 1"));
            // When no passport matches, the card number is tried against the student number
            // column.
            if (student == null) {
                student = dmModeStudentService.getOne(new QueryWrapper<DmModeStudent>()
                        .eq("is_deleted", 0)
                        .eq("student_number", vo.getCardNo().trim())
                        .last("limit 1"));
            }
            if (student == null) {
                vo.setFail("未找到学生（护照号: " + vo.getPassportNumber() + " / 一卡通号: " + vo.getCardNo() + "）");
                fail.add(vo);
                continue;
            }

            // 查宿舍楼
            DmModeDormLou lou = dmModeDormLouService.getOne(new QueryWrapper<DmModeDormLou>()
                    .eq("is_deleted", 0)
                    .eq("lou_dong", vo.getLouName().trim())
                    .last("limit 1"));
            // The building is matched by name in any area or campus, taking the first hit.
            if (lou == null) {
                vo.setFail("宿舍楼未找到: " + vo.getLouName());
                fail.add(vo);
                continue;
            }

            // 房间号支持「楼层-房号」或只填房号两种写法
            String[] roomParts = vo.getRoomNo().trim().split("-", -1);
            String floorStr = null;
            String roomNoStr;
            if (roomParts.length >= 2) {
                floorStr = roomParts[0].trim();
                roomNoStr = roomParts[1].trim();
                if (StrUtil.isEmpty(floorStr)) {
                    floorStr = null;
                }
            } else {
                roomNoStr = roomParts[0].trim();
            }

            // Without a floor prefix, the room is searched across every floor of the building.
            QueryWrapper<DmModeDormLouFloorRoom> roomQuery =
                    new QueryWrapper<DmModeDormLouFloorRoom>()
                            .eq("is_deleted", 0)
                            .eq("lou_id", String.valueOf(lou.getId()))
                            .eq("room_no", roomNoStr);
            // With a prefix, the search is limited to the ids of floors with that name in this
            // building. If no floor has that name, the row fails before any room search.
            if (floorStr != null) {
                // 带楼层前缀时按楼层精确匹配，避免跨楼层同号冲突
                List<Integer> floorIds = dmModeDormLouService.getDmModeDormLouFloorService().list(
                        new QueryWrapper<DmModeDormLouFloor>()
                                .eq("is_deleted", 0)
                                .eq("lou_id", lou.getId())
                                .eq("floor", floorStr))
                        .stream().map(DmModeDormLouFloor::getId).collect(Collectors.toList());
                if (CollUtil.isEmpty(floorIds)) {
                    vo.setFail("楼层未找到: " + lou.getLouDong() + " - " + floorStr);
                    fail.add(vo);
                    continue;
                }
                roomQuery.in("floor_id", floorIds);
            }

            // limit 1 takes the first matching room. Without a floor this is any room with the
            // number in the building.
            DmModeDormLouFloorRoom room = dmModeDormLouService.getDmModeDormLouFloorService()
                    .getDmModeDormLouFloorRoomService().getOne(roomQuery.last("limit 1"));
            if (room == null) {
                vo.setFail("房间未找到: " + vo.getLouName() + " - " + vo.getRoomNo());
                fail.add(vo);
                continue;
            }

            // 查奖学金类型
            DmScholarshipType scholarship = null;
            // A scholarship name must match an undeleted, enabled type. A blank cell means no
            // scholarship and is not a failure.
            if (StrUtil.isNotEmpty(vo.getScholarshipType())) {
                scholarship = dmScholarshipTypeService.getOne(new QueryWrapper<DmScholarshipType>()
                        .eq("is_deleted", 0)
                        .eq("is_enabled", 1)
                        .eq("type_name", vo.getScholarshipType().trim())
                        .last("limit 1"));
                if (scholarship == null) {
                    vo.setFail("奖学金类型未找到或已停用: " + vo.getScholarshipType());
                    fail.add(vo);
                    continue;
                }
            }

            // 缴费期至支持单日或区间两种格式；单日时申请开始时间取当前时间
            Date paymentTimeStart;
            try {
                // The check-in date must parse on its own. A bad value fails the row with the
                // accepted formats.
                paymentTimeStart = DateUtil.parseDate(vo.getPaymentTimeStart().trim());
            } catch (Exception e) {
                vo.setFail("入住时间格式无法解析（需 yyyy-MM-dd 或 yyyy.MM.dd）: " + vo.getPaymentTimeStart());
                fail.add(vo);
                continue;
            }
            String paymentTimeEndRaw = vo.getPaymentTimeEnd().trim();
            Date applyEndTime;
            Date applyStartTime;
            try {
                // A single date sets the end of the period, and the apply start becomes the shared
                // import time.
                applyEndTime = DateUtil.parseDate(paymentTimeEndRaw);
                applyStartTime = now;
            } catch (Exception e) {
                // 区间格式按最后一个 '-' 拆分起止日期
                if (!paymentTimeEndRaw.contains("-")) {
                    vo.setFail("缴费期至格式无法解析（需 yyyy-MM-dd 或 yyyy.MM.dd，或区间 yyyy.MM.dd-yyyy.MM.dd）: " + paymentTimeEndRaw);
                    fail.add(vo);
                    continue;
                }
                // A range is cut at its last dash, e.g. "A-B" gives start "A" and end "B". Both
                // halves must parse as dates, or the row fails.
                int lastDash = paymentTimeEndRaw.lastIndexOf("-");
                String endStr = paymentTimeEndRaw.substring(lastDash + 1).trim();
                String startStr = paymentTimeEndRaw.substring(0, lastDash).trim();
                try {
                    applyEndTime = DateUtil.parseDate(endStr);
                    applyStartTime = DateUtil.parseDate(startStr);
                } catch (Exception ex) {
                    vo.setFail("缴费期至格式无法解析（需 yyyy-MM-dd 或 yyyy.MM.dd，或区间 yyyy.MM.dd-yyyy.MM.dd）: " + paymentTimeEndRaw);
                    fail.add(vo);
                    continue;
                }
            }
            // The payment period end is the same date as the apply end in both formats.
            Date paymentTimeEnd = applyEndTime;

            // A non-numeric deposit or prepaid amount makes new BigDecimal throw
            // NumberFormatException, which fails the row.
            BigDecimal deposit;
            BigDecimal electricityPrepaid;
            try {
                // A blank amount becomes null, and only text that BigDecimal cannot read fails the
                // row.
                deposit = StrUtil.isEmpty(vo.getDeposit()) ? null : new BigDecimal(vo.getDeposit().trim());
                electricityPrepaid = StrUtil.isEmpty(vo.getElectricityPrepaid()) ? null : new BigDecimal(vo.getElectricityPrepaid().trim());
            } catch (NumberFormatException e) {
                vo.setFail("押金或预缴电费只能填写数字: " + vo.getDeposit() + " / " + vo.getElectricityPrepaid());
                fail.add(vo);
                continue;
            }

            // 该学生已有已完成的入住申请时更新该记录，否则新建
            DmModeHouseApply existed = dmModeHouseApplyService.getOne(new QueryWrapper<DmModeHouseApply>()
                    .eq("is_deleted", 0)
                    .eq("student_id", String.valueOf(student.getId()))
                    .eq("apply_type", "checkIn")
                    .eq("current_state", "COMPLETED")
                    .isNull("parent_id")
                    .orderByDesc("id")
                    .last("limit 1"));
            // The newest matching record, by id, is updated in place: a check-in with state text
            // COMPLETED and no parent. The student ends up with one record rather than a new one
            // per import.
            if (existed != null) {
                existed.setPaymentTimeStart(paymentTimeStart);
                existed.setPaymentTimeEnd(paymentTimeEnd);
                existed.setApplyStartTime(applyStartTime);
                existed.setApplyEndTime(applyEndTime);
                // Null amounts leave the stored values unchanged. A blank scholarship cell
                // likewise keeps any scholarship already on the record.
                if (deposit != null) {
                    existed.setDeposit(deposit);
                }
                if (electricityPrepaid != null) {
                    existed.setElectricityPrepaid(electricityPrepaid);
                }
                existed.setLouId(String.valueOf(lou.getId()));
                existed.setSelectedHouseId(room.getId().longValue());
                if (scholarship != null) {
                    existed.setScholarshipTypeId(scholarship.getId().longValue());
                    existed.setScholarshipType(scholarship.getTypeName());
                    existed.setScholarshipMonthlyReduction(scholarship.getMonthlyReduction());
                    existed.setScholarshipDailyReduction(scholarship.getDailyReduction());
                    existed.setHasScholarship(1);
                }
                // 操作人 = 当前登录用户
                existed.setCurrentOperatorId(operatorId);
                existed.setCurrentOperatorName(operatorName);
                existed.setUpdateTime(now);
                // Update-path rows are written immediately, and the loop moves on without creating
                // a new record.
                dmModeHouseApplyService.updateById(existed);
                continue;
            }

            // A new record is created directly in the completed state, with no workflow steps
            // before it.
            DmModeHouseApply apply = new DmModeHouseApply();
            apply.setStudentId(String.valueOf(student.getId()));
            apply.setStudentName(student.getName());
            apply.setStudentNumber(student.getStudentNumber());
            apply.setCurrentState(HouseApplyState.COMPLETED);
            apply.setApplyType("checkIn");
            apply.setPaymentTimeStart(paymentTimeStart);
            apply.setPaymentTimeEnd(paymentTimeEnd);
            apply.setApplyStartTime(applyStartTime);
            apply.setApplyEndTime(applyEndTime);
            // A new record stores null for any amount left blank.
            apply.setDeposit(deposit);
            apply.setElectricityPrepaid(electricityPrepaid);
            apply.setLouId(String.valueOf(lou.getId()));
            apply.setSelectedHouseId(room.getId().longValue());
            if (scholarship != null) {
                apply.setScholarshipTypeId(scholarship.getId().longValue());
                apply.setScholarshipType(scholarship.getTypeName());
                apply.setScholarshipMonthlyReduction(scholarship.getMonthlyReduction());
                apply.setScholarshipDailyReduction(scholarship.getDailyReduction());
                apply.setHasScholarship(1);
            }
            apply.setCurrentOperatorId(operatorId);
            apply.setCurrentOperatorName(operatorName);
            apply.setIsDeleted(0);
            apply.setCreateTime(now);
            apply.setUpdateTime(now);
            dmModeHouseApplyService.save(apply);
        }

        // Only rejected rows, each with its reason, are exported. Rows that updated or created
        // records are not listed.
        return ExcelUtils.exportList(fail, ImportStudentChargeVo.class, "导入失败的表格", "", "");
    }
}
