package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.dao.AsRecord;
import com.welsatec.app.pojos.dao.DmModeDormLou;
import com.welsatec.app.pojos.vo.LargeDeviceVo;
import com.welsatec.app.pojos.vo.RecordListVo;
import com.welsatec.app.pojos.vo.device.DeviceCountListVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 寝室门数据传输表 Mapper 接口
 * </p>
 */
public interface AsRecordMapper extends BaseMapper<AsRecord> {

    /**
     * 记录分页
     * @param page 分页
     * @param ew 搜索参数
     * @param manageId 管理员id
     * @return page
     */
    Page<RecordListVo> recordList(Page<RecordListVo> page, @Param("ew") QueryWrapper<AsRecord> ew, @Param("manageId") String manageId);

    /**
     * 宿舍楼栋下的寝室门、宿管监控数量
     * @return 数量
     */
    List<DeviceCountListVo> getRecord(@Param("ew") QueryWrapper<DmModeDormLou> ew, @Param("date") String date);

    /**
     * 设备数量
     * @param sql sql
     * @return c
     */
    Integer deviceCount(@Param("sql") String sql);

    /**
     * 查询临时用户数据
     * @param page page
     * @param ew 搜索参数
     * @return r
     */
    List<LargeDeviceVo> recordListRecord(Page<Object> page, @Param("ew") QueryWrapper<AsRecord> ew);

    /**
     * 人员记录列表
     * @param ew 搜索参数
     * @return list
     */
    List<RecordListVo> recordList(@Param("ew") QueryWrapper<AsRecord> ew);
}
