/*
 * MyBatis-Plus mapper for DmMobileUser rows, adding a paged audit list filtered by manager id and
 * status.
 */
package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.dao.DmMobileUser;
import com.welsatec.app.pojos.vo.DmMobileUserVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 用户信息表 Mapper 接口
 * </p>
 *
 */
public interface DmMobileUserMapper extends BaseMapper<DmMobileUser> {
    /**
     * The page comes first so that MyBatis-Plus paging applies; the paging total is set on page,
     * not on the returned List.
     */
    List<DmMobileUserVo> pageAuditList(Page<DmMobileUserVo> page, @Param("managerId") String managerId, @Param("status") String status);
}
