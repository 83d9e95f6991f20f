/*
 * Tests the command-line template builder and the renderer end to end, inside a JUnit temp
 * directory. source writes a check-in .docx at the relative path where the builder looks for it.
 * run starts the builder in a child JVM, with that directory as its working directory and the
 * test's class path. It returns the exit code and the merged output. text extracts a .docx's plain
 * text for the assertions. One test checks the placeholders of the generated template and then
 * fills some of them; the other checks the usage text, an unsupported name and a wrong mark count.
 */
package com.welsatec.app;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.io.IoUtil;

import com.welsatec.app.utils.WordTemplateRenderer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J93: the command-line WordTemplateBuilder on a source document, then WordTemplateRenderer on its template. */
class WordTemplateToolJobsTest {

    /**
     * Both paths are relative: the tests write the source and expect the template under the temp
     * directory, which is passed to the builder as its working directory.
     */
    private static final String SOURCE = "docs/（入住缴费）留学生住宿费及押金等入住说明.docx";
    private static final String TEMPLATE = "zust-zcgsdorm-spring/zdorm-core/src/main/resources/static/template/checkInPayment.docx";

    /** A check-in source document: 21 ** marks in the builder's order and its fixed phrases, one in a table. */
    private static void source(File file, boolean lastMark) throws Exception {
        // SOURCE sits in a docs folder, which must exist before FileOutputStream can create the
        // file.
        file.getParentFile().mkdirs();
        try (XWPFDocument doc = new XWPFDocument(); FileOutputStream out = new FileOutputStream(file)) {
            // Mark count: the first line has 4, the second 9, the third none and the fourth 7,
            // which makes 20. The table cell adds the 21st only when lastMark is true. The third
            // line holds the fixed rate and deposit phrases, and the fifth is the phrase that
            // becomes the scholarship note.
            String[] lines = {
                    "国籍：**，姓名：**，护照号：**，房间号：**（单人间/双人间）",
                    "住宿费已缴至**年**月**日；入住日期**年**月**日；退宿日期**年**月**日。",
                    "住宿费标准为1200元/月（600元/月），应缴押金1000元整。",
                    "缴费期间**年**月**日至**年**月**日，住宿费**元，",
                    "（该生是奖学金获得者，住宿费由留学生中心/国际处/学校统一汇入公司），"};
            for (String line : lines) {
                XWPFParagraph p = doc.createParagraph();
                // split over two runs, as Word does
                p.createRun().setText(line.substring(0, 3));
                p.createRun().setText(line.substring(3));
            }
            // Placing the last mark in a table cell means table cells must also be scanned. The
            // cell without a mark, "合计元", gives the count of 20.
            doc.createTable(1, 1).getRow(0).getCell(0).setText(lastMark ? "合计**元" : "合计元");
            doc.write(out);
        }
    }

    /** Runs the builder as its usage line says, in the given working directory; gives exit code and output. */
    private static String[] run(File dir, String... args) throws Exception {
        // The child uses the same JDK as the test run.
        String java = System.getProperty("java.home") + "/bin/java";
        String[] command = new String[args.length + 4];
        command[0] = java;
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        command[3] = "com.welsatec.app.utils.WordTemplateBuilder";
        // The builder's arguments follow the class name. The inherited class path lets the child
        // load WordTemplateBuilder and its libraries.
        System.arraycopy(args, 0, command, 4, args.length);
        // Error output is merged into standard output so that failure messages show up in the
        // returned text. The stream is read to its end before waitFor, so the child cannot stall
        // on a full pipe.
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        String output = IoUtil.read(process.getInputStream(), StandardCharsets.UTF_8);
        // The exit code is returned as text, for example "0" on success.
        return new String[]{String.valueOf(process.waitFor()), output};
    }

    private static String text(InputStream docx) throws Exception {
        try (XWPFWordExtractor extractor = new XWPFWordExtractor(new XWPFDocument(docx))) {
            return extractor.getText();
        }
    }

    @Test
    @DisplayName("J93 WordTemplateBuilder checkIn turns ** marks and fixed phrases into ${var}; WordTemplateRenderer fills them")
    void buildAndRender(@TempDir Path dir) throws Exception {
        // lastMark true gives the full 21 marks.
        source(dir.resolve(SOURCE).toFile(), true);

        String[] result = run(dir.toFile(), "checkIn");
        assertThat(result[0]).isEqualTo("0");
        File template = dir.resolve(TEMPLATE).toFile();
        assertThat(result[1]).contains("已生成: " + template.getPath());
        String placeholders;
        try (InputStream in = new FileInputStream(template)) {
            placeholders = text(in);
        }
        // Besides replacing every **, the builder rewrites fixed phrases. "单人间/双人间" becomes
        // ${roomType}, "600元/月" becomes ${dailyRate}元/日, and the scholarship sentence becomes
        // ${scholarshipNote}.
        assertThat(placeholders).doesNotContain("**").contains(
                "国籍：${nationality}，姓名：${name}，护照号：${passportNumber}，房间号：${roomNumber}（${roomType}）",
                "住宿费已缴至${paidThroughYear}年${paidThroughMonth}月${paidThroughDay}日",
                "退宿日期${moveOutYear}年${moveOutMonth}月${moveOutDay}日",
                "住宿费标准为${monthlyRate}元/月（${dailyRate}元/日），应缴押金${deposit}元整。",
                "缴费期间${paidStartYear}年${paidStartMonth}月${paidStartDay}日至${paidEndYear}年${paidEndMonth}月${paidEndDay}日，住宿费${rentAmount}元，",
                "${scholarshipNote}", "合计${totalAmount}元");

        // Only five variables are given, so the render also shows how missing ones are handled.
        Map<String, String> vars = new HashMap<>();
        vars.put("nationality", "泰国");
        vars.put("name", "Somchai");
        vars.put("roomNumber", "A101");
        vars.put("monthlyRate", "1200");
        vars.put("totalAmount", "7200");
        ByteArrayOutputStream filled = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(template)) {
            WordTemplateRenderer.render(in, vars, filled);
        }
        // Variables absent from the map render as empty text. passportNumber and roomType leave
        // "护照号：，" and "（）", and no "${" remains.
        assertThat(text(new ByteArrayInputStream(filled.toByteArray()))).doesNotContain("${")
                .contains("国籍：泰国，姓名：Somchai，护照号：，房间号：A101（）", "住宿费标准为1200元/月", "合计7200元");
    }

    @Test
    @DisplayName("J93 rules: no argument prints the usage, an unknown name and a wrong count of ** marks fail")
    void builderRules(@TempDir Path dir) throws Exception {
        // lastMark false writes only 20 marks, which the last run must reject.
        source(dir.resolve(SOURCE).toFile(), false);

        // With no arguments, the builder must exit with 1 and print its usage line.
        String[] usage = run(dir.toFile());
        assertThat(usage[0]).isEqualTo("1");
        assertThat(usage[1]).contains("用法: WordTemplateBuilder <checkIn|");
        // For an unsupported name, only the message is checked, not the exit code.
        assertThat(run(dir.toFile(), "checkOut")[1]).contains("暂不支持: checkOut");
        String[] wrongCount = run(dir.toFile(), "checkIn");
        assertThat(wrongCount[0]).isNotEqualTo("0");
        // The message gives both the count found and the count expected.
        assertThat(wrongCount[1]).contains("checkIn: ** 出现 20 次，与预期 21 不一致");
    }
}
