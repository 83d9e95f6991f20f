/*
 * Turns source Word documents into fill-in templates. For a chosen template name, build picks a
 * source path, a target path, a variable list and a phrase table. buildTemplate then walks the
 * body in document order and hands each paragraph to transformParagraph, including paragraphs in
 * table cells at any nesting depth via transformTable. Each "**" becomes ${name}, taken from the
 * variable list at a running index that lives in a one-element int array shared by these calls,
 * and listed fixed phrases become placeholders. After writing, that index must equal the list
 * length, or the build throws.
 */
package com.welsatec.app.utils;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

/**
 * 由 docs/ 下的原始说明 docx 生成带 ${var} 占位符的 Word 模板：
 *   checkIn              -> checkInPayment.docx
 *   changeRoomPayment    -> changeRoomPayment.docx
 *   changeRoomRefund     -> changeRoomRefund.docx
 *   checkOutPayment      -> checkOutPayment.docx
 *   checkOutRefund       -> checkOutRefund.docx
 *
 * 用法：
 *   WordTemplateBuilder <checkIn|changeRoomPayment|changeRoomRefund|checkOutPayment|checkOutRefund|all>
 *
 * 规则：
 * - 按文档顺序把每个 ** 依次替换为 ${vars[i]}；
 * - 原文中的固定数字/短语按 hardcodes 表替换为占位符；
 * - 段落 text 由其下所有 run 拼接得到，新文本写入首个 run，其余 run 删除；
 * - 结束时校验 ** 的出现次数与变量数一致，不一致则抛错。
 */
public class WordTemplateBuilder {

    /* ---------- 入住缴费变量顺序 ---------- */
    private static final String[] CHECKIN_VARS = {
            "nationality", "name", "passportNumber", "roomNumber",       // ** 1-4
            "paidThroughYear", "paidThroughMonth", "paidThroughDay",     // ** 5-7
            "checkInYear", "checkInMonth", "checkInDay",                 // ** 8-10
            "moveOutYear", "moveOutMonth", "moveOutDay",                 // ** 11-13
            "paidStartYear", "paidStartMonth", "paidStartDay",           // ** 14-16
            "paidEndYear", "paidEndMonth", "paidEndDay",                 // ** 17-19
            "rentAmount",                                                // ** 20
            "totalAmount",                                               // ** 21
    };

    /* ---------- 入住缴费固定数字/短语替换表 ---------- */
    private static final String[][] CHECKIN_HARDCODES = {
            {"住宿费标准为1200元/月",       "住宿费标准为${monthlyRate}元/月"},
            {"（600元/月）",               "（${dailyRate}元/日）"},
            {"应缴押金1000元整",            "应缴押金${deposit}元整"},
            {"（单人间/双人间）",            "（${roomType}）"},
            // 奖学金获得者备注整句换为占位符
            {"（该生是奖学金获得者，住宿费由留学生中心/国际处/学校统一汇入公司），", "${scholarshipNote}"},
    };

    // ============ 调房缴费 变量顺序 ============
    private static final String[] CHANGE_ROOM_PAYMENT_VARS = {
            "nationality", "name", "passportNumber", "oldRoomNumber", "newRoomNumber",   // ** 1-5
            "paidThroughYear", "paidThroughMonth", "paidThroughDay",                      // ** 6-8
            "changeDateYear", "changeDateMonth", "changeDateDay",                         // ** 9-11
            "moveOutYear", "moveOutMonth", "moveOutDay",                                  // ** 12-14
            "paySegment1Year", "paySegment1Month", "paySegment1Day",                      // ** 15-17
            "paySegment2Year", "paySegment2Month", "paySegment2Day",                      // ** 18-20
            "paySegmentAmount",                                                            // ** 21
            "deductSegment1Year", "deductSegment1Month", "deductSegment1Day",             // ** 22-24
            "deductSegment2Year", "deductSegment2Month", "deductSegment2Day",             // ** 25-27
            "deductSegmentAmount",                                                         // ** 28
            "deductSegment1Year", "deductSegment1Month", "deductSegment1Day",             // ** 29-31
            "deductSegment2Year", "deductSegment2Month", "deductSegment2Day",             // ** 32-34
            "deductSegmentAmount",                                                         // ** 35
            "electricityFee",                                                              // ** 36
            "finalAmount",                                                                 // ** 37
    };

    /**
     * These are the same pairs as CHECKIN_HARDCODES without the deposit sentence, so a deposit
     * phrase in the change-room source stays as written. Each pair is {source phrase,
     * replacement}, and pair[0] is matched as literal text, not as a regex.
     */
    private static final String[][] CHANGE_ROOM_PAYMENT_HARDCODES = {
            {"住宿费标准为1200元/月",       "住宿费标准为${monthlyRate}元/月"},
            {"（600元/月）",               "（${dailyRate}元/日）"},
            {"（单人间/双人间）",            "（${roomType}）"},
            // 奖学金获得者备注整句换为占位符
            {"（该生是奖学金获得者，住宿费由留学生中心/国际处/学校统一汇入公司），", "${scholarshipNote}"},
    };

    // ============ 调房退费 变量顺序 ============
    private static final String[] CHANGE_ROOM_REFUND_VARS = {
            "nationality", "name", "passportNumber", "oldRoomNumber", "newRoomNumber",  // ** 1-5
            "paidThroughYear", "paidThroughMonth", "paidThroughDay",                     // ** 6-8
            "changeDateYear", "changeDateMonth", "changeDateDay",                        // ** 9-11
            "moveOutYear", "moveOutMonth", "moveOutDay",                                 // ** 12-14
            "refundSegment1Year", "refundSegment1Month", "refundSegment1Day",             // ** 15-17
            "refundSegment2Year", "refundSegment2Month", "refundSegment2Day",             // ** 18-20
            "refundSegmentAmount",                                                        // ** 21
            "deductSegment1Year", "deductSegment1Month", "deductSegment1Day",             // ** 22-24
            "deductSegment2Year", "deductSegment2Month", "deductSegment2Day",             // ** 25-27
            "deductSegmentAmount",                                                        // ** 28
            "deductSegment1Year", "deductSegment1Month", "deductSegment1Day",             // ** 29-31
            "deductSegment2Year", "deductSegment2Month", "deductSegment2Day",             // ** 32-34
            "deductSegmentAmount",                                                        // ** 35
            "electricityFee",                                                             // ** 36
            "totalRefund",                                                                // ** 37
    };
    /**
     * This points at the same array object as CHANGE_ROOM_PAYMENT_HARDCODES, so editing that table
     * changes both the payment and refund templates.
     */
    private static final String[][] CHANGE_ROOM_REFUND_HARDCODES = CHANGE_ROOM_PAYMENT_HARDCODES;

    // ============ 退房缴费 变量顺序 ============
    private static final String[] CHECK_OUT_PAYMENT_VARS = {
            "nationality", "name", "passportNumber", "roomNumber",                    // ** 1-4
            "paidThroughYear", "paidThroughMonth", "paidThroughDay",                  // ** 5-7
            "moveOutYear", "moveOutMonth", "moveOutDay",                              // ** 8-10
            "checkOutDateYear", "checkOutDateMonth", "checkOutDateDay",               // ** 11-13
            "paySegment1Year", "paySegment1Month", "paySegment1Day",                  // ** 14-16
            "paySegment2Year", "paySegment2Month", "paySegment2Day",                  // ** 17-19
            "paySegmentAmount",                                                       // ** 20
            "deductSegment1Year", "deductSegment1Month", "deductSegment1Day",         // ** 21-23
            "deductSegment2Year", "deductSegment2Month", "deductSegment2Day",         // ** 24-26
            "deductSegmentAmount",                                                    // ** 27
            "deductSegment1Year", "deductSegment1Month", "deductSegment1Day",         // ** 28-30
            "deductSegment2Year", "deductSegment2Month", "deductSegment2Day",         // ** 31-33
            "deductSegmentAmount",                                                    // ** 34
            "electricityFee",                                                         // ** 35
            "finalAmount",                                                            // ** 36
    };
    /**
     * These are the change-room pairs plus a refund-deposit sentence mapped to ${deposit}. A
     * paragraph containing none of these phrases and no "**" is left untouched.
     */
    private static final String[][] CHECK_OUT_PAYMENT_HARDCODES = {
            {"住宿费标准为1200元/月",       "住宿费标准为${monthlyRate}元/月"},
            {"（600元/月）",               "（${dailyRate}元/日）"},
            {"（单人间/双人间）",            "（${roomType}）"},
            {"退还押金1000元整",            "退还押金${deposit}元整"},
            // 奖学金获得者备注整句换为占位符
            {"（该生是奖学金获得者，住宿费由留学生中心/国际处/学校统一汇入公司），", "${scholarshipNote}"},
    };

    // ============ 退房退费 变量顺序 ============
    private static final String[] CHECK_OUT_REFUND_VARS = {
            "nationality", "name", "passportNumber", "roomNumber",
            "paidThroughYear", "paidThroughMonth", "paidThroughDay",
            "moveOutYear", "moveOutMonth", "moveOutDay",
            "checkOutDateYear", "checkOutDateMonth", "checkOutDateDay",
            "refundSegment1Year", "refundSegment1Month", "refundSegment1Day",
            "refundSegment2Year", "refundSegment2Month", "refundSegment2Day",
            "refundSegmentAmount",
            "deductSegment1Year", "deductSegment1Month", "deductSegment1Day",
            "deductSegment2Year", "deductSegment2Month", "deductSegment2Day",
            "deductSegmentAmount",
            "deductSegment1Year", "deductSegment1Month", "deductSegment1Day",
            "deductSegment2Year", "deductSegment2Month", "deductSegment2Day",
            "deductSegmentAmount",
            "electricityFee",
            "totalRefund",
    };
    /**
     * This shares the array object with CHECK_OUT_PAYMENT_HARDCODES, so the two check-out
     * templates always get identical phrase replacements.
     */
    private static final String[][] CHECK_OUT_REFUND_HARDCODES = CHECK_OUT_PAYMENT_HARDCODES;

    /**
     * Only args[0] is read and extra arguments are ignored. In the "all" branch the first build
     * that throws stops the run, so the later templates are not attempted.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("用法: WordTemplateBuilder <checkIn|changeRoomPayment|changeRoomRefund|checkOutPayment|checkOutRefund|all>");
            // Exit status 1 reports the missing argument before any path is resolved or file
            // touched.
            System.exit(1);
        }
        // The root is resolved once, so every build in the "all" branch uses the same base
        // directory.
        Path projectRoot = findProjectRoot();
        String which = args[0];

        // Only "all" is matched case-insensitively; any other name must match a case in build
        // exactly, or build throws IllegalArgumentException.
        if ("all".equalsIgnoreCase(which)) {
            build("checkIn", projectRoot);
            build("changeRoomPayment", projectRoot);
            build("changeRoomRefund", projectRoot);
            build("checkOutPayment", projectRoot);
            build("checkOutRefund", projectRoot);
        } else {
            build(which, projectRoot);
        }
    }

    /** 按模板名选择源 docx、目标路径、变量表和替换表，生成对应模板。 */
    public static void build(String which, Path projectRoot) throws Exception {
        // Each case pairs one source document with one output path and one vars/hardcodes set. The
        // vars length is the exact number of "**" marks the source must contain, for example 21
        // for checkIn and 37 for changeRoomPayment.
        switch (which) {
            case "checkIn":
                // The final argument is used only to label error messages.
                buildTemplate(projectRoot,
                        "docs/（入住缴费）留学生住宿费及押金等入住说明.docx",
                        "zust-zcgsdorm-spring/zdorm-core/src/main/resources/static/template/checkInPayment.docx",
                        CHECKIN_VARS, CHECKIN_HARDCODES, "checkIn");
                break;
            case "changeRoomPayment":
                buildTemplate(projectRoot,
                        "docs/（调宿缴费）留学生住宿费及押金等退缴费说.docx",
                        "zust-zcgsdorm-spring/zdorm-core/src/main/resources/static/template/changeRoomPayment.docx",
                        CHANGE_ROOM_PAYMENT_VARS, CHANGE_ROOM_PAYMENT_HARDCODES, "changeRoomPayment");
                break;
            case "changeRoomRefund":
                buildTemplate(projectRoot,
                        "docs/（调宿退费）留学生住宿费及押金等退费说明.docx",
                        "zust-zcgsdorm-spring/zdorm-core/src/main/resources/static/template/changeRoomRefund.docx",
                        CHANGE_ROOM_REFUND_VARS, CHANGE_ROOM_REFUND_HARDCODES, "changeRoomRefund");
                break;
            case "checkOutPayment":
                buildTemplate(projectRoot,
                        "docs/（退宿缴费）留学生住宿费及押金等退缴费说.docx",
                        "zust-zcgsdorm-spring/zdorm-core/src/main/resources/static/template/checkOutPayment.docx",
                        CHECK_OUT_PAYMENT_VARS, CHECK_OUT_PAYMENT_HARDCODES, "checkOutPayment");
                break;
            case "checkOutRefund":
                buildTemplate(projectRoot,
                        "docs/（退宿退费）留学生住宿费及押金等退费说明.docx",
                        "zust-zcgsdorm-spring/zdorm-core/src/main/resources/static/template/checkOutRefund.docx",
                        CHECK_OUT_REFUND_VARS, CHECK_OUT_REFUND_HARDCODES, "checkOutRefund");
                break;
            default:
                throw new IllegalArgumentException("暂不支持: " + which);
        }
    }

    /* ---------- 项目根目录定位 ---------- */
    /** 沿父链向上找含 `docs/` 的目录。
     *  也接受工作目录是 zust-zcgsdorm-spring/ 的情形：返回 cwd 的父目录 */
    private static Path findProjectRoot() {
        // The search starts from the JVM working directory. The first two checks accept the root
        // itself or a directory one level below it before falling back to an upward search.
        Path p = Paths.get(System.getProperty("user.dir")).toAbsolutePath();
        /* cwd 已是项目根（含 docs/ 和 zust-zcgsdorm-spring/）：直接返回 */
        if (Files.exists(p.resolve("docs")) && Files.exists(p.resolve("zust-zcgsdorm-spring"))) {
            return p;
        }
        /* cwd 在 zust-zcgsdorm-spring/ 下：上一级才是项目根 */
        if (Files.exists(p.resolve("../docs")) && Files.exists(p.resolve("../zust-zcgsdorm-spring"))) {
            // normalize removes the ".." segment, so later resolve calls on the root produce clean
            // absolute paths.
            return p.resolve("..").toAbsolutePath().normalize();
        }
        /* 兜底：沿父链向上找含 docs/ 的目录 */
        while (p != null) {
            // In the fallback, the first directory that has docs/ wins, starting with the working
            // directory itself, without requiring the spring module directory beside it.
            if (Files.exists(p.resolve("docs"))) {
                return p;
            }
            p = p.getParent();
        }
        // p is null once the loop ends, so the message reads the working directory again for
        // reporting.
        throw new IllegalStateException("找不到项目根目录（无 docs/）: cwd=" + Paths.get(System.getProperty("user.dir")).toAbsolutePath());
    }

    /* ---------- 核心：逐段替换 ---------- */
    /**
     * 对源 docx 的每段：
     *   1. 段文本是否含 ** 标记 / 原文固定数字短语；
     *   2. 顺序把每个 ** 替换为 ${vars[i]}，计数 i++；
     *   3. 段内的原文固定数字短语按 hardcodes 表换为占位；
     *   4. 段落首 run 接收新文本，后续 run 删除（保留首 run 的格式）。
     *
     * 不含 ** 也不含固定短语的段落原样保留。
     */
    private static void buildTemplate(Path projectRoot, String srcRel, String dstRel,
                                      String[] vars, String[][] hardcodes, String which) throws Exception {
        // Both paths are relative to the project root. The target's parent directories are created
        // when missing, but the source must already exist.
        Path src = projectRoot.resolve(srcRel);
        Path dst = projectRoot.resolve(dstRel);
        if (!Files.exists(src)) throw new IllegalStateException("源 docx 不存在: " + src);
        Files.createDirectories(dst.getParent());

        // A one-element array lets transformParagraph and transformTable advance the same count.
        // It starts at 0 for every build, so counts never carry over between templates in the
        // "all" run.
        final int[] counter = {0};
        // try-with-resources closes both the document and the output stream before the count check
        // below runs.
        try (XWPFDocument doc = new XWPFDocument(Files.newInputStream(src));
             OutputStream out = Files.newOutputStream(dst)) {
            /* 主体段落与表格，按文档顺序 */
            for (IBodyElement e : doc.getBodyElements()) {
                // getBodyElements yields paragraphs and tables interleaved in document order,
                // which is what lines the i-th "**" up with vars[i]. Other body element kinds
                // match neither branch and stay unchanged.
                if (e instanceof XWPFParagraph) {
                    transformParagraph((XWPFParagraph) e, vars, hardcodes, counter, which);
                } else if (e instanceof XWPFTable) {
                    transformTable((XWPFTable) e, vars, hardcodes, counter, which);
                }
            }

            doc.write(out);
        }

        // Too few marks is caught only here, after the file has been written, while too many fail
        // earlier inside transformParagraph. For example, a checkIn source with 20 marks writes
        // dst and then throws "checkIn: ** 出现 20 次，与预期 21 不一致".
        if (counter[0] != vars.length) {
            throw new IllegalStateException(which + ": ** 出现 " + counter[0] +
                    " 次，与预期 " + vars.length + " 不一致");
        }
        System.out.println("已生成: " + dst);
    }

    /* ---------- 辅助方法：递归处理表格内段落 ---------- */
    private static void transformTable(XWPFTable table, String[] vars, String[][] hardcodes, int[] counter, String which) {
        // The walk goes by row, then by cell, and within each cell through its paragraphs before
        // its nested tables, recursing. Marks inside tables are numbered in that order.
        for (XWPFTableRow row : table.getRows()) {
            for (XWPFTableCell cell : row.getTableCells()) {
                for (XWPFParagraph p : cell.getParagraphs()) {
                    transformParagraph(p, vars, hardcodes, counter, which);
                }
                for (XWPFTable t : cell.getTables()) {
                    transformTable(t, vars, hardcodes, counter, which);
                }
            }
        }
    }

    /** 单段处理：先按 ** 顺序替换 → 再按硬编码表替换；改首 run、删后续 run。 */
    private static void transformParagraph(XWPFParagraph p, String[] vars, String[][] hardcodes, int[] counter, String which) {
        // getText joins the text of all runs, so a "**" or a fixed phrase split across several
        // runs is still found.
        String text = p.getText();
        if (text == null || text.isEmpty()) return;

        boolean hasAsterisks = text.contains("**");
        // Phrase detection checks the original text. A paragraph is rewritten if it has a mark, or
        // at least one hardcodes source phrase, or both.
        boolean hasHardcode = false;
        for (String[] pair : hardcodes) {
            if (text.contains(pair[0])) { hasHardcode = true; break; }
        }
        // Returning here keeps the runs and formatting of unaffected paragraphs exactly as they
        // were.
        if (!hasAsterisks && !hasHardcode) return;

        String replaced = text;

        /* 第 1 步：在当前文本上顺序查 ** 并替换成 ${var} */
        if (hasAsterisks) {
            // The scan goes left to right and consumes two characters per mark, so "***" yields
            // one placeholder followed by a literal '*'. For example, with counter at 0 and
            // checkIn vars, "国籍**" becomes "国籍${nationality}" and counter becomes 1.
            StringBuilder sb = new StringBuilder();
            int i = 0;
            while (i < text.length()) {
                if (i + 1 < text.length() && text.charAt(i) == '*' && text.charAt(i + 1) == '*') {
                    // This check runs before indexing vars, so the first mark beyond the list
                    // length throws an IllegalStateException naming the template.
                    if (counter[0] >= vars.length) {
                        throw new IllegalStateException("** 数量超出预期(" + which + ")");
                    }
                    sb.append("${").append(vars[counter[0]]).append("}");
                    counter[0]++;
                    i += 2;
                } else {
                    sb.append(text.charAt(i));
                    i++;
                }
            }
            replaced = sb.toString();
        }

        /* 第 2 步：在第 1 步结果上再替换硬编码 */
        for (String[] pair : hardcodes) {
            // This step works on the text after mark substitution. String.replace replaces every
            // literal occurrence, and the pairs apply in table order.
            replaced = replaced.replace(pair[0], pair[1]);
        }

        /* 第 3 步：把新文本写入首 run，删除其余 run */
        List<XWPFRun> runs = p.getRuns();
        // A paragraph with text but no runs gets a new run with default formatting holding the
        // whole new text.
        if (runs.isEmpty()) {
            p.createRun().setText(replaced);
        } else {
            XWPFRun first = runs.get(0);
            // Runs are removed from the last index down, so lower indices stay valid as the list
            // shrinks. Index 0 is kept so its formatting carries the new text.
            for (int i = runs.size() - 1; i >= 1; i--) {
                p.removeRun(i);
            }
            // setText with position 0 overwrites the run's first text element instead of appending
            // another one.
            first.setText(replaced, 0);
        }
    }
}
