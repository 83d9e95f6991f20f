/*
 * Carries one student's record to the view layer. It extends the student entity with display names
 * for the student's placement and dorm, international-student documents, payment and scholarship
 * data, room preferences, counselor details, apply statistics and the previous room during a swap.
 * Lombok's @Data builds accessors for fields without hand-written ones, plus toString, equals and
 * hashCode. Each getter marked @Override returns this class's own field rather than the parent's,
 * so a value is visible through that getter only if it was set on this object through this class's
 * setter, even when the object is held as DmModeStudent.
 */
package com.welsatec.app.pojos.vo.user;

import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.dao.VDorm;
import com.welsatec.app.pojos.vo.DmModeHouseApplyStatsVo;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Because callSuper is true, two instances are equal only if the parent's equals agrees and every
 * field declared here matches, including the nested houseApplyStatsVo and oldRoom objects.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class StudentVo extends DmModeStudent {

    private String caName;
    /** 校区名称 */
    private String coName;
    /** 专业 */
    private String spName;
    /** 床位 */
    private String bedName;
    /** 楼号 */
    private String louName;
    //楼栋ID
    private String louId;

    /** 楼层 */
    private String floorName;
    /** 房号 */
    private String roomName;
    //房间ID
    private String roomId;
    /** 区域名称 */
    private String areaName;
    /** 入学年份 */
    private String year;

    //护照国籍
    private String nationality;

    /**
     * Overrides the parent getter and returns only this class's field. A nationality stored in the
     * parent's own state is never seen through this getter.
     */
    @Override
    public String getNationality() {
        return nationality;
    }
    //护照号码
    private String passportNumber;

    @Override
    public String getPassportNumber() {
        return passportNumber;
    }
    //护照照片
    private String passportPhoto;

    @Override
    public String getPassportPhoto() {
        return passportPhoto;
    }
    //签证照片
    private String visaPhoto;

    @Override
    public String getVisaPhoto() {
        return visaPhoto;
    }
    //入境许可照片
    private String entryStampPhoto;

    @Override
    public String getEntryStampPhoto() {
        return entryStampPhoto;
    }
    //学习类型（本科生、研究生、大专生、进修）
    private String learningType;

    @Override
    public String getLearningType() {
        return learningType;
    }
    //学习期限（1年、1.5年、2年、2.5年）
    private String studyDuration;

    @Override
    public String getStudyDuration() {
        return studyDuration;
    }
    //签证期限
    private Date visaExpiryTime;

    /**
     * Overrides the parent getter, so this is null until setVisaExpiryTime is called on this
     * object, whatever the parent holds.
     */
    @Override
    public Date getVisaExpiryTime() {
        return visaExpiryTime;
    }
    //宗教信仰
    private String religious;

    @Override
    public String getReligious() {
        return religious;
    }
    //房间偏好
    private String roomReligious;

    public String getRoomReligious() {
        return roomReligious;
    }

    public void setRoomReligious(String roomReligious) {
        this.roomReligious = roomReligious;
    }

    // 付款标准
    private Integer paymentStandard;

    public Integer getPaymentStandard() {
        return paymentStandard;
    }

    public void setPaymentStandard(Integer paymentStandard) {
        this.paymentStandard = paymentStandard;
    }
    //付款类型 1 自费全款  2 奖学金
    @Getter
    @Setter
    private String paymentType;
    //奖学金类型
    private String scholarshipType;

    @Override
    public String getScholarshipType() {
        return scholarshipType;
    }
    //奖学金金额
    private BigDecimal scholarshipAmount;

    /**
     * Returns this class's BigDecimal as stored. No rounding or scale is applied here.
     */
    @Override
    public BigDecimal getScholarshipAmount() {
        return scholarshipAmount;
    }

    //房间大小 1：大间  2：价间
    private Integer roomSizeType;

    private Date applyEndTime;//申请截止日期

    /**
     * 付款开始时间
     */
    private Date paymentTimeStart;

    public Date getPaymentTimeStart() {
        return paymentTimeStart;
    }
    /**
     * 付款结束时间
     */
    private Date paymentTimeEnd;
    //外国和国内学生，sys_user_role下有区别1S 2F 3I
    private String userType;

    public Integer getRoomSizeType() {
        return roomSizeType;
    }

    public void setRoomSizeType(Integer roomSizeType) {
        this.roomSizeType = roomSizeType;
    }

    public Date getApplyEndTime() {
        return applyEndTime;
    }

    public void setApplyEndTime(Date applyEndTime) {
        this.applyEndTime = applyEndTime;
    }

    /**
     * Overrides the parent getter, so the end time is read from this class's field and not from
     * the parent.
     */
    @Override
    public Date getPaymentTimeEnd() {
        return paymentTimeEnd;
    }

    public void setPaymentTimeEnd(Date paymentTimeEnd) {
        this.paymentTimeEnd = paymentTimeEnd;
    }

    public void setPaymentTimeStart(Date paymentTimeStart) {
        this.paymentTimeStart = paymentTimeStart;
    }

    public void setScholarshipAmount(BigDecimal scholarshipAmount) {
        this.scholarshipAmount = scholarshipAmount;
    }

    public void setScholarshipType(String scholarshipType) {
        this.scholarshipType = scholarshipType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setReligious(String religious) {
        this.religious = religious;
    }

    public void setVisaExpiryTime(Date visaExpiryTime) {
        this.visaExpiryTime = visaExpiryTime;
    }

    public void setStudyDuration(String studyDuration) {
        this.studyDuration = studyDuration;
    }

    public void setLearningType(String learningType) {
        this.learningType = learningType;
    }

    public void setEntryStampPhoto(String entryStampPhoto) {
        this.entryStampPhoto = entryStampPhoto;
    }

    public void setVisaPhoto(String visaPhoto) {
        this.visaPhoto = visaPhoto;
    }

    public void setPassportPhoto(String passportPhoto) {
        this.passportPhoto = passportPhoto;
    }

    public void setPassportNumber(String passportNumber) {
        this.passportNumber = passportNumber;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    //房间类型 1：混合房间 2：单性别房间
    private Integer roomType;

    public Integer getRoomType() {
        return roomType;
    }

    public void setRoomType(Integer roomType) {
        this.roomType = roomType;
    }

    /**
     * Returns the role-type code as a raw string. It is not checked against the codes listed in
     * the field comment.
     */
    public String getUserType() {
        return userType;
    }

    /**
     * 入学年份
     */
    private String admissionYear;

    @Override
    public String getAdmissionYear() {
        return admissionYear;
    }

    public void setAdmissionYear(String admissionYear) {
        this.admissionYear = admissionYear;
    }
    //宿舍 性别 1：男 2：女 3男女混合
    private Integer roomSex;

    public Integer getRoomSex() {
        return roomSex;
    }

    public void setRoomSex(Integer roomSex) {
        this.roomSex = roomSex;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * This field has no access modifier, so classes in this package can read and write it directly
     * without the accessors below.
     */
    DmModeHouseApplyStatsVo houseApplyStatsVo;

    public DmModeHouseApplyStatsVo getHouseApplyStatsVo() {
        return houseApplyStatsVo;
    }

    public void setHouseApplyStatsVo(DmModeHouseApplyStatsVo houseApplyStatsVo) {
        this.houseApplyStatsVo = houseApplyStatsVo;
    }

    //顾问ID
    private String counselorId;
    //顾问名字
    private String counselorName;
    //母语
    private String nativeLanguage;

    @Override
    public String getCounselorId() {
        return counselorId;
    }
    @Override
    public String getCounselorName() {
        return counselorName;
    }

    @Override
    public String getNativeLanguage() {
        return nativeLanguage;
    }

    @Override
    public void setCounselorId(String counselorId) {
        this.counselorId = counselorId;
    }

    @Override
    public void setCounselorName(String counselorName) {
        this.counselorName = counselorName;
    }

    @Override
    public void setNativeLanguage(String nativeLanguage) {
        this.nativeLanguage = nativeLanguage;
    }

    private VDorm oldRoom;//交换房间时携带之前的房间

    /**
     * Returns the room object as stored. It stays null unless a caller sets it with setOldRoom.
     */
    public VDorm getOldRoom() {
        return oldRoom;
    }

    public void setOldRoom(VDorm oldRoom) {
        this.oldRoom = oldRoom;
    }
}
