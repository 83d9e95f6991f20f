/*
 * Handles documents under /document: paging through the service, add-or-edit by copying the DTO
 * onto the entity, and deletion by id. The add and delete endpoints are recorded by the operation
 * log.
 */
package com.welsatec.app.controller.manager;

import cn.hutool.core.bean.BeanUtil;

import com.welsatec.app.pojos.dao.DmModeDocument;
import com.welsatec.app.pojos.dto.PageDateDTO;
import com.welsatec.app.pojos.dto.mode.EditDocumentDTO;
import com.welsatec.app.service.DmModeDocumentService;
import com.kepai.base.config.operation.OperationLog;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.dto.IdDTO;

import java.util.List;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 *  文档
 * </p>
 *
 */
@RestController
@RequestMapping("/document")
public class DocumentController {


    @Resource
    DmModeDocumentService dmModeDocumentService;

    /**
     * 文档管理
     */
    @GetMapping("/page")
    public ApiResp<List<DmModeDocument>> pageDocument(PageDateDTO dto) {
        return ApiResp.respOK(dmModeDocumentService.pageDocument(dto));
    }

    /**
     * 添加编辑文档
     */
    @PostMapping("/edit")
    @OperationLog(title = "文档管理", subject = "添加编辑文档")
    public ApiResp<String> editDocument(@Valid @RequestBody EditDocumentDTO dto) {
        // With an id the save updates that document, otherwise it inserts a new one.
        DmModeDocument dmModeDorm = BeanUtil.copyProperties(dto, DmModeDocument.class);
        dmModeDocumentService.saveOrUpdate(dmModeDorm);
        return ApiResp.respOK("");
    }

    /**
     * 文档删除
     */
    @PostMapping("/del")
    @OperationLog(title = "文档管理", subject = "删除文档")
    public ApiResp<String> delDocument(@Valid @RequestBody IdDTO dto) {
        // Deletes through the service's removeById; the endpoint reports success whatever it
        // removed.
        dmModeDocumentService.removeById(dto.getId());
        return ApiResp.respOK("");
    }

}
