/*
 * Pairs a web-relative upload path such as "/upload/<yyyy-MM>/<uuid>.<ext>" with its absolute file
 * path under the working directory's "static" folder. random makes a new unique path for a file
 * type. getByUpload resolves a given upload path and makes sure its parent folders exist.
 */
package com.welsatec.app.config;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.IdUtil;

public class FilePathBean {
    // 文件绝对路径
    private String absPath;
    // 上传地址
    private String upload;

    /**
     * 根据文件类型随机生成上传地址
     *
     * @param ext 文件类型
     */
    public static FilePathBean random(String ext) {
        FilePathBean filePathBean = new FilePathBean();
        // Files are grouped into one folder per month, and that folder is created before the path
        // is handed out.
        String format = DateUtil.format(DateUtil.date(), "yyyy-MM");
        FileUtil.mkdir(String.format("%s/static/upload/%s", System.getProperty("user.dir"), format));
        // The UUID name keeps two uploads with the same extension from colliding. ext is used as
        // given, with no dot.
        String tempPath = "/upload/" + format + "/" + IdUtil.randomUUID() + "." + ext;
        filePathBean.setUpload(tempPath);
        filePathBean.setAbsPath(String.format("%s/static%s", System.getProperty("user.dir"), tempPath));
        return filePathBean;
    }

    /**
     * 取指定地址的绝对路径
     *
     * @param upload 指定地址
     */
    public static FilePathBean getByUpload(String upload) {
        FilePathBean filePathBean = new FilePathBean();
        filePathBean.setUpload(upload);
        filePathBean.setAbsPath(String.format("%s/static%s", System.getProperty("user.dir"), upload));
        // The parent folders are created only when the file is absent, so a caller can then write
        // to absPath.
        if (!FileUtil.exist(filePathBean.getAbsPath())) {
            FileUtil.mkParentDirs(filePathBean.getAbsPath());
        }
        return filePathBean;
    }

    public String getAbsPath() {
        return absPath;
    }

    public void setAbsPath(String absPath) {
        this.absPath = absPath;
    }

    public String getUpload() {
        return upload;
    }

    public void setUpload(String upload) {
        this.upload = upload;
    }
}
