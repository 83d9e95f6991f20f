/*
 * Serves the manager-side REST endpoints for house applications. They cover listing and filtering,
 * rejection and approval, offering houses, fee calculation and payment handling, and completion,
 * which moves or frees the student's bed and records the money. Most state-changing handlers
 * follow one pattern: load the application by id, change fields and `currentState`, save it with
 * `updateById`, then call `saveStepData` with a step label. `completed` ties the flow to dorm
 * records by calling the in-class `checkIn`, `checkOut` or `changeRoom` helpers, which write bed
 * assignments, change records and generated files. The student page joins students with their
 * completed applications and sums their amounts.
 */
package com.welsatec.app.controller.manager;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.config.mybatis.TLambdaQueryWrapper;
import com.welsatec.app.mapper.DmModeStudentMapper;
import com.welsatec.app.mapper.DmStudentDormChangeMapper;
import com.welsatec.app.mapper.VDormMapper;
import com.welsatec.app.pojos.base.BaseDAO;
import com.welsatec.app.pojos.dao.AuthManageCollege;
import com.welsatec.app.pojos.dao.AuthManagerRole;
import com.welsatec.app.pojos.dao.DmMobileUser;
import com.welsatec.app.pojos.dao.DmModeDorm;
import com.welsatec.app.pojos.dao.DmModeHouseApply;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.dao.DmScholarshipType;
import com.welsatec.app.pojos.dao.DmStudentDormChange;
import com.welsatec.app.pojos.dao.VDorm;
import com.welsatec.app.pojos.dto.AdjustmentDTO;
import com.welsatec.app.pojos.dto.CompletedDTO;
import com.welsatec.app.pojos.dto.DmModeHouseApplyApprovedDTO;
import com.welsatec.app.pojos.dto.DmModeHouseApplyPaymentDTO;
import com.welsatec.app.pojos.dto.FeeCalculateDTO;
import com.welsatec.app.pojos.dto.FeeCalculateNewDTO;
import com.welsatec.app.pojos.dto.HouseApplyPageDTO;
import com.welsatec.app.pojos.dto.HouseApplyRenewDTO;
import com.welsatec.app.pojos.dto.IdPageDTO;
import com.welsatec.app.pojos.dto.LongIdDTO;
import com.welsatec.app.pojos.dto.ProvideDTO;
import com.welsatec.app.pojos.dto.ReasonDTO;
import com.welsatec.app.pojos.dto.ScholarshipEditDTO;
import com.welsatec.app.pojos.dto.StudentPageDTO;
import com.welsatec.app.pojos.dto.specialty.DmdDTO;
import com.welsatec.app.pojos.en.HouseApplyState;
import com.welsatec.app.pojos.vo.DmModeHouseApplyStatsVo;
import com.welsatec.app.pojos.vo.FeeCalculateVO;
import com.welsatec.app.pojos.vo.FeeCalculationResult;
import com.welsatec.app.pojos.vo.RoomMatchVo;
import com.welsatec.app.pojos.vo.user.StudentDormVo;
import com.welsatec.app.pojos.vo.user.StudentVo;
import com.welsatec.app.service.AccommodationFeeCalculationService;
import com.welsatec.app.service.AuthManageCollegeService;
import com.welsatec.app.service.AuthManageLouService;
import com.welsatec.app.service.AuthManagerRoleService;
import com.welsatec.app.service.DmMobileUserService;
import com.welsatec.app.service.DmModeDormLouFloorRoomService;
import com.welsatec.app.service.DmModeDormService;
import com.welsatec.app.service.DmModeHouseApplyService;
import com.welsatec.app.service.DmModeStudentService;
import com.welsatec.app.service.DmScholarshipTypeService;
import com.welsatec.app.service.DmStudentDormChangeService;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.mapper.BaseSystemConfigMapper;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.TokenParse;
import com.kepai.base.pojos.dao.AuthManager;
import com.kepai.base.pojos.dao.BaseSystemConfig;
import com.kepai.base.service.AuthManagerService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.validation.Valid;

import lombok.AllArgsConstructor;

import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every dependency is a final field filled through the Lombok-generated constructor, so the
 * controller keeps no mutable state between requests.
 */
@RestController
@RequestMapping("/manager/house/apply")
@AllArgsConstructor
public class ManagerHouseApplyController {

	/**
	 * Has the same type as `dmModeStudentService`. This field is used by the application page and
	 * by scholarship editing, and the other by completion, room changes and the student page.
	 */
	private final DmModeStudentService studentService;
	
    private final DmModeHouseApplyService dmModeHouseApplyService;
    private final AuthManagerRoleService authManagerRoleService;
    private final AuthManageCollegeService authManageCollegeService;
	/**
	 * Read only to fetch the `counselor_role_id` configuration row, in both `isCounselor` and
	 * `page`.
	 */
	private final BaseSystemConfigMapper baseSystemConfigMapper;
    private final AuthManagerService authManagerService;
	private final DmModeDormService dmModeDormService;
	private final DmModeStudentService dmModeStudentService;
    private final DmMobileUserService dmMobileUserService;
	/**
	 * Supplies the building ids the current manager may see, which restrict the student page when
	 * the state filter is empty or "1".
	 */
	private final AuthManageLouService authManageLouService;

	/**
	 * Used only in the student page, to fill bed, room, floor and building names for students
	 * whose state is 0.
	 */
	private final DmStudentDormChangeService studentDormChangeService;
	private final DmModeDormLouFloorRoomService dmModeDormLouFloorRoomService;
	private final DmScholarshipTypeService dmScholarshipTypeService;
	private final AccommodationFeeCalculationService accommodationFeeCalculationService;
	
	
	/**
	 * Returns the stored application for the id, wrapped as-is, so an unknown id yields an OK
	 * response with no data.
	 */
	@GetMapping("/info")
	public ApiResp<DmModeHouseApply> getApplication(@Valid LongIdDTO dto) {
		return ApiResp.respOK(dmModeHouseApplyService.getById(dto.getId()));
	}
	/**
	 * Room matching is done entirely by the service for the given application id.
	 */
	@GetMapping("/matchRooms")
	public ApiResp<List<RoomMatchVo>> matchRooms(@Valid LongIdDTO dto) {
		return ApiResp.respOK(dmModeHouseApplyService.matchRooms(dto.getId()));
	}


	@GetMapping("/page")
	public ApiResp<List<DmModeHouseApply>> getApplicationByStudent(HouseApplyPageDTO dto){


		// The token id is the default actor. When a mobile user is resolved from the token, its
		// `userTypeId` replaces it, so counselors on mobile are matched by that id.
		String userId = TokenParse.parse().getId();
		DmMobileUser byId = dmMobileUserService.getByMobileToken();
		if (byId != null){
			userId = byId.getUserTypeId();
		}
	    //若该用户是辅导员，就获取到该用户下的学生列表ID
	    List<String> userIds = CollUtil.newArrayList();
	    // For counselors the list of their students' ids gets an extra "-1". This keeps the list
	    // non-empty, so the `in` filter below is still applied and a counselor with no students
	    // gets no rows instead of every row.
	    if (isCounselor()) {
	        userIds = studentService.getBaseMapper().getStudentIdsByCounselorId(userId);
	        userIds.add("-1");
	    }


		// Lists only top-level, non-deleted applications, newest first. The building filter
		// matches the start of `selected_house_name` and the room filter matches its end, so
		// building "A3" with room "201" matches "A3-201".
		Page<DmModeHouseApply> page = dmModeHouseApplyService.page(dto.pageObj(),
				new TLambdaQueryWrapper<DmModeHouseApply>()
				.likeColumns(dto,DmModeHouseApply::getStudentName)
				.eq(ObjectUtil.isNotNull(dto.getCurrentState()),DmModeHouseApply::getCurrentState,dto.getCurrentState())
				.eq(StrUtil.isNotEmpty(dto.getApplyType()),DmModeHouseApply::getApplyType,dto.getApplyType())
				.eq(StrUtil.isNotEmpty(dto.getStudentId()),DmModeHouseApply::getStudentId,dto.getStudentId())
				.in(CollUtil.isNotEmpty(userIds),DmModeHouseApply::getStudentId, userIds)
				.eq(DmModeHouseApply::getIsDeleted,0)
				.isNull(DmModeHouseApply::getParentId)
				.apply(StrUtil.isNotEmpty(dto.getLouDong()),"selected_house_name like {0}",dto.getLouDong() + "%")
				.apply(StrUtil.isNotEmpty(dto.getRoomNo()),"selected_house_name like {0}","%" + dto.getRoomNo())
				.orderByDesc(DmModeHouseApply::getCreateTime)
		);
		return ApiResp.respOK(page);
    }

	/**
	 * Returns the non-deleted rows whose `parentId` is the given id, oldest first, with the same
	 * name search as the main page.
	 */
	@GetMapping("/getProcessData")
    public ApiResp<List<DmModeHouseApply>> getProcessData(@Valid IdPageDTO dto) {
        return ApiResp.respOK(dmModeHouseApplyService.page(dto.pageObj(),
                new TLambdaQueryWrapper<DmModeHouseApply>()
                        .likeColumns(dto, DmModeHouseApply::getStudentName)
                        .eq(DmModeHouseApply::getIsDeleted, 0)
						.eq(DmModeHouseApply::getParentId,dto.getId())
						.orderByAsc(DmModeHouseApply::getCreateTime)));
    }

    @PostMapping("/rejected")
    public ApiResp<String> rejected(@RequestBody @Valid ReasonDTO dto) {
	    // The same actor resolution as the page query. The resulting id must be numeric, because
	    // it is parsed with `Integer.valueOf` below.
	    String userId = TokenParse.parse().getId();
	    DmMobileUser byId = dmMobileUserService.getByMobileToken();
	    if (byId != null){
			userId = byId.getUserTypeId();
		}

        // Rejection sets the state to REJECT, stores the reason and records the acting manager's
        // id and nickname before saving the step.
        DmModeHouseApply houseApply =dmModeHouseApplyService.getById(dto.getId());
        houseApply.setRejectedReason(dto.getReason());
        houseApply.setCurrentState(HouseApplyState.REJECT);
        houseApply.setInstructorId(Integer.valueOf(userId));
        AuthManager manager = authManagerService.getById(userId);
        houseApply.setInstructorName(manager.getNickName());
        dmModeHouseApplyService.updateById(houseApply);
		dmModeHouseApplyService.saveStepData(houseApply, "审批不通过");
        return ApiResp.respOK("");
    }

    @PostMapping("/approved")
    public ApiResp<String> approved(@RequestBody @Valid DmModeHouseApplyApprovedDTO dto) {

        // The stored `applyType` is read before the DTO is copied in, so `validHasScholarship`
        // checks against the type already on record.
        DmModeHouseApply houseApply = dmModeHouseApplyService.getById(dto.getId());
        String applyType = houseApply.getApplyType();
        dto.validHasScholarship(applyType);
        String userId = TokenParse.parse().getId();
        DmMobileUser byId = dmMobileUserService.getByMobileToken();
        if (byId != null){
            userId = byId.getUserTypeId();
        }

        // Copies the approval DTO's fields onto the loaded entity. When a scholarship type id is
        // given and found, the reductions are then taken from that type.
        // `scholarshipMonthlyAmount` receives the monthly reduction as well.
        BeanUtil.copyProperties(dto,houseApply);
        if (dto.getScholarshipTypeId() != null){
			DmScholarshipType scholarshipType = dmScholarshipTypeService.getById(dto.getScholarshipTypeId());
			if (scholarshipType != null){
				houseApply.setScholarshipMonthlyReduction(scholarshipType.getMonthlyReduction());
				houseApply.setScholarshipDailyReduction(scholarshipType.getDailyReduction());
				houseApply.setScholarshipMonthlyAmount(scholarshipType.getMonthlyReduction());
			}
		}
        // Approval sets APPROVE and records the acting manager the same way as rejection.
        houseApply.setCurrentState(HouseApplyState.APPROVE);
        houseApply.setInstructorId(Integer.valueOf(userId));
        AuthManager manager = authManagerService.getById(userId);
        houseApply.setInstructorName(manager.getNickName());
        dmModeHouseApplyService.updateById(houseApply);
		dmModeHouseApplyService.saveStepData(houseApply, "审批通过");
        return ApiResp.respOK("");
    }

    @PostMapping("/provide")
    public ApiResp<String> provide(@RequestBody @Valid ProvideDTO dto) {

        // Stores the offered house options and files and moves the application to WAIT_VIEWING.
        DmModeHouseApply houseApply =dmModeHouseApplyService.getById(dto.getId());
        houseApply.setHouseOptions(dto.getHouseOptions());
        houseApply.setHouseFiles(dto.getFiles());
        houseApply.setCurrentState(HouseApplyState.WAIT_VIEWING);
        dmModeHouseApplyService.updateById(houseApply);
        dmModeHouseApplyService.saveStepData(houseApply, "选择房间");
        return ApiResp.respOK("");
    }


    /**
     * 计算费用
     */
    @PostMapping("/calculate")
    public ApiResp<FeeCalculationResult> calculatePreview(@RequestBody @Valid FeeCalculateDTO dto) {

        FeeCalculationResult result;
        // With an application id the service calculates against that application. Without one it
        // calculates only from the date range, room size type and scholarship type, so this
        // endpoint works before any application exists.
        if (dto.getId() != null){
			result = accommodationFeeCalculationService.calculateFee(
					dto.getId(),
					dto.getPaymentTimeStart(),dto.getPaymentTimeEnd(),dto.getRoomSizeType(),dto.getScholarshipTypeId()
			);
		}else {
			result = accommodationFeeCalculationService.calculateFee(
					dto.getPaymentTimeStart(),dto.getPaymentTimeEnd(),dto.getRoomSizeType(),dto.getScholarshipTypeId()
			);
		}
        return ApiResp.respOK(result);
    }

	/**
	 * 计算费用
	 */
	@PostMapping("/fee/calculate")
	public ApiResp<FeeCalculateVO> calculateFeeNew(@RequestBody @Valid FeeCalculateNewDTO dto) {
		// The service does all calculation; the controller only wraps its result.
		FeeCalculateVO result = dmModeHouseApplyService.calculateFeeNew(dto);

		return ApiResp.respOK(result);
	}

	/**
	 * 缴费登记
	 */
	@PostMapping("/payment/registration")
	public ApiResp<FeeCalculateVO> paymentRegistration(@RequestBody @Valid FeeCalculateNewDTO dto) {
		// The service does all registration work and returns its computed fee view.
		FeeCalculateVO result = dmModeHouseApplyService.paymentRegistration(dto);

		return ApiResp.respOK(result);
	}


	@PostMapping("/payment")
    public ApiResp<String> payment(@RequestBody @Valid DmModeHouseApplyPaymentDTO dto) {
		// Differs from `/payment/preview` only by the `true` flag. This endpoint discards the
		// entity that `payment` returns, while the preview returns it to the caller.
		dmModeHouseApplyService.payment(dto,true);
        return ApiResp.respOK("");
    }


	@PostMapping("/payment/preview")
	public ApiResp<DmModeHouseApply> paymentPreview(@RequestBody @Valid DmModeHouseApplyPaymentDTO dto) {
		DmModeHouseApply payment = dmModeHouseApplyService.payment(dto, false);
		return ApiResp.respOK(payment);
	}

	@PostMapping("/payment/rejected")
	public ApiResp<String> paymentRejected(@RequestBody @Valid ReasonDTO dto) {
		// Sends the application back to SETTLEMENT with `isPaymentVerified` 0 and stores the
		// rejection reason. It then empties the five payment fields so the payment can be entered
		// again from scratch.
		DmModeHouseApply houseApply =dmModeHouseApplyService.getById(dto.getId());
		houseApply.setIsPaymentVerified(0);
		houseApply.setCurrentState(HouseApplyState.SETTLEMENT);
		houseApply.setPaymentRejectedReason(dto.getReason());

		// 清空所有缴费相关数据，恢复到初始状态
		houseApply.setActualPaymentType(null);
		houseApply.setRoomSizeType(null);
		houseApply.setPaymentStandard(null);
		houseApply.setPaymentTimeStart(null);
		houseApply.setPaymentTimeEnd(null);

		// This first save persists the state, flag and reason. The explicit update that follows
		// writes the NULLs.
		dmModeHouseApplyService.updateById(houseApply);
		// updateById leaves null fields alone, so the cleared ones are set to NULL here
		dmModeHouseApplyService.update(new LambdaUpdateWrapper<DmModeHouseApply>().eq(BaseDAO::getId, houseApply.getId())
				.set(DmModeHouseApply::getActualPaymentType, null).set(DmModeHouseApply::getRoomSizeType, null)
				.set(DmModeHouseApply::getPaymentStandard, null).set(DmModeHouseApply::getPaymentTimeStart, null)
				.set(DmModeHouseApply::getPaymentTimeEnd, null));
		// The step is recorded after both saves, with the cleared fields already on the entity.
		dmModeHouseApplyService.saveStepData(houseApply, "缴费拒绝");
		return ApiResp.respOK("");
	}

    @PostMapping("/renew")
    public ApiResp<String> renew(@RequestBody @Valid HouseApplyRenewDTO dto) {
        // Renewal is handled entirely by the service.
        dmModeHouseApplyService.renew(dto);
        return ApiResp.respOK("");
    }


	/**
	 * Completion runs in one transaction. `ApiException` is thrown without being declared, so it
	 * is unchecked, and a failure in `checkIn`, `checkOut` or `changeRoom` rolls back the bed
	 * changes along with the application update.
	 */
	@Transactional
	@PostMapping("/completed")
	public ApiResp<String> completed(@RequestBody @Valid CompletedDTO dto) {
		DmModeHouseApply houseApply =dmModeHouseApplyService.getById(dto.getId());
		String applyType = houseApply.getApplyType();
		// `dto.valid` is given the stored `applyType`, so the required amounts depend on the kind
		// of application.
		dto.valid(applyType);


		// For check-in the amounts are added to the recorded money each time. The bed is assigned
		// only if the application is not yet COMPLETED, so repeating completion adds money without
		// assigning a second bed. The `DmdDTO` id here is the selected house id.
		if ("checkIn".equals(applyType)) {
			houseApply.addActualMoney(dto.getActualPayAmount(), dto.getActualDeposit());
			if (houseApply.getCurrentState() != HouseApplyState.COMPLETED){
				DmdDTO dmdDTO = new DmdDTO();
				dmdDTO.setId(houseApply.getSelectedHouseId().intValue());
				dmdDTO.setStudentId(Integer.valueOf(houseApply.getStudentId()));
				checkIn(dmdDTO);
			}
		}else if ("checkOut".equals(applyType)){
			houseApply.refundActualMoney(dto.getActualPayAmount(), dto.getActualDeposit());
			// Null or non-positive refund parts count as zero. For example, a rent refund of 300
			// with a deposit refund of -50 gives `refundMoneyActual` 300.
			BigDecimal rentRefund = (dto.getActualPayAmount() != null && dto.getActualPayAmount().compareTo(BigDecimal.ZERO) > 0)
							? dto.getActualPayAmount()
							: BigDecimal.ZERO;
			BigDecimal depositRefund = (dto.getActualDeposit() != null && dto.getActualDeposit().compareTo(BigDecimal.ZERO) > 0)
							? dto.getActualDeposit()
							: BigDecimal.ZERO;
			houseApply.setRefundMoneyActual(rentRefund.add(depositRefund));


			// For check-out the `DmdDTO` id is the student id, not a house id. Unlike the other
			// two branches, this call is not guarded by the COMPLETED check.
			DmdDTO dmdDTO = new DmdDTO();
			dmdDTO.setId(Integer.valueOf(houseApply.getStudentId()));
			checkOut(dmdDTO);

		}else if ("changeRoom".equals(applyType)){

			// A room change records money like check-in. It moves the student to the selected
			// house only on the first completion.
			houseApply.addActualMoney(dto.getActualPayAmount(), dto.getActualDeposit());

			if (houseApply.getCurrentState() != HouseApplyState.COMPLETED){
				AdjustmentDTO adjustmentDTO = new AdjustmentDTO();
				adjustmentDTO.setId(houseApply.getStudentId());
				adjustmentDTO.setRoomId(houseApply.getSelectedHouseId().toString());
				changeRoom(adjustmentDTO);
			}
		}else {
			// Any other `applyType` aborts before anything is saved.
			throw new ApiException("不支持该请求类型");
		}

		String stepName;
		// Check-out is logged as a refund step and both other types as a payment step.
		if ("checkOut".equals(applyType)) {
			stepName = "退费登记";
		}else {
			stepName = "缴费登记";
		}

		// These three lines run for every supported type. They mark payment as verified, set
		// COMPLETED and let the entity update its own payment status before saving.
		houseApply.setIsPaymentVerified(1);
		houseApply.setCurrentState(HouseApplyState.COMPLETED);
		houseApply.changePaymentStatus();
		dmModeHouseApplyService.updateById(houseApply);
		dmModeHouseApplyService.saveStepData(houseApply, stepName);

		// Check-in and room change copy the application's payment period onto the student.
		// Check-out clears it with a wrapper update, which can write NULL, and sets the update
		// time in the same statement.
		if ("checkIn".equals(applyType) || "changeRoom".equals(applyType)){

			DmModeStudent dmModeStudent = dmModeStudentService.getById(houseApply.getStudentId());
			dmModeStudent.setPaymentTimeStart(houseApply.getPaymentTimeStart());
			dmModeStudent.setPaymentTimeEnd(houseApply.getPaymentTimeEnd());
			dmModeStudentService.updateById(dmModeStudent);
		}else {
			dmModeStudentService.update(new LambdaUpdateWrapper<DmModeStudent>()
					.eq(BaseDAO::getId,houseApply.getStudentId())
					.set(DmModeStudent::getPaymentTimeStart,null)
					.set(DmModeStudent::getPaymentTimeEnd,null)
					.set(BaseDAO::getUpdateTime,DateUtil.date()));
		}

		return ApiResp.respOK("");
	}


    @PostMapping("/scholarship/edit")
    public ApiResp<String> scholarshipEdit(@RequestBody @Valid ScholarshipEditDTO dto) {
        // The id here is a student id. Only the student's scholarship type and amount change, and
        // no application or step is touched.
        DmModeStudent student = studentService.getById(dto.getId());
        student.setScholarshipType(dto.getScholarshipType());
        student.setScholarshipAmount(dto.getScholarshipAmount());
        studentService.updateById(student);
        return ApiResp.respOK("");
    }




    @GetMapping("/signature/download")
    public ApiResp<String> signatureDownload(@Valid LongIdDTO dto) {
        // Returns the string the service produces for the application's signature.
        return ApiResp.respOK(dmModeHouseApplyService.signatureDownload(dto.getId()));
    }


    @GetMapping("confirm/signature/download")
    public ApiResp<String> confirmSignatureDownload(@Valid LongIdDTO dto) {
        // Returns the string the service produces for the confirmation signature.
        return ApiResp.respOK(dmModeHouseApplyService.confirmSignatureDownload(dto.getId()));
    }


    @GetMapping("/payment/download")
    public ApiResp<String> paymentDownload(@Valid LongIdDTO dto) {
        // Returns the string the service produces for the payment record.
        return ApiResp.respOK(dmModeHouseApplyService.paymentDownload(dto.getId()));
    }


	private boolean isCounselor() {
		// The `counselor_role_id` row must exist, since its value is read without a null check.
		// The row is read even when the environment check below returns early.
		BaseSystemConfig systemConfig = baseSystemConfigMapper.selectOne(new LambdaQueryWrapper<BaseSystemConfig>()
				.eq(BaseSystemConfig::getConfigKey, "counselor_role_id"));
		String configVal = systemConfig.getConfigVal();
		Long counselorRoleId = NumberUtil.parseLong(configVal);
		TokenParse tokenParse = TokenParse.parse();
		// Requests from the "mobile-counselor" environment count as counselor without a role
		// lookup. Otherwise the token's manager must hold the configured role in a non-deleted
		// role row.
		if (Objects.equals(tokenParse.getEnvironmentType(), "mobile-counselor")){
			return true;
		}
		List<AuthManagerRole> authManagerRole = authManagerRoleService.list(new QueryWrapper<AuthManagerRole>()
				.eq("manager_id", tokenParse.getId())
				.eq("is_deleted", 0)
				.eq("role_id", counselorRoleId)
		);
		return !authManagerRole.isEmpty();
	}

	/**
	 * 学生入住
	 */

	public String checkIn(DmdDTO dto) {
		//1,调用分配床位
		Integer changeId = dmModeDormService.editDmd(dto);
		//2,获取，学生id获取楼栋信息
		Map<String, Object> studentMap = dmModeDormService.getVDormService().getBaseMapper().vDormStudent(dto.getStudentId() + "", null);
		// The student's building and room come from this view lookup, which runs after `editDmd`
		// has assigned the bed. An empty result aborts, and inside `completed` that rolls the
		// assignment back.
		if (ObjectUtil.isEmpty(studentMap)) {
			throw new ApiException("学生信息有误");
		}
		// Counts the non-deleted beds in room `dto.getId()`. The count goes into the generated
		// file as "number".
		int count = dmModeDormService.getDmModeDormLouFloorService().getDmModeStudentService().getDmModeDormService().count(new QueryWrapper<DmModeDorm>().eq("is_deleted", 0).eq("room_id", dto.getId()));
		//3，生成文件
		//寝室楼、寝室号、床铺号
		Map<String, Object> map = new HashMap<>(10);
		map.put("area", studentMap.get("areaName"));
		map.put("lou", studentMap.get("louName"));
		map.put("room", studentMap.get("roomName"));
		map.put("number", count);
		map.put("text", dto.getOutText());
		// Builds the "in" document from the area, building, room, bed count and text, dated now,
		// and gets back its path.
		String path = dmModeDormService.getDmModeDormLouFloorService().getDmModeStudentService().createTemplate(map, dto.getStudentId() + "", "in",null, DateUtil.date());
		//添加文件
		DmStudentDormChange byId = dmModeDormService.getDmModeDormLouFloorService().getDmModeStudentService().getDmStudentDormChangeService().getById(changeId);
		// The path is stored only when `editDmd` returned the id of an existing change record.
		// Otherwise the file is still created and its path returned.
		if (ObjectUtil.isNotEmpty(byId)) {
			byId.setPath(path);
			dmModeDormService.getDmModeDormLouFloorService().getDmModeStudentService().getDmStudentDormChangeService().updateById(byId);
		}
		return path;
	}


	/**
	 * 学生退宿
	 */

	public String checkOut(DmdDTO dto) {
		//寝室楼

		Map<String, Object> studentMap = dmModeDormService.getVDormService().getBaseMapper().vDormStudent(dto.getId() + "", null);
		// The view is read before `cancel` frees the bed, so the file names the room being left.
		if (ObjectUtil.isEmpty(studentMap)) {
			throw new ApiException("学生信息有误");
		}
		// `cancel` takes a list of student ids. When called from `completed`, `outText` and `type`
		// are never set on the DTO, so both are passed as null.
		List<String> list = new ArrayList<>();
		list.add(dto.getId() + "");
		Integer changeId = dmModeDormService.cancel(list, dto.getOutText(), dto.getType());
		Map<String, Object> map = new HashMap<>(10);
		map.put("area", studentMap.get("areaName"));
		map.put("lou", studentMap.get("louName"));
		map.put("room", studentMap.get("roomName"));
		// Builds the "out" document with the check-out type and the current date.
		String path = dmModeDormService.getDmModeDormLouFloorService().getDmModeStudentService().createTemplate(map, dto.getId() + "", "out",dto.getType(), DateUtil.date());
		//添加文件
		DmStudentDormChange byId = dmModeDormService.getDmModeDormLouFloorService().getDmModeStudentService().getDmStudentDormChangeService().getById(changeId);
		// As in `checkIn`, the path is attached only when the change record returned by `cancel`
		// exists.
		if (ObjectUtil.isNotEmpty(byId)) {
			byId.setPath(path);
			dmModeDormService.getDmModeDormLouFloorService().getDmModeStudentService().getDmStudentDormChangeService().updateById(byId);
		}
		return path;

	}


	/**
	 * 调换寝室
	 */

	public String changeRoom(@Valid @RequestBody AdjustmentDTO dto) {
		Map<String, Object> map = new HashMap<>(10);

		//查找学生住的床位
		DmModeStudent student = dmModeStudentService.getById(dto.getId());
		// `dto.getId()` is a student id and `dto.getRoomId()` is a room id, passed as strings.
		if (ObjectUtil.isEmpty(student)) {
			throw new ApiException("找不到学生");
		}
		// The student's current bed must exist in the dorm view, otherwise the student is treated
		// as not checked in.
		VDorm bedVDorm = dmModeStudentService.getVDormMapper().selectOne(new QueryWrapper<VDorm>().eq("is_deleted", 0).eq("id", student.getBedId()));
		if (ObjectUtil.isEmpty(bedVDorm)) {
			throw new ApiException("学生未入住");
		}
		int bedVDormCount =dmModeStudentService.getDmModeDormService().count(new QueryWrapper<DmModeDorm>().eq("is_deleted", 0).eq("room_id", bedVDorm.getRoomId()));
		Map<String, Object> dormStudent = dmModeStudentService.getVDormMapper().vDormStudent(student.getId() + "", null);
		//当前住的区域名；楼栋名；寝室名
		map.put("areaUsed", dormStudent.get("areaName"));
		map.put("louUsed", dormStudent.get("louName"));
		map.put("roomUsed", dormStudent.get("roomName"));


		//查找去往寝室信息
		StudentDormVo dormVo = dmModeStudentService.getDmModeDormService().getBed(dto.getRoomId());
		if (ObjectUtil.isEmpty(dormVo)) {
			throw new ApiException("找不到床位信息");
		}

		// A move is refused if either the current bed's room or the target room is locked.
		if (ObjectUtil.isNotEmpty(student.getBedId())) {
			Boolean ifStatus = this.dmModeStudentService.getBaseMapper().ifStatus(student.getBedId(), null);
			if (ifStatus) {
				throw new ApiException("现住房间已被锁定，无法操作，请先到房间管理进行解锁");
			}
		}

		Boolean ifStatus = this.dmModeStudentService.getBaseMapper().ifStatus(null, dto.getRoomId());
		if (ifStatus) {
			throw new ApiException("去往房间已被锁定，无法操作，请先到房间管理进行解锁");
		}
		StudentDormVo studentVo = dmModeStudentService.getDmModeDormService().getStudent(dto.getId());
		if (ObjectUtil.isEmpty(studentVo)) {
			throw new ApiException("找不到用户信息");
		}
		//判断性别是否符合条件
		if (!StrUtil.equals("3", dormVo.getSexType())) {
			if (!(StrUtil.equals(studentVo.getSex() + "", dormVo.getFloorSex()) &&
					StrUtil.equals(studentVo.getSex() + "", dormVo.getSexType()))) {
				throw new ApiException("学生性别不符，无法入住");

			}
		} else {
			if (!(StrUtil.equals("3", dormVo.getFloorSex()) || StrUtil.equals(studentVo.getSex() + "", dormVo.getFloorSex()))) {
				throw new ApiException("学生性别不符，无法入住");

			}
		}
		//查找去往房间的空床位
		List<DmModeDorm> list = dmModeStudentService.getDmModeDormService().list(new QueryWrapper<DmModeDorm>().eq("is_deleted", 0).eq("room_id", dto.getRoomId()).eq("state", 0).isNull("student_id"));
		if (ObjectUtil.isEmpty(list)) {
			throw new ApiException("没有有空床位");
		}
		Integer bed = null;
		Integer changeId = null;
		for (DmModeDorm dorm : list) {
			//3,分配新床位
			//先释放旧床位
			dmModeStudentService.getDmModeDormService().update(new UpdateWrapper<DmModeDorm>().eq("id", student.getBedId()).set("state", 0).set("student_id", null));

			dmModeStudentService.update(new UpdateWrapper<DmModeStudent>().eq("id", dto.getId()).set("bed_id", dorm.getId()).set("state", 1));
			//分配床位
			dorm.setStudentId(student.getId());
			dorm.setState(1);
			dmModeStudentService.getDmModeDormService().updateById(dorm);

			//记录床位变更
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

		// The view row for the newly assigned bed supplies the target names and the room whose
		// beds are counted.
		VDorm vDorm = dmModeStudentService.getVDormMapper().selectOne(new QueryWrapper<VDorm>().eq("is_deleted", 0).eq("id", bed));
		//该房间的床位数
		int count = dmModeStudentService.getDmModeDormService().count(new QueryWrapper<DmModeDorm>().eq("is_deleted", 0).eq("room_id", vDorm.getRoomId()));
		//去往的区域名；楼栋名；寝室名
		map.put("area", vDorm.getAreaName());
		map.put("lou", vDorm.getLouNo());
		map.put("room", vDorm.getRoomNo());
		map.put("number", count);
		// Builds the "replace" document from both rooms' names and the new room's bed count.
		String path = dmModeStudentService.createTemplate(map, student.getId() + "", "replace", null,DateUtil.date());
		//添加文件
		DmStudentDormChange byId = dmModeStudentService.getDmStudentDormChangeService().getById(changeId);
		if (ObjectUtil.isNotEmpty(byId)) {
			byId.setPath(path);
			dmModeStudentService.getDmStudentDormChangeService().updateById(byId);
		}
		return path;
	}


	@GetMapping("/student/page")
	public ApiResp<List<StudentVo>> page(StudentPageDTO dto){

		// The counselor test here checks only the role table. Unlike `isCounselor`, it has no
		// mobile-environment shortcut and no mobile-user id override. Counselors are limited to
		// the colleges listed for them.
		BaseSystemConfig systemConfig = baseSystemConfigMapper.selectOne(new LambdaQueryWrapper<BaseSystemConfig>()
				.eq(BaseSystemConfig::getConfigKey, "counselor_role_id"));
		String configVal = systemConfig.getConfigVal();
		Long counselorRoleId = NumberUtil.parseLong(configVal);

		String userId = TokenParse.parse().getId();
		List<AuthManagerRole> authManagerRole = authManagerRoleService.list(new QueryWrapper<AuthManagerRole>()
				.eq("manager_id", userId)
				.eq("is_deleted", 0)
				.eq("role_id", counselorRoleId));
		boolean isCounselor = !authManagerRole.isEmpty();


		List<AuthManageCollege> authManageCollegeList = authManageCollegeService.list(new QueryWrapper<AuthManageCollege>()
				.eq("manager_id", userId));


		QueryWrapper<DmModeStudent> queryWrapper = new QueryWrapper<>();
		// The table aliases `dms`, `dmd` and `dud` must match the join in the mapper's `pageList`.
		// The `eq` filter keeps students whose state is 0 or 2. The room filter matches room
		// numbers by prefix across the student's change history.
		queryWrapper.eq("dms.is_deleted",0)
				.isNull("dms.classification_id")
				.eq(StrUtil.isNotEmpty(dto.getState()),"dms.state",dto.getState())
				.eq(StrUtil.isNotEmpty(dto.getAssignId()),"dms.specialty_id",dto.getAssignId())
				.eq(StrUtil.isNotEmpty(dto.getCollegeId()),"dms.college_id",dto.getCollegeId())
                .in(isCounselor,"dms.college_id", authManageCollegeList.stream().map(AuthManageCollege::getCollegeId).collect(Collectors.toList()))
				.eq(StrUtil.isNotEmpty(dto.getCampusId()),"dms.campus_id",dto.getCampusId())
				.eq(StrUtil.isNotEmpty(dto.getSex()),"dms.sex",dto.getSex())
				.and(StrUtil.isNotEmpty(dto.getEq()),e -> e.eq("dms.state", 0).or().eq("dms.state", 2))
				.eq(StrUtil.isNotEmpty(dto.getSelectLouId()),"dmd.lou_id",dto.getSelectLouId())
				.apply(StrUtil.isNotEmpty(dto.getRoomNo()),
						"dms.id in (select dsdc.student_id from dm_student_dorm_change dsdc left join v_dorm vd on dsdc.dorm_id = vd.id where dsdc.is_deleted = 0 and vd.room_no like {0})",dto.getRoomNo() + "%");


		// Type "0" selects students whose type is none of 1 to 6. Any other value must match
		// exactly.
		if (StrUtil.isNotEmpty(dto.getType())) {
			if (StrUtil.equals(dto.getType(), "0")) {
				queryWrapper.notIn("dms.type", 1, 2, 3, 4,5,6);
			} else {
				queryWrapper.eq("dms.type", dto.getType());
			}
		}
		// Grade "0" selects students with a null or empty grade.
		if (StrUtil.isNotEmpty(dto.getGrade())) {
			if (StrUtil.equals("0", dto.getGrade())) {
				queryWrapper.and(e -> e.isNull("dms.grade").or().eq("dms.grade", ""));
			} else {
				queryWrapper.eq("dms.grade", dto.getGrade());
			}

		}
		// A graduating student is one whose educational system, grade and `dud.year` sum to the
		// current year, with nulls counted as 0. Empty grade or educational-system values are
		// excluded first.
		if (ObjectUtil.isNotEmpty(dto.getIsGraduation()) && dto.getIsGraduation()) {
			queryWrapper.isNotNull("dms.grade").ne("dms.grade", "");
			queryWrapper.isNotNull("dms.educational_system").ne("dms.educational_system", "");
			queryWrapper.eq("(ifnull(cast(dms.educational_system as unsigned), 0) + ROUND(ifnull(cast(dms.grade as unsigned), 0))+ROUND(ifnull(cast(dud.year as unsigned), 0)))", DateUtil.year(DateUtil.date()));
		}




		// With no state filter, a student must be in a permitted building unless their state is
		// not 1. With state "1" the building must always be permitted. Other states are not
		// restricted by building.
		if (StrUtil.isEmpty(dto.getState()) || StrUtil.equals("1",dto.getState())){
			if (!StrUtil.equals("1",dto.getState())){
				queryWrapper.and(e -> e.in("dmd.lou_id", authManageLouService.getLouId()).or().ne("dms.state",1));
			}else {
				queryWrapper.in("dmd.lou_id",authManageLouService.getLouId());
			}
		}
		// Only students with at least one COMPLETED application are listed.
		queryWrapper.apply("dms.id in (select distinct student_id from dm_mode_house_apply where current_state = 'COMPLETED')");


		queryWrapper.orderByDesc("dms.id");

		dto.likeColumns(queryWrapper, new String[]{"dms.name", "dms.student_number", "dms.phone", "dms.campus_name", "dms.department_name", "dms.specialty_name"});
		Page<StudentVo> page = dto.pageObj();
		List<StudentVo> studentVos = dmModeStudentService.getBaseMapper().pageList(page, queryWrapper);
		for (StudentVo vo : studentVos) {
			// A one-character educational system gets "年" appended, so "4" becomes "4年".
			if (StrUtil.isNotEmpty(vo.getEducationalSystem()) && vo.getEducationalSystem().length() == 1){
				vo.setEducationalSystem(vo.getEducationalSystem() + "年");
			}
			// Students in state 0 get bed, room, floor and building names from the dorm-change
			// mapper when it finds a room.
			if (vo.getState() == 0) {
				VDorm dorm = studentDormChangeService.getBaseMapper().getRoomInfo(vo.getId());
				if (dorm != null) {
					vo.setBedName(dorm.getNumber());
					vo.setRoomName(dorm.getRoomNo());
					vo.setFloorName(dorm.getFloorNo());
					vo.setLouName(dorm.getLouNo());
				}
			}
		}
		for (StudentVo vo : studentVos) {
			Integer studentId = vo.getId();

			// Each listed student costs one more query, which loads their top-level COMPLETED
			// applications, most recently updated first.
			List<DmModeHouseApply> houseApplyList = dmModeHouseApplyService.list(new LambdaQueryWrapper<DmModeHouseApply>()
					.eq(BaseDAO::getIsDeleted,0)
					.eq(DmModeHouseApply::getStudentId,studentId)
					.eq(DmModeHouseApply::getCurrentState,HouseApplyState.COMPLETED)
					.isNull(DmModeHouseApply::getParentId)
					.orderByDesc(BaseDAO::getUpdateTime)

			);
			if (houseApplyList != null && !houseApplyList.isEmpty()){
				// The totals start at zero so the additions below have a base. The other fields
				// come from the newest application. Each of the four amounts must be non-null on
				// every application, because `BigDecimal.add` rejects null.
				DmModeHouseApplyStatsVo houseApplyStatsVo = new DmModeHouseApplyStatsVo();
				houseApplyStatsVo.setDepositTotal(BigDecimal.ZERO);
				houseApplyStatsVo.setActualDepositTotal(BigDecimal.ZERO);
				houseApplyStatsVo.setShouldPayAmountTotal(BigDecimal.ZERO);
				houseApplyStatsVo.setActualPayAmountTotal(BigDecimal.ZERO);
				BeanUtil.copyProperties(houseApplyList.get(0),houseApplyStatsVo);

				// Sums across all of the student's applications. For example, deposits of 500 and
				// 300 give a `depositTotal` of 800.
				for (DmModeHouseApply houseApply : houseApplyList) {
					houseApplyStatsVo.setDepositTotal(houseApplyStatsVo.getDepositTotal().add(houseApply.getDeposit()));
					houseApplyStatsVo.setActualDepositTotal(houseApplyStatsVo.getActualDepositTotal().add(houseApply.getActualDeposit()));
					houseApplyStatsVo.setShouldPayAmountTotal(houseApplyStatsVo.getShouldPayAmountTotal().add(houseApply.getShouldPayAmount()));
					houseApplyStatsVo.setActualPayAmountTotal(houseApplyStatsVo.getActualPayAmountTotal().add(houseApply.getActualPayAmount()));
				}

				vo.setHouseApplyStatsVo(houseApplyStatsVo);
			}
		}
		// The page holds the paging data set by `pageList`, and the processed list becomes its
		// records.
		page.setRecords(studentVos);
		return  ApiResp.respOK(page);
	}
}
