/*
 * Turns an upload address or a bare file name into an object holding both the upload address and
 * the absolute path. The factories build the address, hand it to FilePathBean.getByUpload, and
 * copy both of its values into a new instance; the getters return them under other names.
 */
package com.welsatec.app.utils;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import com.welsatec.app.config.FilePathBean;

/**
 * 上传目录下的一个文件：绝对路径（工作目录下的 static/ 加上传地址）和上传地址
 * （"/upload/yyyy-MM/..."，也是文件被访问的地址）。路径的换算沿用 {@link FilePathBean}，
 * 与 ToolsFileService 存放上传文件的布局一致。
 */
public class FileUploadPath extends FilePathBean {

    /**
     * Private, so instances come only from the factories; both values are copied from the bean
     * that getByUpload returns.
     */
    private FileUploadPath(FilePathBean bean) {
        setUpload(bean.getUpload());
        setAbsPath(bean.getAbsPath());
    }

    /**
     * 取一个文件：以 "/" 开头的是已有的上传地址（如 "/upload/2024-03/xxx.xlsx"），
     * 否则是一个文件名，放在本月的上传目录下（"/upload/yyyy-MM/文件名"）。
     * 父目录不存在时建好，文件本身留给调用方写。
     *
     * @param file 上传地址或文件名
     */
    public static FileUploadPath file(String file) {
        // The month is the server's current date at call time: for example, "report.xlsx" in March
        // 2024 becomes "/upload/2024-03/report.xlsx", while "/upload/2023-12/a.png" is kept
        // unchanged.
        String upload = StrUtil.startWith(file, "/")
                ? file
                : "/upload/" + DateUtil.format(DateUtil.date(), "yyyy-MM") + "/" + file;
        return new FileUploadPath(FilePathBean.getByUpload(upload));
    }

    /**
     * 根据文件类型随机生成一个本月上传目录下的文件（"/upload/yyyy-MM/uuid.ext"）
     *
     * @param ext 文件类型
     */
    public static FileUploadPath random(String ext) {
        // Passing "png" gives "/upload/yyyy-MM/<random uuid>.png" for the current month.
        return file(IdUtil.randomUUID() + "." + ext);
    }

    /**
     * 文件的绝对路径
     */
    public String getAbsolutePath() {
        return getAbsPath();
    }

    /**
     * 文件的上传地址（"/upload/..."），返回给前端用来下载
     */
    public String getHttpPath() {
        return getUpload();
    }
}
