/*
 * Serves the manager endpoints for the user whitelist. Paging runs a custom mapper query whose
 * columns use the alias dub. Deletion is a conditional soft delete. Editing copies the DTO onto
 * the entity and saves or updates it. New entries are rejected when a row with the same user
 * number or the same card code already exists.
 */
package com.welsatec.app.controller.manager;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.mapper.DmUserBmdMapper;
import com.welsatec.app.pojos.base.NewBaseDAO;
import com.welsatec.app.pojos.dao.DmUserBmd;
import com.welsatec.app.pojos.dto.UserBmdEditDTO;
import com.welsatec.app.pojos.vo.UserBmdPageVo;
import com.welsatec.app.service.DmUserBmdService;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.dto.IdDTO;
import com.kepai.base.pojos.dto.PageDTO;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 白名单管理
 */
@RestController
@RequestMapping("/manager/bmd")
public class ManagerUserWhiteController {

    @Autowired
    DmUserBmdService dmuserbmdService;


    @GetMapping("/page")
    public ApiResp<List<UserBmdPageVo>> page(PageDTO dto) {
        // 获取分页对象
        Page<UserBmdPageVo> page = dto.pageObj();

        // 获取查询条件
        QueryWrapper<DmUserBmd> queryWrapper = new QueryWrapper<>();
        // The dub prefix is needed because the mapper's page query aliases the table, so bare
        // column names would not resolve there.
        queryWrapper.eq("dub.is_deleted", 0);


        // Newest updates come first, and user_no breaks ties between rows with the same
        // update_time so page order stays stable.
        queryWrapper.orderByDesc("dub.update_time","dub.user_no");
        dto.likeColumns(queryWrapper, "dub.code", "dub.user_no","dub.name", "dub.phone");
        // The mapper fills the same Page object, which is then returned as the response data.
        dmuserbmdService.getBaseMapper().page(page, queryWrapper);

        return ApiResp.respOK(page);
    }

    @PostMapping("/del")
    public ApiResp<String> del(@RequestBody @Valid IdDTO dto) {
        LambdaUpdateWrapper<DmUserBmd> wrapper = new LambdaUpdateWrapper<>();
        // Matching only rows with is_deleted 0 makes a repeated delete of the same id change
        // nothing.
        wrapper.eq(NewBaseDAO::getIsDeleted,0);
        wrapper.eq(NewBaseDAO::getId,dto.getId());
        wrapper.set(NewBaseDAO::getIsDeleted,1);
        dmuserbmdService.update(wrapper);
        return ApiResp.respOK("");
    }


    @PostMapping("/edit")
    public ApiResp<String> edit(@RequestBody @Valid UserBmdEditDTO dto) {
        // 新增
        if (StrUtil.isEmpty(dto.getId())) {
            //先查询是否存在
            DmUserBmd one = dmuserbmdService.getOne(new LambdaQueryWrapper<DmUserBmd>().and(w -> w.eq(DmUserBmd::getUserNo, dto.getUserNo()).or().eq(DmUserBmd::getCode, dto.getCode())));
            // The lookup has no is_deleted condition, so a soft-deleted row with the same user
            // number or code also blocks a new entry; edits that carry an id skip this check
            // entirely.
            if (ObjectUtil.isNotEmpty(one)) {
                throw new ApiException("该教师或者物理卡号已存在");
            }
        }

        // An empty id stays empty on the entity, so saveOrUpdate below inserts it as a new row; a
        // filled id targets that existing row.
        DmUserBmd dmUserBmd = BeanUtil.copyProperties(dto, DmUserBmd.class);

        dmuserbmdService.saveOrUpdate(dmUserBmd);
        return ApiResp.respOK("");
    }


}
