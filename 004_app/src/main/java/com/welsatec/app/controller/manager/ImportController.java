/*
 * Exposes POST endpoints under /import. Each turns an uploaded file reference into an absolute
 * path through ToolsFileService, hands it to one ImportDataService import method and wraps the
 * returned value in a success ApiResp. Most endpoints take the file in a validated JSON body.
 * importStudent and importStudentDel read it as a plain request parameter instead, so they are
 * called without a JSON body. The last endpoint passes the file value on unresolved. No handler
 * catches import errors, so any exception from the services propagates out of it.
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
 * excel 导入controller
 */
@RestController
@RequestMapping("/import")
public class ImportController {
    @Autowired
    ImportDataService importDataService;

    @Autowired
    ToolsFileService toolsFileService;

    /**
     * 导入数据
     */
    @PostMapping("/importVerifyStudent")
    public ApiResp<String> importVerifyStudent(@Valid @RequestBody FileDTO dto) throws IOException {
        // The declared IOException lets I/O failures from the import reach the caller unchanged.
        String path = toolsFileService.getUploadAbsPath(dto.getFile());
        return ApiResp.respOK(importDataService.importVerifyStudent(path));
    }

    /**
     * 导入床位
     */
    @PostMapping("/importBed")
    @OperationLog(title = "床号管理", subject = "导入床位{file}")
    public ApiResp<Object> importBed(@Valid @RequestBody FileDTO dto) {
        String uploadAbsPath = toolsFileService.getUploadAbsPath(dto.getFile());
        return ApiResp.respOK(importDataService.importDorm(uploadAbsPath));
    }

    /**
     * 导入学生
     */
    @PostMapping("/importStudent")
    @OperationLog(title = "学生管理", subject = "导入学生{file}")
    public ApiResp<Object> importStudent(String file) {
        // Here the file value comes from a request parameter rather than a JSON body, and it is
        // not validated before it is resolved.
        String uploadAbsPath = toolsFileService.getUploadAbsPath(file);
        return ApiResp.respOK(importDataService.importStudent(uploadAbsPath));
    }

    /**
     * 导入需要退的学生
     */
    @PostMapping("/importStudentDel")
    @OperationLog(title = "床位管理", subject = "导入退宿")
    public ApiResp<String> importStudentDel(String file) {
        String uploadAbsPath = toolsFileService.getUploadAbsPath(file);
        return ApiResp.respOK(importDataService.importStudentDel(uploadAbsPath));
    }

    /**
     * 导入宿管
     */
    @PostMapping("/importHousemaster")
    @OperationLog(title = "宿管管理", subject = "导入宿管")
    public ApiResp<String> importHousemaster(@Valid @RequestBody FileDTO dto) {
        String path = toolsFileService.getUploadAbsPath(dto.getFile());

        // The import result is discarded, and the client always gets an empty success string, so a
        // failure shows only as an exception.
        importDataService.importHousemaster(path);
        return ApiResp.respOK("");
    }

    /**
     * 导入调宿
     */
    @PostMapping("/ImportAdjustment")
    @OperationLog(title = "调寝管理", subject = "导入调寝")
    public ApiResp<String> importAdjustment(@Valid @RequestBody FileDTO dto) {
        String path = toolsFileService.getUploadAbsPath(dto.getFile());

        return ApiResp.respOK(importDataService.importAdjustment(path));
    }

    /**
     * 导入学生信息
     */
    @PostMapping("/student/update")
    @OperationLog(title = "学生管理", subject = "导入学生信息")
    public ApiResp<String> importStudentUpdate(@Valid @RequestBody FileDTO dto) {
        String path = toolsFileService.getUploadAbsPath(dto.getFile());

        return ApiResp.respOK(importDataService.importStudentUpdate(path));
    }

    /**
     * 导入延毕信息
     */
    @PostMapping("/student/delay")
    @OperationLog(title = "延毕管理", subject = "导入延毕")
    public ApiResp<String> studentDelay(@Valid @RequestBody FileDTO dto) {

        String path = toolsFileService.getUploadAbsPath(dto.getFile());

        return ApiResp.respOK(importDataService.importStudentDelay(path));
    }

    /**
     * 导入收费信息
     */
    @PostMapping("/student/charge")
    @OperationLog(title = "收费管理", subject = "导入学生入住收费信息")
    public ApiResp<String> importStudentCharge(@Valid @RequestBody FileDTO dto) {

        String path = toolsFileService.getUploadAbsPath(dto.getFile());

        return ApiResp.respOK(importDataService.importStudentCharge(path));
    }

    /**
     * 导入平台 学生信息
     */
    @PostMapping("/room/export/student/info")
    public ApiResp<String> importRoomExportStudentInfo(@Valid @RequestBody FileDTO dto) throws IOException {
        // Unlike the other endpoints, the raw file value goes straight to the service, with no
        // path resolution here.
        return ApiResp.respOK(importDataService.importRoomExportStudentInfo(dto.getFile()));
    }
}
