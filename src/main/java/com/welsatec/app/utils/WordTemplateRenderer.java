/*
 * Fills ${name} placeholders in a .docx. renderToFile opens the template from the classpath and
 * opens the output file. render then loads the document, rewrites every top-level paragraph and
 * every table, recursing into nested tables, and writes the result. In each paragraph that has
 * placeholders, the full text is substituted from the map in one pass and written back into the
 * first run, and the other runs are removed.
 */
package com.welsatec.app.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

/**
 * Word 模板填充工具。
 *
 * 读取 docx 模板（classpath 下），把 ${varName} 占位符按变量表替换，写出 docx。
 * 正文段落和表格（含嵌套表格）内的段落都会处理。
 */
public class WordTemplateRenderer {

    /** 占位符匹配规则：${xxx} 形式，xxx 以字母或下划线开头，由字母 / 数字 / 下划线组成。 */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([a-zA-Z_][a-zA-Z0-9_]*)\\}");

    /**
     * 从 classpath 读模板 docx，把占位符按 vars 替换后写入输出文件。
     *
     * @param templateClasspath classpath 上的模板路径，如 "/static/template/checkInPayment.docx"
     *                          或 "static/template/changeRoomPayment.docx"（前导 / 可省）
     * @param vars  占位符变量 Map（缺失的 key 替换为空串）
     * @param outputFile 输出 docx 文件路径，须可写
     * @return 输出文件的绝对路径
     */
    public static String renderToFile(String templateClasspath, Map<String, String> vars, File outputFile)
            throws IOException {
        // Missing parent directories are created first. If mkdirs returns false, an IOException is
        // thrown.
        File parent = outputFile.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("无法创建输出目录：" + parent);
        }
        try (InputStream in = openTemplate(templateClasspath);
             OutputStream out = new FileOutputStream(outputFile)) {
            render(in, vars, out);
        }
        return outputFile.getAbsolutePath();
    }

    /**
     * 通用 docx 流填充入口（不绑定模板路径）。
     */
    public static void render(InputStream template, Map<String, String> vars, OutputStream out)
            throws IOException {
        // Paragraphs are handled before tables, which is harmless because each placeholder is
        // looked up by name. The caller's out stream is written here but not closed.
        try (XWPFDocument doc = new XWPFDocument(template)) {
            for (XWPFParagraph p : doc.getParagraphs()) {
                replaceInParagraph(p, vars);
            }
            for (XWPFTable t : doc.getTables()) {
                replaceInTable(t, vars);
            }
            doc.write(out);
        }
    }

    private static InputStream openTemplate(String classpath) throws FileNotFoundException {
        // ClassLoader resource names take no leading slash, so one is stripped. "/static/x.docx"
        // and "static/x.docx" therefore load the same resource.
        String normalized = classpath.startsWith("/") ? classpath.substring(1) : classpath;
        InputStream in = WordTemplateRenderer.class.getClassLoader().getResourceAsStream(normalized);
        if (in == null) {
            throw new FileNotFoundException("模板不存在于 classpath: " + classpath);
        }
        return in;
    }

    /** 表格内段落也走占位替换，嵌套表格递归处理。 */
    private static void replaceInTable(XWPFTable table, Map<String, String> vars) {
        for (XWPFTableRow row : table.getRows()) {
            for (XWPFTableCell cell : row.getTableCells()) {
                for (XWPFParagraph p : cell.getParagraphs()) {
                    replaceInParagraph(p, vars);
                }
                for (XWPFTable t : cell.getTables()) {
                    replaceInTable(t, vars);
                }
            }
        }
    }

    /**
     * 段落级替换：
     *  - 段落不含 ${xxx} 时跳过；
     *  - 否则对整段文本替换占位符，写入首个 run，删除其余 run
     *    （占位符被拆到多个 run 时也能命中，代价是丢失后续 run 的独立格式）。
     */
    private static void replaceInParagraph(XWPFParagraph p, Map<String, String> vars) {
        String text = p.getText();
        if (text == null || text.isEmpty()) return;
        // Paragraphs without any placeholder keep their runs and formatting untouched.
        if (!PLACEHOLDER.matcher(text).find()) return;

        String replaced = substitute(text, vars);
        List<XWPFRun> runs = p.getRuns();
        if (runs.isEmpty()) {
            p.createRun().setText(replaced);
            return;
        }
        /* 保留首 run 的字号/加粗/颜色等格式，把全段文本写进去，删除后续 run 元素 */
        XWPFRun first = runs.get(0);
        while (first.getCTR().sizeOfTArray() > 0) first.getCTR().removeT(0);
        while (first.getCTR().sizeOfTabArray() > 0) first.getCTR().removeTab(0);
        while (first.getCTR().sizeOfBrArray() > 0) first.getCTR().removeBr(0);
        while (first.getCTR().sizeOfCrArray() > 0) first.getCTR().removeCr(0);
        // The first run's text, tab, break and carriage-return elements were cleared above because
        // setText without a position appends a new element. Later runs are then removed from the
        // end so indices stay valid.
        for (int i = runs.size() - 1; i >= 1; i--) {
            p.removeRun(i);
        }
        first.setText(replaced);
    }

    /** 把文本中所有 ${xxx} 替换为 vars[xxx]（缺失 key 置空）。 */
    private static String substitute(String text, Map<String, String> vars) {
        // For example, with vars {name=Ann}, "Dear ${name}${x}!" becomes "Dear Ann!", since the
        // missing key x maps to the empty string.
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String key = m.group(1);
            String val = vars.get(key);
            if (val == null) val = "";
            /* appendReplacement 会解释 $ 与 \\，先 quoteReplacement 防值内含特殊符 */
            m.appendReplacement(sb, Matcher.quoteReplacement(val));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
