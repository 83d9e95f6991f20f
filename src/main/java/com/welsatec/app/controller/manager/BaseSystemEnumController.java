/*
 * Serves read-only dictionary (enum) data under /api/enum, with each endpoint marked @TokenIgnore.
 * The paged query is built here, while type lookup and the distinct type list are left to the
 * service.
 */
package com.welsatec.app.controller.manager;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.config.mybatis.TLambdaQueryWrapper;
import com.welsatec.app.pojos.base.BaseDAO;
import com.welsatec.app.pojos.dao.BaseSystemEnum;
import com.welsatec.app.pojos.dto.EnumListDTO;
import com.welsatec.app.pojos.dto.EnumQueryDTO;
import com.welsatec.app.service.BaseSystemEnumService;
import com.kepai.base.config.token.TokenIgnore;
import com.kepai.base.pojos.ApiResp;

import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 字典枚举管理接口
 */
@RestController
@RequestMapping("/api/enum")
public class BaseSystemEnumController {

    @Autowired
    private BaseSystemEnumService baseSystemEnumService;

    /**
     * 分页查询字典值列表
     * @param dto
     * @return
     */
    @TokenIgnore
    @GetMapping({"/page"})
    public ApiResp<List<BaseSystemEnum>> page(@Valid EnumListDTO dto) {
        // The page object is filled in place by service.page and then returned, with live rows
        // only, ordered by sortOrder ascending.
        Page<BaseSystemEnum> page = dto.pageObj();
        // The typeCode condition is added only when a typeCode is given, and the DTO's search text
        // is matched against enumName and remark.
        baseSystemEnumService.page(page, new TLambdaQueryWrapper<BaseSystemEnum>()
                .likeColumns(dto, BaseSystemEnum::getEnumName, BaseSystemEnum::getRemark)
                .eq(dto.getTypeCode() != null, BaseSystemEnum::getTypeCode, dto.getTypeCode())
                .eq(BaseDAO::getIsDeleted, 0)
                .orderByAsc(BaseSystemEnum::getSortOrder));
        return ApiResp.respOK(page);
    }

    /**
     * 按type_code查字典列表
     * @param dto
     * @return
     */
    @TokenIgnore
    @GetMapping({"/listByType"})
    public ApiResp<List<BaseSystemEnum>> listByType(@Valid EnumQueryDTO dto) {
        // Returns the entries for one type code, chosen entirely by the service.
        return ApiResp.respOK(baseSystemEnumService.listByType(dto.getTypeCode()));
    }

    /**
     * 查所有唯一type_code列表
     * @return
     */
    @TokenIgnore
    @GetMapping({"/types"})
    public ApiResp<List<Map<String, String>>> types() {
        // Each map in the result describes one distinct type, as built by listAllTypes.
        return ApiResp.respOK(baseSystemEnumService.listAllTypes());
    }
}
