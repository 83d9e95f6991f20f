/*
 * Gives a JPEG copy of an uploaded image that fits in 500x500, made with Thumbnailator beside the
 * original. thumbnailName predicts the file name Thumbnailator writes, so a thumbnail made earlier
 * is found and reused instead of being rebuilt. When the source is missing or cannot be converted,
 * the source file itself is returned.
 */
package com.welsatec.app.utils;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.log.LogFactory;

import java.io.File;
import java.io.IOException;

import net.coobird.thumbnailator.Thumbnails;
import net.coobird.thumbnailator.name.Rename;

/**
 * 图片压缩
 */
public class ImgCompress {

    /**
     * 压缩后的最大宽高（像素）
     */
    private static final int MAX_SIZE = 500;

    /**
     * 压缩一张上传的图片：取原图旁的 jpg 缩略图（最大 500x500，名字与排寝审核保存照片时生成的缩略图相同，
     * 如 "a.jpg" -> "a.thumbnail.jpg"，"a.png" -> "a.thumbnail.png.jpg"），没有时生成。
     * 原图不存在或无法压缩时返回原图文件。
     *
     * @param img 图片的上传地址（"/upload/..."）
     * @return 压缩后的图片文件
     */
    public static File compress(String img) {
        File source = FileUtil.file(FileUploadPath.file(img).getAbsolutePath());
        File thumbnail = FileUtil.file(source.getParentFile(), thumbnailName(source));
        // This check comes before the source check, so a stored thumbnail is still returned after
        // its original has been deleted.
        if (thumbnail.isFile()) {
            return thumbnail;
        }
        if (!source.isFile()) {
            return source;
        }
        try {
            // size keeps the aspect ratio inside the 500x500 box, so a 2000x1000 image becomes
            // 500x250; asFiles writes beside the source, and get(0) takes the only output.
            return Thumbnails.of(source)
                    .outputFormat("jpg")
                    .size(MAX_SIZE, MAX_SIZE)
                    .asFiles(Rename.SUFFIX_DOT_THUMBNAIL)
                    .get(0);
        } catch (IOException | RuntimeException e) {
            // The error is logged at info level and not rethrown, so callers always receive a
            // file.
            LogFactory.get().info(e);
            return source;
        }
    }

    /**
     * 缩略图的文件名，同 Thumbnailator 的 Rename.SUFFIX_DOT_THUMBNAIL 加上 jpg 后缀
     */
    private static String thumbnailName(File source) {
        String ext = FileUtil.extName(source);
        // "photo.PNG" gives "photo.thumbnail.PNG", and a name with no extension, such as "scan",
        // gives "scan.thumbnail".
        String name = FileUtil.mainName(source) + ".thumbnail" + (StrUtil.isEmpty(ext) ? "" : "." + ext);
        // jpg and jpeg names already end in a JPEG extension; any other name gets ".jpg" appended,
        // so "photo.thumbnail.PNG" becomes "photo.thumbnail.PNG.jpg".
        return StrUtil.equalsAnyIgnoreCase(ext, "jpg", "jpeg") ? name : name + ".jpg";
    }
}
