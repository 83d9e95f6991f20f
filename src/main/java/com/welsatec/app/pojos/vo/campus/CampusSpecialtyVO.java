/*
 * Carries a specialty's campus ID, college ID, name, introduction and college name through
 * hand-written accessors with no Lombok, so a new field needs its own getter and setter. The
 * xQName field has two accessor pairs that differ only in letter case.
 */
package com.welsatec.app.pojos.vo.campus;

public class CampusSpecialtyVO {

    private Integer campusId;//校区ID

    private Integer collegeId;//专业所属学院

    private String name;   //专业名

    private String synopsis;//专业介绍

    /**
     * 学院名
     */
    private String xyName;


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getxQName() {
        return xQName;
    }

    public void setxQName(String xQName) {
        this.xQName = xQName;
    }

    private Integer id;
    private String xQName;


    public Integer getCampusId() {
        return campusId;
    }

    public void setCampusId(Integer campusId) {
        this.campusId = campusId;
    }

    public Integer getCollegeId() {
        return collegeId;
    }

    public void setCollegeId(Integer collegeId) {
        this.collegeId = collegeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public String getXyName() {
        return xyName;
    }

    public void setXyName(String xyName) {
        this.xyName = xyName;
    }

    /**
     * Uses the same xQName field as getxQName and setxQName above, so both spellings always read
     * and write one value.
     */
    public String getXQName() {
        return xQName;
    }

    public void setXQName(String XQName) {
        this.xQName = XQName;
    }
}
