/*
 * Represents one dorm inspection record both for the admin list and as a row of an EasyExcel
 * export. The class annotations fix the header and content row heights and a default column width,
 * and make content cells centered and wrapped. Fields marked ExcelIgnore stay in the list data but
 * never reach the sheet. The two photo columns are List<File> values written through
 * ExcelFileConverterUtil. They stay null until dealData fills them from the comma-separated
 * photograph and completePicture strings.
 */
package com.welsatec.app.pojos.vo.user;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.annotation.write.style.ColumnWidth;
import com.alibaba.excel.annotation.write.style.ContentRowHeight;
import com.alibaba.excel.annotation.write.style.ContentStyle;
import com.alibaba.excel.annotation.write.style.HeadRowHeight;
import com.alibaba.excel.enums.BooleanEnum;
import com.alibaba.excel.enums.poi.HorizontalAlignmentEnum;
import com.alibaba.excel.enums.poi.VerticalAlignmentEnum;
import com.welsatec.app.utils.ImgCompress;
import com.welsatec.app.utils.excel.ExcelFileConverterUtil;
import lombok.Data;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 查寝记录（管理端列表，也是导出表格的一行）；属性与检查记录同名，由它复制而来
 */
@Data
@ContentRowHeight(60)
@ColumnWidth(20)
@ContentStyle(verticalAlignment = VerticalAlignmentEnum.CENTER, horizontalAlignment = HorizontalAlignmentEnum.CENTER, wrapped = BooleanEnum.TRUE)
@HeadRowHeight(30)
public class InvestigateRecordListVo {
    @ExcelIgnore
    private String id;

    /**
     * 序号（导出时填）
     */
    @ExcelProperty("序号")
    @ColumnWidth(8)
    private Long number;

    @ExcelProperty("时间")
    private String date;

    @ExcelProperty("地址")
    @ColumnWidth(30)
    private String address;

    @ExcelProperty("院系")
    @ColumnWidth(25)
    private String departmentName;

    @ExcelIgnore
    private String departmentId;

    /**
     * 寝室学生，逗号分隔
     */
    @ExcelProperty("寝室学生")
    @ColumnWidth(30)
    private String student;

    @ExcelProperty("检查类型")
    private String type;

    @ExcelProperty("问题描述")
    @ColumnWidth(40)
    private String remarks;

    /**
     * 紧急程度：low/middle/high，导出前换成中文
     */
    @ExcelProperty("紧急程度")
    @ColumnWidth(12)
    private String severity;

    @ExcelIgnore
    private String userId;

    /**
     * 检查人
     */
    @ExcelProperty("检查人")
    @ColumnWidth(15)
    private String userName;

    @ExcelIgnore
    private String responsiblePersons;

    @ExcelProperty("责任人")
    @ColumnWidth(20)
    private String responsiblePersonNames;

    @ExcelIgnore
    private Integer roomId;

    @ExcelIgnore
    private Integer status;

    @ExcelIgnore
    private Integer isReport;

    @ExcelIgnore
    private Integer inspectStatus;

    @ExcelIgnore
    private String questId;

    @ExcelIgnore
    private String inspectQuestId;

    @ExcelIgnore
    private String photograph;

    /**
     * Nothing in this class sets this list except dealData, so an export made without calling it
     * leaves the column without files.
     */
    @ExcelProperty(value = "检查照片", converter = ExcelFileConverterUtil.class)
    private List<File> photographFile;

    @ExcelIgnore
    private String completePicture;

    @ExcelProperty(value = "完成后的照片", converter = ExcelFileConverterUtil.class)
    private List<File> completePictureFile;

    /**
     * Splits a comma-separated photo string and skips empty pieces, such as those left by doubled
     * or trailing commas. It turns each remaining entry into a File through ImgCompress.compress,
     * then keeps the first ten. For example, "a.jpg,,b.jpg" yields two files, and a list shorter
     * than ten is returned whole.
     */
    private List<File> dealImage2Urls(String imgs) {
        List<File> urlList = new ArrayList<>();
        for (String img : StrUtil.split(imgs, ",")) {
            if (StrUtil.isEmpty(img)) {
                continue;
            }
            urlList.add(ImgCompress.compress(img));
        }
        // 最多导出前10张照片
        return CollUtil.sub(urlList, 0, 10);
    }

    /**
     * Must be called before export: the photo columns read the File lists, which are only filled
     * here from photograph and completePicture.
     */
    public void dealData() {
        // Both lists are rebuilt on every call, so calling dealData again after the photo strings
        // change refreshes the export columns.
        setPhotographFile(dealImage2Urls(this.photograph));
        setCompletePictureFile(dealImage2Urls(this.completePicture));
    }
}
