/*
 * Maintains scholarship types: a filtered paged list, an enabled-only list for dropdowns, save and
 * delete. Both read endpoints exclude soft-deleted rows and sort by sortOrder ascending. The paged
 * list applies the enabled filter only when the DTO supplies one, while the dropdown list always
 * keeps enabled rows only.
 */
package com.welsatec.app.controller.manager;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.config.mybatis.TLambdaQueryWrapper;
import com.welsatec.app.pojos.base.BaseDAO;
import com.welsatec.app.pojos.dao.DmScholarshipType;
import com.welsatec.app.pojos.dto.LongIdDTO;
import com.welsatec.app.pojos.dto.ScholarshipTypePageDTO;
import com.welsatec.app.service.DmScholarshipTypeService;
import com.kepai.base.config.token.TokenIgnore;
import com.kepai.base.pojos.ApiResp;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/manager/scholarshipType")
public class DmScholarshipTypeController {

    /**
     * Supplies the paging, listing, saveOrUpdate and removeById operations used here.
     */
    @Autowired
    private DmScholarshipTypeService scholarshipTypeService;

    /**
     * 分页查询奖学金类型
     */
    @TokenIgnore
    @GetMapping("/page")
    public ApiResp<List<DmScholarshipType>> page(@Valid ScholarshipTypePageDTO dto) {
        // The page object from the DTO is filled by the service and then returned as the response.
        Page<DmScholarshipType> objPage = dto.pageObj();

        // The keyword search targets the type name, and the enabled filter is added only when
        // isEnabled is not null.
        scholarshipTypeService.page(objPage, new TLambdaQueryWrapper<DmScholarshipType>()
                .likeColumns(dto, DmScholarshipType::getTypeName)
                .eq(dto.getIsEnabled() != null, DmScholarshipType::getIsEnabled, dto.getIsEnabled())
                .eq(BaseDAO::getIsDeleted, 0)
                .orderByAsc(DmScholarshipType::getSortOrder));

        return ApiResp.respOK(objPage);
    }

    /**
     * 查询所有奖学金类型（用于下拉选择）
     */
    @TokenIgnore
    @GetMapping("/list")
    public ApiResp<List<DmScholarshipType>> list() {
        // Only rows with isEnabled equal to 1 and not soft-deleted are returned, in sortOrder
        // order.
        List<DmScholarshipType> list = scholarshipTypeService.list(new TLambdaQueryWrapper<DmScholarshipType>()
                .eq(DmScholarshipType::getIsEnabled, 1)
                .eq(BaseDAO::getIsDeleted, 0)
                .orderByAsc(DmScholarshipType::getSortOrder));

        return ApiResp.respOK(list);
    }

    /**
     * 新增或修改奖学金类型
     */
    @PostMapping("/save")
    public ApiResp<String> save(@RequestBody @Valid DmScholarshipType scholarshipType) {
        // The entity is saved as received; saveOrUpdate inserts or updates depending on whether it
        // carries an id.
        scholarshipTypeService.saveOrUpdate(scholarshipType);
        return ApiResp.respOK("保存成功");
    }

    /**
     * 删除奖学金类型
     */
    @PostMapping("/delete")
    public ApiResp<String> delete(@RequestBody @Valid LongIdDTO dto) {
        // Deletes by the long id from the request.
        scholarshipTypeService.removeById(dto.getId());
        return ApiResp.respOK("删除成功");
    }

}
