/*
 * Handles a student's dormitory requests in the mobile app: submitting a check-in, check-out or
 * room-change application, listing and viewing their own applications, accepting or declining an
 * offered room, and cancelling. Apply, list and checkOwner turn the token's id into a mobile user
 * whose user-type id is the student id. Duplicate checks and listings only consider top-level
 * records, meaning those with no parent id. Submission copies fee, deposit and scholarship values
 * forward from earlier completed applications. Confirmation moves the record to SETTLEMENT,
 * recomputes the room's sex and stores a JSON room snapshot. Each state change is followed by
 * saveStepData with a step label.
 */
package com.welsatec.app.controller.app;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.lang.Validator;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.qrcode.QrCodeUtil;
import cn.hutool.extra.qrcode.QrConfig;
import cn.hutool.json.JSONObject;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.mapper.DmModeStudentMapper;
import com.welsatec.app.mapper.VDormMapper;
import com.welsatec.app.pojos.base.BaseDAO;
import com.welsatec.app.pojos.dao.DmMobileUser;
import com.welsatec.app.pojos.dao.DmModeDormLou;
import com.welsatec.app.pojos.dao.DmModeDormLouFloor;
import com.welsatec.app.pojos.dao.DmModeDormLouFloorRoom;
import com.welsatec.app.pojos.dao.DmModeHouseApply;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.dao.VStudent;
import com.welsatec.app.pojos.dto.CancelApplyDTO;
import com.welsatec.app.pojos.dto.ConfirmDTO;
import com.welsatec.app.pojos.dto.HouseApplyDTO;
import com.welsatec.app.pojos.dto.LongIdDTO;
import com.welsatec.app.pojos.en.HouseApplyState;
import com.welsatec.app.pojos.vo.house.HouseApplyPageVo;
import com.welsatec.app.pojos.vo.user.StudentVo;
import com.welsatec.app.service.DmMobileUserService;
import com.welsatec.app.service.DmModeDormLouFloorRoomService;
import com.welsatec.app.service.DmModeDormLouFloorService;
import com.welsatec.app.service.DmModeDormLouService;
import com.welsatec.app.service.DmModeHouseApplyService;
import com.welsatec.app.service.DmModeStudentService;
import com.welsatec.app.service.VDormService;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.TokenParse;
import com.kepai.base.pojos.dto.PageDTO;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.validation.Valid;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 *应用服务管理
 */

@RestController
@RequestMapping("/app/house/apply")
@AllArgsConstructor
public class AppHouseApplyController {
    //学生
    private final DmModeStudentService studentService;
    //学生房源申请
    private final DmModeHouseApplyService dmModeHouseApplyService;
    private final DmMobileUserService dmMobileUserService;
    private final DmModeDormLouFloorRoomService dmModeDormLouFloorRoomService;
    /**
     * Supplies the list of a room's occupants that updateRoomGender compares against.
     */
    private final VDormService vDormService;
    /**
     * This service and the one below are used only by saveRoomInfoSnapshot, to walk from room to
     * floor to building.
     */
    private final DmModeDormLouFloorService dmModeDormLouFloorService;
    private final DmModeDormLouService dmModeDormLouService;

    /**
     * The steps run in a fixed order. Type and DTO checks come first, then the duplicate check,
     * then building the record. The carry-over blocks run in sequence, so a later block overwrites
     * fields an earlier one set.
     */
    @PostMapping("/apply")
    public ApiResp<String> apply(@RequestBody @Valid HouseApplyDTO dto) {
        // Any type other than checkIn, checkOut or changeRoom is rejected here, before any
        // database access.
        Validator.validateTrue(StrUtil.equalsAny(dto.getApplyType(), "checkIn", "checkOut", "changeRoom"), "不支持该申请类型");
        dto.checkData();

        String mobileUserId = TokenParse.parse().getId();
        DmMobileUser mobileUser = dmMobileUserService.getById(mobileUserId);
        String studentId = mobileUser.getUserTypeId();
        // Loads all live top-level applications of this student. The same list is reused further
        // down to find the latest completed check-in.
        List<DmModeHouseApply> list = dmModeHouseApplyService.list(new LambdaQueryWrapper<DmModeHouseApply>()
                .eq(DmModeHouseApply::getIsDeleted, 0)
                .eq(DmModeHouseApply::getStudentId, studentId)
                .isNull(DmModeHouseApply::getParentId));
        // An application that is not COMPLETED, REJECT or CANCELLED counts as open. One open
        // application blocks a new submission of any type.
        long count = list.stream().filter(it -> it.getCurrentState() != HouseApplyState.COMPLETED && it.getCurrentState() != HouseApplyState.REJECT && it.getCurrentState() != HouseApplyState.CANCELLED).count();
        if (count > 0) {
            throw new ApiException("请勿重复提交申请");
        }

        DmModeStudent student = studentService.getById(studentId);
        // A one-row page through the mapper's pageList join returns the student's current room
        // with building, floor and room names. The filter uses the dms alias that this join
        // expects.
        Page<StudentVo> page = new Page<>(1, 1);
        QueryWrapper<DmModeStudent> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("dms.is_deleted", 0).eq("dms.id", student.getId());
        List<StudentVo> studentVos = studentService.getBaseMapper().pageList(page, queryWrapper);

        DmModeHouseApply houseApply = BeanUtil.copyProperties(dto, DmModeHouseApply.class);
        // Stored as a string to match the string studentId used in the queries above.
        houseApply.setStudentId(student.getId() +"");
        houseApply.setStudentName(student.getName());
        houseApply.setStudentNumber(student.getStudentNumber());
        houseApply.setCollegeId(student.getCollegeId());
        houseApply.setStudentPhone(student.getPhone());
        houseApply.setStudentSex(student.getSex());

        houseApply.setCurrentState(HouseApplyState.SUBMIT);
        // The old room is recorded only when the join reports a current room. Its name is
        // building, floor, the character 层 and room joined together; for example "A", "3" and
        // "301" give A3层301.
        if (studentVos.get(0)!=null && studentVos.get(0).getRoomId()!=null){
            houseApply.setOldRoomId(Integer.valueOf(studentVos.get(0).getRoomId()));
            houseApply.setOldRoomName(studentVos.get(0).getLouName()+studentVos.get(0).getFloorName()+"层"+studentVos.get(0).getRoomName());
        }

        // Check-out and room change both require a current room. The most recently updated
        // completed top-level application supplies the deposits. For check-out only, it also
        // supplies the fee type, payment period, paid, owed, total and reduction amounts, and the
        // room snapshot.
        if ("checkOut".equals(dto.getApplyType())||"changeRoom".equals(dto.getApplyType())){
            Validator.validateNotEmpty(studentVos.get(0).getRoomId(), "未入住，不可申请");
            List<DmModeHouseApply> houseApplyList = dmModeHouseApplyService.list(new LambdaQueryWrapper<DmModeHouseApply>()
                    .eq(DmModeHouseApply::getIsDeleted, 0)
                    .eq(DmModeHouseApply::getStudentId, studentId)
                    .eq(DmModeHouseApply::getCurrentState, HouseApplyState.COMPLETED)
                    .isNull(DmModeHouseApply::getParentId)
                    .orderByDesc(DmModeHouseApply::getUpdateTime));
            if (!houseApplyList.isEmpty()) {
                DmModeHouseApply lastHouseApply = houseApplyList.get(0);
                houseApply.setActualDeposit(lastHouseApply.getActualDeposit());
                houseApply.setDeposit(lastHouseApply.getDeposit());
                if ("checkOut".equals(dto.getApplyType())) {
                    houseApply.setRoomSizeType(lastHouseApply.getRoomSizeType());
                    houseApply.setPaymentStandard(lastHouseApply.getPaymentStandard()); //缴费标准
                    houseApply.setActualPaymentType(lastHouseApply.getActualPaymentType());
                    houseApply.setPaymentTimeStart(lastHouseApply.getPaymentTimeStart());
                    houseApply.setPaymentTimeEnd(lastHouseApply.getPaymentTimeEnd());
                    //已实际缴费金额
                    houseApply.setActualPayAmount(lastHouseApply.getActualPayAmount());
                    //应该缴费金额
                    houseApply.setShouldPayAmount(lastHouseApply.getShouldPayAmount());
                    houseApply.setTotalAmount(lastHouseApply.getTotalAmount());
                    houseApply.setReductionAmount(lastHouseApply.getReductionAmount());
                    houseApply.setRoomInfo(lastHouseApply.getRoomInfo());
                }
            }
        }

        // Check-in is the opposite case: it requires that the join reports no current room.
        if ("checkIn".equals(dto.getApplyType())){
            Validator.validateEmpty(studentVos.get(0).getRoomId(), "已入住，不可申请");
        }
        // For any type other than check-in, the most recently updated completed check-in from the
        // earlier list overrides the start time, stay length and all scholarship fields. For a
        // room change it also overrides size type, fees and deposits, replacing the deposits
        // copied above. Check-out keeps the fee values it took from its latest completed
        // application.
        if (!Objects.equals(houseApply.getApplyType(), "checkIn")) {
            DmModeHouseApply checkIn = list.stream().filter(it -> Objects.equals(it.getApplyType(), "checkIn"))
                    .filter(it -> HouseApplyState.COMPLETED.equals(it.getCurrentState()))
                    .max(Comparator.comparing(BaseDAO::getUpdateTime)).orElse(null);
            if (checkIn != null) {
                houseApply.setApplyStartTime(checkIn.getApplyStartTime());
                houseApply.setStayMonth(checkIn.getStayMonth());

                houseApply.setHasScholarship(checkIn.getHasScholarship());
                houseApply.setScholarshipType(checkIn.getScholarshipType());
                houseApply.setScholarshipEndTime(checkIn.getScholarshipEndTime());
                houseApply.setScholarshipStartTime(checkIn.getScholarshipStartTime());
                houseApply.setScholarshipMonthlyAmount(checkIn.getScholarshipMonthlyAmount());
                houseApply.setScholarshipTypeId(checkIn.getScholarshipTypeId());
                houseApply.setScholarshipMonthlyReduction(checkIn.getScholarshipMonthlyReduction());
                houseApply.setScholarshipDailyReduction(checkIn.getScholarshipDailyReduction());

                if (!"checkOut".equals(houseApply.getApplyType())) {
                    houseApply.setRoomSizeType(checkIn.getRoomSizeType());
                    houseApply.setPaymentStandard(checkIn.getPaymentStandard()); //缴费标准
                    houseApply.setPaymentTimeStart(checkIn.getPaymentTimeStart());
                    houseApply.setPaymentTimeEnd(checkIn.getPaymentTimeEnd());
                    houseApply.setPaymentType(checkIn.getPaymentType());
                    houseApply.setActualPaymentType(checkIn.getActualPaymentType());
                    //应该缴费金额
                    houseApply.setShouldPayAmount(checkIn.getShouldPayAmount());
                    //已实际缴费金额
                    houseApply.setActualPayAmount(checkIn.getActualPayAmount());
                    houseApply.setDeposit(checkIn.getDeposit());
                    houseApply.setActualDeposit(checkIn.getActualDeposit());
                }
            }
        }

        // New records start in SUBMIT. The step entry is written after the insert.
        dmModeHouseApplyService.save(houseApply);

        dmModeHouseApplyService.saveStepData(houseApply, "提交申请");
        return ApiResp.respOK("");
    }

    @GetMapping("/info")
    public ApiResp<DmModeHouseApply> getApplication(@Valid LongIdDTO dto) {
        // When no record has this id, null is returned as the body, because checkOwner returns
        // without checking when given null.
        DmModeHouseApply houseApply = dmModeHouseApplyService.getById(dto.getId());
        checkOwner(houseApply);
        return ApiResp.respOK(houseApply);
    }

    /**
     * Only the current page's records are returned, not the totals. Every record gets the same
     * nationality, passport number and major, since all of them belong to the caller.
     */
    @GetMapping("/page")
    public ApiResp<List<HouseApplyPageVo>> getApplicationByStudent(PageDTO dto) {
        String mobileUserId = TokenParse.parse().getId();
        DmMobileUser mobileUser = dmMobileUserService.getById(mobileUserId);
        String studentId = mobileUser.getUserTypeId();

        // 查询申请列表
        Page<DmModeHouseApply> resultPage = dmModeHouseApplyService.page(dto.pageObj(), new LambdaQueryWrapper<DmModeHouseApply>()
                .eq(DmModeHouseApply::getStudentId, studentId)
                .eq(DmModeHouseApply::getIsDeleted, 0)
                .isNull(DmModeHouseApply::getParentId)
                .orderByDesc(DmModeHouseApply::getCreateTime));

        // 转换为VO
        IPage<HouseApplyPageVo> voPage = resultPage.convert(i -> BeanUtil.copyProperties(i, HouseApplyPageVo.class));
        List<HouseApplyPageVo> records = voPage.getRecords();
        
        // 如果有申请记录，填充学生的国籍、护照编号和专业信息
        if (!records.isEmpty()) {
            // 查询学生信息获取国籍和护照编号
            DmModeStudent student = studentService.getById(studentId);
            // A missing student leaves both values null instead of failing.
            String nationality = student != null ? student.getNationality() : null;
            String passportNumber = student != null ? student.getPassportNumber() : null;
            
            // 查询学生专业信息
            String majorName = null;
            Page<StudentVo> svPage = new Page<>(1, 1);
            QueryWrapper<DmModeStudent> svWrapper = new QueryWrapper<>();
            svWrapper.eq("dms.is_deleted", 0).eq("dms.id", studentId);
            // Same joined query as in apply, used here only for the major name (spName). An empty
            // result leaves majorName null.
            List<StudentVo> studentVos = studentService.getBaseMapper().pageList(svPage, svWrapper);
            if (!studentVos.isEmpty()) {
                majorName = studentVos.get(0).getSpName();
            }
            
            // 为每条记录填充数据
            for (HouseApplyPageVo record : records) {
                record.setNationality(nationality);
                record.setPassportNumber(passportNumber);
                record.setMajorName(majorName);
            }
        }

        return ApiResp.respOK(voPage.getRecords());
    }

    @GetMapping("/qr/code/generate")
    public ApiResp<String> qrCodeGenerate(@Valid LongIdDTO dto) {
        // 生成二维码
        String generate = QrCodeUtil.generateAsBase64(dto.getId() + "", QrConfig.create(), "png");
        return ApiResp.respOK(generate);
    }

    @PostMapping("/confirm")
    public ApiResp<String> confirm(@RequestBody @Valid ConfirmDTO dto) {
        DmModeHouseApply houseApply = dmModeHouseApplyService.getById(dto.getId());
        checkOwner(houseApply);
        HouseApplyState state = houseApply.getCurrentState();
        // Applications in a terminal state cannot be confirmed. Any other state, including one
        // already in SETTLEMENT, moves to SETTLEMENT again.
        if (state == HouseApplyState.COMPLETED || state == HouseApplyState.REJECT || state == HouseApplyState.CANCELLED) {
            throw new ApiException("该申请已结束");
        }
        houseApply.setSelectedHouseId(dto.getSelectedHouseId());
        houseApply.setSelectedHouseName(dto.getSelectedHouseName());
        houseApply.setCurrentState(HouseApplyState.SETTLEMENT);
        
        // 设置学生确认签名
        houseApply.setConfirmSignature(dto.getConfirmSignature());
        
        dmModeHouseApplyService.updateById(houseApply);

        dmModeHouseApplyService.saveStepData(houseApply, "确认房源");
        // Recomputes the selected room's sex from its current occupants and this student's sex.
        updateRoomGender(dto.getSelectedHouseId(), houseApply.getStudentId());

        // 保存房间信息快照
        saveRoomInfoSnapshot(dto.getSelectedHouseId(), houseApply);
        
        // 学生尚无学号时为学生生成学号
        DmModeStudent student = studentService.getById(houseApply.getStudentId());
        // A number is generated only when the student has none. The application is saved again so
        // its copy of the number matches. Because roomInfo was already set on this object, that
        // second save keeps the snapshot.
        if (student != null && StrUtil.isEmpty(student.getStudentNumber())) {
            String newStudentNumber = studentService.generateStudentNumber();
            student.setStudentNumber(newStudentNumber);
            studentService.updateById(student);
            
            // 更新申请记录中的学号信息
            houseApply.setStudentNumber(newStudentNumber);
            dmModeHouseApplyService.updateById(houseApply);
        }

        return ApiResp.respOK("");
    }
    
    /**
     * 更新房间性别
     * 规则：
     * 1. 如果房间只有一个学生，房间性别跟随该学生
     * 2. 如果房间有多个学生，只有当性别不一致时才设为混寝（性别为3）
     *
     * @param roomId 房间ID
     * @param studentId 学生ID
     */
    private void updateRoomGender(Long roomId, String studentId) {
        DmModeStudent student = studentService.getById(studentId);
        // A student with no recorded sex leaves the room unchanged.
        if (student == null || student.getSex() == null) {
            return;
        }
        
        Integer studentSex = student.getSex();
        // 查询房间内的学生
        List<VStudent> vStudents = vDormService.getBaseMapper().vStudents(roomId.toString());
        DmModeDormLouFloorRoom room = dmModeDormLouFloorRoomService.getById(roomId);
        if (room == null) {
            return;
        }
        
        // 处理房间学生情况
        // 排除当前学生，获取房间中的其他学生
        List<VStudent> otherStudents = vStudents.stream()
                .filter(s -> !s.getId().equals(studentId))
                .collect(Collectors.toList());
        
        // Staying null means no write happens.
        Integer newRoomSex = null;
        
        // Examples: with no other occupants and a student of sex 2, the room becomes 2. With
        // others of sex 1 and a student of sex 2, it becomes 3. With room sex 2, others all 1 and
        // a student of 1, it becomes 1.
        if (otherStudents.isEmpty()) {
            // 房间只有当前学生或没有学生，房间性别跟随该学生
            newRoomSex = studentSex;
        } else {
            // 房间有其他学生，检查是否已经是混寝
            boolean hasDifferentSex = otherStudents.stream()
                    .anyMatch(s -> s.getSex() != null && !s.getSex().equals(studentSex));
            
            // Occupants whose sex is null are ignored in this comparison.
            if (hasDifferentSex) {
                // 当前学生的性别与其他学生不一致，设为混寝(3)
                newRoomSex = 3;
            } else {
                // 性别一致，保持当前房间性别
                // 但如果房间性别与当前学生不一致（例如其他学生退房后），更新为当前学生性别
                if (room.getSex() == null || room.getSex().equals(studentSex)) {
                    // When the room sex is unset or already matches the student, the method
                    // returns with no write.
                    return;
                } else {
                    newRoomSex = studentSex;
                }
            }
        }
        
        // 更新房间性别
        if (newRoomSex != null && !newRoomSex.equals(room.getSex())) {
            // The room is written only when the computed value differs from the stored one.
            room.setSex(newRoomSex);
            dmModeDormLouFloorRoomService.updateById(room);
        }
    }
    
    /**
     * 保存房间信息快照到申请记录中
     *
     * @param roomId 房间ID
     * @param houseApply 申请记录
     */
    private void saveRoomInfoSnapshot(Long roomId, DmModeHouseApply houseApply) {
        // Any exception here is printed and swallowed, so confirm still returns success. A missing
        // room, floor or building leaves roomInfo as it was.
        try {
            // 获取房间信息
            DmModeDormLouFloorRoom room = dmModeDormLouFloorRoomService.getById(roomId);
            if (room == null) {
                return;
            }
            
            // 获取楼层信息
            DmModeDormLouFloor floor = dmModeDormLouFloorService.getById(room.getFloorId());
            if (floor == null) {
                return;
            }
            
            // 获取楼栋信息
            DmModeDormLou lou = dmModeDormLouService.getById(floor.getLouId());
            if (lou == null) {
                return;
            }
            
            // 构建房间信息JSON
            JSONObject roomInfo = new JSONObject();
            roomInfo.put("roomId", room.getId());
            roomInfo.put("louId", lou.getId());
            roomInfo.put("louName", lou.getLouDong());
            roomInfo.put("floorId", floor.getId());
            roomInfo.put("floorName", floor.getFloor());
            roomInfo.put("roomNo", room.getRoomNo());
            roomInfo.put("roomType", room.getRoomType());
            roomInfo.put("roomSex", room.getSex());
            roomInfo.put("roomReligious", room.getReligious());
            roomInfo.put("roomSizeType", room.getRoomSizeType());
            
            // 保存到申请记录中
            String roomInfoJson = roomInfo.toString();
            houseApply.setRoomInfo(roomInfoJson);
            dmModeHouseApplyService.updateById(houseApply);
            
            // 同时更新主申请记录（如果当前是子记录）
            Integer parentId = houseApply.getParentId();
            // When the confirmed record is a child, its parent gets the same snapshot JSON as
            // well.
            if (parentId != null) {
                DmModeHouseApply mainRecord = dmModeHouseApplyService.getById(parentId);
                if (mainRecord != null) {
                    mainRecord.setRoomInfo(roomInfoJson);
                    dmModeHouseApplyService.updateById(mainRecord);
                }
            }
        } catch (Exception e) {
            // 记录异常但不影响主流程
            e.printStackTrace();
        }
    }

    @PostMapping("/refused")
    public ApiResp<String> refused(@RequestBody @Valid LongIdDTO dto) {
        DmModeHouseApply houseApply = dmModeHouseApplyService.getById(dto.getId());
        checkOwner(houseApply);
        // Moves the application to VIEWING_FAILED whatever its current state, then logs the step.
        houseApply.setCurrentState(HouseApplyState.VIEWING_FAILED);
        dmModeHouseApplyService.updateById(houseApply);

        dmModeHouseApplyService.saveStepData(houseApply, "拒绝房源");
        return ApiResp.respOK("");
    }

    private void checkOwner(DmModeHouseApply houseApply) {
        // A null record returns without any comparison.
        if (houseApply == null) {
            return;
        }
        DmMobileUser mobileUser = dmMobileUserService.getById(TokenParse.parse().getId());
        // Both ids are compared as strings, using the student id stored on the record.
        if (!Objects.equals(houseApply.getStudentId(), mobileUser.getUserTypeId())) {
            throw new ApiException("无权操作该申请");
        }
    }

    @PostMapping("/cancel")
    public ApiResp<String> cancel(@RequestBody @Valid CancelApplyDTO dto) {
        // All handling of the id and reason is delegated to the service's cancelApply.
        dmModeHouseApplyService.cancelApply(dto.getId(), dto.getCancelReason());
        return ApiResp.respOK("");
    }

}
