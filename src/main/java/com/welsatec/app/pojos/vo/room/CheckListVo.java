/*
 * Describes one row of a confirmation-list spreadsheet export. Lombok @Data supplies accessors,
 * equals, hashCode and toString. The class and field annotations set row heights, column widths,
 * centred wrapped cells and header names, and fields marked @ExcelIgnore stay out of the sheet.
 * The raw photograph string becomes image files only when data() runs, so call it on each row
 * before writing.
 */
package com.welsatec.app.pojos.vo.room;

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
 * 宿舍确认清单
 */
@Data
@ContentRowHeight(60)
@ColumnWidth(24)
@ContentStyle(verticalAlignment = VerticalAlignmentEnum.CENTER, horizontalAlignment = HorizontalAlignmentEnum.CENTER, wrapped = BooleanEnum.TRUE)
@HeadRowHeight(30)
public class CheckListVo {
    @ExcelIgnore
    private String id;
    @ExcelProperty("标题")
    @ColumnWidth(30)
    private String title;
    @ExcelProperty("学院")
    @ColumnWidth(30)
    private String collegeName;
    @ExcelProperty("确认状态")
    @ColumnWidth(15)
    private String status;
    @ExcelProperty("确认类型")
    @ColumnWidth(15)
    private String checkType;
    @ExcelProperty("确认时间")
    @ColumnWidth(20)
    private String date;
    @ExcelProperty("变更说明")
    @ColumnWidth(40)
    private String remark;
    @ExcelProperty("确认说明")
    @ColumnWidth(40)
    private String argument;
    /**
     * Comma-separated image references. This is the input that data() turns into photographFile;
     * it is never written to the sheet itself.
     */
    @ExcelIgnore
    private String photograph;
    /**
     * Written through ExcelFileConverterUtil rather than the library's default conversion for this
     * column.
     */
    @ExcelProperty(value = "确认照片", converter = ExcelFileConverterUtil.class )
    @ColumnWidth(20)
    private List<File> photographFile;

    @ExcelIgnore
    private String isExpired;
    @ExcelIgnore
    private String toDormId;

    /**
     * Splits imgs on commas and skips empty pieces, such as the middle of "a,,b". It compresses
     * each remaining entry with ImgCompress.compress and keeps at most the first ten results.
     * Every entry is compressed before the trim, so twelve entries cost twelve compress calls but
     * yield ten files. If the split is empty, a fresh empty list is returned.
     */
    private List<File> dealImage2Urls(String imgs) {
        List<File> urlList = new ArrayList<>();
        List<String> split = StrUtil.split(imgs, ",");
        if (split.isEmpty()) {
            return urlList;
        }

        for (String img : split) {
            if (StrUtil.isEmpty(img)) {
                continue;
            }
            urlList.add(ImgCompress.compress(img));
        }

        // 最多导出前10张照片
        return CollUtil.sub(urlList, 0, 10);
    }

    /**
     * Replaces photographFile with files built from the current photograph value. Calling it again
     * rebuilds the list from scratch.
     */
    public void data() {
        setPhotographFile(dealImage2Urls(this.photograph));
    }
}
