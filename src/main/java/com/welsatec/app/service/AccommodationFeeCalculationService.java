package com.welsatec.app.service;

import com.welsatec.app.pojos.vo.FeeCalculationResult;

import java.util.Date;

/**
 * @Description: 住宿费用计算接口
 */
public interface AccommodationFeeCalculationService {
    
    /**
     * 计算床位住宿费用
     * @param startDate 开始时间
     * @param endDate 结束时间
     * @param feeType 计费方式
     * @param bedId 床位ID
     * @return 计算结果
     */
    FeeCalculationResult calculateFee(Date startDate, Date endDate, Integer feeType, Long bedId);

    /**
     * 计算楼栋下床位住宿费用
     * @param louId 楼栋ID
     * @param startDate 开始时间
     * @param endDate 结束时间
     * @param feeType 计费方式
     * @param appManagerId 申请管理员ID
     * @return 计算结果
     */
    FeeCalculationResult calculateFee(Long louId, Date startDate, Date endDate, Integer feeType, Long appManagerId);

}
