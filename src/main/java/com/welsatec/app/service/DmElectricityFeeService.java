/*
 * Declares the operations for listing, totalling, adding and deleting electricity fee records
 * grouped under an apply id.
 */
package com.welsatec.app.service;

import com.welsatec.app.pojos.dao.DmElectricityFee;

import java.math.BigDecimal;
import java.util.List;

public interface DmElectricityFeeService {

    List<DmElectricityFee> listByApplyId(Integer applyId);

    BigDecimal getTotalByApplyId(Integer applyId);

    DmElectricityFee addFee(DmElectricityFee fee);

    void deleteFee(Integer id);
}
