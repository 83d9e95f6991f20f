/*
 * Provides admin endpoints under /manager/scholarshipRecord to page, save, delete and bulk-import
 * scholarship records, each delegating to DmScholarshipRecordService. Save, delete and import
 * carry an OperationLog annotation with a fixed title and subject. Import first turns the uploaded
 * file reference into an absolute path through ToolsFileService, and only then hands it to the
 * service to read.
 */
package com.welsatec.app.controller.manager;

import com.welsatec.app.pojos.dao.DmScholarshipRecord;
import com.welsatec.app.pojos.dto.FileDTO;
import com.welsatec.app.pojos.dto.LongIdDTO;
import com.welsatec.app.pojos.dto.ScholarshipRecordPageDTO;
import com.welsatec.app.pojos.dto.ScholarshipRecordSaveDTO;
import com.welsatec.app.pojos.vo.ScholarshipRecordVo;
import com.welsatec.app.service.DmScholarshipRecordService;
import com.kepai.base.config.operation.OperationLog;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.service.ToolsFileService;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/manager/scholarshipRecord")
public class DmScholarshipRecordController {

    @Autowired
    private DmScholarshipRecordService dmScholarshipRecordService;
    @Autowired
    private ToolsFileService toolsFileService;

    @GetMapping("/page")
    public ApiResp<List<ScholarshipRecordVo>> page(@Valid ScholarshipRecordPageDTO dto) {
        // The DTO is bean-validated before the service builds the page of view objects.
        return ApiResp.respOK(dmScholarshipRecordService.pageVo(dto));
    }

    /**
     * 保存奖学金记录（校验由 Service 完成）。
     */
    @PostMapping("/save")
    @OperationLog(title = "奖学金情况", subject = "保存奖学金记录")
    public ApiResp<String> save(@RequestBody @Valid ScholarshipRecordSaveDTO dto) {
        dmScholarshipRecordService.saveWithValidate(dto);
        return ApiResp.respOK("保存成功");
    }

    /**
     * 删除奖学金记录，记录不存在时直接返回提示。
     */
    @PostMapping("/delete")
    @OperationLog(title = "奖学金情况", subject = "删除奖学金记录")
    public ApiResp<String> delete(@RequestBody @Valid LongIdDTO dto) {
        // The record is fetched first so that an unknown id gets a successful response with a
        // not-found message instead of an error, so a repeated delete still returns OK.
        DmScholarshipRecord rec = dmScholarshipRecordService.getById(dto.getId());
        if (rec == null) {
            return ApiResp.respOK("记录不存在");
        }
        dmScholarshipRecordService.removeById(rec.getId());
        return ApiResp.respOK("删除成功");
    }

    /**
     * 批量导入奖学金记录。
     */
    @PostMapping("/import")
    @OperationLog(title = "奖学金情况", subject = "批量导入奖学金记录")
    public ApiResp<String> importBatch(@RequestBody @Valid FileDTO dto) {
        // 将上传文件解析为绝对路径
        String path = toolsFileService.getUploadAbsPath(dto.getFile());
        // Whatever string the service's importBatch returns is passed back as the response body.
        return ApiResp.respOK(dmScholarshipRecordService.importBatch(path));
    }
}
