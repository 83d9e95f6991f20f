/*
 * Holds one row of dm_door_lock_operate_record. A row records who acted (user id, student number,
 * name, phone, campus, college, specialty and class), which lock, which operation, whether it
 * succeeded and why not, and the key id returned by the hardware. The id and timestamps are
 * declared here instead of inherited. The accessors are written out by hand, and the class defines
 * no equals or hashCode, so two instances compare by identity.
 */
package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

@TableName("dm_door_lock_operate_record")
public class DmDoorLockOperateRecord implements Serializable {

    /**
     * Fixed so that serialized records stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Left null before insert; the database generates the value, and MyBatis-Plus writes it back
     * into this field.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;
    /**
     * Filled only on insert, and only by the registered MyBatis-Plus fill handler; with no handler
     * registered, it keeps whatever was set.
     */
    @TableField(value = "create_time", fill = FieldFill.INSERT)
    private Date createTime;
    /**
     * Filled on both insert and update, so it follows the latest write.
     */
    @TableField(value = "update_time", fill = FieldFill.INSERT_UPDATE)
    private Date updateTime;
    private Integer isDeleted;

    /**
     * 用户id
     */
    private String userId;
    /**
     * 学号
     */
    private String studentNumber;
    /**
     * 学生姓名
     */
    private String studentName;
    /**
     * 联系电话
     */
    private String phone;
    /**
     * 校区id
     */
    private Integer campusId;
    /**
     * 学院id
     */
    private Integer collegeId;
    /**
     * 专业id
     */
    private Integer specialtyId;
    /**
     * 班级
     */
    private String classGrade;
    /**
     * 门锁编号
     */
    private Long doorLockId;
    /**
     * 操作类型 1 临时用户（录入）/ 2 开门用户 3 录入失败 4 升级门锁 5升级失败
     */
    private Integer type;
    /**
     * 0:失败 1:成功
     */
    private Integer result;
    /**
     * 失败原因
     */
    private String failReason;
    /**
     * 硬件返回的key_id
     */
    private String keyId;

    public Long getId() {
        return id;
    }

    /**
     * Returns the stored Date itself, not a copy, so changing the returned object changes this
     * record.
     */
    public Date getCreateTime() {
        return createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public Integer getIsDeleted() {
        return isDeleted;
    }

    public String getUserId() {
        return userId;
    }

    public String getStudentNumber() {
        return studentNumber;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getPhone() {
        return phone;
    }

    public Integer getCampusId() {
        return campusId;
    }

    public Integer getCollegeId() {
        return collegeId;
    }

    public Integer getSpecialtyId() {
        return specialtyId;
    }

    public String getClassGrade() {
        return classGrade;
    }

    public Long getDoorLockId() {
        return doorLockId;
    }

    public Integer getType() {
        return type;
    }

    public Integer getResult() {
        return result;
    }

    public String getFailReason() {
        return failReason;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setCreateTime(final Date createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(final Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setIsDeleted(final Integer isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }

    public void setStudentNumber(final String studentNumber) {
        this.studentNumber = studentNumber;
    }

    public void setStudentName(final String studentName) {
        this.studentName = studentName;
    }

    public void setPhone(final String phone) {
        this.phone = phone;
    }

    public void setCampusId(final Integer campusId) {
        this.campusId = campusId;
    }

    public void setCollegeId(final Integer collegeId) {
        this.collegeId = collegeId;
    }

    public void setSpecialtyId(final Integer specialtyId) {
        this.specialtyId = specialtyId;
    }

    public void setClassGrade(final String classGrade) {
        this.classGrade = classGrade;
    }

    public void setDoorLockId(final Long doorLockId) {
        this.doorLockId = doorLockId;
    }

    /**
     * Accepts any Integer, including null; nothing here limits it to the operation codes listed on
     * the field.
     */
    public void setType(final Integer type) {
        this.type = type;
    }

    public void setResult(final Integer result) {
        this.result = result;
    }

    public void setFailReason(final String failReason) {
        this.failReason = failReason;
    }

    public void setKeyId(final String keyId) {
        this.keyId = keyId;
    }
}
