package com.welsatec.app.pojos.en;

/**
 * @Description: 住房状态变更
 */
public enum HouseApplyEvent {

    INSTRUCTOR_REJECT,                 // 反馈“驳回”
    INSTRUCTOR_APPROVE,                // 反馈“通过”
    INSTRUCTOR_PROVIDE_LIST,           // 学工处填写【看房名单】（分配状态从未填写到已填写

    GUARD_START_VIEWING,               // 保卫处“开始看房”
    GUARD_FINISH_VIEWING,              // 保卫处完成看房

    STUDENT_CONFIRM_OCCUPANCY,         // 学生确定入住
    STUDENT_REJECT_ALL,                // 学生不满意房间，拒接一切安排

    ADMIN_VERIFY_PAYMENT               // 管理员审核学生缴费

}
