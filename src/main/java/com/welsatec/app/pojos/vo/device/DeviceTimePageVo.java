/*
 * Adds a list of IdNameVo entries to the inherited device time-period fields; the list stays null
 * until setList is called.
 */
package com.welsatec.app.pojos.vo.device;

import com.welsatec.app.pojos.dao.AsDeviceTime;
import com.welsatec.app.pojos.vo.IdNameVo;

import java.util.List;

/**
 * 设备使用时间段
 */

public class DeviceTimePageVo extends AsDeviceTime {


    private List<IdNameVo> list;

    public List<IdNameVo> getList() {
        return list;
    }

    public void setList(List<IdNameVo> list) {
        this.list = list;
    }
}
