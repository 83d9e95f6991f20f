package com.welsatec.app.pojos.en;

/**
 * Constant names are part of the contract wherever they are stored or parsed by name.
 */
public enum BillingType {
    MONTHLY,    // 按月（包月）
    DAILY,      // 按日（月内有几天按几天计费）
    SEMESTER    // 按学期
}
