/*
 * Computes the accommodation fee for a stay between two dates in a given room type, with an
 * optional scholarship reduction. Both public calculateFee overloads decide which date range
 * counts as the scholarship period and then delegate to calculateFeeInternal. calculateFeeInternal
 * validates the input, loads the room's monthly and daily rates and the scholarship reductions,
 * and intersects the stay with the scholarship period. It then bills daily for stays under 90 days
 * and monthly otherwise. Both billing paths split the stay into MonthlyDetail rows by calendar
 * month, clamp each row's payable amount at zero and add the rows up into the result totals.
 */
package com.welsatec.app.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.welsatec.app.mapper.DmModeHouseApplyMapper;
import com.welsatec.app.mapper.DmRoomPaymentMapper;
import com.welsatec.app.pojos.base.NewBaseDAO;
import com.welsatec.app.pojos.dao.DmModeHouseApply;
import com.welsatec.app.pojos.dao.DmRoomPayment;
import com.welsatec.app.pojos.dao.DmScholarshipType;
import com.welsatec.app.pojos.vo.FeeCalculationResult;
import com.welsatec.app.pojos.vo.MonthlyDetail;
import com.welsatec.app.service.AccommodationFeeCalculationService;
import com.welsatec.app.service.DmScholarshipTypeService;
import com.kepai.base.config.exception.ApiException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 住宿费计算服务实现类
 */
@Service
public class AccommodationFeeCalculationServiceImpl implements AccommodationFeeCalculationService {

    /**
     * Looks up the single non-deleted rate row for a room size type.
     */
    @Autowired
    private DmRoomPaymentMapper dmRoomPaymentMapper;

    /**
     * Loads scholarship types by id; only types with isEnabled equal to 1 are accepted.
     */
    @Autowired
    private DmScholarshipTypeService dmScholarshipTypeService;

    /**
     * Reads application records whose scholarship start and end times bound the reduction period
     * in the applyId overload.
     */
    @Autowired
    private DmModeHouseApplyMapper dmModeHouseApplyMapper;

    /** 日租计费天数阈值：小于此天数按日租计算 */
    private static final int DAILY_BILLING_THRESHOLD = 90;

    /**
     * The "yyyy-MM" key both labels detail rows and indexes the reduction map, so a row finds its
     * reduction only when the two keys are the same string.
     */
    private static final DateTimeFormatter MONTH_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM");

    /**
     * With a scholarship type but no application, every day of the stay counts as a scholarship
     * day. A null scholarshipTypeId leaves the range null, so no reduction applies.
     */
    @Override
    public FeeCalculationResult calculateFee(Date paymentTimeStart, Date paymentTimeEnd,
                                            Integer roomSizeType, Long scholarshipTypeId) {
        // 无申请记录时，以入住区间本身作为奖学金周期
        ScholarshipDateRange scholarshipRange = null;
        if (scholarshipTypeId != null) {
            scholarshipRange = ScholarshipDateRange.of(toLocalDate(paymentTimeStart), toLocalDate(paymentTimeEnd));
        }
        return calculateFeeInternal(paymentTimeStart, paymentTimeEnd, roomSizeType, scholarshipTypeId, scholarshipRange);
    }

    /**
     * applyId is required even when no scholarship type is given, but the application is read only
     * when a scholarship type is present.
     */
    @Override
    public FeeCalculationResult calculateFee(Long applyId, Date paymentTimeStart, Date paymentTimeEnd,
                                            Integer roomSizeType, Long scholarshipTypeId) {
        if (applyId == null) {
            throw new ApiException("申请ID不能为空");
        }

        // 按申请记录中的奖学金周期（scholarship_start_time/end_time）判定天数区间是否落入其中
        ScholarshipDateRange scholarshipRange = null;
        if (scholarshipTypeId != null) {
            DmModeHouseApply apply = dmModeHouseApplyMapper.selectById(applyId);
            // The record is treated as missing unless isDeleted is exactly 0; null counts as
            // deleted.
            if (apply == null || apply.getIsDeleted() == null || apply.getIsDeleted() != 0) {
                throw new ApiException("申请记录不存在");
            }
            // There is no fallback to the stay range here: both scholarship dates must be stored
            // on the application.
            if (apply.getScholarshipStartTime() == null || apply.getScholarshipEndTime() == null) {
                throw new ApiException("奖学金期限未设置，请在辅导员审核阶段补全");
            }
            scholarshipRange = ScholarshipDateRange.of(
                    toLocalDate(apply.getScholarshipStartTime()),
                    toLocalDate(apply.getScholarshipEndTime()));
        }

        return calculateFeeInternal(paymentTimeStart, paymentTimeEnd, roomSizeType, scholarshipTypeId, scholarshipRange);
    }

    /**
     * Validation runs before any lookup, so bad dates or a null room type fail before the rate or
     * scholarship queries run.
     */
    private FeeCalculationResult calculateFeeInternal(Date paymentTimeStart, Date paymentTimeEnd,
                                                     Integer roomSizeType, Long scholarshipTypeId,
                                                     ScholarshipDateRange scholarshipRange) {
        // 参数校验
        if (paymentTimeStart == null || paymentTimeEnd == null) {
            throw new ApiException("入住开始时间和结束时间不能为空");
        }
        if (roomSizeType == null) {
            throw new ApiException("房型不能为空");
        }
        // Equal timestamps are rejected. Two different times on the same calendar day still pass
        // and give stayDays 1.
        if (paymentTimeEnd.before(paymentTimeStart) || paymentTimeEnd.equals(paymentTimeStart)) {
            throw new ApiException("结束时间必须晚于开始时间");
        }

        // 转换为LocalDate
        LocalDate startDate = toLocalDate(paymentTimeStart);
        LocalDate endDate = toLocalDate(paymentTimeEnd);

        // 计算住宿天数（含首尾两天）
        long daysBetween = ChronoUnit.DAYS.between(startDate, endDate);
        // Both ends are counted: March 1 to March 31 gives a gap of 30 and stayDays 31.
        int stayDays = (int) daysBetween + 1;

        // 查询收费标准
        DmRoomPayment roomPayment = queryRoomPayment(roomSizeType);
        // intValue() drops any fractional part of the stored rates before they are used as
        // BigDecimal amounts.
        BigDecimal monthlyRent = new BigDecimal(roomPayment.getPaymentStandard().intValue());
        BigDecimal dailyRent = new BigDecimal(roomPayment.getDailyRate().intValue());

        // 查询奖学金类型信息
        ScholarshipInfo scholarshipInfo = queryScholarshipInfo(scholarshipTypeId);

        // 调用方已选定奖学金周期，这里只做区间相交
        ScholarshipDateRange overlapRange = null;
        // The intersection is taken only when both a scholarship type and a period exist; a null
        // overlapRange means no reduction days in either billing mode.
        if (scholarshipInfo != null && scholarshipRange != null) {
            ScholarshipDateRange stayRange = ScholarshipDateRange.of(startDate, endDate);
            overlapRange = ScholarshipDateRange.overlap(stayRange, scholarshipRange);
        }

        // 根据天数选择计费方式
        FeeCalculationResult result;
        // 89 days is billed daily and 90 days is billed monthly.
        if (stayDays < DAILY_BILLING_THRESHOLD) {
            // 日租模式
            result = calculateDailyBilling(startDate, endDate, stayDays, dailyRent, scholarshipInfo, overlapRange);
        } else {
            // 月租模式
            result = calculateMonthlyBilling(startDate, endDate, stayDays, monthlyRent, scholarshipInfo, overlapRange);
        }

        // 设置奖学金类型名称
        if (scholarshipInfo != null) {
            result.setScholarshipTypeName(scholarshipInfo.typeName);
        }

        return result;
    }

    /**
     * The time of day is discarded using the JVM default time zone, so the calendar day a Date
     * maps to depends on the server's zone.
     */
    private static LocalDate toLocalDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * 查询房型收费标准
     */
    private DmRoomPayment queryRoomPayment(Integer roomSizeType) {
        // Matches on room size type among non-deleted rows; when no row matches, the call fails
        // with an ApiException.
        LambdaQueryWrapper<DmRoomPayment> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(DmRoomPayment::getRoomSizeType, roomSizeType)
                .eq(NewBaseDAO::getIsDeleted, 0);
        
        DmRoomPayment payment = dmRoomPaymentMapper.selectOne(wrapper);
        if (payment == null) {
            throw new ApiException("未找到对应房型的收费标准");
        }
        return payment;
    }

    /**
     * 查询奖学金类型信息
     */
    private ScholarshipInfo queryScholarshipInfo(Long scholarshipTypeId) {
        // A null id means no scholarship. Otherwise the type must exist and be enabled. Either
        // reduction may still be null, and each billing mode checks only its own field.
        if (scholarshipTypeId == null) {
            return null;
        }

        DmScholarshipType scholarshipType = dmScholarshipTypeService.getById(scholarshipTypeId);
        if (scholarshipType == null || scholarshipType.getIsEnabled() == null || scholarshipType.getIsEnabled() != 1) {
            throw new ApiException("奖学金类型不存在或已禁用");
        }

        return new ScholarshipInfo(
            scholarshipType.getTypeName(),
            scholarshipType.getMonthlyReduction(),
            scholarshipType.getDailyReduction()
        );
    }

    /**
     * 按日租计费（按自然月拆分，每月使用日租价）
     */
    private FeeCalculationResult calculateDailyBilling(LocalDate startDate,
                                                      LocalDate endDate,
                                                      int stayDays,
                                                      BigDecimal dailyRent,
                                                      ScholarshipInfo scholarshipInfo,
                                                      ScholarshipDateRange overlapRange) {
        // Daily mode bills every day at the daily rate and applies dailyReduction only to days
        // inside the overlap; monthlyReduction is ignored here.
        FeeCalculationResult result = new FeeCalculationResult();
        result.setBillingType("daily");
        result.setBillingTypeName("日租");
        result.setStayDays(stayDays);
        result.setStayMonths(0);
        result.setRemainingDays(0);

        List<MonthlyDetail> monthlyDetails = new ArrayList<>();
        BigDecimal totalAmount = BigDecimal.ZERO;
        BigDecimal totalReduction = BigDecimal.ZERO;

        // 按自然月拆分天数
        LocalDate currentDate = startDate;
        // Each pass covers currentDate up to the earlier of month end and endDate. For example,
        // January 30 to February 2 gives a 2-day January row and a 2-day February row.
        while (!currentDate.isAfter(endDate)) {
            String monthKey = currentDate.format(MONTH_FORMATTER);
            LocalDate monthStart = currentDate;
            LocalDate monthEnd = currentDate.withDayOfMonth(currentDate.lengthOfMonth());
            if (monthEnd.isAfter(endDate)) {
                monthEnd = endDate;
            }
            int daysInMonth = (int) ChronoUnit.DAYS.between(monthStart, monthEnd) + 1;

            // 日租金额
            BigDecimal originalAmount = dailyRent.multiply(new BigDecimal(daysInMonth)).setScale(2, RoundingMode.HALF_UP);

            // 计算奖学金减免（仅在落入奖学金时间范围的天数上按 dailyReduction 扣减）
            BigDecimal reductionAmount = BigDecimal.ZERO;
            if (scholarshipInfo != null && scholarshipInfo.dailyReduction != null && overlapRange != null) {
                // Counts only the days of this month's segment that fall inside the overlap, so a
                // segment outside it gets 0.
                int reductionDays = overlapRange.overlapDaysInclusive(monthStart, monthEnd);
                reductionAmount = scholarshipInfo.dailyReduction.multiply(new BigDecimal(reductionDays)).setScale(2, RoundingMode.HALF_UP);
            }

            // 实际应缴
            BigDecimal actualAmount = originalAmount.subtract(reductionAmount);
            // If the reduction exceeds the rent, the reduction is lowered to the rent. With a rate
            // of 30, a reduction of 40 and 2 days, the row is 60, the reduction is cut from 80 to
            // 60, and 0 is payable.
            if (actualAmount.compareTo(BigDecimal.ZERO) < 0) {
                actualAmount = BigDecimal.ZERO;
                reductionAmount = originalAmount;
            }

            MonthlyDetail detail = new MonthlyDetail();
            detail.setMonth(monthKey);
            detail.setDays(daysInMonth);
            detail.setDailyRent(dailyRent);
            detail.setMonthlyRent(BigDecimal.ZERO);
            detail.setScholarshipDailyReduction(scholarshipInfo != null ? scholarshipInfo.dailyReduction : null);
            detail.setScholarshipMonthlyReduction(null);
            detail.setOriginalAmount(originalAmount);
            detail.setReductionAmount(reductionAmount);
            detail.setActualAmount(actualAmount);
            monthlyDetails.add(detail);

            totalAmount = totalAmount.add(originalAmount);
            totalReduction = totalReduction.add(reductionAmount);

            // Moves to the first day of the next month, or past endDate to end the loop.
            currentDate = monthEnd.plusDays(1);
        }

        result.setTotalAmount(totalAmount);
        result.setReductionAmount(totalReduction);
        // Because each row's reduction is capped at its rent, the total reduction cannot exceed
        // the total amount; max(ZERO) keeps the result at zero or above.
        result.setShouldPayAmount(totalAmount.subtract(totalReduction).max(BigDecimal.ZERO));
        result.setMonthlyDetails(monthlyDetails);

        return result;
    }

    /**
     * 按月租计费
     */
    private FeeCalculationResult calculateMonthlyBilling(LocalDate startDate,
                                                        LocalDate endDate,
                                                        int stayDays,
                                                        BigDecimal monthlyRent,
                                                        ScholarshipInfo scholarshipInfo,
                                                        ScholarshipDateRange overlapRange) {
        // Monthly mode bills whole monthly periods counted from the start date at the flat monthly
        // rent, then prices the leftover days pro rata per calendar month.
        FeeCalculationResult result = new FeeCalculationResult();
        result.setBillingType("monthly");
        result.setBillingTypeName("月租");
        result.setStayDays(stayDays);

        // 计算完整月数
        int fullMonths = 0;
        LocalDate currentDate = startDate;
        // Periods are counted from the start date, not by calendar month. For a stay from January
        // 15 to April 20, the periods January 15–February 14, February 15–March 14 and March
        // 15–April 14 are full. The next period would end May 14, after April 20, so fullMonths is
        // 3 and currentDate is April 15.
        while (true) {
            LocalDate monthEndDate = currentDate.plusMonths(1).minusDays(1);
            if (monthEndDate.isAfter(endDate)) {
                break;
            }
            fullMonths++;
            currentDate = monthEndDate.plusDays(1);
        }

        // 计算剩余天数
        int remainingDays = (int) ChronoUnit.DAYS.between(currentDate, endDate) + 1;
        if (remainingDays < 0) {
            remainingDays = 0;
        }

        result.setStayMonths(fullMonths);
        result.setRemainingDays(remainingDays);

        List<MonthlyDetail> monthlyDetails = new ArrayList<>();
        BigDecimal totalAmount = BigDecimal.ZERO;
        BigDecimal totalReduction = BigDecimal.ZERO;

        // Reductions are computed once over the whole overlap and then looked up per row by month
        // key.
        Map<String, BigDecimal> reductionByMonth = calculateScholarshipReductionByMonth(scholarshipInfo, overlapRange);

        // 计算完整月的费用
        LocalDate monthStartDate = startDate;
        // Each full-period row is labelled with the month its period starts in. In the example the
        // labels are January, February and March.
        for (int i = 0; i < fullMonths; i++) {
            String monthKey = monthStartDate.format(MONTH_FORMATTER);

            // 月租金额
            BigDecimal originalAmount = monthlyRent;

            // Months that have no reduction entry get zero.
            BigDecimal reductionAmount = reductionByMonth.getOrDefault(monthKey, BigDecimal.ZERO);

            // 实际应缴
            BigDecimal actualAmount = originalAmount.subtract(reductionAmount);
            // Same cap as in daily mode: the reduction never exceeds the row's rent.
            if (actualAmount.compareTo(BigDecimal.ZERO) < 0) {
                actualAmount = BigDecimal.ZERO;
                reductionAmount = originalAmount;
            }

            MonthlyDetail detail = new MonthlyDetail();
            detail.setMonth(monthKey);
            detail.setDays(0); // 完整月不计算天数
            detail.setDailyRent(BigDecimal.ZERO);
            detail.setMonthlyRent(monthlyRent);
            detail.setScholarshipDailyReduction(null);
            detail.setScholarshipMonthlyReduction(scholarshipInfo != null ? scholarshipInfo.monthlyReduction : null);
            detail.setOriginalAmount(originalAmount);
            detail.setReductionAmount(reductionAmount);
            detail.setActualAmount(actualAmount);
            monthlyDetails.add(detail);

            totalAmount = totalAmount.add(originalAmount);
            totalReduction = totalReduction.add(reductionAmount);

            monthStartDate = monthStartDate.plusMonths(1);
        }

        // 按月拆分剩余天数，每月使用月租折算日租价
        if (remainingDays > 0) {
            LocalDate currentStartDate = currentDate;
            LocalDate remainingEndDate = endDate;
            LocalDate remainingCurrentDate = currentStartDate;
            while (!remainingCurrentDate.isAfter(remainingEndDate)) {
                String monthKey = remainingCurrentDate.format(MONTH_FORMATTER);

                // The divisor is the length of the whole calendar month, not the number of days
                // billed in it.
                int daysInMonth = remainingCurrentDate.lengthOfMonth();
                LocalDate monthEnd = remainingCurrentDate.withDayOfMonth(daysInMonth);

                if (monthEnd.isAfter(remainingEndDate)) {
                    monthEnd = remainingEndDate;
                }

                int actualDaysInThisMonth = (int) ChronoUnit.DAYS.between(remainingCurrentDate, monthEnd) + 1;

                // With a monthly rent of 1200, April has 30 days, so the daily price is 40.00, and
                // 6 days give 240.00. The daily price is rounded to 2 places before it is
                // multiplied.
                BigDecimal dailyPrice = monthlyRent.divide(new BigDecimal(daysInMonth), 2, RoundingMode.HALF_UP);
                BigDecimal originalAmount = dailyPrice.multiply(new BigDecimal(actualDaysInThisMonth)).setScale(2, RoundingMode.HALF_UP);

                // The remainder rows read the same month-keyed map, so the April reduction entry
                // lands on the April remainder row.
                BigDecimal reductionAmount = reductionByMonth.getOrDefault(monthKey, BigDecimal.ZERO);

                BigDecimal actualAmount = originalAmount.subtract(reductionAmount);
                if (actualAmount.compareTo(BigDecimal.ZERO) < 0) {
                    actualAmount = BigDecimal.ZERO;
                    reductionAmount = originalAmount;
                }

                MonthlyDetail detail = new MonthlyDetail();
                detail.setMonth(monthKey);
                detail.setDays(actualDaysInThisMonth);
                detail.setDailyRent(dailyPrice);
                detail.setMonthlyRent(BigDecimal.ZERO);
                detail.setScholarshipDailyReduction(null);
                detail.setScholarshipMonthlyReduction(scholarshipInfo != null ? scholarshipInfo.monthlyReduction : null);
                detail.setOriginalAmount(originalAmount);
                detail.setReductionAmount(reductionAmount);
                detail.setActualAmount(actualAmount);
                monthlyDetails.add(detail);

                totalAmount = totalAmount.add(originalAmount);
                totalReduction = totalReduction.add(reductionAmount);

                remainingCurrentDate = monthEnd.plusDays(1);
            }
        }

        result.setTotalAmount(totalAmount);
        result.setReductionAmount(totalReduction);
        result.setShouldPayAmount(totalAmount.subtract(totalReduction).max(BigDecimal.ZERO));
        result.setMonthlyDetails(monthlyDetails);

        return result;
    }

    /**
     * 奖学金信息内部类
     */
    private static class ScholarshipInfo {
        /**
         * Each reduction may be null; the daily path reads only dailyReduction and the monthly
         * path reads only monthlyReduction.
         */
        final String typeName;
        final BigDecimal monthlyReduction;
        final BigDecimal dailyReduction;

        ScholarshipInfo(String typeName, BigDecimal monthlyReduction, BigDecimal dailyReduction) {
            this.typeName = typeName;
            this.monthlyReduction = monthlyReduction;
            this.dailyReduction = dailyReduction;
        }
    }

    /**
     * 计算按自然月分摊的奖学金减免
     * 规则：每个月使用月减免标准（如果有 monthly_reduction）
     *       完整月全月减免，不完整月按天折算减免
     */
    private Map<String, BigDecimal> calculateScholarshipReductionByMonth(ScholarshipInfo scholarshipInfo,
                                                                         ScholarshipDateRange overlapRange) {
        // An empty map makes every monthly row's reduction zero. This happens when there is no
        // scholarship, no monthly reduction or no overlap.
        Map<String, BigDecimal> reductionByMonth = new HashMap<>();
        if (scholarshipInfo == null || scholarshipInfo.monthlyReduction == null || overlapRange == null) {
            return reductionByMonth;
        }

        // The cursor walks monthly periods counted from the overlap start. Each period that fits
        // inside the overlap adds the full monthlyReduction under the key of the month the period
        // starts in.
        LocalDate cursor = overlapRange.start;
        while (true) {
            LocalDate monthEndDate = cursor.plusMonths(1).minusDays(1);
            // Once the next period would pass the overlap end, the leftover days are prorated by
            // calendar month. With a reduction of 300 and leftover days April 15–20, the April key
            // gets 300 / 30 = 10.00 × 6 = 60.00.
            if (monthEndDate.isAfter(overlapRange.end)) {
                LocalDate remainingStart = cursor;
                // The leftover is empty when the last full period ended exactly on the overlap
                // end.
                if (remainingStart.isAfter(overlapRange.end)) {
                    break;
                }
                LocalDate cur = remainingStart;
                while (!cur.isAfter(overlapRange.end)) {
                    String monthKey = cur.format(MONTH_FORMATTER);
                    int daysInMonth = cur.lengthOfMonth();
                    LocalDate monthEnd = cur.withDayOfMonth(daysInMonth);
                    if (monthEnd.isAfter(overlapRange.end)) {
                        monthEnd = overlapRange.end;
                    }
                    int days = (int) ChronoUnit.DAYS.between(cur, monthEnd) + 1;
                    BigDecimal dailyReduction = scholarshipInfo.monthlyReduction.divide(
                        new BigDecimal(daysInMonth), 2, RoundingMode.HALF_UP);
                    BigDecimal reduction = dailyReduction.multiply(new BigDecimal(days)).setScale(2, RoundingMode.HALF_UP);
                    // merge adds to any amount already stored under the same month key instead of
                    // replacing it.
                    reductionByMonth.merge(monthKey, reduction, BigDecimal::add);
                    cur = monthEnd.plusDays(1);
                }
                break;
            } else {
                String monthKey = cursor.format(MONTH_FORMATTER);
                reductionByMonth.merge(monthKey, scholarshipInfo.monthlyReduction, BigDecimal::add);
                cursor = monthEndDate.plusDays(1);
            }
        }
        return reductionByMonth;
    }

    /**
     * 闭区间日期范围，用于"入住区间 ∩ 奖学金周期"重叠计算
     */
    private static class ScholarshipDateRange {
        /**
         * The constructor rejects null and reversed bounds, so every instance satisfies start ≤
         * end, with both ends counted.
         */
        final LocalDate start;
        final LocalDate end;

        private ScholarshipDateRange(LocalDate start, LocalDate end) {
            if (start == null || end == null) {
                throw new IllegalArgumentException("date range cannot be null");
            }
            if (end.isBefore(start)) {
                throw new IllegalArgumentException("date range end before start");
            }
            this.start = start;
            this.end = end;
        }

        static ScholarshipDateRange of(LocalDate start, LocalDate end) {
            return new ScholarshipDateRange(start, end);
        }

        /** a ∩ b，无重叠返回 null */
        static ScholarshipDateRange overlap(ScholarshipDateRange a, ScholarshipDateRange b) {
            // The intersection takes the later start and the earlier end. A stay of March 1–31
            // with a scholarship of March 20–June 30 gives March 20–31; ranges that do not overlap
            // give null.
            LocalDate s = a.start.isAfter(b.start) ? a.start : b.start;
            LocalDate e = a.end.isBefore(b.end) ? a.end : b.end;
            if (e.isBefore(s)) {
                return null;
            }
            return new ScholarshipDateRange(s, e);
        }

        /** self ∩ [segmentStart, segmentEnd] 的天数（含两端），无重叠返回 0 */
        int overlapDaysInclusive(LocalDate segmentStart, LocalDate segmentEnd) {
            // With this range as March 20–31 and the segment March 1–31, the intersection is March
            // 20–31, which is 12 days.
            LocalDate s = this.start.isAfter(segmentStart) ? this.start : segmentStart;
            LocalDate e = this.end.isBefore(segmentEnd) ? this.end : segmentEnd;
            if (e.isBefore(s)) {
                return 0;
            }
            return (int) ChronoUnit.DAYS.between(s, e) + 1;
        }
    }
}
