package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.dao.AsDevice;
import com.welsatec.app.pojos.dao.AsDeviceUser;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.dao.DmUserYkt;
import com.welsatec.app.pojos.dao.VDorm;
import com.welsatec.app.pojos.vo.device.DeviceListVo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 设备表 Mapper 接口
 * </p>
 */
public interface AsDeviceMapper extends BaseMapper<AsDevice> {

    /**
     * 学生是否在楼栋中判断
     * @param studentId 学生id
     * @param ip 设备ip
     * @return 学生信息
     */
    DmModeStudent studentInLoudong(@Param("studentId") String studentId, @Param("ip") String ip);

    /**
     * 设备管理列表
     * @param page 分页参数
     * @param ew 搜索参数
     * @return page
     */
    Page<DeviceListVo> deviceList(Page<DeviceListVo> page, @Param("ew") QueryWrapper<AsDevice> ew);

    /**
     * 根据卡号查询一卡通用户
     * @param cardNo 卡号
     * @return DmUserYkt
     */
    DmUserYkt getOneByCardNo(@Param("cardNo") String cardNo);

    /**
     * 更新一卡通用户备注
     * @param id 主键id
     * @param remark 备注
     */
    void updateDmUserYkt(@Param("id") String id, @Param("remark") String remark);

    /**
     * 宿舍人员明细
     * @param page 分页参数
     * @param ew 搜索参数
     * @return page
     */
    Page<Map<String, Object>> userDetails(Page<Object> page, @Param("ew") QueryWrapper<AsDeviceUser> ew);

    /**
     * 大数据分析的数据
     * @return r
     */
    List<String> dataProcessing(@Param("ew") QueryWrapper<?> ew);
}
