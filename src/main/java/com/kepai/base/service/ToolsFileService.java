package com.kepai.base.service;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.IdUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Uploaded files live under static/ beside the working directory and are named by their
 * "/upload/yyyy-MM/uuid.ext" path, which is also the address they are served back from.
 */
@Service
public class ToolsFileService {

    /** Extensions that a browser or server would run as a page or script when served back. */
    private static final Set<String> BLOCKED_EXTENSIONS = new HashSet<>(Arrays.asList(
            "html", "htm", "xhtml", "xht", "shtml", "shtm", "svg", "svgz", "xml", "xsl", "xslt",
            "js", "mjs", "jsp", "jspx", "php", "phtml", "asp", "aspx", "hta", "swf", "htaccess"));

    /** Absolute path of the file behind an "/upload/..." path. */
    public String getUploadAbsPath(String upload) {
        // The path already begins with "/upload/", so this resolves to static/upload/... under the
        // working directory.
        return new File(System.getProperty("user.dir"), "static" + upload).getAbsolutePath();
    }

    /** Stores an upload and answers its "/upload/..." path. */
    public String upload(MultipartFile file) throws IOException {
        String ext = FileUtil.extName(file.getOriginalFilename());
        // Case and surrounding spaces are ignored, so "PHP " is refused just like "php".
        if (ext != null && BLOCKED_EXTENSIONS.contains(ext.trim().toLowerCase(Locale.ROOT))) {
            throw new IOException("File type not allowed: " + ext);
        }
        // A month folder plus a random name, for example /upload/yyyy-MM/<32-character id>.png.
        // The client's file name is not kept.
        String upload = "/upload/" + DateUtil.format(DateUtil.date(), "yyyy-MM") + "/" + IdUtil.simpleUUID()
                + "." + ext;
        // touch creates the month folder and an empty file before the content is moved in.
        File target = FileUtil.touch(getUploadAbsPath(upload));
        file.transferTo(target);
        return upload;
    }
}
