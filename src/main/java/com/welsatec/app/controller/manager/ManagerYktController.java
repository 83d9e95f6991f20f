/*
 * Serves the manager endpoints for campus card records. One endpoint pages through all card rows,
 * newest updates first. The other updates a user's card from a card number read in by the client,
 * rejecting an empty number before calling the service. It then returns whatever string the
 * service produces.
 */
package com.welsatec.app.controller.manager;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.dao.DmUserYkt;
import com.welsatec.app.pojos.dto.device.UpdateYktDTO;
import com.welsatec.app.service.DmUserYktService;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.dto.PageDTO;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 一卡通信息管理
 */
@RestController
@RequestMapping("/manager/ykt")
public class ManagerYktController {

    @Autowired
    DmUserYktService dmUserYktService;

    @GetMapping("/page")
    public ApiResp<List<DmUserYkt>> page(PageDTO dto) {
        // 获取分页对象
        Page<DmUserYkt> page = dto.pageObj();

        // 获取查询条件
        QueryWrapper<DmUserYkt> queryWrapper = new QueryWrapper<>();

        // Rows are listed with the latest update_time first, and account_no orders rows that share
        // the same update time.
        queryWrapper.orderByDesc("update_time", "account_no");
        // The fuzzy search covers the id, student_code and name columns; no is_deleted filter is
        // applied here.
        dto.likeColumns(queryWrapper, "id", "student_code", "name");
        dmUserYktService.page(page, queryWrapper);
        return ApiResp.respOK(page);
    }



    @RequestMapping("/updateByDkq")
    public ApiResp<String> updateByDkq(@Valid @RequestBody UpdateYktDTO dto) {
        String cardNo = dto.getWlCardNo();
        // Both null and "" are rejected here, so updateYkt is only ever called with a non-empty
        // card number.
        if (StrUtil.isEmpty(cardNo)) {
            throw new ApiException("卡号不能为空");
        }
        String result = dmUserYktService.updateYkt(dto.getUserNo(), cardNo, dto.getName(),dto.getNewCard());
        return ApiResp.respOK(result);
    }

}
