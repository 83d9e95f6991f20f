/*
 * Exposes file upload over HTTP and leaves storage and naming to ToolsFileService.
 */
package com.kepai.base.controller;

import com.kepai.base.pojos.ApiResp;
import com.kepai.base.service.ToolsFileService;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/tools/file")
public class ToolsFileController {

    @Autowired
    ToolsFileService toolsFileService;

    /** A multipart upload (field "file"); answers the "/upload/..." path that the imports take. */
    @PostMapping("/upload")
    public ApiResp<String> upload(@RequestParam("file") MultipartFile file) throws IOException {
        // An IOException, including the refusal of a blocked extension, is not caught here and
        // reaches ApiExceptionHandler's catch-all, which answers code 101 with its message.
        return ApiResp.respOK(toolsFileService.upload(file));
    }
}
