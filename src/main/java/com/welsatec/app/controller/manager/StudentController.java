/*
 * Exposes the dormitory system's student-management HTTP endpoints under /student: forbidden
 * person types, filtered student pages, Excel export, moving a student to another bed, archiving,
 * deferred graduation, identity lookup, statistics and a QR code. Each endpoint turns its request
 * DTO into a MyBatis-Plus QueryWrapper and passes it to a custom query on the student service's
 * base mapper, then wraps the result in ApiResp. Column names carry table aliases (dms, dmd, vd,
 * dud, vs, dsdc) that the mapper SQL must define. Two pieces of shared lookup data recur: the
 * forbidden type list from dmModeUserTypeForbiddenService and the caller's building ids from
 * authManageLouService.
 */
package com.welsatec.app.controller.manager;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.qrcode.QrCodeUtil;
import cn.hutool.extra.qrcode.QrConfig;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.config.AppConfig;
import com.welsatec.app.mapper.DmModeDormMapper;
import com.welsatec.app.mapper.DmModeSchoolCampusCollegeMapper;
import com.welsatec.app.mapper.DmModeStudentMapper;
import com.welsatec.app.mapper.DmStudentDormChangeMapper;
import com.welsatec.app.mapper.DmUserDelayMapper;
import com.welsatec.app.mapper.LogLoginMapper;
import com.welsatec.app.mapper.VDormMapper;
import com.welsatec.app.pojos.dao.AuthManageCollege;
import com.welsatec.app.pojos.dao.AuthManagerRole;
import com.welsatec.app.pojos.dao.DmModeDorm;
import com.welsatec.app.pojos.dao.DmModeSchoolCampus;
import com.welsatec.app.pojos.dao.DmModeSchoolCampusCollege;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.dao.DmModeStudentClassification;
import com.welsatec.app.pojos.dao.DmModeUserTypeForbidden;
import com.welsatec.app.pojos.dao.DmStudentDormChange;
import com.welsatec.app.pojos.dao.DmUserDelay;
import com.welsatec.app.pojos.dao.VDorm;
import com.welsatec.app.pojos.dao.VStudent;
import com.welsatec.app.pojos.dto.AdjustmentDTO;
import com.welsatec.app.pojos.dto.ClassificationDTO;
import com.welsatec.app.pojos.dto.GetUserDetailsDTO;
import com.welsatec.app.pojos.dto.IdsDTO;
import com.welsatec.app.pojos.dto.InsetOrUpdateStudentDTO;
import com.welsatec.app.pojos.dto.StudentExportDTO;
import com.welsatec.app.pojos.dto.StudentPageDTO;
import com.welsatec.app.pojos.dto.bed.RoomStatisticsDTO;
import com.welsatec.app.pojos.dto.specialty.IStuPageDTO;
import com.welsatec.app.pojos.dto.specialty.IdDTO;
import com.welsatec.app.pojos.dto.user.UserDelayEditDTO;
import com.welsatec.app.pojos.dto.user.UserTypeForbiddenSaveDTO;
import com.welsatec.app.pojos.vo.campus.StudentPageVo;
import com.welsatec.app.pojos.vo.mode.ListLouVo;
import com.welsatec.app.pojos.vo.user.StudentDormVo;
import com.welsatec.app.pojos.vo.user.StudentExportVo;
import com.welsatec.app.pojos.vo.user.StudentVo;
import com.welsatec.app.pojos.vo.user.TypeCountVo;
import com.welsatec.app.pojos.vo.user.UserDelayListVo;
import com.welsatec.app.pojos.vo.user.changeRecordsVo;
import com.welsatec.app.service.AuthManageCollegeService;
import com.welsatec.app.service.AuthManageLouService;
import com.welsatec.app.service.AuthManagerRoleService;
import com.welsatec.app.service.DmModeDormLouFloorRoomService;
import com.welsatec.app.service.DmModeRelationshipLouService;
import com.welsatec.app.service.DmModeSchoolCampusService;
import com.welsatec.app.service.DmModeStudentClassificationService;
import com.welsatec.app.service.DmModeStudentService;
import com.welsatec.app.service.DmModeUserTypeForbiddenService;
import com.welsatec.app.service.DmStudentDormChangeService;
import com.welsatec.app.service.DmUserDelayService;
import com.welsatec.app.utils.FileUploadPath;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.config.operation.OperationLog;
import com.kepai.base.config.token.TokenIgnore;
import com.kepai.base.mapper.BaseSystemConfigMapper;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.TokenParse;
import com.kepai.base.pojos.dao.BaseSystemConfig;
import com.kepai.base.pojos.dto.PageDTO;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 学生管理
 */
@RestController
@RequestMapping("/student")
public class StudentController {
    /**
     * Central student service; besides its own mapper queries it hands out the dorm service, the
     * VDorm mapper and the dorm-change service that the bed adjustment and archive flows use.
     */
    @Autowired
    DmModeStudentService dmModeStudentService;
    @Autowired
    DmModeDormLouFloorRoomService dmModeDormLouFloorRoomService;
    @Autowired
    DmModeStudentClassificationService classificationService;
    @Autowired
    DmModeRelationshipLouService dmModeRelationshipLouService;
    @Autowired
    AuthManageLouService authManageLouService;
    @Autowired
    DmUserDelayService dmUserDelayService;

    @Resource
    DmModeSchoolCampusService dmModeSchoolCampusService;

    /**
     * Its getType() list is the set of person types to hide: it blocks duplicates on save, removes
     * codes from the type list and excludes rows from the change statistics.
     */
    @Autowired
    DmModeUserTypeForbiddenService dmModeUserTypeForbiddenService;

    /**
     * Only its base mapper's getRoomInfo is used here, to fill dorm names for students in state 0
     * on the main page.
     */
    @Resource
    DmStudentDormChangeService studentDormChangeService;

    @Autowired
    private AppConfig appConfig;

    @Autowired
    private AuthManagerRoleService authManagerRoleService;

    @Autowired
    private AuthManageCollegeService authManageCollegeService;

    @Autowired
    private LogLoginMapper logLoginMapper;

    /**
     * Read in page() to fetch the counselor_role_id setting that decides whether the caller is a
     * counselor.
     */
    @Autowired
    private BaseSystemConfigMapper baseSystemConfigMapper;



    /**
     * 人员禁用保存
     */
    @PostMapping("/user/type/forbidden/save")
    public ApiResp<String> userTypeForbiddenSave(@Valid @RequestBody UserTypeForbiddenSaveDTO dto) {
        // A type already present in the forbidden list is rejected, so each type code appears at
        // most once through this endpoint.
        if (dmModeUserTypeForbiddenService.getType().contains(dto.getType())) {
            throw new ApiException("重复添加");
        }
        DmModeUserTypeForbidden dmModeUserTypeForbidden = new DmModeUserTypeForbidden();
        dmModeUserTypeForbidden.setType(dto.getType());
        dmModeUserTypeForbidden.setRemark(dto.getRemark());
        dmModeUserTypeForbiddenService.save(dmModeUserTypeForbidden);
        return ApiResp.respOK("");
    }

    /**
     * 人员禁用删除
     */
    @PostMapping("/user/type/forbidden/del")
    public ApiResp<String> userTypeForbiddenDel(@Valid @RequestBody IdDTO dto) {
        // Once removed, the type shows up again in /user/type/list and is no longer excluded from
        // the change statistics.
        dmModeUserTypeForbiddenService.removeById(dto.getId());
        return ApiResp.respOK("");
    }

    /**
     * 人员禁用查询
     */
    @GetMapping("/user/type/forbidden/list")
    public ApiResp<List<DmModeUserTypeForbidden>> userTypeForbiddenList() {
        return ApiResp.respOK(dmModeUserTypeForbiddenService.list());
    }

    /**
     * 人员类型
     */
    @GetMapping("/user/type/list")
    public ApiResp<List<Map<String, Object>>> userTypeList() {
        // Fixed code table: keys 1 to 6 are the person type codes used elsewhere, where a filter
        // value of "0" selects rows outside this set.
        List<Map<String, Object>> list = new ArrayList<>();
        Map<Integer, String> map = new HashMap<>();
        map.put(1, "本科生");
        map.put(2, "老师");
        map.put(3, "研究生");
        map.put(4, "留学生");
        map.put(5, "继续教育");
        map.put(6, "非编");
        // Forbidden codes are removed by key before building the response, e.g. a forbidden list
        // of [2, 6] leaves entries for 1, 3, 4 and 5.
        dmModeUserTypeForbiddenService.getType().forEach(map::remove);
        // Each remaining entry becomes a {value, name} map for a front-end selector; output order
        // follows HashMap iteration.
        map.forEach((k, v) -> {
            Map<String, Object> map1 = MapUtil.newHashMap();
            map1.put("value", k);
            map1.put("name", v);
            list.add(map1);
        });
        return ApiResp.respOK(list);
    }

    /**
     * 换宿统计
     */
    @GetMapping("/change/records")
    public ApiResp<changeRecordsVo> changeRecords(RoomStatisticsDTO dto) {
        // Optional filters are added only when non-empty; deleted change rows, deleted students
        // and forbidden types are always excluded, and likeRight on create_time with the current
        // year Y keeps only rows whose timestamp starts with Y.
        List<Integer> typeList = dmModeUserTypeForbiddenService.getType();
        QueryWrapper<DmModeStudent> wrapper = new QueryWrapper<DmModeStudent>()
                .eq(StrUtil.isNotEmpty(dto.getAreaId()), "vd.area_id", dto.getAreaId())
                .eq(StrUtil.isNotEmpty(dto.getSex()), "dms.sex", dto.getSex())
                .eq(StrUtil.isNotEmpty(dto.getType()), "dms.type", dto.getType())
                .eq(StrUtil.isNotEmpty(dto.getLouId()), "vd.lou_id", dto.getLouId())
                .eq("dsdc.is_deleted", 0)
                .notIn("dms.type", typeList)
                .eq("dms.is_deleted", 0)
                .likeRight("dsdc.create_time", DateUtil.year(DateUtil.date()));
        // The mapper aggregates the filtered change rows into one totals object.
        changeRecordsVo records = dmModeStudentService.getBaseMapper().changeRecords(wrapper);
        return ApiResp.respOK(records);
    }

    /**
     * 换宿统计按月
     */
    @GetMapping("/change/records/byMonth")
    public ApiResp<List<changeRecordsVo>> changeRecordsByMonth(RoomStatisticsDTO dto) {
        // Uses the same filters as changeRecords, so the yearly totals and these per-month rows
        // describe the same set; a filter change made in one should be made in the other.
        List<Integer> typeList = dmModeUserTypeForbiddenService.getType();
        QueryWrapper<DmModeStudent> wrapper = new QueryWrapper<DmModeStudent>()
                .eq(StrUtil.isNotEmpty(dto.getAreaId()), "vd.area_id", dto.getAreaId())
                .eq(StrUtil.isNotEmpty(dto.getSex()), "dms.sex", dto.getSex())
                .eq(StrUtil.isNotEmpty(dto.getType()), "dms.type", dto.getType())
                .eq(StrUtil.isNotEmpty(dto.getLouId()), "vd.lou_id", dto.getLouId())
                .eq("dsdc.is_deleted", 0)
                .notIn("dms.type", typeList)
                .eq("dms.is_deleted", 0)
                .likeRight("dsdc.create_time", DateUtil.year(DateUtil.date()));
        List<changeRecordsVo> records = dmModeStudentService.getBaseMapper().changeRecordsByMonth(wrapper);
        return ApiResp.respOK(records);
    }

    /**
     * 学生分页
     */
    @GetMapping("/page")
    @TokenIgnore
    public ApiResp<List<StudentVo>> page(StudentPageDTO dto) {

        // The counselor_role_id configuration row must exist; its value is parsed as the role id
        // to look for among the caller's roles.
        BaseSystemConfig systemConfig = baseSystemConfigMapper.selectOne(new LambdaQueryWrapper<BaseSystemConfig>()
                .eq(BaseSystemConfig::getConfigKey, "counselor_role_id"));
        // 判断当前用户是否含有辅导员角色
        String configVal = systemConfig.getConfigVal();
        Long counselorRoleId = NumberUtil.parseLong(configVal);
        String userId = TokenParse.parse().getId();
        List<AuthManagerRole> authManagerRole = authManagerRoleService.list(new QueryWrapper<AuthManagerRole>()
                .eq("manager_id", userId).eq("is_deleted", 0).eq("role_id", counselorRoleId));
        // The caller counts as a counselor if at least one non-deleted role assignment for that
        // role id exists.
        boolean isCounselor = !authManagerRole.isEmpty();

        // 辅导员只能查看自己管辖学院的学生
        List<AuthManageCollege> authManageCollegeList = authManageCollegeService.list(
                new QueryWrapper<AuthManageCollege>().eq("manager_id", userId));

        QueryWrapper<DmModeStudent> queryWrapper = new QueryWrapper<>();
        // Base filter keeps non-deleted students that are not archived (classification_id null);
        // when the eq flag is sent, only students in state 0 or 2 remain, which excludes
        // checked-in students (state 1).
        queryWrapper.eq("dms.is_deleted", 0)
                .isNull("dms.classification_id")
                .eq(StrUtil.isNotEmpty(dto.getState()), "dms.state", dto.getState())
                .eq(StrUtil.isNotEmpty(dto.getAssignId()), "dms.specialty_id", dto.getAssignId())
                .eq(StrUtil.isNotEmpty(dto.getCollegeId()), "dms.college_id", dto.getCollegeId())
                .in(isCounselor,"dms.college_id",authManageCollegeList.stream()
                        .map(AuthManageCollege::getCollegeId).collect(Collectors.toList()))
                .eq(StrUtil.isNotEmpty(dto.getCampusId()), "dms.campus_id", dto.getCampusId())
                .eq(StrUtil.isNotEmpty(dto.getSex()), "dms.sex", dto.getSex())
                .and(StrUtil.isNotEmpty(dto.getEq()),e->e.eq("dms.state",0).or().eq("dms.state",2))
                .eq(StrUtil.isNotEmpty(dto.getSelectLouId()), "dmd.lou_id", dto.getSelectLouId());
        // Type "0" selects students whose type is none of the codes 1 to 6; any other value must
        // match exactly, e.g. "3" adds dms.type = 3.
        if (StrUtil.isNotEmpty(dto.getType())) {
            if (StrUtil.equals(dto.getType(), "0")) {
                queryWrapper.notIn("dms.type", 1, 2, 3, 4, 5, 6);
            } else {
                queryWrapper.eq("dms.type", dto.getType());
            }
        }
        // Grade "0" selects students with no grade (null or empty string); other values match
        // exactly.
        if (StrUtil.isNotEmpty(dto.getGrade())) {
            if(StrUtil.equals("0",dto.getGrade())){
                queryWrapper.and(e->e.isNull("dms.grade").or().eq("dms.grade",""));
            }else {
                queryWrapper.eq("dms.grade", dto.getGrade());
            }
        }
        // Graduation year is computed in SQL as educational system plus grade plus delay years
        // from dud.year, each cast to a number with missing values as 0; for grade G, system 4 and
        // one delay year the row matches only when G + 5 equals the current year.
        if (ObjectUtil.isNotEmpty(dto.getIsGraduation())&&dto.getIsGraduation()) {
            queryWrapper.isNotNull("dms.grade").ne("dms.grade","");
            queryWrapper.isNotNull("dms.educational_system").ne("dms.educational_system","")
                    .eq("(ifnull(cast(dms.educational_system as unsigned), 0) + ROUND(ifnull(cast(dms.grade as unsigned), 0))+ROUND(ifnull(cast(dud.year as unsigned), 0)))", DateUtil.year(DateUtil.date()));
        }
        // Building scope: with no state filter a row is kept if its bed is in one of the caller's
        // buildings or the student is not checked in; with state "1" the bed must be in the
        // caller's buildings; other states get no building restriction.
        if (StrUtil.isEmpty(dto.getState()) || StrUtil.equals("1", dto.getState())) {
            if (!StrUtil.equals("1", dto.getState())) {
                queryWrapper.and(e -> e.in("dmd.lou_id", authManageLouService.getLouId()).or().ne("dms.state", 1));
            } else {
                queryWrapper.in("dmd.lou_id", authManageLouService.getLouId());
            }
        }
        // Ordering is fixed to newest id first before the DTO applies its keyword matching over
        // the listed columns.
        queryWrapper.orderByDesc("dms.id");
        dto.likeColumns(queryWrapper, "dms.name", "dms.student_number", "dms.phone", "dms.campus_name",
                "dms.department_name", "dms.specialty_name");
        // The Page from the DTO goes to the mapper for paging, and the returned rows are set back
        // on it after post-processing.
        Page<StudentVo> page = dto.pageObj();
        List<StudentVo> studentVos = dmModeStudentService.getBaseMapper().pageList(page, queryWrapper);
        for (StudentVo vo : studentVos) {
            // A one-character educational system gets the unit appended, e.g. "4" becomes "4年";
            // longer values are left alone so a suffix is never added twice.
            if (StrUtil.isNotEmpty(vo.getEducationalSystem()) && vo.getEducationalSystem().length() == 1) {
                vo.setEducationalSystem(vo.getEducationalSystem() + "年");
            }
            // For state 0 students the dorm names are filled from getRoomInfo, one extra query per
            // such row; if no dorm is found the names stay as returned by pageList.
            if (vo.getState() == 0) {
                VDorm dorm = studentDormChangeService.getBaseMapper()
                        .getRoomInfo(vo.getId());
                if (dorm != null) {
                    vo.setBedName(dorm.getNumber());
                    vo.setRoomName(dorm.getRoomNo());
                    vo.setFloorName(dorm.getFloorNo());
                    vo.setLouName(dorm.getLouNo());
                }
            }

        }
        page.setRecords(studentVos);
        return ApiResp.respOK(page);
    }

    /**
     * 导出学生名单
     */
    @GetMapping("/export")
    public ApiResp<String> studentExport(@Valid StudentExportDTO dto) {
        // This wrapper only affects the college-less type 2 export and the student export; the
        // college-based type 2 export queries by collegeId alone and ignores the building and
        // keyword filters.
        QueryWrapper<DmModeStudent> wrapper = new QueryWrapper<>();
        if (StrUtil.isNotEmpty(dto.getSelectLouId())) {
            wrapper.eq("dmd.lou_id", dto.getSelectLouId());
        }
        dto.likeColumns(wrapper, "dms.name", "dms.phone", "dms.student_number", "dms.campus_name", "dms.department_name", "dms.specialty_name");
        List<StudentExportVo> list;
        // Type 2 exports by room and bed; any other type exports by student.
        if (dto.getType() == 2) {
            if (StrUtil.isNotEmpty(dto.getCollegeId())) {
                // Rows are grouped by room id, and every row of a room is dropped when its rows
                // carry two different non-empty college ids; e.g. a room with rows for colleges A,
                // A, B loses all three, while rows with an empty college id never trigger removal.
                list = dmModeStudentService.getBaseMapper().exportCollegeNullRoom(dto.getCollegeId());
                Map<String, List<StudentExportVo>> map = list.stream().collect(Collectors.groupingBy(StudentExportVo::getRoomId));
                map.forEach((k, v) -> {
                    String collegeId = null;
                    if (CollUtil.isEmpty(v)) {
                        return;
                    }
                    for (StudentExportVo vo : v) {
                        if (StrUtil.isNotEmpty(vo.getCollegeId())) {
                            if (StrUtil.isNotEmpty(collegeId) && !StrUtil.equals(vo.getCollegeId(), collegeId)) {
                                list.removeIf(e -> StrUtil.equals(e.getRoomId(), k));
                                // This return only ends the current room group; the next room is
                                // still checked.
                                return;
                            } else {
                                collegeId = vo.getCollegeId();
                            }
                        }
                    }
                });
            } else {
                // Without a college, all non-deleted beds are exported, grouped by building,
                // floor, room and bed so each bed yields one row.
                wrapper.eq("dmd.is_deleted", 0);
                wrapper.groupBy("dmd.lou_id,dmd.floor_id,dmd.room_id,dmd.id");
                list = dmModeStudentService.getBaseMapper().studentExportAll(wrapper);
            }
        } else {
            if (StrUtil.isNotEmpty(dto.getCampusId())) {
                wrapper.eq("dms.campus_id", dto.getCampusId());
            }
            // sexType is compared against dms.type with the same codes as the page filter: "0"
            // means a type outside 1 to 6.
            if (StrUtil.isNotEmpty(dto.getSexType())) {
                if (StrUtil.equals(dto.getSexType(), "0")) {
                    wrapper.notIn("dms.type", 1, 2, 3, 4, 5, 6);
                } else {
                    wrapper.eq("dms.type", dto.getSexType());
                }
            }
            if (StrUtil.isNotEmpty(dto.getSpecialtyId())) {
                wrapper.eq("dms.specialty_id", dto.getSpecialtyId());
            }
            if (StrUtil.isNotEmpty(dto.getCollegeId())) {
                wrapper.eq("dms.college_id", dto.getCollegeId());
            }
            if (StrUtil.isNotEmpty(dto.getGrade())) {
                wrapper.eq("dms.grade", dto.getGrade());
            }
            if (StrUtil.isNotEmpty(dto.getClassGrade())) {
                wrapper.eq("dms.class_grade", dto.getClassGrade());
            }
            if (StrUtil.isNotEmpty(dto.getSex())) {
                wrapper.eq("dms.sex", dto.getSex());
            }
            if (StrUtil.isNotEmpty(dto.getState())) {
                wrapper.eq("dms.state", dto.getState());
            }
            // Same graduation-year formula as in page(): system plus grade plus delay years must
            // equal the current year.
            if (ObjectUtil.isNotEmpty(dto.getIsGraduation())&&dto.getIsGraduation()) {
                wrapper.isNotNull("dms.grade").ne("dms.grade","");
                wrapper.isNotNull("dms.educational_system").ne("dms.educational_system","")
                        .eq("(ifnull(cast(dms.educational_system as unsigned), 0) + ROUND(ifnull(cast(dms.grade as unsigned), 0))+ROUND(ifnull(cast(dud.year as unsigned), 0)))", DateUtil.year(DateUtil.date()));
            }
            // Same building scope rule as in page(): unfiltered state allows checked-in students
            // only in the caller's buildings, state "1" requires them.
            if (StrUtil.isEmpty(dto.getState()) || StrUtil.equals("1", dto.getState())) {
                if (!StrUtil.equals("1", dto.getState())) {
                    wrapper.and(e -> e.in("dmd.lou_id", authManageLouService.getLouId()).or().ne("dms.state", 1));
                } else {
                    wrapper.in("dmd.lou_id", authManageLouService.getLouId());
                }
            }
            // Grouping by student id gives one row per student, and the newest updates come first.
            wrapper.eq("dms.is_deleted", 0);
            wrapper.groupBy("dms.id");
            wrapper.orderByDesc("dms.update_time");
            list = dmModeStudentService.getBaseMapper().studentExport(wrapper);
        }
        // An empty result returns an empty string and writes no file.
        int count = list.size();
        if (count > 0) {
            // The title uses the name of the non-deleted campus with the highest id, or no prefix
            // if none exists, followed by fixed text and today's date.
            DmModeSchoolCampus campus = dmModeSchoolCampusService.getOne(new QueryWrapper<DmModeSchoolCampus>().eq("is_deleted", 0).orderByDesc("id").last("limit 1"));
            String title = (ObjectUtil.isNotEmpty(campus) ? campus.getName() : "") + "在住学生名单_" + DateUtil.today();
            // easypoi builds the sheet from the export annotations on StudentExportVo, using the
            // title as the sheet title and an empty sheet name.
            Workbook workbook = ExcelExportUtil.exportExcel(new ExportParams(title, ""), StudentExportVo.class, list);
            // FileUploadPath supplies both the absolute path the workbook is written to and the
            // HTTP path returned to the client.
            FileUploadPath random = FileUploadPath.file(title + ".xlsx");
            BufferedOutputStream outputStream = null;
            // An IOException is only printed; the HTTP path is returned after the finally block
            // either way.
            try {
                outputStream = FileUtil.getOutputStream(random.getAbsolutePath());
                workbook.write(outputStream);
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // IoUtil.close tolerates a null stream, so the stream is closed whether or not
                // opening or writing succeeded.
                IoUtil.close(outputStream);
            }
            return ApiResp.respOK(random.getHttpPath());
        }
        return ApiResp.respOK("");
    }

    /**
     * 未入住学生
     */
    @GetMapping("/not/checked/in")
    public ApiResp<List<StudentVo>> notIn(IStuPageDTO dto) {
        // A room id is required; getBed loads that room's dorm data, whose sex type decides the
        // sex filter.
        if (ObjectUtil.isEmpty(dto.getId())) {
            throw new ApiException("需要房间id");
        }
        StudentDormVo bed = dmModeStudentService.getDmModeDormService().getBed(dto.getId() + "");
        QueryWrapper<DmModeStudent> queryWrapper = new QueryWrapper<>();
        // Unless the room's sex type is "3", only students whose sex equals that value are
        // offered; with "3" no sex filter is applied.
        if (!StrUtil.equals("3", bed.getSexType())) {
            queryWrapper.eq("dms.sex", bed.getSexType());
        }
        if (StrUtil.isNotEmpty(dto.getAssignId())) {
            queryWrapper.eq("dms.specialty_id", dto.getAssignId());
        }
        if (StrUtil.isNotEmpty(dto.getCollegeId())) {
            queryWrapper.eq("dms.college_id", dto.getCollegeId());
        }
        if (StrUtil.isNotEmpty(dto.getCampusId())) {
            queryWrapper.eq("dms.campus_id", dto.getCampusId());
        }
        // Only non-deleted, non-archived students in state 0 or 2 are offered, so students already
        // checked in (state 1) never appear.
        queryWrapper.eq("dms.is_deleted", 0).isNull("dms.classification_id");
        queryWrapper.and(e -> e.eq("dms.state", 0).or().eq("dms.state", 2));
        queryWrapper.orderByDesc("dms.id");
        dto.likeColumns(queryWrapper, "dms.name", "dms.student_number", "dms.campus_name", "dms.department_name", "dms.specialty_name");
        Page<StudentVo> page = dto.pageObj();
        page.setRecords(dmModeStudentService.getBaseMapper().pageList(page, queryWrapper));
        return ApiResp.respOK(page);
    }

    /**
     * 寝室入住人员
     */
    @GetMapping("/page2")
    public ApiResp<List<StudentVo>> page2(IStuPageDTO dto) {
        // A room id is required; occupants are beds in that room with dmd.state 1 whose student is
        // not deleted or archived.
        if (ObjectUtil.isEmpty(dto.getId())) {
            throw new ApiException("需要房间id");
        }
        QueryWrapper<DmModeStudent> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("dms.is_deleted", 0);
        queryWrapper.eq("dmd.room_id", dto.getId());
        queryWrapper.eq("dmd.state", 1).isNull("classification_id");
        queryWrapper.orderByDesc("dmd.id");
        Page<StudentVo> page = dto.pageObj();
        page.setRecords(dmModeStudentService.getBaseMapper().pageList(page, queryWrapper));
        return ApiResp.respOK(page);
    }

    /**
     * 学生列表
     */
    @GetMapping("/page3")
    @TokenIgnore
    public ApiResp<List<StudentPageVo>> page3(PageDTO dto) {
        QueryWrapper<DmModeStudent> queryWrapper = new QueryWrapper<>();
        // Lists only checked-in (state 1), non-deleted, non-archived students; ordering comes from
        // the DTO's doOrder.
        queryWrapper.eq("is_deleted", 0).eq("state", 1).isNull("dms.classification_id");
        dto.doOrder(queryWrapper);

        dto.likeColumns(queryWrapper, "name");
        Page<StudentPageVo> page = dto.pageObj();
        List<StudentPageVo> vo = ((DmModeStudentMapper) dmModeStudentService
                .getBaseMapper()).pageList2(page, queryWrapper);
        // Each row costs up to two extra queries: one for the bed and one for the college.
        for (StudentPageVo studentVo : vo) {

            QueryWrapper<DmModeDorm> wrapper = new QueryWrapper<>();
            wrapper.eq("id", studentVo.getBedId());
            wrapper.last("limit 1");
            DmModeDorm room = ((DmModeDormMapper) dmModeStudentService
                    .getDmModeDormService()
                    .getBaseMapper()).selectOne(wrapper);

            if (null != room) {
                studentVo.setBedName(room.getNumber());
                // The room path is split on "/" and the first four segments fill campus, building,
                // floor and room names, e.g. "A/B/3/301" sets A, B, 3 and 301; a shorter path
                // leaves the later names unset and further segments are ignored.
                String path = dmModeDormLouFloorRoomService.getPath(room.getRoomId());
                if (null != path) {
                    String[] split = path.split("/");
                    if (split.length > 0) {
                        for (int i = 0; i < split.length; i++) {
                            if (i == 0) {
                                studentVo.setXqName(split[0]);
                            }
                            if (i == 1) {
                                studentVo.setLouName(split[1]);
                            }
                            if (i == 2) {
                                studentVo.setLayerName(split[2]);
                            }
                            if (i == 3) {
                                studentVo.setRoomName(split[3]);
                            }
                        }
                    }

                }
            }
            // The college found by the row's college id supplies majorName; if none is found the
            // field stays unchanged.
            QueryWrapper<DmModeSchoolCampusCollege> wrapper1 = new QueryWrapper<>();
            wrapper1.eq("id", studentVo.getCollegeId());
            wrapper.last("limit 1");
            DmModeSchoolCampusCollege college = ((DmModeSchoolCampusCollegeMapper) dmModeDormLouFloorRoomService
                    .getDmModeSchoolCampusService()
                    .getDmModeSchoolCampusCollegeService()
                    .getBaseMapper()).selectOne(wrapper1);
            if (ObjectUtil.isNotEmpty(college)) {
                studentVo.setMajorName(college.getName());
            }
        }
        page.setRecords(vo);
        return ApiResp.respOK(page);
    }

    /**
     * 新增或编辑学生
     */
    @PostMapping("/insetOrUpdate")
    @OperationLog(title = "学生管理", subject = "学生", insertKey = "id")
    public ApiResp<Object> insetOrUpdate(@Valid @RequestBody InsetOrUpdateStudentDTO dto) {
        // Student numbers must be unique among non-deleted rows; when editing, the student's own
        // row is excluded, e.g. editing id 7 with a number held by id 9 fails while keeping id 7's
        // own number passes. Blank numbers never match because of the ne and isNotNull conditions,
        // so they may repeat.
        QueryWrapper<DmModeStudent> wrapper = new QueryWrapper<DmModeStudent>().eq("is_deleted", 0).eq("student_number", dto.getStudentNumber()).ne("student_number", "").isNotNull("student_number");
        if (ObjectUtil.isNotEmpty(dto.getId())) {
            wrapper.ne("id", dto.getId());
        }
        wrapper.last("limit 1");
        DmModeStudent byId = dmModeStudentService.getOne(wrapper);
        if (ObjectUtil.isNotEmpty(byId)) {
            throw new ApiException("该学号已存在");
        }
        // saveOrUpdate inserts when the copied entity has no id and updates otherwise; the id
        // returned is the one present on the entity after saving.
        DmModeStudent student = BeanUtil.copyProperties(dto, DmModeStudent.class);
        dmModeStudentService.saveOrUpdate(student);
        return ApiResp.respOK(student.getId());
    }

    /**
     * 删除学生
     */
    @PostMapping("/deleted")
    @OperationLog(title = "学生管理", subject = "删除学生{id}")
    public ApiResp<Object> deleted(@Valid @RequestBody com.kepai.base.pojos.dto.IdDTO dto) {
        // A checked-in student (state 1) must be checked out before deletion.
        DmModeStudent student = dmModeStudentService.getById(dto.getId());
        if (student.getState() == 1) {
            throw new ApiException("学生" + student.getName() + "已入住,请先退宿");
        }
        boolean deleted = dmModeStudentService.removeById(dto.getId());
        return ApiResp.respOK(deleted);
    }

    /**
     * 批量删除学生
     */
    @PostMapping("/deletedByIds")
    @OperationLog(title = "学生管理", subject = "批量删除{ids}")
    public ApiResp<Object> deletedByIds(@Valid @RequestBody IdsDTO dto) {
        // If any of the given students is checked in, the whole batch is rejected and nothing is
        // deleted.
        List<DmModeStudent> ids = dmModeStudentService.list(new QueryWrapper<DmModeStudent>().in("id", dto.getIds()).eq("state", 1));
        if (ids.size() > 0) {
            throw new ApiException("有学生未退宿,请先退宿");
        }
        boolean deleted = dmModeStudentService.removeByIds(dto.getIds());
        return ApiResp.respOK(deleted);
    }

    /**
     * 学生调宿（修改宿舍）
     */
    @PostMapping("/accommodation/adjustment")
    @OperationLog(title = "入住管理", subject = "学生调宿")
    @Transactional(rollbackFor = Exception.class)
    public ApiResp<String> studentPaiSu(@Valid @RequestBody AdjustmentDTO dto) {
        // Collects the placeholders for the generated change document: the old area, building and
        // room, then the new area, building, room and bed count.
        Map<String, Object> map = new HashMap<>(10);
        DmModeStudent student = dmModeStudentService.getById(dto.getId());
        if (ObjectUtil.isEmpty(student)) {
            throw new ApiException("找不到学生");
        }
        // The student's current bed must exist in the non-deleted dorm view; otherwise the student
        // is treated as not checked in.
        VDorm vDorm = dmModeStudentService.getVDormMapper().selectOne(new QueryWrapper<VDorm>()
                .eq("is_deleted", 0)
                .eq("id", student.getBedId()));
        if (ObjectUtil.isEmpty(vDorm)) {
            throw new ApiException("学生未入住");
        }
        int count = dmModeStudentService.getDmModeDormService().count(new QueryWrapper<DmModeDorm>().eq("is_deleted", 0).eq("room_id", vDorm.getRoomId()));
        // Old location names come from vDormStudent and are stored as the "Used" placeholders.
        Map<String, Object> dormStudent = dmModeStudentService.getVDormMapper().vDormStudent(student.getId() + "", null);
        map.put("areaUsed", dormStudent.get("areaName"));
        map.put("louUsed", dormStudent.get("louName"));
        map.put("roomUsed", dormStudent.get("roomName"));

        // dto.getRoomId() identifies the destination; getBed returns its room and floor sex
        // settings.
        StudentDormVo dormVo = dmModeStudentService.getDmModeDormService().getBed(dto.getRoomId());
        if (ObjectUtil.isEmpty(dormVo)) {
            throw new ApiException("找不到床位信息");
        }
        // Both the current room (looked up by bed id) and the destination room (by room id) must
        // be unlocked before anything is changed.
        if (ObjectUtil.isNotEmpty(student.getBedId())) {
            Boolean ifStatus = dmModeStudentService.getBaseMapper().ifStatus(student.getBedId(), null);
            if (ifStatus) {
                throw new ApiException("现住房间已被锁定，无法操作，请先到房间管理进行解锁");
            }
        }
        Boolean ifStatus = dmModeStudentService.getBaseMapper().ifStatus(null, dto.getRoomId());
        if (ifStatus) {
            throw new ApiException("去往房间已被锁定，无法操作，请先到房间管理进行解锁");
        }
        StudentDormVo studentVo = dmModeStudentService.getDmModeDormService().getStudent(dto.getId());
        if (ObjectUtil.isEmpty(dormVo)) {
            throw new ApiException("找不到用户信息");
        }
        // If the room's sex type is not "3", the student's sex must equal both the floor sex and
        // the room sex type; if it is "3", it must equal the floor sex unless the floor is also
        // "3". E.g. room "3", floor "1", student sex 2 is rejected.
        if (!StrUtil.equals("3", dormVo.getSexType())) {
            if ((!StrUtil.equals(studentVo.getSex() + "", dormVo.getFloorSex())) ||
                    !StrUtil.equals(studentVo.getSex() + "", dormVo.getSexType())) {
                throw new ApiException("学生性别不符，无法入住");
            }
        } else {
            if (!StrUtil.equals("3", dormVo.getFloorSex()) && !StrUtil.equals(studentVo.getSex() + "", dormVo.getFloorSex())) {
                throw new ApiException("学生性别不符，无法入住");
            }
        }

        // Every current occupant of the destination room that has a sex value must share the
        // student's sex.
        List<VStudent> vStudents = dmModeStudentService.getDmModeDormService().getVDormService().getBaseMapper().vStudents(dto.getRoomId());
        if (vStudents.size() > 0) {
            for (VStudent vStudent : vStudents) {
                if (ObjectUtil.isNotEmpty(vStudent)) {
                    if (ObjectUtil.isNotEmpty(vStudent.getSex())) {
                        if (!StrUtil.equals(vStudent.getSex() + "", studentVo.getSex() + "")) {
                            throw new ApiException("该学生性别与房间中其他学生性别的学生不符");
                        }
                    }
                }
            }
        }
        // Free beds are non-deleted beds in the destination room with state 0 and no student.
        List<DmModeDorm> list = dmModeStudentService.getDmModeDormService().list(new QueryWrapper<DmModeDorm>()
                .eq("is_deleted", 0)
                .eq("room_id", dto.getRoomId())
                .eq("state", 0).isNull("student_id"));
        if (ObjectUtil.isEmpty(list)) {
            throw new ApiException("没有有空床位");
        }
        Integer bed = null;
        Integer changeId = null;
        // 只占用第一个空床位
        for (DmModeDorm dorm : list) {
            // The student object was loaded before any update, so getBedId() still gives the old
            // bed, which is freed here before the student is pointed at the new bed.
            dmModeStudentService.getDmModeDormService().update(new UpdateWrapper<DmModeDorm>()
                    .eq("id", student.getBedId())
                    .set("state", 0)
                    .set("student_id", null));
            dmModeStudentService.update(new UpdateWrapper<DmModeStudent>()
                    .eq("id", dto.getId())
                    .set("bed_id", dorm.getId())
                    .set("state", 1));
            dorm.setStudentId(student.getId());
            dorm.setState(1);
            dmModeStudentService.getDmModeDormService().updateById(dorm);
            DmStudentDormChange checkIn = new DmStudentDormChange();
            checkIn.setStudentId(student.getId());
            checkIn.setDormId(dorm.getId());
            checkIn.setRemark(dto.getOutText());
            checkIn.setType(2);
            checkIn.setToDormId(student.getBedId());
            dmModeStudentService.getDmStudentDormChangeService().save(checkIn);
            bed = dorm.getId();
            changeId = checkIn.getId();
            break;
        }
        // The new bed is read back from the view to fill the new location names, and number
        // receives the count of non-deleted beds in the new room.
        VDorm vDorm2 = dmModeStudentService.getVDormMapper().selectOne(new QueryWrapper<VDorm>()
                .eq("is_deleted", 0).eq("id", bed));

        int count2 = dmModeStudentService.getDmModeDormService().count(new QueryWrapper<DmModeDorm>()
                .eq("is_deleted", 0)
                .eq("room_id", vDorm2.getRoomId()));

        map.put("area", vDorm2.getAreaName());
        map.put("lou", vDorm2.getLouNo());
        map.put("room", vDorm2.getRoomNo());
        map.put("number", count2);
        // The "replace" template is filled from the map; its path is stored on the change record
        // and returned to the caller.
        String path = dmModeStudentService.createTemplate(map, student.getId() + "", "replace", null, DateUtil.date());
        DmStudentDormChange byId = dmModeStudentService.getDmStudentDormChangeService().getById(changeId);
        if (ObjectUtil.isNotEmpty(byId)) {
            byId.setPath(path);
            dmModeStudentService.getDmStudentDormChangeService().updateById(byId);
        }
        return ApiResp.respOK(path);
    }

    /**
     * 学生归档
     */
    @PostMapping("/student/classification")
    @OperationLog(title = "学生管理", subject = "学生归档")
    @Transactional(rollbackFor = Exception.class)
    public ApiResp<String> classification(@Valid @RequestBody ClassificationDTO dto) {
        // The archive record is saved first so its generated id can be written onto each student;
        // because of rollbackFor, an empty student list throws after this save and the transaction
        // removes the record again.
        DmModeStudentClassification properties = BeanUtil.copyProperties(dto, DmModeStudentClassification.class);
        classificationService.save(properties);
        if (dto.getStudentId() != null && dto.getStudentId().size() > 0) {
            for (Integer id : dto.getStudentId()) {
                DmModeStudent student = dmModeStudentService.getOne(new QueryWrapper<DmModeStudent>()
                        .eq("is_deleted", 0)
                        .eq("id", id).last("limit 1"));
                // Missing or deleted students are skipped silently, so the archive may cover fewer
                // students than were sent.
                if (ObjectUtil.isEmpty(student)) {
                    continue;
                }
                // A type 1 change record keeps the bed the student held at the time of archiving.
                DmStudentDormChange change = new DmStudentDormChange();
                change.setStudentId(id);
                change.setDormId(student.getBedId());
                change.setType(1);
                change.setRemark("学生归档");
                dmModeStudentService.getDmStudentDormChangeService().save(change);

                // Every non-deleted bed holding this student is freed, then the student is set to
                // state 0 and linked to the archive, which hides them from the pages that require
                // classification_id to be null.
                dmModeStudentService.getDmModeDormService().update(new UpdateWrapper<DmModeDorm>()
                        .eq("is_deleted", 0)
                        .eq("student_id", id)
                        .set("state", 0)
                        .set("student_id", null));
                dmModeStudentService.update(new UpdateWrapper<DmModeStudent>()
                        .eq("is_deleted", 0)
                        .eq("id", id)
                        .set("state", 0)
                        .set("classification_id", properties.getId()));
            }
        } else {
            throw new ApiException("请选择归档学生");
        }
        return ApiResp.respOK("");
    }

    /**
     * 查询学工号详细信息
     */
    @GetMapping("/no/user/information")
    public ApiResp<Map<String, Object>> getUserDetails(@Valid GetUserDetailsDTO dto) {
        // The number is quoted with sqlLiteral because it is concatenated into raw SQL strings
        // passed to getUserDetails.
        String no = sqlLiteral(dto.getNo());
        Map<String, Object> userMap = ((DmModeStudentMapper) dmModeStudentService
                .getBaseMapper())
                .getUserDetails("select type from dm_mode_user where no=" + no);
        Map<String, Object> map = null;
        if (ObjectUtil.isNotEmpty(userMap)) {
            // The type in dm_mode_user picks the source: "2" reads student and bed data from the
            // student and dorm views, "1" reads the housemaster row plus the buildings linked to
            // its id; any other type returns a null map.
            if (StrUtil.equals("2", userMap.get("type") + "")) {
                map = ((DmModeStudentMapper) dmModeStudentService
                        .getBaseMapper())
                        .getUserDetails("select 2 type, s.student_number as no,name,if(sex=1,'男','女') as sex," +
                                "area_name areaName,lou_no louName,floor_no floorName,room_no roomName,number bedName " +
                                "from v_student s left join v_dorm d on s.bed_id=d.id where s.student_number=" + no + " limit 1");
            } else if (StrUtil.equals("1", userMap.get("type") + "")) {
                map = ((DmModeStudentMapper) dmModeStudentService
                        .getBaseMapper())
                        .getUserDetails("select 1 type,id,no,name,phone,remarks from dm_mode_housemaster " +
                                "where is_deleted=0 and no=" + no + " limit 1");
                List<ListLouVo> list = dmModeRelationshipLouService.listLou(String.valueOf(map.get("id")));
                map.put("list", list);
            }
        } else {
            // A number missing from dm_mode_user is looked up as a manager account, and when found
            // its organisations are attached under "list".
            map = ((DmModeStudentMapper) dmModeStudentService
                    .getBaseMapper())
                    .getUserDetails("select  3 type,id,account no,nick_name name,phone,remark from auth_manager " +
                            "where is_deleted=0 and account=" + no + " limit 1");
            if (map != null) {
                map.put("list", ((DmModeStudentMapper) dmModeStudentService
                        .getBaseMapper()).getOrgan(map.get("id")));
            }
        }
        return ApiResp.respOK(map);
    }

    /**
     * 转为 SQL 字符串字面量，转义反斜杠与单引号
     */
    private static String sqlLiteral(Object value) {
        // Null becomes the SQL keyword null; otherwise backslashes are doubled and single quotes
        // doubled, then the text is wrapped in quotes, e.g. ab'c becomes 'ab''c' and a\b becomes
        // 'a\\b'.
        if (value == null) {
            return "null";
        }
        return "'" + value.toString().replace("\\", "\\\\").replace("'", "''") + "'";
    }

    /**
     * 人员延毕
     */
    @PostMapping("/user/delay/edit")
    @OperationLog(title = "延毕管理", subject = "学生延毕")
    public ApiResp<String> userDelayEdit(@Valid @RequestBody UserDelayEditDTO dto) {
        // All validation and persistence of the delay is done by the service using the user
        // number, extra years and remark.
        dmUserDelayService.userDelayEdit(dto.getUserNo(), dto.getYear(), dto.getRemark());
        return ApiResp.respOK("");
    }

    /**
     * 人员延毕删除
     */
    @PostMapping("/user/delay/del")
    @OperationLog(title = "延毕管理", subject = "删除延毕")
    public ApiResp<String> userDelayDel(@Valid @RequestBody com.kepai.base.pojos.dto.IdDTO dto) {
        // Soft delete: only a record that is not already deleted is updated, so repeating the call
        // changes nothing.
        dmUserDelayService.update(new UpdateWrapper<DmUserDelay>()
                .eq("is_deleted", 0)
                .eq("id", dto.getId())
                .set("is_deleted", 1));
        return ApiResp.respOK("");
    }

    /**
     * 延毕列表
     */
    @GetMapping("/user/delay/list")
    public ApiResp<List<UserDelayListVo>> userDelayList(StudentPageDTO dto) {
        // Filters use the vs and vd aliases of the mapper's joins; grouping by dud.id keeps one
        // row per delay record even when a join matches several rows, and the newest records come
        // first.
        QueryWrapper<DmUserDelay> wrapper = new QueryWrapper<DmUserDelay>()
                .eq("dud.is_deleted", 0);
        if (StrUtil.isNotEmpty(dto.getState())) {
            wrapper.eq("vs.state", dto.getState());
        }
        if (StrUtil.isNotEmpty(dto.getType())) {
            wrapper.eq("vs.type", dto.getType());
        }
        if (StrUtil.isNotEmpty(dto.getAssignId())) {
            wrapper.eq("vs.specialty_id", dto.getAssignId());
        }
        if (StrUtil.isNotEmpty(dto.getGrade())) {
            wrapper.eq("vs.grade", dto.getGrade());
        }
        if (StrUtil.isNotEmpty(dto.getCollegeId())) {
            wrapper.eq("vs.college_id", dto.getCollegeId());
        }
        if (StrUtil.isNotEmpty(dto.getCampusId())) {
            wrapper.eq("vs.campus_id", dto.getCampusId());
        }
        if (StrUtil.isNotEmpty(dto.getSex())) {
            wrapper.eq("vs.sex", dto.getSex());
        }
        if (StrUtil.isNotEmpty(dto.getSelectLouId())) {
            wrapper.eq("vd.lou_id", dto.getSelectLouId());
        }
        wrapper.groupBy("dud.id");
        wrapper.orderByDesc("dud.create_time");
        dto.likeColumns(wrapper, "dud.remark", "dud.user_no", "vs.phone", "vs.name");
        return ApiResp.respOK(dmUserDelayService.getBaseMapper().userDelayList(dto.pageObj(), wrapper));
    }

    /**
     * 学生类型统计
     */
    @GetMapping("/type/count")
    public ApiResp<TypeCountVo> typeCount(com.kepai.base.pojos.dto.IdDTO dto) {
        // The id is passed to the mapper as the only filter for the per-type counts.
        return ApiResp.respOK(dmModeStudentService.getBaseMapper().typeCount(dto.getId()));
    }

    /**
     * 学生类型年级统计
     */
    @GetMapping("/type/grade/count")
    public ApiResp<List<Map<String, Object>>> gradeCount(String type) {
        // The type string is passed to the mapper unchanged, including null when the parameter is
        // absent.
        return ApiResp.respOK(dmModeStudentService.getBaseMapper().gradeCount(type));
    }

    /**
     * 学生年级list
     */
    @GetMapping("/grade")
    public ApiResp<List<String>> gradeList() {
        List<String> list = dmModeStudentService.getBaseMapper().gradeList();
        // CollUtil.filter edits the list in place, dropping null and empty grades before it is
        // returned.
        CollUtil.filter(list, item -> CharSequenceUtil.isNotEmpty(item));
        return ApiResp.respOK(list);
    }

    /**
     * 二维码生成
     */
    @GetMapping("/qr/code/generate")
    public ApiResp<String> qrCodeGenerate() {
        // Returns a Base64 PNG, made with the default QrConfig, that encodes the configured host
        // followed by /qr/code/redirect.
        String s = QrCodeUtil.generateAsBase64(appConfig.getHost() + "/qr/code/redirect",
                QrConfig.create(), "png");
        return ApiResp.respOK(s);
    }


}
