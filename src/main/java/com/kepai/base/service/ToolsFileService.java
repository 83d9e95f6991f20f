package com.kepai.base.service;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.IdUtil;

import java.io.File;
import java.io.IOException;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Uploaded files live under static/ beside the working directory and are named by their
 * "/upload/yyyy-MM/uuid.ext" path, which is also the address they are served back from.
 */
@Service
public class ToolsFileService {

    /** Absolute path of the file behind an "/upload/..." path. */
    public String getUploadAbsPath(String upload) {
        return new File(System.getProperty("user.dir"), "static" + upload).getAbsolutePath();
    }

    /** Stores an upload and answers its "/upload/..." path. */
    public String upload(MultipartFile file) throws IOException {
        String upload = "/upload/" + DateUtil.format(DateUtil.date(), "yyyy-MM") + "/" + IdUtil.simpleUUID()
                + "." + FileUtil.extName(file.getOriginalFilename());
        File target = FileUtil.touch(getUploadAbsPath(upload));
        file.transferTo(target);
        return upload;
    }
}
