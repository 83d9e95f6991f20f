package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.dao.AsDeviceTimeUser;
import com.welsatec.app.pojos.vo.user.TimeUserPageVo;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 考勤机人员绑定 Mapper 接口
 */
public interface AsDeviceTimeUserMapper extends BaseMapper<AsDeviceTimeUser> {
    /**
     * 网络考勤人员列表
     * @param ew 搜索参数
     * @param page 分页信息
     * @return r
     */
    Page<TimeUserPageVo> deviceTimeUserPage(Page<TimeUserPageVo> page, @Param("ew") QueryWrapper<AsDeviceTimeUser> ew);
}
