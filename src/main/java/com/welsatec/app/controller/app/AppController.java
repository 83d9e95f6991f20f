/*
 * Serves the mobile client under /app: the home-page profile, binding a phone number by SMS code,
 * sign-in and door-access records, floor and room pickers, the areas and buildings a user manages,
 * dorm-change review and export, and a QR lookup of a student. Most endpoints read the caller's id
 * from the request token and hand the work to services or mappers. The one piece of state shared
 * between endpoints is the timed cache entry keyed "dorm" plus the phone number. The send-code
 * endpoint writes it for five minutes and the phone-binding endpoint reads it, so a client must
 * call send before bind.
 */
package com.welsatec.app.controller.app;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.lang.Validator;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.excel.EasyExcel;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.config.AliyunSmsConfig;
import com.welsatec.app.config.FilePathBean;
import com.welsatec.app.mapper.AuthRoleActionMapper;
import com.welsatec.app.mapper.DmModeStudentMapper;
import com.welsatec.app.mapper.VStudentMapper;
import com.welsatec.app.pojos.base.BaseDAO;
import com.welsatec.app.pojos.base.NewBaseDAO;
import com.welsatec.app.pojos.dao.AsRecord;
import com.welsatec.app.pojos.dao.DmModeDormLouFloor;
import com.welsatec.app.pojos.dao.DmModeDormLouFloorRoom;
import com.welsatec.app.pojos.dao.DmModeInspectQuest;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.dto.CheckVerifySaveDTO;
import com.welsatec.app.pojos.dto.QrCodeGetUserDetailsDTO;
import com.welsatec.app.pojos.dto.app.CheckInRecordDTO;
import com.welsatec.app.pojos.dto.app.SmsDTO;
import com.welsatec.app.pojos.dto.app.SmsLoginDTO;
import com.welsatec.app.pojos.dto.app.StudentDeviceRecordDTO;
import com.welsatec.app.pojos.dto.record.CheckListDTO;
import com.welsatec.app.pojos.vo.IdNameVo;
import com.welsatec.app.pojos.vo.app.ChangeStatisticsVo;
import com.welsatec.app.pojos.vo.app.CheckInRecordVo;
import com.welsatec.app.pojos.vo.app.FloorNameVo;
import com.welsatec.app.pojos.vo.app.IndexStudentVo;
import com.welsatec.app.pojos.vo.app.StudentDeviceRecordVo;
import com.welsatec.app.pojos.vo.lou.AppAreaLouVo;
import com.welsatec.app.pojos.vo.room.CheckListVo;
import com.welsatec.app.pojos.vo.room.CheckVerifyInfoVo;
import com.welsatec.app.service.DmModeInspectQuestService;
import com.welsatec.app.service.DmModeStudentService;
import com.welsatec.app.service.DmStudentDormChangeService;
import com.welsatec.app.utils.excel.CustomImageModifyHandler;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.config.token.TokenIgnore;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.TokenParse;
import com.kepai.base.pojos.dto.IdDTO;
import com.kepai.base.utils.TimedCacheHelper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/app")
public class AppController {
    /**
     * One shared static generator produces every SMS code, so each request does not build its own.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    @Autowired
    VStudentMapper vStudentMapper;
    @Autowired
    DmModeStudentService studentService;
    @Autowired
    AliyunSmsConfig aliyunSmsConfig;
    /**
     * Used only for manager accounts, to load the module permissions shown on the home page.
     */
    @Autowired
    AuthRoleActionMapper actionMapper;
    @Autowired
    DmModeInspectQuestService inspectQuestService;
    @Resource
    DmStudentDormChangeService dmStudentDormChangeService;


    /**
     * 排寝统计
     */
    @GetMapping("/change/statistics")
    public ApiResp<ChangeStatisticsVo> changeStatistics(CheckListDTO dto) {
        return ApiResp.respOK(dmStudentDormChangeService.changeStatistics(dto));
    }

    /**
     * 主页学生信息
     */
    @GetMapping("/index/student/information")
    public ApiResp<IndexStudentVo> studentInformation() {
        // The id comes from the current request's token; an empty id means no user is logged in.
        String id = TokenParse.parse().getId();
        if (StrUtil.isEmpty(id)) {
            throw new ApiException("未登录请先登录");
        }
        // Student lookup comes first. If no student matches, the id is treated as a manager, and
        // only that path fills the managed buildings and permissions.
        IndexStudentVo vo = vStudentMapper.studentInformation(id);
        if (ObjectUtil.isEmpty(vo)) {
            vo = vStudentMapper.managerInformation(id);
            if (ObjectUtil.isEmpty(vo)) {
                throw new ApiException("找不到用户信息");
            }
            // An empty result leaves tubeLou at whatever value managerInformation returned.
            List<String> lou = vStudentMapper.getLou(id);
            if (ObjectUtil.isNotEmpty(lou)) {
                vo.setTubeLou(lou);
            }
            vo.setJurisdiction(actionMapper.moduleSub(id));
        }
        return ApiResp.respOK(vo);
    }

    /**
     * 完善手机号码
     */
    @PostMapping("/index/sms/login")
    public ApiResp<String> sms(@Valid @RequestBody SmsLoginDTO dto) {
        String id = TokenParse.parse().getId();
        // Only a non-deleted student row counts, so a manager's token id gets the not-logged-in
        // error and cannot bind a phone here.
        DmModeStudent student = studentService.getOne(new QueryWrapper<DmModeStudent>().eq("is_deleted", 0).eq("id", id)
                .last("limit 1"));
        if (ObjectUtil.isEmpty(student))
            throw new ApiException("未登录，请先登录");
        if (!Validator.isMobile(dto.getPhone())) throw new ApiException("手机号格式有误");
        String smsCacheKey = "dorm" + dto.getPhone();
        // Reads the code that the send endpoint stored under the same "dorm" plus phone key; an
        // expired entry is gone after five minutes.
        String sysSmsCode = TimedCacheHelper.getTimedCache().get(smsCacheKey, false);
        if (!StrUtil.equals(dto.getCode(), sysSmsCode)) {
            throw new ApiException("验证码不正确，请重新输入");
        }
        // The phone is saved only after the format check and the code comparison both pass.
        student.setPhone(dto.getPhone());
        studentService.updateById(student);
        return ApiResp.respOK("");
    }

    /**
     * 发送验证码
     */
    @PostMapping("/index/sms")
    public ApiResp<String> sms(@Valid @RequestBody SmsDTO dto) {
        // A cache entry that is still present means a code went out within the last 300000 ms, so
        // resending is refused until it expires.
        if (!Validator.isMobile(dto.getPhone())) throw new ApiException("手机号格式有误");
        String sysSmsCode = TimedCacheHelper.getTimedCache().get("dorm" + dto.getPhone(), false);
        if (StrUtil.isNotEmpty(sysSmsCode)) {
            throw new ApiException("不可重复发送");
        }
        // six-digit code from a secure source
        String code = String.format("%06d", SECURE_RANDOM.nextInt(1000000));
        // sendSms reports failure as a non-empty message. The code is cached only after a
        // successful send, so a failed send does not block a retry.
        String result = aliyunSmsConfig.sendSms(dto.getPhone(), JSONUtil.createObj().putOpt("code", code));
        if (!StrUtil.isEmpty(result)) {
            throw new ApiException(result);
        }
        // 300000 ms is five minutes, the lifetime that both the resend block and the code check
        // depend on.
        TimedCacheHelper.getTimedCache().put("dorm" + dto.getPhone(), code, 300000L);
        return ApiResp.respOK("");
    }

    /**
     * app签到记录
     */
    @GetMapping("/check/in/record")
    public ApiResp<List<CheckInRecordVo>> studentRecord(CheckInRecordDTO dto) {
        return ApiResp.respOK(studentService.studentRecord(dto));
    }

    /**
     * 门禁记录
     */
    @GetMapping("/student/device/record")
    public ApiResp<List<StudentDeviceRecordVo>> studentDeviceRecord(StudentDeviceRecordDTO dto) {
        // The ar, ad, dmu and am prefixes must match the table aliases used in the mapper's
        // studentDeviceRecord query.
        QueryWrapper<AsRecord> wrapper = new QueryWrapper<>();
        wrapper.eq("ar.is_deleted", 0);
        if (ObjectUtil.isNotEmpty(dto.getLouId())) {
            wrapper.eq("ad.lou_id", dto.getLouId());
        }
        // If both louId and louIds are given, the two conditions are joined with AND.
        if (ObjectUtil.isNotEmpty(dto.getLouIds())) {
            wrapper.in("ad.lou_id", dto.getLouIds());
        }
        if (StrUtil.isNotEmpty(dto.getOpenType())) {
            wrapper.eq("ar.open_type", dto.getOpenType());
        }
        if (StrUtil.isNotEmpty(dto.getResult())) {
            wrapper.eq("ar.result", dto.getResult());
        }
        // A missing time falls back to today. For example, a call with neither bound filters
        // between today's 00:00:00 and 23:59:59, using hutool DateTime's default text form.
        if (StrUtil.isEmpty(dto.getStartTime())) {
            dto.setStartTime(DateUtil.beginOfDay(DateUtil.date()) + "");
        }
        if (StrUtil.isEmpty(dto.getEndTime())) {
            dto.setEndTime(DateUtil.endOfDay(DateUtil.date()) + "");
        }
        // Both bounds are filled by the defaults above, so this range filter always applies.
        if (StrUtil.isNotEmpty(dto.getStartTime()) && StrUtil.isNotEmpty(dto.getEndTime())) {
            wrapper.between("ar.create_time", dto.getStartTime(), dto.getEndTime());
        }
        // Grouping by ar.id keeps one row per access record even if joins return it more than
        // once.
        wrapper.groupBy("ar.id");
        wrapper.orderByDesc("ar.create_time");
        dto.likeColumns(wrapper, "dmu.name", "dmu.no", "am.account", "am.nick_name");
        return ApiResp.respOK(studentService.getBaseMapper()
                .studentDeviceRecord(dto.pageObj(), wrapper));
    }

    /**
     * 楼层
     */
    @GetMapping("/floor/list")
    public ApiResp<List<FloorNameVo>> floorList(@Valid IdDTO dto) {
        List<FloorNameVo> floorNameVos = new ArrayList<>(10);
        // Only id and floor are selected, so every other field of the returned entities is null.
        List<DmModeDormLouFloor> floors = studentService.getDmModeDormService()
                .getDmModeDormLouFloorService()
                .list(new QueryWrapper<DmModeDormLouFloor>().
                        eq("is_deleted", 0).eq("lou_id", dto.getId())
                        .select("id", "floor"));
        for (DmModeDormLouFloor floor : floors) {
            FloorNameVo vo = new FloorNameVo();
            // Ids go out as strings, matching the string id field of FloorNameVo.
            vo.setId(Convert.toStr(floor.getId()));
            vo.setName(floor.getFloor());
            floorNameVos.add(vo);
        }
        return ApiResp.respOK(floorNameVos);
    }

    /**
     * 房间
     */
    @GetMapping("/room/list")
    public ApiResp<List<FloorNameVo>> roomList(@Valid IdDTO dto) {
        List<FloorNameVo> floorNameVos = new ArrayList<>(10);
        List<DmModeDormLouFloorRoom> floors = studentService.getDmModeDormService()
                .getDmModeDormLouFloorService().getDmModeDormLouFloorRoomService()
                .list(new QueryWrapper<DmModeDormLouFloorRoom>().eq("is_deleted", 0)
                        .eq("floor_id", dto.getId()).select("id", "room_no"));
        for (DmModeDormLouFloorRoom floor : floors) {
            FloorNameVo vo = new FloorNameVo();
            vo.setId(Convert.toStr(floor.getId()));
            vo.setName(floor.getRoomNo());
            floorNameVos.add(vo);
        }
        // Type-2 inspection quests on the same floor are added after the rooms and marked "ceng".
        // The client can tell them apart from rooms, whose type stays unset.
        List<DmModeInspectQuest> list = inspectQuestService.list(
                new LambdaQueryWrapper<DmModeInspectQuest>()
                        .eq(NewBaseDAO::getIsDeleted, 0)
                        .eq(DmModeInspectQuest::getFloorId, dto.getId())
                        .eq(DmModeInspectQuest::getType, 2)
        );
        for (DmModeInspectQuest quest : list) {
            FloorNameVo vo = new FloorNameVo();
            vo.setId(quest.getId());
            vo.setName(quest.getTitle());
            vo.setType("ceng");
            floorNameVos.add(vo);
        }
        return ApiResp.respOK(floorNameVos);
    }

    /**
     * 登录用户的管理楼栋和区域
     */
    @GetMapping("/lou/area")
    public ApiResp<List<AppAreaLouVo>> louArea() {
        String id = TokenParse.parse().getId();
        // Loads the areas managed by the token's user, then runs one more building query per area
        // to fill each area's lou list.
        List<AppAreaLouVo> areaList = studentService.getDmModeDormAreaMapper().louArea(id);
        for (AppAreaLouVo vo : areaList) {
            List<IdNameVo> louList = studentService.getDmModeDormAreaMapper().louList(id, vo.getId());
            vo.setLou(louList);
        }
        return ApiResp.respOK(areaList);
    }

    /**
     * 排寝审核列表
     */
    @GetMapping("/check/verify/list")
    public ApiResp<List<CheckListVo>> checkVerifyList(CheckListDTO dto) {
        // Returns the list view directly. The export endpoint calls the same service method with
        // false and a length of -1.
        return ApiResp.respOK(dmStudentDormChangeService.checkVerifyList(dto, true));
    }

    /**
     * 导出排寝记录
     */
    @GetMapping("/check/verify/list/export")
    public ApiResp<String> checkVerifyListExport(CheckListDTO dto) {
        // Setting length to -1 and passing false runs the list view's query for the export; the
        // service decides what these two values change.
        dto.setLength("-1");
        Page<CheckListVo> page = dmStudentDormChangeService.checkVerifyList(dto, false);
        for (CheckListVo vo : page.getRecords()) {
            // data() is called on each row before writing, to prepare the values that go to the
            // spreadsheet.
            vo.data();
        }
        // The sheet is written to a random .xls file at the absolute path, and only the upload
        // path is returned to the client.
        FilePathBean filePathBean = FilePathBean.random("xls");
        EasyExcel.write(filePathBean.getAbsPath(), CheckListVo.class)
                .registerWriteHandler(new CustomImageModifyHandler("导出排寝记录"))
                .sheet().doWrite(page.getRecords());
        return ApiResp.respOK(filePathBean.getUpload());
    }

    /**
     * 排寝审核信息
     */
    @GetMapping("/check/verify/info")
    public ApiResp<CheckVerifyInfoVo> checkVerifyInfo(@Valid IdDTO dto) {
        return ApiResp.respOK(dmStudentDormChangeService.checkVerifyInfo(dto.getId()));
    }

    /**
     * 保存审核
     */
    @PostMapping("/check/verify/save")
    public ApiResp<String> checkVerifySave(@Valid @RequestBody CheckVerifySaveDTO dto) {
        dmStudentDormChangeService.checkVerifySave(dto);
        return ApiResp.respOK("");
    }

    //app通过二维码获取用户信息
    @TokenIgnore
    @GetMapping("/qr/code/information")
    public ApiResp<Map<String,Object>> qrCodeInformation(@Valid QrCodeGetUserDetailsDTO dto){
        DmModeStudent one = studentService.getOne(new LambdaQueryWrapper<DmModeStudent>().eq(DmModeStudent::getStudentNumber, dto.getNo()).eq(BaseDAO::getIsDeleted, 0).last("limit 1"));
        // hutool's validateNotNull throws with the given message when no non-deleted student has
        // this number, so the detail query below runs only for an existing student.
        Validator.validateNotNull(one,"未查询到相关信息");
        // 学号作为字符串字面量拼接，转义引号和反斜杠
        String no = dto.getNo().replace("\\", "\\\\").replace("'", "''");
        String sql = "select s.student_number as no,name,if(sex=1,'男','女') as sex,area_name areaName,lou_no louName,floor_no floorName,room_no roomName," +
                " campus_name campusName, department_name departmentName, specialty_name specialtyName ," +
                "number bedName from v_student s left join v_dorm d on s.bed_id=d.id where s.student_number='"+no+"' limit 1";
        // Returns a single row as a map keyed by the SQL aliases, such as no, name, sex, areaName,
        // louName, roomName and bedName. sex becomes 男 when the column is 1 and 女 otherwise, and
        // the left join leaves the dorm fields null for a student with no bed.
        Map<String, Object> map = studentService.getBaseMapper().getUserDetails(sql);
        return ApiResp.respOK(map);
    }
}
