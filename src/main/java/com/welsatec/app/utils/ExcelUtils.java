/*
 * Reads and writes spreadsheets built on EasyPOI row classes. importExcel loads annotated rows
 * from a file. exportList renders rows into a new workbook, stores it under the upload directory
 * through FileUploadPath and returns its web path. writeExcelFile refills a user's own sheet by
 * matching its header cells to the row class's Excel names. exportLouStat and exportUserTypeStat
 * fill EasyPOI template expressions. Every workbook saved to disk goes through write(), which
 * closes both the stream and the workbook, so a saved workbook cannot be written again.
 */
package com.welsatec.app.utils;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.ExcelImportUtil;
import cn.afterturn.easypoi.excel.annotation.Excel;
import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.afterturn.easypoi.excel.entity.ImportParams;
import cn.afterturn.easypoi.excel.entity.TemplateExportParams;
import cn.afterturn.easypoi.excel.entity.enmus.ExcelType;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.ReflectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.log.LogFactory;

import com.welsatec.app.pojos.vo.room.ExportLouStatVo;
import com.welsatec.app.pojos.vo.user.UserTypeVo;
import com.kepai.base.config.exception.ApiException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Excel 导入导出（EasyPOI，行对象的列用 {@link Excel} 注解），生成的文件放在上传目录下
 */
public class ExcelUtils {

    /**
     * 读取表格第一个工作表
     *
     * @param filePath   文件绝对路径
     * @param titleRows  表头上方的标题行数
     * @param headerRows 表头行数
     * @param pojoClass  行对象
     * @return 行数据，路径为空时为 null
     * @throws IOException 文件不存在或无法读成表格
     */
    public static <T> List<T> importExcel(String filePath, int titleRows, int headerRows, Class<T> pojoClass)
            throws IOException {
        // A blank path yields null rather than an empty list, so callers must check for null.
        if (StrUtil.isBlank(filePath)) {
            return null;
        }
        File file = new File(filePath);
        // isFile is false for directories as well as for missing paths, so both raise
        // FileNotFoundException.
        if (!file.isFile()) {
            throw new FileNotFoundException("文件不存在：" + filePath);
        }
        ImportParams params = new ImportParams();
        // Title rows sit above the header. For example, titleRows 1 and headerRows 1 make the data
        // start on the third row of the sheet.
        params.setTitleRows(titleRows);
        params.setHeadRows(headerRows);
        // Try-with-resources closes the stream whether the import succeeds or throws.
        try (InputStream in = FileUtil.getInputStream(file)) {
            return ExcelImportUtil.importExcel(in, pojoClass, params);
        } catch (IOException e) {
            // Listed before the general catch so that IO errors keep their own type. Any other
            // failure from EasyPOI is wrapped in an IOException that carries its message.
            throw e;
        } catch (Exception e) {
            throw new IOException("表格读取失败：" + e.getMessage(), e);
        }
    }

    /**
     * 导出表格到上传目录（文件名随机，xls）
     *
     * @return 文件的上传地址；没有数据时为空串
     * @see #exportList(List, Class, String, String, String)
     */
    public static String exportList(List<?> list, Class<?> pojoClass, String title, String sheetName) {
        // An empty fileName makes the full overload pick a random xls name.
        return exportList(list, pojoClass, title, sheetName, "");
    }

    /**
     * 导出表格到上传目录
     *
     * @param list      行数据
     * @param pojoClass 行对象
     * @param title     表头上方的标题，空则没有标题行
     * @param sheetName 工作表名
     * @param fileName  文件名（如 "失败的数据.xlsx"，.xlsx 结尾的写 xlsx，否则 xls），
     *                  放在本月上传目录下的一个随机目录里；空则随机文件名的 xls
     * @return 文件的上传地址（"/upload/..."）；没有数据时为空串（导入失败表没有失败行时即不生成文件）
     */
    public static String exportList(List<?> list, Class<?> pojoClass, String title, String sheetName,
                                    String fileName) {
        // Null or empty data writes nothing and returns an empty string.
        if (CollUtil.isEmpty(list)) {
            return "";
        }
        // Only a .xlsx suffix, in any letter case, selects XSSF. Every other name, an empty one
        // included, yields HSSF (.xls).
        boolean xlsx = StrUtil.endWithIgnoreCase(fileName, ".xlsx");
        // emptyToNull turns an empty title into null, so no title row is produced.
        ExportParams params = new ExportParams(StrUtil.emptyToNull(title), sheetName,
                xlsx ? ExcelType.XSSF : ExcelType.HSSF);
        // EasyPOI 会移除已写出的行，传入副本以免清空调用方的列表
        Workbook workbook = ExcelExportUtil.exportExcel(params, pojoClass, new ArrayList<>(list));
        // A given fileName keeps its text but is placed under a fresh UUID directory, so two
        // exports with the same name never overwrite each other.
        FileUploadPath path = StrUtil.isEmpty(fileName)
                ? FileUploadPath.random("xls")
                : FileUploadPath.file(IdUtil.fastSimpleUUID() + "/" + fileName);
        // write closes the workbook after saving it.
        write(workbook, path.getAbsolutePath());
        return path.getHttpPath();
    }

    /**
     * 把表格作为附件写到响应里
     *
     * @param fileName 文件名，不带后缀时按表格类型加 .xls / .xlsx
     */
    public static void downLoadExcel(String fileName, HttpServletResponse response, Workbook workbook)
            throws IOException {
        // HSSFWorkbook means the .xls format, and any other Workbook is treated as .xlsx. For
        // example, "report" with an XSSFWorkbook becomes "report.xlsx".
        boolean xls = workbook instanceof HSSFWorkbook;
        String name = StrUtil.isEmpty(FileUtil.extName(fileName)) ? fileName + (xls ? ".xls" : ".xlsx") : fileName;
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        response.setContentType(xls ? "application/vnd.ms-excel"
                : "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        // URLEncoder turns spaces into '+', so each '+' is replaced with %20. A literal plus in
        // the name was already encoded as %2B and is not affected.
        response.setHeader("Content-Disposition", "attachment;filename="
                + URLEncoder.encode(name, StandardCharsets.UTF_8.name()).replace("+", "%20"));
        // Neither the workbook nor the response stream is closed here; that stays with the caller.
        workbook.write(response.getOutputStream());
        response.getOutputStream().flush();
    }

    /**
     * 以一个表格为模板写出数据：保留模板第一个工作表表头及其上方的行，表头按行对象的 {@link Excel} 列名对应，
     * 模板中没有的列加在表头末尾，表头以下的行换成数据。
     *
     * @param template 模板表格（如导入时上传的表格）
     * @param filePath 写出的文件绝对路径
     * @param list     行数据
     */
    public static void writeExcelFile(File template, String filePath, List<?> list) throws IOException {
        Workbook workbook;
        // WorkbookFactory tells xls from xlsx by the template's content, and the input stream is
        // closed as soon as the workbook is built.
        try (InputStream in = FileUtil.getInputStream(template)) {
            workbook = WorkbookFactory.create(in);
        }
        Sheet sheet = workbook.getSheetAt(0);
        // With empty data, the template is written out unchanged, old rows included.
        if (CollUtil.isNotEmpty(list)) {
            // Every item is read through the first element's fields, so the list must hold a
            // single row class.
            Map<String, Field> columns = excelColumns(list.get(0).getClass());
            // headRowIndex falls back to the sheet's first row when no cell matches. If that row
            // does not exist, it is created.
            int headRowIndex = headRowIndex(sheet, columns);
            Row headRow = sheet.getRow(headRowIndex) == null ? sheet.createRow(headRowIndex) : sheet.getRow(headRowIndex);

            // 表头：列号 -> 字段；模板中没有的列加在末尾
            Map<Integer, Field> fieldOfColumn = new HashMap<>();
            DataFormatter formatter = new DataFormatter();
            for (Cell cell : headRow) {
                // Header cells are compared by their displayed, trimmed text, so a padded " 学号 "
                // still maps to its field.
                Field field = columns.get(StrUtil.trim(formatter.formatCellValue(cell)));
                if (field != null) {
                    fieldOfColumn.put(cell.getColumnIndex(), field);
                }
            }
            // getLastCellNum is one past the last cell, so headers in columns 0 to 3 give 4 as the
            // next free column. For a row with no cells it returns -1, which the clamp turns into
            // column 0.
            int lastColumn = Math.max(headRow.getLastCellNum(), 0);
            for (Map.Entry<String, Field> entry : columns.entrySet()) {
                // A field already matched in the template is not appended again, so each annotated
                // field gets exactly one column.
                if (!fieldOfColumn.containsValue(entry.getValue())) {
                    Cell cell = headRow.createCell(lastColumn);
                    // An appended header copies the style of the cell to its left, so it matches
                    // the template's look.
                    if (lastColumn > 0 && headRow.getCell(lastColumn - 1) != null) {
                        cell.setCellStyle(headRow.getCell(lastColumn - 1).getCellStyle());
                    }
                    cell.setCellValue(entry.getKey());
                    fieldOfColumn.put(lastColumn++, entry.getValue());
                }
            }

            // 表头以下换成数据
            for (int i = sheet.getLastRowNum(); i > headRowIndex; i--) {
                Row row = sheet.getRow(i);
                if (row != null) {
                    sheet.removeRow(row);
                }
            }
            int rowIndex = headRowIndex + 1;
            for (Object item : list) {
                Row row = sheet.createRow(rowIndex++);
                for (Map.Entry<Integer, Field> entry : fieldOfColumn.entrySet()) {
                    // Each value is written as text. A null becomes an empty string, and other
                    // values go through Convert.toStr, so Integer 3 becomes "3".
                    Object value = ReflectUtil.getFieldValue(item, entry.getValue());
                    row.createCell(entry.getKey()).setCellValue(Convert.toStr(value, ""));
                }
            }
        }
        write(workbook, filePath);
    }

    /**
     * 去除行对象字符串值里的回车、换行、制表符和首尾空格；null 和 "null" 改为空串
     */
    public static void removeSymbol(Object obj) {
        // ReflectUtil.getFields includes inherited fields, so String fields from superclasses are
        // cleaned too. Static fields are skipped.
        for (Field field : ReflectUtil.getFields(obj.getClass())) {
            if (field.getType() != String.class || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            String value = (String) ReflectUtil.getFieldValue(obj, field);
            // The literal text "null" is treated the same as a real null, so such a cell becomes
            // "".
            if (value == null || StrUtil.equals("null", value)) {
                value = "";
            } else {
                // Control characters are removed before trimming, so " A\r\nB " becomes "AB".
                value = StrUtil.trim(value.replaceAll("[\r\n\t]", ""));
            }
            ReflectUtil.setFieldValue(obj, field, value);
        }
    }

    /**
     * 楼栋数据统计：以模板表格（EasyPOI 模板，每个楼栋一行，如 {{$fe: list t.louName t.bedCount}}）写出
     *
     * @param template 模板表格
     * @param filePath 写出的文件绝对路径
     * @param louMap   楼栋名 -> 统计
     * @return 写出的文件绝对路径，失败时为空串
     */
    public static String exportLouStat(File template, String filePath, Map<String, ExportLouStatVo> louMap) {
        // Only the statistics values are passed, under the key list that the template's loop
        // refers to. The building-name keys of the map are not used.
        return exportTemplate(template, filePath, MapUtil.of("list", louMap.values()));
    }

    /**
     * 学生类型统计：以模板表格（EasyPOI 模板，按学生类型取列表，如 {{$fe: 本科生 t.sex t.bedCount}}）写出
     *
     * @param template    模板表格
     * @param filePath    写出的文件绝对路径
     * @param userTypeMap 学生类型 -> 统计列表
     * @return 写出的文件绝对路径，失败时为空串
     */
    public static String exportUserTypeStat(File template, String filePath, Map<String, List<UserTypeVo>> userTypeMap) {
        // Each map key becomes a template variable, so a type name must match the name used in the
        // template's $fe expression.
        return exportTemplate(template, filePath, userTypeMap);
    }

    private static String exportTemplate(File template, String filePath, Map<String, ?> data) {
        try {
            TemplateExportParams params = new TemplateExportParams(template.getAbsolutePath());
            // Copying into a new HashMap gives the Map<String, Object> that template export takes,
            // which a wildcard-typed map cannot supply directly.
            Workbook workbook = ExcelExportUtil.exportExcel(params, new HashMap<>(data));
            // A null workbook from EasyPOI yields an empty string, and no file is written.
            if (workbook == null) {
                return "";
            }
            write(workbook, filePath);
            return filePath;
        } catch (RuntimeException e) {
            LogFactory.get().info(e);
            return "";
        }
    }

    /**
     * 行对象的列：@Excel 列名 -> 字段
     */
    private static Map<String, Field> excelColumns(Class<?> pojoClass) {
        // LinkedHashMap keeps the field order ReflectUtil returns, and that order sets the order
        // of appended header columns. If two fields share an Excel name, the later field wins.
        Map<String, Field> columns = new LinkedHashMap<>();
        for (Field field : ReflectUtil.getFields(pojoClass)) {
            Excel excel = field.getAnnotation(Excel.class);
            if (excel != null) {
                columns.put(excel.name(), field);
            }
        }
        return columns;
    }

    /**
     * 表头所在行：前 10 行里与列名对上最多的一行
     */
    private static int headRowIndex(Sheet sheet, Map<String, Field> columns) {
        DataFormatter formatter = new DataFormatter();
        int best = sheet.getFirstRowNum();
        int bestCount = 0;
        // Only up to ten rows are searched, from the first row to the first plus nine, capped at
        // the last row. For example, a sheet with rows 0 to 3 checks just those four.
        for (int i = sheet.getFirstRowNum(); i <= Math.min(sheet.getLastRowNum(), sheet.getFirstRowNum() + 9); i++) {
            Row row = sheet.getRow(i);
            if (row == null) {
                continue;
            }
            int count = 0;
            for (Cell cell : row) {
                if (columns.containsKey(StrUtil.trim(formatter.formatCellValue(cell)))) {
                    count++;
                }
            }
            // Because the comparison is strictly greater, ties keep the earliest row, and with no
            // matches at all the first row is returned.
            if (count > bestCount) {
                best = i;
                bestCount = count;
            }
        }
        return best;
    }

    private static void write(Workbook workbook, String filePath) {
        OutputStream out = null;
        try {
            // Hutool's getOutputStream creates missing parent directories before opening the file.
            out = FileUtil.getOutputStream(filePath);
            workbook.write(out);
            out.flush();
        } catch (IOException e) {
            // IO failures surface as an unchecked ApiException, so callers need no throws clause.
            throw new ApiException("表格写出失败");
        } finally {
            // Both objects are closed on success and on failure. IoUtil.close ignores null, which
            // covers a failure before the stream was opened.
            IoUtil.close(out);
            IoUtil.close(workbook);
        }
    }
}
