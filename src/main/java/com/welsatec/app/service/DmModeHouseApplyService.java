/*
 * Handles accommodation applications of three apply types (checkIn, checkOut and changeRoom)
 * stored as DmModeHouseApply rows. It resolves the logged-in student's profile, recalculates fees
 * through AccommodationFeeCalculationService, writes amounts and state changes back to the
 * application, and renders Word documents from named templates. Each method that updates an
 * application writes the main record first and then calls saveStepData, which inserts a copy
 * linked by parentId, so the history row holds the values just saved. The download methods read
 * stored amounts and the JSON bill detail and spread dates over numbered dateN placeholders.
 * matchRooms ranks rooms with free beds by how many attributes current roommates share with the
 * student.
 */
package com.welsatec.app.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.img.ImgUtil;
import cn.hutool.core.lang.Validator;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.URLUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.config.AppConfig;
import com.welsatec.app.mapper.DmModeHouseApplyMapper;
import com.welsatec.app.mapper.DmModeStudentMapper;
import com.welsatec.app.pojos.base.BaseDAO;
import com.welsatec.app.pojos.dao.DmMobileUser;
import com.welsatec.app.pojos.dao.DmModeDorm;
import com.welsatec.app.pojos.dao.DmModeDormLou;
import com.welsatec.app.pojos.dao.DmModeDormLouFloor;
import com.welsatec.app.pojos.dao.DmModeDormLouFloorRoom;
import com.welsatec.app.pojos.dao.DmModeHouseApply;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.dao.DmScholarshipType;
import com.welsatec.app.pojos.dto.DmModeHouseApplyPaymentDTO;
import com.welsatec.app.pojos.dto.FeeCalculateNewDTO;
import com.welsatec.app.pojos.dto.HouseApplyRenewDTO;
import com.welsatec.app.pojos.en.HouseApplyState;
import com.welsatec.app.pojos.vo.FeeCalculateVO;
import com.welsatec.app.pojos.vo.FeeCalculationResult;
import com.welsatec.app.pojos.vo.MonthlyDetail;
import com.welsatec.app.pojos.vo.RoomMatchVo;
import com.welsatec.app.pojos.vo.user.StudentVo;
import com.welsatec.app.utils.TemplateUtil;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.pojos.TokenParse;
import com.kepai.base.pojos.dao.AuthManager;
import com.kepai.base.service.AuthManagerService;

import java.awt.Image;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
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
 * <p>
 * 入住申请及历史 服务实现类
 * </p>
 *
 */
@Service
public class DmModeHouseApplyService extends ServiceImpl<DmModeHouseApplyMapper, DmModeHouseApply> {

    /**
     * Used both for plain student lookups and, through its mapper, for the joined pageList query
     * that produces StudentVo.
     */
    @Autowired
    DmModeStudentService studentService;
    @Autowired
    private DmMobileUserService dmMobileUserService;
    @Autowired
    private AuthManagerService authManagerService;
    @Autowired
    private AccommodationFeeCalculationService accommodationFeeCalculationService;
    @Autowired
    private DmScholarshipTypeService dmScholarshipTypeService;
    /**
     * Supplies the host prefix that is put in front of stored signature paths before the image is
     * fetched.
     */
    @Autowired
    private AppConfig appConfig;
    /**
     * Room rows; used for the room-number lookup in payment documents and as the candidate source
     * in matchRooms.
     */
    @Autowired
    private DmModeDormLouFloorRoomService dormRoomService;
    /**
     * Bed rows; matchRooms counts state 0 as a free bed and state 1 with a student id as an
     * occupied bed.
     */
    @Autowired
    private DmModeDormService dmModeDormService;
    @Autowired
    private DmModeDormLouFloorService dmModeDormLouFloorService;
    @Autowired
    private DmModeDormLouService dmModeDormLouService;

    /**
     * Only tokens whose environment type is app-student are served; any other caller gets an
     * ApiException. The token id is used directly as the student id in every query below.
     */
    public StudentVo getStudentVo(){
        String id = TokenParse.parse().getId();
        String environmentType = TokenParse.parse().getEnvironmentType();
        if("app-student".equals(environmentType)){
            // A one-row page limits pageList to its first match; the dms. prefix in the wrapper
            // qualifies columns against the table alias used by pageList.
            Page<StudentVo> page = new Page(1,1);
            QueryWrapper queryWrapper = new QueryWrapper();
            queryWrapper.eq("dms.is_deleted",0);
            queryWrapper.eq("dms.id",id);

            // 调用DmModeStudentMapper的pageList方法查询学生信息
            List<StudentVo> studentVoList = studentService.getBaseMapper().pageList(page, queryWrapper);
            
            // An empty result means no undeleted student has this id, so the method stops here
            // instead of failing on index 0.
            if(CollUtil.isEmpty(studentVoList)){
                throw new ApiException("未查询倒用户信息，联系管理员处理");
            }

            // 查询学生实体中的本国语言信息
            DmModeStudent dmModeStudent = studentService.getById(id);
            // The native language from the student entity overwrites whatever pageList returned;
            // if the entity is missing the VO keeps its value.
            if(dmModeStudent != null){
                studentVoList.get(0).setNativeLanguage(dmModeStudent.getNativeLanguage());
            }

            // 查询最近一条状态为"完成"的入住申请，获取申请结束时间
            DmModeHouseApply recentCompletedApply = this.getOne(new LambdaQueryWrapper<DmModeHouseApply>()
                    .eq(BaseDAO::getIsDeleted, 0)
                    .eq(DmModeHouseApply::getStudentId, id)
                    .eq(DmModeHouseApply::getApplyType, "checkIn") // 只查询入住申请
                    .eq(DmModeHouseApply::getCurrentState, HouseApplyState.COMPLETED) // 当前状态为完成
                    .eq(DmModeHouseApply::getSelectedHouseId, studentVoList.get(0).getRoomId())
                    .orderByDesc(BaseDAO::getUpdateTime) // 按更新时间降序排列
                    .last("limit 1")); // 取第一条记录
            
            // The end time comes only from the most recently updated completed check-in for the
            // student's current room, so an application for an earlier room is not used; with no
            // match applyEndTime is left as pageList set it.
            if(recentCompletedApply != null){
                // 将申请结束时间保存到StudentVo中
                studentVoList.get(0).setApplyEndTime(recentCompletedApply.getApplyEndTime());
            }

            return studentVoList.get(0);
        }
        throw new ApiException("暂不支持查询");
    }

    /**
     * 保存当前操作的数据
     * @param dmModeHouseApply
     * @param operationContent 保存当前操作内容，例如 变更担保金
     */
    public void saveStepData(DmModeHouseApply dmModeHouseApply,String operationContent){
        // The history row starts as a full property copy of the given record, so it captures every
        // amount and state exactly as the caller just saved them.
        DmModeHouseApply copy = new DmModeHouseApply();
        BeanUtil.copyProperties(dmModeHouseApply, copy);
        // parentId links the snapshot to the main record with parentType 1; cancelApply relies on
        // main records having no parentId to reject snapshots.
        copy.setParentId(dmModeHouseApply.getId());
        copy.setParentType(1);
        // Clearing the id is what makes save insert a new row; with the copied id it would target
        // the main record's key.
        copy.setId(null);
        // 调整修改时间、创建时间以及操作人为当前时间和操作人
        copy.setCreateTime(DateUtil.date());
        copy.setUpdateTime(DateUtil.date());

        // The operator defaults to the token id with an empty name; a mobile user found for the
        // current token replaces both with its user type id and name, otherwise the name is read
        // from the system user whose id is the token id.
        String currentOperator = "";
        String currentOperatorId = TokenParse.parse().getId();
        DmMobileUser dmMobileUser = dmMobileUserService.getByMobileToken();
        if(dmMobileUser != null){
            currentOperatorId = dmMobileUser.getUserTypeId();
            currentOperator = dmMobileUser.getUserName();
        }else{
            // 查询系统用户信息
            AuthManager authManager = authManagerService.getByUserId(currentOperatorId);
            currentOperator = authManager.getNickName();
        }
        copy.setCurrentOperatorId(currentOperatorId);
        copy.setCurrentOperatorName(currentOperator);
        // The step name passed in by the caller labels what this snapshot records, such as a
        // charge confirmation or a renewal.
        copy.setCurrentStepName(operationContent);
        this.save(copy);
    }

    /**
     * 缴费
     * @param dto
     * @param flag 是否确认缴费 true 确认缴费 false 重新计算费用
     * @return
     */
    public DmModeHouseApply payment(DmModeHouseApplyPaymentDTO dto,boolean flag){
        // When the DTO carries no payment type, all six stored payment settings are copied into
        // the DTO, so a bare recalculation request reuses the saved period, room size, standard
        // and deposit.
        DmModeHouseApply old = this.getById(dto.getId());
        if(StrUtil.isEmpty(dto.getActualPaymentType())){
            dto.setActualPaymentType(old.getActualPaymentType());
            dto.setRoomSizeType(old.getRoomSizeType());
            dto.setPaymentStandard(old.getPaymentStandard());
            dto.setDeposit(old.getDeposit());
            dto.setPaymentTimeStart(old.getPaymentTimeStart());
            dto.setPaymentTimeEnd(old.getPaymentTimeEnd());
        }
        String applyType = old.getApplyType();
        // The DTO checks itself against the record's apply type before any fee is computed.
        dto.validApplyType(applyType);
        // A scholarship chosen in the DTO is stored on the record together with that type's
        // monthly and daily reductions; if the type is not found only the id is stored. The fee
        // call below uses the DTO's scholarship id.
        if(dto.getScholarshipTypeId() != null){
            old.setScholarshipTypeId(dto.getScholarshipTypeId());
            DmScholarshipType dmScholarshipType = dmScholarshipTypeService.getById(dto.getScholarshipTypeId());
            if(dmScholarshipType != null){
                old.setScholarshipMonthlyReduction(dmScholarshipType.getMonthlyReduction());
                old.setScholarshipDailyReduction(dmScholarshipType.getDailyReduction());
            }
        }
        // The fee is computed for the DTO's period and room size; the whole result is serialized
        // into billDetail, which paymentDownload later parses for its monthly details.
        FeeCalculationResult feeCalculationResult = accommodationFeeCalculationService.calculateFee(Long.valueOf(old.getId()),
                dto.getPaymentTimeStart(),dto.getPaymentTimeEnd(),dto.getRoomSizeType(),dto.getScholarshipTypeId());
        old.setTotalAmount(feeCalculationResult.getTotalAmount());
        old.setReductionAmount(feeCalculationResult.getReductionAmount());
        old.setBillDetail(JSON.toJSONString(feeCalculationResult));
        // The apply type decides the next state and which amount is set; any other type keeps its
        // state. Example for checkOut: 3000 paid and 2200 recalculated due store a refund of 800.
        // For changeRoom the subtraction is reversed: 3500 due after the change and 3000 paid
        // store 500.
        if("checkIn".equals(applyType)){
            // 入住申请设置应缴费用
            old.setCurrentState(HouseApplyState.PAYMENT);
            old.setShouldPayAmount(feeCalculationResult.getShouldPayAmount());
        }else if("checkOut".equals(applyType)){
            // 退住申请计算退款金额
            old.setCurrentState(HouseApplyState.REFUND_SUBMIT);
            old.setShouldRefundAmount(old.getActualPayAmount().subtract(feeCalculationResult.getShouldPayAmount()));
        }else if("changeRoom".equals(applyType)){
            // 换房时 计算换房后金额
            old.setCurrentState(HouseApplyState.PAYMENT);
            old.setShouldRefundAmount(feeCalculationResult.getShouldPayAmount().subtract(old.getActualPayAmount()));
        }
        // Runs after the amounts are set so the remainder is computed from the new figures.
        old.calculateMoneyRemain();

        // With flag false nothing is written and the recalculated record is only returned as a
        // preview. With flag true the DTO's properties are copied onto the record at this point,
        // so DTO fields with matching names replace the record's values before the update and the
        // history row.
        if(flag){
            BeanUtil.copyProperties(dto,old);
            this.updateById(old);
            // Check-outs are logged as a check-out confirmation, every other apply type as a
            // charge confirmation.
            if("checkOut".equals(applyType)){
                // 保存退宿历史信息
                this.saveStepData(old,"确认退宿");
            }else{
                this.saveStepData(old,"确认收费");
            }
        }

        return old;
    }

    /**
     * 签名下载
     * @param id
     * @return
     */
    public String signatureDownload(Long id){
        // The stored signature is a path relative to the configured host; the image is fetched
        // from that URL, re-encoded as PNG base64 and merged into the commitment template with the
        // passport number and the record's creation time.
        DmModeHouseApply dmModeHouseApply = this.getById(id);
        String signature = dmModeHouseApply.getSignature();
        // Without a stored signature there is nothing to render, so the call fails before the
        // student or image is loaded.
        if(StrUtil.isEmpty(signature)){
            throw new ApiException("没有上传签名");
        }
        DmModeStudent dmModeStudent = studentService.getById(dmModeHouseApply.getStudentId());
        Image image = ImgUtil.getImage(URLUtil.url(appConfig.getHost() + signature));
        // 转 base64 字符串
        String base64 = ImgUtil.toBase64(image, "png");
        Map<String,Object> paramsMap = new HashMap<>();
        paramsMap.put("signature",base64);
        paramsMap.put("passportNumber",dmModeStudent.getPassportNumber());
        // The creation time goes in as a Date object, while confirmSignatureDownload passes it
        // pre-formatted as text.
        paramsMap.put("date",dmModeHouseApply.getCreateTime());
        // The output name is a random UUID plus .doc, so each download gets a fresh file name.
        return TemplateUtil.createTemplate(paramsMap, "commitment", IdUtil.randomUUID() + ".doc");
    }

    /**
     * 签名下载 - 新签名字段（confirmSignature）- 用于最终确认时的签名
     * @param id 申请记录ID
     * @return 生成的Word文档路径
     */
    public String confirmSignatureDownload(Long id){
        // Same flow as signatureDownload, but it reads confirmSignature and renders the
        // regulations template.
        DmModeHouseApply dmModeHouseApply = this.getById(id);
        String confirmSignature = dmModeHouseApply.getConfirmSignature();
        if(StrUtil.isEmpty(confirmSignature)){
            throw new ApiException("没有上传签名");
        }
        DmModeStudent dmModeStudent = studentService.getById(dmModeHouseApply.getStudentId());
        Image image = ImgUtil.getImage(URLUtil.url(appConfig.getHost() + confirmSignature));
        // 转 base64 字符串
        String base64 = ImgUtil.toBase64(image, "png");
        Map<String,Object> paramsMap = new HashMap<>();
        paramsMap.put("signature",base64);
        paramsMap.put("passportNumber",dmModeStudent.getPassportNumber());
        // Here the date is formatted as yyyy-MM-dd HH:mm:ss before it reaches the template.
        paramsMap.put("date",DateUtil.format(dmModeHouseApply.getCreateTime(),"yyyy-MM-dd HH:mm:ss"));
        return TemplateUtil.createTemplate(paramsMap, "regulations", IdUtil.randomUUID() + ".doc");
    }

    /**
     * 缴费下载
     * @param id
     * @return
     */
    public String paymentDownload(Long id){
        // Picks one of five templates: the apply type selects the family, and for checkOut and
        // changeRoom the sign of the stored amount due selects the payment or the refund variant.
        DmModeHouseApply old = this.getById(id);
        if(old == null){
            throw new ApiException("申请记录不存在");
        }
        String applyType = old.getApplyType();
        // Null amounts count as zero so the sign tests and toString calls below always have a
        // value.
        BigDecimal shouldPayAmount = old.getShouldPayAmount() != null ? old.getShouldPayAmount() : BigDecimal.ZERO;
        BigDecimal shouldRefundAmount = old.getShouldRefundAmount() != null ? old.getShouldRefundAmount() : BigDecimal.ZERO;
        
        // 获取学生信息（用于国籍和护照）
        DmModeStudent dmModeStudent = studentService.getById(old.getStudentId());
        if(dmModeStudent == null){
            throw new ApiException("学生信息不存在");
        }
        
        Map<String, Object> params = new HashMap<>();
        // 公共字段
        params.put("nationality", StrUtil.nullToDefault(dmModeStudent.getNationality(), ""));
        params.put("passportNumber", StrUtil.nullToDefault(dmModeStudent.getPassportNumber(), ""));
        
        // 解析月度明细信息，用于按月拆分日期段；解析失败时忽略
        FeeCalculationResult feeCalculationResult = null;
        // billDetail is the JSON written by payment or renew; a blank or unparsable value leaves
        // monthlyDetails null, and fillThreeSegments then falls back to a single whole-period
        // segment or blanks.
        if(StrUtil.isNotEmpty(old.getBillDetail())){
            try {
                feeCalculationResult = JSON.parseObject(old.getBillDetail(), FeeCalculationResult.class);
            } catch (Exception e) {
                // ignore parsing error
            }
        }
        List<MonthlyDetail> monthlyDetails = feeCalculationResult != null ? feeCalculationResult.getMonthlyDetails() : null;
        
        String templateName;

        // 根据不同申请类型构建参数
        if("checkIn".equals(applyType)){
            // 入住申请 - checkInPayment
            templateName = "checkInPayment";
            // Check-ins fill date1 to date9 with end, start and end dates, then one seven-key
            // segment from date10 for the paid period and amount.
            params.put("roomNumber", getRoomNumber(old.getSelectedHouseId()));
            
            fillDate(params, 1, old.getPaymentTimeEnd());
            fillDate(params, 4, old.getPaymentTimeStart());
            fillDate(params, 7, old.getPaymentTimeEnd());
            // 缴费期间及应缴金额（date10 起）
            fillDateSegment(params, 10, old.getPaymentTimeStart(), old.getPaymentTimeEnd(), shouldPayAmount);
            
            // The printed total is the amount due plus the deposit; for example 2400 due and a 500
            // deposit print 2900. A null deposit adds nothing.
            params.put("shouldPayAmount", shouldPayAmount.toString());
            BigDecimal totalDeposit = old.getDeposit() != null ? old.getDeposit() : BigDecimal.ZERO;
            params.put("totalAmount", shouldPayAmount.add(totalDeposit).toString());
        } else if("checkOut".equals(applyType)){
            // 退宿申请 - checkOutPayment/checkOutRefund
            params.put("roomNumber", getRoomNumber(old.getSelectedHouseId()));
            // For check-out, date1 to date3 keep the paid-until end while date4 to date9 both hold
            // the check-out time.
            fillDate(params, 1, old.getPaymentTimeEnd());
            fillDate(params, 4, old.getCheckOutTime());
            fillDate(params, 7, old.getCheckOutTime());
            // 按月明细拆分为三段（date10 起）
            fillThreeSegments(params, 10, monthlyDetails, old.getPaymentTimeStart(), old.getCheckOutTime());
            
            // The electricity fee is always printed as zero.
            params.put("electricityFee", "0");
            // A positive amount due selects the payment template with finalAmount; zero or a
            // negative value selects the refund template with the stored refund amount.
            if(shouldPayAmount.compareTo(BigDecimal.ZERO) > 0){
                templateName = "checkOutPayment";
                params.put("finalAmount", shouldPayAmount.toString());
            }else{
                templateName = "checkOutRefund";
                params.put("totalRefund", shouldRefundAmount.toString());
            }
        } else if("changeRoom".equals(applyType)){
            // 换房申请 - changeRoomPayment/changeRoomRefund
            String oldRoomNumber = getRoomNumber(old.getOldRoomId() != null ? Long.valueOf(old.getOldRoomId()) : null);
            // A record without an old room id prints an empty old room number through
            // getRoomNumber's null check.
            String newRoomNumber = getRoomNumber(old.getSelectedHouseId());
            params.put("oldRoomNumber", oldRoomNumber);
            params.put("newRoomNumber", newRoomNumber);
            
            // 有退宿时间用退宿时间，否则用缴费结束时间
            Date endDate = old.getCheckOutTime() != null ? old.getCheckOutTime() : old.getPaymentTimeEnd();
            
            // Room changes use the same date layout as check-outs, with endDate used in place of
            // the check-out time when none is recorded.
            fillDate(params, 1, old.getPaymentTimeEnd());
            fillDate(params, 4, endDate);
            fillDate(params, 7, endDate);
            fillThreeSegments(params, 10, monthlyDetails, old.getPaymentTimeStart(), endDate);

            params.put("electricityFee", "0");
            // Same sign rule as check-out, choosing between changeRoomPayment and
            // changeRoomRefund.
            if(shouldPayAmount.compareTo(BigDecimal.ZERO) > 0){
                templateName = "changeRoomPayment";
                params.put("finalAmount", shouldPayAmount.toString());
            }else{
                templateName = "changeRoomRefund";
                params.put("totalRefund", shouldRefundAmount.toString());
            }
        } else {
            // Any other apply type, including null, is rejected before a template is rendered.
            throw new ApiException("不支持的申请类型: " + applyType);
        }
        
        return TemplateUtil.createTemplate(params, templateName, IdUtil.randomUUID() + ".doc");
    }
    
    /**
     * Returns the room number, or an empty string when the id is null, the room is not found or
     * its number is null.
     */
    private String getRoomNumber(Long roomId){
        if (roomId == null) return "";
        DmModeDormLouFloorRoom room = dormRoomService.getById(roomId);
        return room != null ? StrUtil.nullToDefault(room.getRoomNo(), "") : "";
    }

    /**
     * Writes three keys starting at startIdx: four-digit year, two-digit month, two-digit day. A
     * null date writes three empty strings, so the placeholders are present either way. Indexes 1,
     * 4 and 7 therefore fill date1 to date9.
     */
    private void fillDate(Map<String, Object> params, int startIdx, Date date) {
        if (date != null) {
            params.put("date" + startIdx, DateUtil.format(date, "yyyy"));
            params.put("date" + (startIdx + 1), DateUtil.format(date, "MM"));
            params.put("date" + (startIdx + 2), DateUtil.format(date, "dd"));
        } else {
            params.put("date" + startIdx, "");
            params.put("date" + (startIdx + 1), "");
            params.put("date" + (startIdx + 2), "");
        }
    }

    /**
     * A segment takes seven consecutive keys: start date at startDateIdx to +2, end date at +3 to
     * +5 and the amount at +6. With startDateIdx 10 that is date10 to date16, with the amount in
     * date16.
     */
    private void fillDateSegment(Map<String, Object> params, int startDateIdx, Date dateFrom, Date dateTo, BigDecimal amount){
        fillDate(params, startDateIdx, dateFrom);
        fillDate(params, startDateIdx + 3, dateTo);
        // Fill Amount at startDateIdx + 6
        params.put("date" + (startDateIdx + 6), amount != null ? amount.toString() : "");
    }

    /**
     * Fills three seven-key segments at offsets 0, 7 and 14, so starting at 10 they cover date10
     * to date30. Segment i uses monthly detail i when one exists; otherwise it is blank, except
     * that the first segment shows the whole payment period without an amount when no detail is
     * available.
     */
    private void fillThreeSegments(Map<String, Object> params, int startDateIndex, 
                                   List<MonthlyDetail> monthlyDetails, 
                                   Date paymentStart, Date paymentEnd) {
        for (int i = 0; i < 3; i++) {
            int offset = i * 7;
            int idx = startDateIndex + offset;
            
            // Only the first three monthly details are printed; the loop never reads further
            // entries.
            if (monthlyDetails != null && i < monthlyDetails.size()) {
                MonthlyDetail detail = monthlyDetails.get(i);
                String ymStr = detail.getMonth(); // e.g. "2025-01"
                // The month text is split on the dash into year and month, which build the first
                // day of that month for the segment bounds.
                String[] parts = ymStr.split("-");
                String y = parts[0];
                String m = parts[1];
                
                // 第一段使用缴费开始时间，其余从当月1号开始
                Date segStart;
                // The first segment starts at the payment start when one is given; later segments
                // start on the first day of their month.
                if (i == 0 && paymentStart != null) {
                    segStart = paymentStart;
                } else {
                    // Start of month
                    segStart = DateUtil.parseDate(y + "-" + m + "-01");
                }
                
                // 最后一段使用缴费结束时间，其余到当月月底
                Date segEnd;
                // The segment for the last detail ends at the payment end and earlier ones at
                // their month's end; with a single detail both rules apply, so that segment spans
                // from payment start to payment end. A null end falls back to the month's end.
                if (i == monthlyDetails.size() - 1 && paymentEnd != null) {
                    segEnd = paymentEnd;
                } else {
                    segEnd = DateUtil.endOfMonth(DateUtil.parseDate(y + "-" + m + "-01"));
                }
                
                // The printed amount is the detail's originalAmount.
                fillDateSegment(params, idx, segStart, segEnd, detail.getOriginalAmount());
            } else {
                // Fill empty or single segment fallback
                if (i == 0 && paymentStart != null && paymentEnd != null) {
                    fillDateSegment(params, idx, paymentStart, paymentEnd, null);
                } else {
                    fillDateSegment(params, idx, null, null, null);
                }
            }
        }
    }

    /**
     * 计算费用（新接口）- 不保存，仅返回计算结果
     * 用于查看费用明细后再确认收费
     */
    public FeeCalculateVO calculateFeeNew(FeeCalculateNewDTO dto) {
        // 1. 获取申请信息
        DmModeHouseApply apply = this.getById(dto.getId());
        // Read-only preview: nothing is written, and the scholarship comes from the stored record
        // rather than from the DTO.
        if(apply == null) {
            throw new ApiException("申请记录不存在");
        }

        // 2. 解析日期
        Date paymentTimeStart = DateUtil.parseDate(dto.getPaymentTimeStart());
        // Dates are parsed from the DTO strings; a non-empty room size must be numeric or
        // Integer.valueOf throws.
        Date paymentTimeEnd = DateUtil.parseDate(dto.getPaymentTimeEnd());
        
        // 3. 解析房型大小（String 转 Integer）
        Integer roomSizeType = null;
        // An empty room size stays null and is passed as null to the fee service.
        if(StrUtil.isNotEmpty(dto.getRoomSizeType())) {
            roomSizeType = Integer.valueOf(dto.getRoomSizeType());
        }

        // 4. 调用费用计算服务
        FeeCalculationResult result = accommodationFeeCalculationService.calculateFee(
                Long.valueOf(apply.getId()),
                paymentTimeStart,
                paymentTimeEnd,
                roomSizeType,
                apply.getScholarshipTypeId()  // 使用申请中已保存的奖学金类型
        );

        // 5. 构建返回对象
        FeeCalculateVO vo = new FeeCalculateVO();
        // A missing deposit counts as zero in every total below.
        BigDecimal depositAmount = dto.getDeposit() != null ? dto.getDeposit() : BigDecimal.ZERO;
        
        // 总金额 = 费用总额 + 押金
        vo.setTotalAmount(result.getTotalAmount().add(depositAmount));
        
        // 费用明细
        vo.setRentAmount(result.getTotalAmount());  // 住宿费
        vo.setDepositAmount(depositAmount);  // 押金
        vo.setReductionAmount(result.getReductionAmount());  // 减免金额
        vo.setReductionType("奖学金");  // 减免类型
        vo.setScholarshipTypeName(result.getScholarshipTypeName());  // 奖学金类型名称
        
        // 获取奖学金月减免和天减免（从申请中获取）
        if(apply.getScholarshipTypeId() != null) {
            DmScholarshipType scholarship = dmScholarshipTypeService.getById(apply.getScholarshipTypeId());
            if(scholarship != null) {
                vo.setScholarshipMonthlyAmount(scholarship.getMonthlyReduction());
                vo.setScholarshipDailyAmount(scholarship.getDailyReduction());
            }
        }
        
        // 缴费情况（从申请中获取已缴费金额）
        BigDecimal paidRent = apply.getActualPayAmount() != null ? apply.getActualPayAmount() : BigDecimal.ZERO;
        // Amounts already paid come from the record, with null treated as zero.
        BigDecimal paidDeposit = apply.getActualDeposit() != null ? apply.getActualDeposit() : BigDecimal.ZERO;
        vo.setPaidRent(paidRent);  // 已缴住宿费
        vo.setPaidDeposit(paidDeposit);  // 已缴押金
        vo.setTotalPaid(paidRent.add(paidDeposit));  // 已缴总额
        
        // 应缴情况（计算出的应缴费用）
        BigDecimal shouldPayRent = result.getShouldPayAmount();  // 应缴住宿费
        // The amount due is the calculated rent due plus the deposit entered now.
        vo.setShouldPayAmount(shouldPayRent.add(depositAmount));  // 应缴总额
        
        // 待缴金额 = 应缴总额 - 已缴总额
        BigDecimal pendingRent = shouldPayRent.subtract(paidRent);
        // Each pending figure is due minus paid and goes negative when more was paid. Example:
        // rent due 2400 with 1000 paid and a 500 deposit fully paid give pending rent 1400,
        // pending deposit 0 and pending total 1400.
        BigDecimal pendingDeposit = depositAmount.subtract(paidDeposit);
        vo.setPendingAmount(pendingRent.add(pendingDeposit));  // 待缴总额
        vo.setPendingRent(pendingRent);  // 待缴住宿费
        vo.setPendingDeposit(pendingDeposit);  // 待缴押金
        
        // 计费信息
        vo.setBillingType(result.getBillingType());
        vo.setBillingTypeName(result.getBillingTypeName());
        vo.setStayDays(result.getStayDays());
        vo.setStayMonths(result.getStayMonths());
        vo.setRemainingDays(result.getRemainingDays());
        
        // 获取日单价或月单价
        if("daily".equals(result.getBillingType())) {
            // 按天计费：获取每日房费
            if(CollUtil.isNotEmpty(result.getMonthlyDetails())) {
                // The rate shown is the first monthly detail's daily rent; later months are not
                // consulted.
                vo.setDailyRate(result.getMonthlyDetails().get(0).getDailyRent());
            }
        } else {
            // 按月计费：获取月房费
            if(CollUtil.isNotEmpty(result.getMonthlyDetails())) {
                // Any billing type other than daily is treated as monthly here and shows the first
                // detail's monthly rent.
                vo.setMonthlyRate(result.getMonthlyDetails().get(0).getMonthlyRent());
            }
        }

        return vo;
    }

    /**
     * 缴费登记（新接口）- 计算并保存费用信息
     * 封装现有的缴费逻辑并计算详细费用
     */
    @Transactional
    public FeeCalculateVO paymentRegistration(FeeCalculateNewDTO dto) {
        // 1. 获取申请信息
        DmModeHouseApply apply = this.getById(dto.getId());
        // Unlike calculateFeeNew, this runs in one transaction and writes the recalculated
        // settings and amounts to the record plus a history row.
        if(apply == null) {
            throw new ApiException("申请记录不存在");
        }

        // 未指定缴费类型时，根据缴费时间跨度自动判断
        if(StrUtil.isEmpty(dto.getActualPaymentType())) {
            Date start = DateUtil.parseDate(dto.getPaymentTimeStart());
            Date end = DateUtil.parseDate(dto.getPaymentTimeEnd());
            // Counts whole days between start and end; more than 30 means monthly, so a 31-day
            // span is monthly and exactly 30 is daily.
            long days = DateUtil.betweenDay(start, end, true);
            
            if(days > 30L) {
                dto.setActualPaymentType("monthly");
            } else {
                dto.setActualPaymentType("daily");
            }
        }

        // 2. 解析日期
        Date paymentTimeStart = DateUtil.parseDate(dto.getPaymentTimeStart());
        Date paymentTimeEnd = DateUtil.parseDate(dto.getPaymentTimeEnd());
        
        // 3. 解析房型大小
        Integer roomSizeType = null;
        if(StrUtil.isNotEmpty(dto.getRoomSizeType())) {
            roomSizeType = Integer.valueOf(dto.getRoomSizeType());
        }

        // 4. 调用费用计算服务
        FeeCalculationResult result = accommodationFeeCalculationService.calculateFee(
                Long.valueOf(apply.getId()),
                paymentTimeStart,
                paymentTimeEnd,
                roomSizeType,
                apply.getScholarshipTypeId()
        );

        // 5. 构建返回对象
        FeeCalculateVO vo = new FeeCalculateVO();
        BigDecimal depositAmount = dto.getDeposit() != null ? dto.getDeposit() : BigDecimal.ZERO;
        
        // 总金额 = 费用总额 + 押金
        vo.setTotalAmount(result.getTotalAmount().add(depositAmount));
        
        // 费用明细
        vo.setRentAmount(result.getTotalAmount());  // 住宿费
        vo.setDepositAmount(depositAmount);  // 押金
        vo.setReductionAmount(result.getReductionAmount());  // 减免金额
        vo.setReductionType("奖学金");  // 减免类型
        vo.setScholarshipTypeName(result.getScholarshipTypeName());  // 奖学金类型名称
        
        // 获取奖学金月减免和天减免（从申请中获取）
        if(apply.getScholarshipTypeId() != null) {
            DmScholarshipType scholarship = dmScholarshipTypeService.getById(apply.getScholarshipTypeId());
            if(scholarship != null) {
                vo.setScholarshipMonthlyAmount(scholarship.getMonthlyReduction());
                vo.setScholarshipDailyAmount(scholarship.getDailyReduction());
            }
        }
        
        // 缴费情况（从申请中获取已缴费金额）
        BigDecimal paidRent = apply.getActualPayAmount() != null ? apply.getActualPayAmount() : BigDecimal.ZERO;
        BigDecimal paidDeposit = apply.getActualDeposit() != null ? apply.getActualDeposit() : BigDecimal.ZERO;
        vo.setPaidRent(paidRent);  // 已缴住宿费
        vo.setPaidDeposit(paidDeposit);  // 已缴押金
        vo.setTotalPaid(paidRent.add(paidDeposit));  // 已缴总额
        
        // 应缴情况（计算出的应缴费用）
        BigDecimal shouldPayRent = result.getShouldPayAmount();  // 应缴住宿费（由服务计算）
        vo.setShouldPayAmount(shouldPayRent.add(depositAmount));  // 应缴总额
        
        // 待缴金额 = 应缴总额 - 已缴总额
        BigDecimal pendingRent = shouldPayRent.subtract(paidRent);
        BigDecimal pendingDeposit = depositAmount.subtract(paidDeposit);
        vo.setPendingAmount(pendingRent.add(pendingDeposit));  // 待缴总额
        vo.setPendingRent(pendingRent);  // 待缴住宿费
        vo.setPendingDeposit(pendingDeposit);  // 待缴押金
        
        // 计费信息
        vo.setBillingType(result.getBillingType());
        vo.setBillingTypeName(result.getBillingTypeName());
        vo.setStayDays(result.getStayDays());
        vo.setStayMonths(result.getStayMonths());
        vo.setRemainingDays(result.getRemainingDays());
        
        // 获取日单价或月单价
        vo.setDailyRate(result.getBillingType().equals("daily") && CollUtil.isNotEmpty(result.getMonthlyDetails())
                ? result.getMonthlyDetails().get(0).getDailyRent() : null);
        // At most one rate is set: the daily rate for daily billing, the monthly rate for monthly
        // billing, and neither for other types or an empty detail list. A null billing type would
        // throw here because equals is called on it.
        vo.setMonthlyRate(result.getBillingType().equals("monthly") && CollUtil.isNotEmpty(result.getMonthlyDetails())
                ? result.getMonthlyDetails().get(0).getMonthlyRent() : null);

        // 6. 更新申请记录
        apply.setActualPaymentType(dto.getActualPaymentType());
        // The parsed room size, possibly null, replaces the stored one. billDetail is not
        // rewritten here, so paymentDownload keeps reading the last bill stored by payment or
        // renew.
        apply.setRoomSizeType(roomSizeType);
        apply.setPaymentStandard(dto.getPaymentStandard());
        // The defaulted deposit is saved, so a DTO without a deposit stores zero.
        apply.setDeposit(depositAmount);
        apply.setPaymentTimeStart(paymentTimeStart);
        apply.setPaymentTimeEnd(paymentTimeEnd);
        apply.setTotalAmount(result.getTotalAmount());
        apply.setReductionAmount(result.getReductionAmount());
        apply.setShouldPayAmount(result.getShouldPayAmount());
        
        // 当前状态更新：结算状态进入缴费，其余状态保持不变
        if(apply.getCurrentState() == HouseApplyState.SETTLEMENT){
            // Settlement moves to payment and the refund-confirm state moves back to
            // refund-submit; every other state is kept unchanged.
            apply.setCurrentState(HouseApplyState.PAYMENT);
        } else if(apply.getCurrentState() == HouseApplyState.REFUND_CONFIRM){
            // 如果是退宿申请在“待退款”状态重新登记，打回退宿提交状态
            apply.setCurrentState(HouseApplyState.REFUND_SUBMIT);
        }
        
        // Recomputed after every amount is set and before the update so the saved row and its
        // remainder agree.
        apply.calculateMoneyRemain();
        
        // The update comes before saveStepData so the history copy holds the new state and
        // figures; the step text records room size, standard, deposit and resulting state.
        this.updateById(apply);

        // 7. 保存步骤记录
        this.saveStepData(apply, String.format("缴费确认-房型:%s,收费标准:%s,押金:%s,状态:%s",
            roomSizeType, dto.getPaymentStandard(), depositAmount, apply.getCurrentState()));

        return vo;
    }

    /**
     * 续期入住
     * 仅支持已完成状态的入住申请
     * 
     * @param dto 续期入住DTO
     */
    @Transactional
    public void renew(HouseApplyRenewDTO dto) {
        // 1. 获取申请记录
        DmModeHouseApply apply = this.getById(dto.getId());
        // Validator throws when a check fails, so the steps below can assume a completed check-in
        // record.
        Validator.validateNotNull(apply, "申请记录不存在");
        
        // 2. 校验申请类型
        Validator.validateEqual(apply.getApplyType(), "checkIn", "仅入住申请支持续期");
        
        // 3. 校验当前状态
        Validator.validateEqual(apply.getCurrentState(), HouseApplyState.COMPLETED, "仅已完成状态可申请续期");
        
        // 4. 解析与校验时间
        Date paymentTimeStart = apply.getPaymentTimeStart(); // 入住开始时间使用申请开始时间
        // Only the end date comes from the DTO; the start stays the record's original payment
        // start, so fees are recalculated for the whole stay and not just for the extension.
        Date newPaymentTimeEnd = DateUtil.parseDate(dto.getPaymentTimeEnd());
        Date oldPaymentTimeEnd = apply.getPaymentTimeEnd();
        
        Validator.validateNotNull(paymentTimeStart, "入住开始时间不存在");
        Validator.validateNotNull(oldPaymentTimeEnd, "原入住结束时间不存在");
        // The new end must be strictly after the old one; an equal date is rejected.
        Validator.validateTrue(newPaymentTimeEnd.after(oldPaymentTimeEnd), "续期后的结束时间必须晚于原结束时间");
        
        // 5. 计算费用
        FeeCalculationResult result = accommodationFeeCalculationService.calculateFee(
                Long.valueOf(apply.getId()),
                paymentTimeStart,
                newPaymentTimeEnd,
                apply.getRoomSizeType(),// 沿用原房型
                apply.getScholarshipTypeId()
        );
        
        // 6. 更新申请记录
        apply.setPaymentTimeEnd(newPaymentTimeEnd);
        // Total, reduction and due amounts are replaced by the figures for the whole extended
        // period.
        apply.setTotalAmount(result.getTotalAmount());
        apply.setReductionAmount(result.getReductionAmount());
        apply.setShouldPayAmount(result.getShouldPayAmount());
        // 更新实际缴费类型（根据时长可能变化）
        apply.setActualPaymentType(result.getBillingType());
        // 保存新账单明细
        apply.setOldBillDetail(apply.getBillDetail());
        // The previous bill JSON moves to oldBillDetail before billDetail is overwritten, so only
        // one earlier bill is kept; a second renewal replaces it.
        apply.setBillDetail(JSON.toJSONString(result));
        // 重置缴费状态，需要重新缴费
        apply.setIsPaymentVerified(0);
        
        // 计算剩余缴费金额
        apply.changePaymentStatus();
        // Verification is cleared first, then changePaymentStatus and calculateMoneyRemain derive
        // status and remainder from the new amounts.
        apply.calculateMoneyRemain();
        
        this.updateById(apply);
        
        // 7. 更新学生信息表中的结束时间
        DmModeStudent student = studentService.getById(apply.getStudentId());
        // The student's payment period is kept in step with the application; a missing student is
        // skipped without error.
        if(student != null) {
            student.setPaymentTimeStart(apply.getPaymentTimeStart());
            student.setPaymentTimeEnd(newPaymentTimeEnd);
            studentService.updateById(student);
        }
        
        // 8. 保存步骤记录
        this.saveStepData(apply, String.format("续期-原结束时间:%s,新结束时间:%s,总费用:%s,应缴:%s,减免:%s,待缴:%s", 
            DateUtil.formatDate(oldPaymentTimeEnd),
            DateUtil.formatDate(newPaymentTimeEnd),
            apply.getTotalAmount(), 
            apply.getShouldPayAmount(), 
            apply.getReductionAmount(),
            apply.getMoneyRemain()));
    }

    /**
     * 撤销申请 (针对待审核状态)
     * @param applyId 申请ID
     * @param cancelReason 撤销原因
     */
    public void cancelApply(Long applyId, String cancelReason) {
        DmModeHouseApply apply = this.getById(applyId);
        // Only main records can be cancelled; history snapshots carry a parentId and are rejected.
        Validator.validateNotNull(apply, "申请记录不存在");
        Validator.validateNull(apply.getParentId(), "非主申请记录");
        
        // 只有待审核状态可以撤销
        Validator.validateEqual(apply.getCurrentState(), HouseApplyState.SUBMIT, "仅待审核状态可撤销");
        
        // 更新状态为已撤销
        apply.setCurrentState(HouseApplyState.CANCELLED);
        // 记录撤销原因到拒绝原因字段
        apply.setRejectedReason("主动撤销：" + cancelReason);
        
        // The reason is stored in rejectedReason with a prefix marking it as a voluntary
        // cancellation, and the state becomes cancelled.
        this.updateById(apply);
        
        // 保存步骤记录
        this.saveStepData(apply, "撤销申请");
    }

    /**
     * 智能匹配房间，按匹配得分推荐有空余床位的房间
     * @param applyId 申请记录ID
     * @return 匹配的房间列表（最多5间）
     */
    public List<RoomMatchVo> matchRooms(Long applyId) {
        // Recommends up to five rooms: the database filters the candidates, beds and roommates are
        // loaded in bulk, and scoring runs in memory.
        DmModeHouseApply apply = this.getById(applyId);
        if(apply == null) {
            throw new ApiException("申请记录不存在");
        }

        // The student supplies religion, nationality, specialty and native language for filtering
        // and scoring, while sex and room size intention come from the application.
        DmModeStudent student = studentService.getById(apply.getStudentId());
        if(student == null) {
            throw new ApiException("学生信息不存在");
        }

        // 1. 初步筛选：房间类型=住宿房，房间状态=可登记，未锁定，房型和性别满足，床位是否充足在内存中过滤
        LambdaQueryWrapper<DmModeDormLouFloorRoom> query = new LambdaQueryWrapper<DmModeDormLouFloorRoom>()
                .eq(BaseDAO::getIsDeleted, 0)
                .eq(DmModeDormLouFloorRoom::getRoomType, 1)
                .eq(DmModeDormLouFloorRoom::getStatus, 0)  // 房间可登记
                .eq(DmModeDormLouFloorRoom::getLockedStatus, 0);  // 未被锁定
        
        // 性别：学生性别 or 不限（3）
        // 房型：目标房型 or 空
        query.and(w -> w.eq(DmModeDormLouFloorRoom::getSex, apply.getStudentSex())
                .or()
                .eq(DmModeDormLouFloorRoom::getSex, 3));
        
        // Rooms with no size type accept any intention, just as sex 3 accepts a student of either
        // sex.
        query.and(w -> w.eq(DmModeDormLouFloorRoom::getRoomSizeType, apply.getRoomSizeTypeIntention())
                .or()
                .isNull(DmModeDormLouFloorRoom::getRoomSizeType));
        
        // 宗教：目标宗教 or 空 or 空字符串
        if(StrUtil.isNotBlank(student.getReligious())) {
            // Religion is filtered only when the student has one; rooms with a null or empty
            // religion then match any student.
            query.and(w -> w.eq(DmModeDormLouFloorRoom::getReligious, student.getReligious())
                    .or()
                    .isNull(DmModeDormLouFloorRoom::getReligious)
                    .or()
                    .eq(DmModeDormLouFloorRoom::getReligious, ""));
        }


        // An empty candidate list returns early, so the bed query below never receives an empty id
        // list.
        List<DmModeDormLouFloorRoom> candidateRooms = dormRoomService.list(query);
        if(CollUtil.isEmpty(candidateRooms)) {
            return Collections.emptyList();
        }

        // 2. 批量获取所有房间的床位信息
        List<Integer> roomIds = candidateRooms.stream()
                .map(BaseDAO::getId)
                .collect(Collectors.toList());
        
        // Beds of all candidate rooms are loaded in one query and grouped by room id, avoiding a
        // query per room.
        List<DmModeDorm> allBeds = dmModeDormService.list(
                new LambdaQueryWrapper<DmModeDorm>()
                        .eq(BaseDAO::getIsDeleted, 0)
                        .in(DmModeDorm::getRoomId, roomIds)
        );
        Map<Integer, List<DmModeDorm>> bedsByRoom = allBeds.stream()
                .collect(Collectors.groupingBy(DmModeDorm::getRoomId));

        // 3. 批量获取所有占用床位的学生信息
        List<Integer> occupiedStudentIds = allBeds.stream()
                .filter(b -> b.getState() == 1 && b.getStudentId() != null) // state=1 是占用
                .map(DmModeDorm::getStudentId)
                .distinct()
                .collect(Collectors.toList());
        
        // Only beds in state 1 with a student id contribute roommates; students deleted or not
        // found stay out of studentMap and are ignored when grouping.
        Map<Integer, DmModeStudent> studentMap = new HashMap<>();
        if(CollUtil.isNotEmpty(occupiedStudentIds)) {
            List<DmModeStudent> students = studentService.list(
                    new LambdaQueryWrapper<DmModeStudent>()
                            .in(BaseDAO::getId, occupiedStudentIds)
                            .eq(BaseDAO::getIsDeleted, 0)
            );
            // toMap needs unique keys, which the distinct id list and the primary-key query
            // provide.
            studentMap = students.stream().collect(Collectors.toMap(BaseDAO::getId, s -> s));
        }

        // 4. 按房间聚合学生信息
        Map<Integer, List<DmModeStudent>> studentsByRoom = new HashMap<>();
        for(DmModeDorm bed : allBeds) {
            if(bed.getState() == 1 && bed.getStudentId() != null) { // 占用
                DmModeStudent s = studentMap.get(bed.getStudentId());
                if(s != null) {
                    studentsByRoom.computeIfAbsent(bed.getRoomId(), k -> new ArrayList<>()).add(s);
                }
            }
        }

        // 5. 批量获取楼层和楼栋信息
        List<Integer> floorIds = candidateRooms.stream()
                .map(DmModeDormLouFloorRoom::getFloorId)
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());
        // Floors and then buildings are fetched by id sets so each room can be labelled without
        // extra queries.
        Map<Integer, DmModeDormLouFloor> floorMap = new HashMap<>();
        if(CollUtil.isNotEmpty(floorIds)) {
            floorMap = dmModeDormLouFloorService.listByIds(floorIds).stream()
                    .collect(Collectors.toMap(BaseDAO::getId, f -> f));
        }
        
        // Building ids come from the floors actually found, so a missing floor leaves both names
        // empty.
        List<Integer> buildingIds = floorMap.values().stream()
                .map(DmModeDormLouFloor::getLouId)
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());
        Map<Integer, DmModeDormLou> buildingMap = new HashMap<>();
        if(CollUtil.isNotEmpty(buildingIds)) {
            buildingMap = dmModeDormLouService.listByIds(buildingIds).stream()
                    .collect(Collectors.toMap(BaseDAO::getId, b -> b));
        }

        // 6. 内存中计算匹配得分并过滤
        List<RoomMatchVo> matchedRooms = new ArrayList<>();
        
        for(DmModeDormLouFloorRoom room : candidateRooms) {
            // 检查床位：必须有床，且至少有一个可用床位
            List<DmModeDorm> roomBeds = bedsByRoom.getOrDefault(room.getId(), Collections.emptyList());
            // Rooms with no bed rows are dropped even though the room itself passed the filters.
            if(roomBeds.isEmpty()) continue;
            
            int totalBeds = roomBeds.size();
            // Free beds are those in state 0; a room with none is skipped.
            long availableBedsCount = roomBeds.stream().filter(b -> b.getState() == 0).count();
            
            // 如果没有可用床位，跳过
            if(availableBedsCount == 0) continue;

            List<DmModeStudent> roomStudents = studentsByRoom.getOrDefault(room.getId(), Collections.emptyList());
            // The score counts shared attributes, 0 to 3: one point each for nationality,
            // specialty and native language if any current roommate has the same value. Example:
            // one roommate with the same nationality and another with the same native language
            // give 2, listing those two conditions.
            int score = 0;
            List<String> matchedConditions = new ArrayList<>();

            // 国籍匹配
            if(StrUtil.isNotBlank(student.getNationality())) {
                boolean nationalityMatch = roomStudents.stream()
                        .anyMatch(s -> StrUtil.isNotBlank(s.getNationality()) && 
                                s.getNationality().equals(student.getNationality()));
                if(nationalityMatch) {
                    score++;
                    matchedConditions.add("国籍");
                }
            }

            // 专业匹配
            if(student.getSpecialtyId() != null) {
                boolean majorMatch = roomStudents.stream()
                        .anyMatch(s -> s.getSpecialtyId() != null && 
                                s.getSpecialtyId().equals(student.getSpecialtyId()));
                if(majorMatch) {
                    score++;
                    matchedConditions.add("专业");
                }
            }

            // 母语匹配
            if(StrUtil.isNotBlank(student.getNativeLanguage())) {
                boolean languageMatch = roomStudents.stream()
                        .anyMatch(s -> StrUtil.isNotBlank(s.getNativeLanguage()) && 
                                s.getNativeLanguage().equals(student.getNativeLanguage()));
                if(languageMatch) {
                    score++;
                    matchedConditions.add("母语");
                }
            }

            // 构建楼栋和楼层名称
            String louName = "";
            String floorName = "";
            // Names fall back to empty strings when the floor, its building or their name fields
            // are missing.
            if(room.getFloorId() != null) {
                DmModeDormLouFloor floor = floorMap.get(room.getFloorId());
                if(floor != null) {
                    floorName = StrUtil.nullToDefault(floor.getFloor(), "");
                     if(floor.getLouId() != null) {
                         DmModeDormLou building = buildingMap.get(floor.getLouId());
                         if(building != null) {
                             louName = StrUtil.nullToDefault(building.getLouDong(), "");
                         }
                     }
                }
            }

            RoomMatchVo vo = new RoomMatchVo();
            vo.setRoomId(Long.valueOf(room.getId()));
            vo.setRoomNo(room.getRoomNo());
            vo.setLouName(louName);
            vo.setFloorName(floorName);
            vo.setSex(room.getSex());
            vo.setRoomSizeType(room.getRoomSizeType());
            vo.setTotalBeds(totalBeds);
            vo.setAvailableBeds((int) availableBedsCount);
            vo.setMatchScore(score);
            vo.setMatchedConditions(matchedConditions);

            matchedRooms.add(vo);
        }

        // 7. 按照匹配得分排序
        matchedRooms.sort((a, b) -> b.getMatchScore() - a.getMatchScore());

        // List.sort is stable, so rooms with equal scores keep their query order after the
        // descending sort; the first five are returned as a view of the list.
        return matchedRooms.subList(0, Math.min(matchedRooms.size(), 5));
    }
}
