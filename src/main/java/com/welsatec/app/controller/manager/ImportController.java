/*
 * Receives import requests that each name an uploaded file, resolves that name to an absolute
 * upload path, and passes the path to the matching ImportDataService method. The private path
 * helper rejects names containing a ".." segment before ToolsFileService resolves them. Some
 * endpoints return the service's string result, while others return an empty string once the
 * service call completes.
 */
package com.welsatec.app.controller.manager;

import com.welsatec.app.pojos.dto.FileDTO;
import com.welsatec.app.service.ImportDataService;
import com.kepai.base.config.operation.OperationLog;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.service.ToolsFileService;

import java.io.IOException;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 导入
 */
@RestController
@RequestMapping("/import")
public class ImportController {

    /**
     * Runs the actual parsing and persistence for every import type.
     */
    @Autowired
    ImportDataService importDataService;

    /**
     * Only used by uploadAbsPath to map a stored file name to its absolute location.
     */
    @Autowired
    ToolsFileService toolsFileService;

    @PostMapping("/importVerifyStudent")
    public ApiResp<String> importVerifyStudent(@Valid @RequestBody FileDTO dto) throws IOException {
        // Unlike most endpoints here, this one writes no operation log.
        String path = uploadAbsPath(dto.getFile());
        return ApiResp.respOK(importDataService.importVerifyStudent(path));
    }

    @PostMapping("/importBed")
    @OperationLog(title = "床号管理", subject = "导入床位{file}")
    public ApiResp<Object> importBed(@Valid @RequestBody FileDTO dto) {
        String uploadAbsPath = uploadAbsPath(dto.getFile());

        return ApiResp.respOK(importDataService.importDorm(uploadAbsPath));
    }

    @PostMapping("/importStudent")
    @OperationLog(title = "学生管理", subject = "导入学生{file}")
    public ApiResp<Object> importStudent(String file) {
        String uploadAbsPath = uploadAbsPath(file);
        return ApiResp.respOK(importDataService.importStudent(uploadAbsPath));
    }

    @PostMapping("/importStudentDel")
    @OperationLog(title = "床位管理", subject = "导入退宿")
    public ApiResp<String> importStudentDel(String file) {
        String uploadAbsPath = uploadAbsPath(file);
        return ApiResp.respOK(importDataService.importStudentDel(uploadAbsPath));
    }

    @PostMapping("/importHousemaster")
    @OperationLog(title = "宿管管理", subject = "导入宿管")
    public ApiResp<String> importHousemaster(@Valid @RequestBody FileDTO dto) {
        String path = uploadAbsPath(dto.getFile());

        // The service result is not returned; success is reported as an empty string.
        importDataService.importHousemaster(path);
        return ApiResp.respOK("");
    }

    @PostMapping("/importDocument")
    @OperationLog(title = "文档管理", subject = "导入文档")
    public ApiResp<String> importDocument(@Valid @RequestBody FileDTO dto) {
        String path = uploadAbsPath(dto.getFile());

        importDataService.importDocument(path);
        return ApiResp.respOK("");
    }

    @PostMapping("/importEquipment")
    @OperationLog(title = "器材管理", subject = "导入器材")
    public ApiResp<String> importEquipment(@Valid @RequestBody FileDTO dto) {
        String path = uploadAbsPath(dto.getFile());

        return ApiResp.respOK(importDataService.importEquipment(path));
    }

    @PostMapping("/ImportAdjustment")
    @OperationLog(title = "调寝管理", subject = "导入调寝")
    public ApiResp<String> importAdjustment(@Valid @RequestBody FileDTO dto) {
        String path = uploadAbsPath(dto.getFile());

        return ApiResp.respOK(importDataService.importAdjustment(path));
    }

    @PostMapping("/importYkt")
    @OperationLog(title = "一卡通管理", subject = "导入一卡通")
    public ApiResp<String> importYkt(@Valid @RequestBody FileDTO dto) {
        String path = uploadAbsPath(dto.getFile());

        importDataService.importYkt(path);
        return ApiResp.respOK("");
    }

    @PostMapping("/student/update")
    @OperationLog(title = "学生管理", subject = "导入学生信息")
    public ApiResp<String> importStudentUpdate(@Valid @RequestBody FileDTO dto) {
        String path = uploadAbsPath(dto.getFile());
        return ApiResp.respOK(importDataService.importStudentUpdate(path));
    }

    @PostMapping("/time/user")
    @OperationLog(title = "时段管理", subject = "导入人员名单")
    public ApiResp<String> importTimeUser(@Valid @RequestBody FileDTO dto) {
        String path = uploadAbsPath(dto.getFile());
        return ApiResp.respOK(importDataService.importTimeUser(path));
    }

    @PostMapping("/student/delay")
    @OperationLog(title = "延毕管理", subject = "导入延毕")
    public ApiResp<String> studentDelay(@Valid @RequestBody FileDTO dto) {
        String path = uploadAbsPath(dto.getFile());
        return ApiResp.respOK(importDataService.importStudentDelay(path));
    }

    @PostMapping("/del/user/time")
    @OperationLog(title = "时段管理", subject = "导入删除时段")
    public ApiResp<String> delUserTime(@Valid @RequestBody FileDTO dto) {
        String path = uploadAbsPath(dto.getFile());
        return ApiResp.respOK(importDataService.delUserTime(path));
    }

    @PostMapping("/inspect/quest")
    @OperationLog(title = "查寝点管理", subject = "导入查寝点")
    public ApiResp<String> inspectQuest(@Valid @RequestBody FileDTO dto) throws IOException {
        String path = uploadAbsPath(dto.getFile());
        return ApiResp.respOK(importDataService.inspectQuest(path));
    }

    /**
     * 导入收费信息
     */
    @PostMapping("/student/charge")
    @OperationLog(title = "收费管理", subject = "导入学生入住收费信息")
    public ApiResp<String> importStudentCharge(@Valid @RequestBody FileDTO dto) {

        String path = uploadAbsPath(dto.getFile());

        return ApiResp.respOK(importDataService.importStudentCharge(path));
    }

    /**
     * @param dto file url
     */
    @PostMapping("/room/export/student/info")
    public ApiResp<String> importRoomExportStudentInfo(@Valid @RequestBody FileDTO dto) throws IOException {
        return ApiResp.respOK(importDataService.importRoomExportStudentInfo(dto.getFile()));
    }

    /**
     * Splits on forward slash or backslash and throws IllegalArgumentException if any segment is
     * exactly "..": "a/../b.xlsx" yields ["a", "..", "b.xlsx"] and is rejected, while "a..b.xlsx"
     * passes because no segment equals "..". A null name skips the check and is handed straight to
     * the file service.
     */
    private String uploadAbsPath(String file) {
        if (file != null) {
            for (String part : file.split("[/\\\\]")) {
                if ("..".equals(part)) {
                    throw new IllegalArgumentException("invalid file: " + file);
                }
            }
        }
        return toolsFileService.getUploadAbsPath(file);
    }

}
