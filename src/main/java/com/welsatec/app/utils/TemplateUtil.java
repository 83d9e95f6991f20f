package com.welsatec.app.utils;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.resource.ResourceUtil;
import cn.hutool.extra.template.Template;
import cn.hutool.log.LogFactory;

import com.kepai.base.config.exception.ApiException;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.core.io.ClassPathResource;

/**
 * Word 模板生成：模板放在 classpath 的 static/template/ 下，
 * <ul>
 *     <li>模板名.docx：含 ${变量} 的 docx，用 {@link WordTemplateRenderer} 填充；</li>
 *     <li>没有 docx 时用 模板名.xml：Word 另存的 XML 模板，用模板引擎（FreeMarker）填充，
 *     同 DmModeStudentService.createTemplate（图片以 base64 写在模板的图片数据处）。</li>
 * </ul>
 * 变量值一律转成字符串（null 为空串，日期为 yyyy-MM-dd HH:mm:ss）。生成的文件放在上传目录下。
 */
public class TemplateUtil {

    /**
     * 模板所在的 classpath 目录
     */
    private static final String TEMPLATE_DIR = "static/template/";

    /**
     * 生成 Word 文件
     *
     * @param params       模板变量
     * @param templateName 模板名（不含后缀），如 "commitment"、"Dogtag4"
     * @param fileName     生成的文件名，放在本月的上传目录下
     * @return 生成文件的上传地址（"/upload/..."）
     */
    public static String createTemplate(Map<String, Object> params, String templateName, String fileName) {
        FileUploadPath path = FileUploadPath.file(fileName);
        // The path is resolved once and reused, so the rendered file and the returned address
        // always name the same month folder, even if the month changes during rendering.
        render(params, templateName, path.getAbsolutePath());
        return path.getHttpPath();
    }

    /**
     * 生成 Word 文件
     *
     * @param params       模板变量
     * @param templateName 模板名（不含后缀）
     * @param fileName     生成的文件名，放在本月的上传目录下
     * @return 生成文件的绝对路径
     */
    public static String createTemplateAbsolutePath(Map<String, Object> params, String templateName, String fileName) {
        FileUploadPath path = FileUploadPath.file(fileName);
        render(params, templateName, path.getAbsolutePath());
        return path.getAbsolutePath();
    }

    private static void render(Map<String, Object> params, String templateName, String absolutePath) {
        Map<String, String> vars = new HashMap<>();
        // This runs outside the try, so a null params map ends in a NullPointerException rather
        // than the ApiException below.
        params.forEach((key, value) -> vars.put(key, value instanceof Date
                ? DateUtil.formatDateTime((Date) value) : Convert.toStr(value, "")));
        String docx = TEMPLATE_DIR + templateName + ".docx";
        try {
            // A .docx template is preferred. The .xml one is read only when no .docx of that name
            // exists.
            if (new ClassPathResource(docx).exists()) {
                WordTemplateRenderer.renderToFile(docx, vars, FileUtil.file(absolutePath));
            } else {
                String xml = ResourceUtil.readUtf8Str(TEMPLATE_DIR + templateName + ".xml");
                Template template = cn.hutool.extra.template.TemplateUtil.createEngine().getTemplate(xml);
                template.render(vars, FileUtil.file(absolutePath));
            }
        } catch (IOException | RuntimeException e) {
            // Every failure, including a missing template, is logged at info level and reported to
            // the caller only by template name.
            LogFactory.get().info(e);
            throw new ApiException("模板文件生成失败：" + templateName);
        }
    }
}
