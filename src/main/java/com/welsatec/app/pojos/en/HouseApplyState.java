package com.welsatec.app.pojos.en;

/**
 * @Description: 入住（申请）状态
 */
public enum HouseApplyState {

    /**
     * Only the constants are declared here; which states may follow which is not enforced by this
     * enum.
     */
    SUBMIT,             // 申请提交等待学工处
    REJECT,             // 申请打回修改

    APPROVE,            // 申请通过待反馈【需要审核】
    CHECK_PASSED,       // 审核通过待生成名单
    CHECK_FAILED,       // 审核未通过修改

    WAIT_VIEWING,       // 待保卫处看房
    UNDER_VIEWING,      // 看房中
    VIEWING_COMPLETED,  // 看房完成
    VIEWING_FAILED,     // 看房取消修改

    /**
     * Refund states cover students moving out, while PAYMENT covers new students.
     */
    SETTLEMENT,         // 待结算（退宿学生）
    REFUND_CONFIRM,     // 管理员已确认退款
    REFUND_SUBMIT,      // 退宿学生已提交退款申请

    PAYMENT,            // 待支付（新生）
    COMPLETED,          // 完成入住

    CANCELLED           // 已取消申请【需要审核】

}
