/*
 * Handles both sheet and cell events for EasyExcel. When a sheet is created, it writes a bold,
 * centered title into row 0 and moves the header and data down one row. For each converted data
 * cell that carries images, it takes the image list away from EasyExcel and anchors every picture
 * itself. The pictures sit side by side, each in an equal horizontal slice of the cell, and the
 * column is widened to fit them. The title is the only state the handler holds.
 */
package com.welsatec.app.utils.excel;

import cn.hutool.core.collection.CollUtil;

import com.alibaba.excel.metadata.data.ImageData;
import com.alibaba.excel.metadata.data.WriteCellData;
import com.alibaba.excel.write.handler.CellWriteHandler;
import com.alibaba.excel.write.handler.SheetWriteHandler;
import com.alibaba.excel.write.handler.context.CellWriteHandlerContext;
import com.alibaba.excel.write.handler.context.SheetWriteHandlerContext;
import com.alibaba.excel.write.metadata.holder.WriteSheetHolder;

import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.util.Units;

/**
 * EasyExcel 写处理器：
 * <ul>
 *     <li>在表头上方加一行标题（跨所有表头列合并、居中），表头和数据顺延一行；</li>
 *     <li>单元格里的多张图片（见 {@link ExcelFileConverterUtil}）并排放置，各占单元格的等宽一份，
 *     列宽按图片最多的一格加宽。</li>
 * </ul>
 */
public class CustomImageModifyHandler implements SheetWriteHandler, CellWriteHandler {

    /**
     * 每张图片占的列宽（字符数）
     */
    private static final int IMAGE_COLUMN_CHARS = 12;

    /**
     * 图片与单元格边缘的间距（像素）
     */
    private static final int IMAGE_MARGIN = 2;

    /**
     * 标题
     */
    private final String title;

    public CustomImageModifyHandler(String title) {
        this.title = title;
    }

    @Override
    public void afterSheetCreate(SheetWriteHandlerContext context) {
        // Runs before EasyExcel writes the header, so raising the relative header index here keeps
        // the header from landing on the title row.
        WriteSheetHolder sheetHolder = context.getWriteSheetHolder();
        Sheet sheet = sheetHolder.getSheet();
        // 表头从第二行开始，第一行留给标题
        sheetHolder.setRelativeHeadRowIndex(sheetHolder.relativeHeadRowIndex() + 1);

        Workbook workbook = sheet.getWorkbook();
        Font font = workbook.createFont();
        font.setBold(true);
        font.setFontHeightInPoints((short) 16);
        CellStyle style = workbook.createCellStyle();
        style.setFont(font);
        style.setAlignment(HorizontalAlignment.CENTER);
        style.setVerticalAlignment(VerticalAlignment.CENTER);

        Row row = sheet.createRow(0);
        row.setHeightInPoints(30);
        Cell cell = row.createCell(0);
        cell.setCellValue(title);
        cell.setCellStyle(style);
        // The number of columns is the size of the head map. The merge is skipped for one column
        // because POI rejects a merged region that covers a single cell.
        int columnCount = sheetHolder.excelWriteHeadProperty().getHeadMap().size();
        if (columnCount > 1) {
            sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, columnCount - 1));
        }
    }

    @Override
    public void afterCellDataConverted(CellWriteHandlerContext context) {
        // Header cells are skipped; only data cells can carry converted images.
        if (Boolean.TRUE.equals(context.getHead())) {
            return;
        }
        WriteCellData<?> cellData = context.getFirstCellData();
        if (cellData == null || CollUtil.isEmpty(cellData.getImageDataList())) {
            return;
        }
        // 图片由这里放置，EasyExcel 不再按默认方式（每张铺满整个单元格）重复放置
        List<ImageData> imageDataList = cellData.getImageDataList();
        // The list is kept in a local variable before it is cleared on the cell data, so
        // placeImages still receives every image.
        cellData.setImageDataList(null);
        placeImages(context.getCell(), imageDataList);
    }

    /**
     * 把图片并排放进单元格：第 i 张占单元格宽度的 [i/n, (i+1)/n]
     */
    private void placeImages(Cell cell, List<ImageData> imageDataList) {
        Sheet sheet = cell.getSheet();
        Workbook workbook = sheet.getWorkbook();
        int column = cell.getColumnIndex();
        int rowIndex = cell.getRowIndex();
        int count = imageDataList.size();

        // Widths are in 1/256 of a character. Three images need 12*256*3 = 9216, which is 36
        // characters; the result is capped at 255 characters (65280), the largest width Excel
        // allows.
        int width = Math.min(255 * 256, IMAGE_COLUMN_CHARS * 256 * count);
        // The column is only ever widened, never narrowed, so a wider cell elsewhere in the same
        // column keeps its width.
        if (sheet.getColumnWidth(column) < width) {
            sheet.setColumnWidth(column, width);
        }

        // Reuses the sheet's existing drawing so that pictures placed in earlier cells are kept.
        Drawing<?> drawing = sheet.getDrawingPatriarch();
        if (drawing == null) {
            drawing = sheet.createDrawingPatriarch();
        }
        for (int i = 0; i < count; i++) {
            ImageData imageData = imageDataList.get(i);
            // Each image is added to the workbook separately, even when two cells hold the same
            // bytes.
            int pictureIndex = workbook.addPicture(imageData.getImage(), imageData.getImageType().getValue());
            ClientAnchor anchor = workbook.getCreationHelper().createClientAnchor();
            anchor.setCol1(column);
            anchor.setCol2(column);
            anchor.setRow1(rowIndex);
            anchor.setRow2(rowIndex);
            if (anchor instanceof HSSFClientAnchor) {
                // xls：横向以列宽的 1/1024、纵向以行高的 1/256 计
                anchor.setDx1(1023 * i / count + IMAGE_MARGIN);
                anchor.setDx2(1023 * (i + 1) / count - IMAGE_MARGIN);
                // Vertical offsets run from 8 to 247 out of 256, leaving a small margin at the top
                // and bottom.
                anchor.setDy1(IMAGE_MARGIN * 4);
                anchor.setDy2(255 - IMAGE_MARGIN * 4);
            } else {
                // xlsx：以 EMU 计；行高此时可能还未设置，纵向铺到下一行的上边
                float columnPixels = sheet.getColumnWidthInPixels(column);
                // The pixel width is read after the column was widened above. For a 100-pixel
                // column with two images, picture 0 spans 2 to 48 pixels and picture 1 spans 52 to
                // 98, before conversion to EMU.
                anchor.setDx1(Units.pixelToEMU(Math.round(columnPixels * i / count) + IMAGE_MARGIN));
                anchor.setDx2(Units.pixelToEMU(Math.round(columnPixels * (i + 1) / count) - IMAGE_MARGIN));
                anchor.setDy1(Units.pixelToEMU(IMAGE_MARGIN));
                anchor.setRow2(rowIndex + 1);
                anchor.setDy2(0);
            }
            // MOVE_AND_RESIZE makes the pictures follow the cell when its row or column is
            // resized.
            anchor.setAnchorType(ClientAnchor.AnchorType.MOVE_AND_RESIZE);
            drawing.createPicture(anchor, pictureIndex);
        }
    }
}
