/*
 * Parses a semicolon-separated configuration string into entry and exit time windows and two
 * on/off switches, and exposes them through plain getters and setters. All parsing happens in the
 * constructor. When the time switch is off, both windows are widened to the whole day, so callers
 * can compare against the windows without checking the switch.
 */
package com.welsatec.app.pojos.vo.config;

import java.util.Objects;

/**
 * 出入校时间限制
 */
public class InoutTimeLimitVo {

    private String inStartTime;
    private String inEndTime;
    private String outStartTime;
    private String outEndTime;
    private boolean timeCheck;
    private boolean louCheck;

    /**
     * Expects at least four ';' parts, the first two each shaped "start-end". Fewer parts or a
     * missing '-' throws ArrayIndexOutOfBoundsException, and a null cfg throws
     * NullPointerException.
     */
    public InoutTimeLimitVo(String cfg) {
        // 08:00-16:15;16:16-17:20;1;1
        String[] inoutTimeLimits = cfg.split(";");

        this.inStartTime = inoutTimeLimits[0].split("-")[0];
        this.inEndTime = inoutTimeLimits[0].split("-")[1];
        this.outStartTime = inoutTimeLimits[1].split("-")[0];
        this.outEndTime = inoutTimeLimits[1].split("-")[1];
        // Only the exact text "1" turns a switch on; for example "08:00-16:15;16:16-17:20;0;1"
        // gives timeCheck false and louCheck true.
        this.timeCheck = Objects.equals(inoutTimeLimits[2], "1");
        this.louCheck = Objects.equals(inoutTimeLimits[3], "1");

        // 如果未启用时间设置，那么将出入时间区间设置为 0-23 点全开放，即没有限制
        if (!this.timeCheck) {
            this.inStartTime = "00:00";
            this.inEndTime = "23:59";
            this.outStartTime = "00:00";
            this.outEndTime = "23:59";
        }
    }

    public boolean isLouCheck() {
        return louCheck;
    }

    public void setLouCheck(boolean louCheck) {
        this.louCheck = louCheck;
    }

    public boolean isTimeCheck() {
        return timeCheck;
    }

    public void setTimeCheck(boolean timeCheck) {
        this.timeCheck = timeCheck;
    }

    public String getInStartTime() {
        return inStartTime;
    }

    public void setInStartTime(String inStartTime) {
        this.inStartTime = inStartTime;
    }

    public String getInEndTime() {
        return inEndTime;
    }

    public void setInEndTime(String inEndTime) {
        this.inEndTime = inEndTime;
    }

    public String getOutStartTime() {
        return outStartTime;
    }

    public void setOutStartTime(String outStartTime) {
        this.outStartTime = outStartTime;
    }

    public String getOutEndTime() {
        return outEndTime;
    }

    public void setOutEndTime(String outEndTime) {
        this.outEndTime = outEndTime;
    }
}
