package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.DmModeDormLou;
import com.welsatec.app.pojos.dao.DmModeSchoolCampus;
import com.welsatec.app.pojos.vo.NameVo;
import com.welsatec.app.pojos.vo.campus.CamPusVo;
import com.welsatec.app.pojos.vo.home.LouDetailsHomeVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 校区表 Mapper 接口
 * </p>
 */
public interface DmModeSchoolCampusMapper extends BaseMapper<DmModeSchoolCampus> {
    /**
     * Campus list filtered by the conditions in ew. The manager id is a separate parameter because
     * it is bound by name rather than through the wrapper. Keep the name "managerId", since the
     * bound name is how the query refers to it.
     */
    List<CamPusVo> getCamPus(@Param("ew") QueryWrapper<DmModeSchoolCampus> ew, @Param("managerId") String managerId);

    /**
     * 园区楼栋分析
     * @param ew 搜索参数
     * @return r
     */
    LouDetailsHomeVo louDetailsHome(@Param("ew") QueryWrapper<DmModeDormLou> ew);

    /**
     * 返回楼栋、楼栋的性别
     * @param ew 搜索情况
     * @return r
     */
    List<NameVo> getLouSex(@Param("ew") QueryWrapper<DmModeDormLou> ew);

    /**
     * 返回楼栋、楼栋的时间字眼
     * @param ew 搜索情况
     * @return r
     */
    List<String> getLouTime(@Param("ew") QueryWrapper<DmModeDormLou> ew);

    /**
     * 返回楼栋、楼栋的学院
     * @param ew 搜索情况
     * @return r
     */
    List<String> getLouCollege(@Param("ew") QueryWrapper<DmModeDormLou> ew);
}
