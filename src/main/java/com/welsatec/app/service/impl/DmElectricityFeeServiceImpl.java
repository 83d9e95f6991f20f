/*
 * Keeps electricity fee records tied to an application id: it lists the non-deleted ones newest
 * first, sums their amounts, adds a checked fee stamped with the current operator, and deletes one
 * by id. getTotalByApplyId builds on listByApplyId, and addFee calls fillOperator before the
 * insert so the saved row carries the operator fields.
 */
package com.welsatec.app.service.impl;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.welsatec.app.mapper.DmElectricityFeeMapper;
import com.welsatec.app.pojos.base.BaseDAO;
import com.welsatec.app.pojos.dao.DmElectricityFee;
import com.welsatec.app.pojos.dao.DmMobileUser;
import com.welsatec.app.service.DmElectricityFeeService;
import com.welsatec.app.service.DmMobileUserService;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.pojos.TokenParse;
import com.kepai.base.pojos.dao.AuthManager;
import com.kepai.base.service.AuthManagerService;

import java.math.BigDecimal;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DmElectricityFeeServiceImpl implements DmElectricityFeeService {

    @Autowired
    private DmElectricityFeeMapper dmElectricityFeeMapper;
    @Autowired
    private DmMobileUserService dmMobileUserService;
    @Autowired
    private AuthManagerService authManagerService;

    @Override
    public List<DmElectricityFee> listByApplyId(Integer applyId) {
        // Only rows whose isDeleted is 0 are returned, sorted by feeDate with the latest first.
        return dmElectricityFeeMapper.selectList(new LambdaQueryWrapper<DmElectricityFee>()
                .eq(DmElectricityFee::getApplyId, applyId)
                .eq(BaseDAO::getIsDeleted, 0)
                .orderByDesc(DmElectricityFee::getFeeDate));
    }

    @Override
    public BigDecimal getTotalByApplyId(Integer applyId) {
        List<DmElectricityFee> list = listByApplyId(applyId);
        if (CollUtil.isEmpty(list)) {
            return BigDecimal.ZERO;
        }
        // Null amounts are skipped instead of breaking the sum, so amounts 10, null and 5.5 give
        // 15.5.
        return list.stream()
                .map(DmElectricityFee::getAmount)
                .filter(a -> a != null)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    @Override
    public DmElectricityFee addFee(DmElectricityFee fee) {
        if (fee.getApplyId() == null) {
            throw new ApiException("applyId不能为空");
        }
        // compareTo is used, so 0.00 is rejected as well as negative or missing amounts.
        if (fee.getAmount() == null || fee.getAmount().compareTo(BigDecimal.ZERO) <= 0) {
            throw new ApiException("电费金额必须大于0");
        }
        if (fee.getFeeDate() == null) {
            throw new ApiException("登记日期不能为空");
        }

        fillOperator(fee);

        dmElectricityFeeMapper.insert(fee);
        return fee;
    }

    @Override
    public void deleteFee(Integer id) {
        DmElectricityFee fee = dmElectricityFeeMapper.selectById(id);
        // Since && binds tighter than ||, a missing row or a row flagged 1 counts as absent, while
        // a null flag counts as present.
        if (fee == null || fee.getIsDeleted() != null && fee.getIsDeleted() == 1) {
            throw new ApiException("记录不存在");
        }
        dmElectricityFeeMapper.deleteById(id);
    }

    private void fillOperator(DmElectricityFee fee) {
        // The token id is the default operator id and is used for the manager lookup when no
        // mobile user is found.
        String userId = TokenParse.parse().getId();
        String userName = "";
        DmMobileUser mobileUser = dmMobileUserService.getByMobileToken();
        if (mobileUser != null) {
            // A mobile user overrides the token id with its userTypeId.
            userId = mobileUser.getUserTypeId();
            userName = mobileUser.getUserName();
        } else {
            AuthManager authManager = authManagerService.getByUserId(userId);
            if (authManager != null) {
                // If no manager is found, the operator name stays an empty string.
                userName = authManager.getNickName();
            }
        }
        fee.setOperatorId(userId);
        fee.setOperatorName(userName);
    }
}
