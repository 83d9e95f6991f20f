/*
 * REST endpoints under /import load previously uploaded files into dormitory data: beds, students,
 * check-outs, housemasters, room adjustments, student field updates and graduation delays. Most
 * endpoints first turn the stored upload name into an absolute path with ToolsFileService. They
 * then hand that path to the matching ImportDataService method and return its result as the
 * response data. Each endpoint makes exactly one import call, and the endpoints share no state.
 */
package com.welsatec.app.controller.manager;

import com.welsatec.app.pojos.dto.FileDTO;
import com.welsatec.app.service.ImportDataService;
import com.kepai.base.config.operation.OperationLog;
import com.kepai.base.config.token.TokenIgnore;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.service.ToolsFileService;

import java.io.IOException;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/import")
public class ImportController {

    @Autowired
    ImportDataService importDataService;
    @Autowired
    ToolsFileService toolsFileService;

    @PostMapping("/importVerifyStudent")
    @TokenIgnore
    public ApiResp<String> importVerifyStudent(@Valid @RequestBody FileDTO dto) throws IOException {
        String path = toolsFileService.getUploadAbsPath(dto.getFile());
        return ApiResp.respOK(importDataService.importVerifyStudent(path));
    }

    /**
     * Description: 导入床位信息
     */
    @PostMapping("/importBed")
    @OperationLog(title = "床号管理", subject = "导入床位{file}")
    public ApiResp<Object> importBed(@Valid @RequestBody FileDTO dto) {
        String uploadAbsPath = toolsFileService.getUploadAbsPath(dto.getFile());
        // The bed import is handled by importDorm, and the object it returns is passed through as
        // the response data.
        return ApiResp.respOK(importDataService.importDorm(uploadAbsPath));
    }

    /**
     * Description: 导入学生数据
     */
    @PostMapping("/importStudent")
    @OperationLog(title = "学生管理", subject = "导入学生{file}")
    public ApiResp<Object> importStudent(String file) {
        // Here file is bound as a plain request parameter, not from a JSON body, so it is neither
        // wrapped in FileDTO nor checked by @Valid.
        String uploadAbsPath = toolsFileService.getUploadAbsPath(file);
        return ApiResp.respOK(importDataService.importStudent(uploadAbsPath));
    }

    /**
     * Description: 导入退宿
     */
    @PostMapping("/importStudentDel")
    @OperationLog(title = "床位管理", subject = "导入退宿")
    public ApiResp<String> importStudentDel(String file) {
        String uploadAbsPath = toolsFileService.getUploadAbsPath(file);
        // The check-out import also takes file as a plain parameter and returns the service's
        // result string directly.
        return ApiResp.respOK(importDataService.importStudentDel(uploadAbsPath));
    }

    /**
     * Description: 导入宿管
     */
    @PostMapping("/importHousemaster")
    @OperationLog(title = "宿管管理", subject = "导入宿管")
    public ApiResp<String> importHousemaster(@Valid @RequestBody FileDTO dto) {
        String path = toolsFileService.getUploadAbsPath(dto.getFile());
        // The import's result is not used, and the response carries an empty string.
        importDataService.importHousemaster(path);
        return ApiResp.respOK("");
    }

    /**
     * Description: 导入调宿
     */
    @PostMapping("/ImportAdjustment")
    @OperationLog(title = "调寝管理", subject = "导入调寝")
    public ApiResp<String> importAdjustment(@Valid @RequestBody FileDTO dto) {
        String path = toolsFileService.getUploadAbsPath(dto.getFile());
        return ApiResp.respOK(importDataService.importAdjustment(path));
    }

    /**
     * 导入学生信息（更新字段）
     */
    @PostMapping("/student/update")
    @OperationLog(title = "学生管理", subject = "导入学生信息")
    public ApiResp<String> importStudentUpdate(@Valid @RequestBody FileDTO dto) {
        String path = toolsFileService.getUploadAbsPath(dto.getFile());
        return ApiResp.respOK(importDataService.importStudentUpdate(path));
    }

    @PostMapping("/student/delay")
    @OperationLog(title = "延毕管理", subject = "导入延毕")
    public ApiResp<String> studentDelay(@Valid @RequestBody FileDTO dto) {
        String path = toolsFileService.getUploadAbsPath(dto.getFile());
        return ApiResp.respOK(importDataService.importStudentDelay(path));
    }

    /**
     * Description: 导入房间学生信息
     */
    @PostMapping("/room/export/student/info")
    public ApiResp<String> importRoomExportStudentInfo(@Valid @RequestBody FileDTO dto) throws IOException {
        // The raw file value from the DTO goes straight to the service without being resolved to
        // an absolute upload path, unlike the other endpoints, and no @OperationLog is attached.
        return ApiResp.respOK(importDataService.importRoomExportStudentInfo(dto.getFile()));
    }

}
