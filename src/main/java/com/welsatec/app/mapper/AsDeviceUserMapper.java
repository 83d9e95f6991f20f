package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.AsDeviceUser;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * Mapper for attendance card records bound to devices. Besides the BaseMapper methods, it adds a
 * batch overwrite, a clear-all by device id, and a bind-number update keyed by card number.
 */
public interface AsDeviceUserMapper extends BaseMapper<AsDeviceUser> {
    /**
     * 覆盖之前的考勤卡信息
     * @param list 考勤卡信息
     * @return r 结果
     */
    int saveOrUpdateBatch(@Param("list") List<AsDeviceUser> list);
    /**
     * 通过设备id清空AsDeviceUser
     * @param deviceId 设备id
     */
    void clearAll(@Param("deviceId") String deviceId);

    /**
     * 更新绑定状态
     * @param cardNo 卡号
     * @param bindNo 绑定号
     */
    void updateByCardNo(@Param("cardNo") String cardNo, @Param("bindNo") String bindNo);
}
