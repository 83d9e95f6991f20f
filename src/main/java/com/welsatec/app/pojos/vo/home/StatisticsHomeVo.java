/*
 * Carries two Integer figures, a building count and a count of people already checked in, through
 * plain hand-written getters and setters that do no checking, so each field stays null until set.
 */
package com.welsatec.app.pojos.vo.home;

public class StatisticsHomeVo {
    /**
     * 楼栋数量
     */
    private Integer dormCount;
    /**
     * 已入住人数
     */
    private Integer yrz;

    public Integer getDormCount() {
        return dormCount;
    }

    public void setDormCount(Integer dormCount) {
        this.dormCount = dormCount;
    }

    public Integer getYrz() {
        return yrz;
    }

    public void setYrz(Integer yrz) {
        this.yrz = yrz;
    }
}
