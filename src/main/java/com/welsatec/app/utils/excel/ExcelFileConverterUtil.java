/*
 * Converts a list of files into a cell that holds only images. Each entry that is an existing file
 * and whose detected type is JPEG, PNG or BMP is read fully into memory and tagged with
 * EasyExcel's image type; null entries, missing files and other types are skipped without error.
 * The cell has no value of its own, and CustomImageModifyHandler places the images it carries.
 */
package com.welsatec.app.utils.excel;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.FileTypeUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.excel.converters.Converter;
import com.alibaba.excel.converters.WriteConverterContext;
import com.alibaba.excel.enums.CellDataTypeEnum;
import com.alibaba.excel.metadata.data.ImageData;
import com.alibaba.excel.metadata.data.WriteCellData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * EasyExcel 转换器：把一组图片文件写成同一个单元格里的图片。
 * 不存在的文件和认不出的图片跳过；多张图片的排放由 {@link CustomImageModifyHandler} 处理。
 */
public class ExcelFileConverterUtil implements Converter<List<File>> {

    @Override
    public Class<?> supportJavaTypeKey() {
        // The key is the raw List class, so the File element type is not checked when EasyExcel
        // picks this converter.
        return List.class;
    }

    @Override
    public WriteCellData<?> convertToExcelData(WriteConverterContext<List<File>> context) {
        List<ImageData> imageDataList = new ArrayList<>();
        // A null list is treated as an empty one, giving a cell with an empty image list, which
        // the handler leaves alone.
        for (File file : CollUtil.emptyIfNull(context.getValue())) {
            if (file == null || !file.isFile()) {
                continue;
            }
            ImageData.ImageType imageType = imageType(file);
            if (imageType == null) {
                continue;
            }
            ImageData imageData = new ImageData();
            imageData.setImage(FileUtil.readBytes(file));
            imageData.setImageType(imageType);
            imageDataList.add(imageData);
        }
        // The EMPTY cell type means no text is written, only the attached images.
        WriteCellData<Void> cellData = new WriteCellData<>(CellDataTypeEnum.EMPTY);
        cellData.setImageDataList(imageDataList);
        return cellData;
    }

    /**
     * 按文件头认出的图片类型，不是 jpg / png / bmp 时为 null
     */
    private static ImageData.ImageType imageType(File file) {
        // FileTypeUtil.getType gives hutool's name for the detected type, such as "jpg" or "png".
        String type = FileTypeUtil.getType(file);
        if (StrUtil.equalsAnyIgnoreCase(type, "jpg", "jpeg")) {
            return ImageData.ImageType.PICTURE_TYPE_JPEG;
        } else if (StrUtil.equalsIgnoreCase(type, "png")) {
            return ImageData.ImageType.PICTURE_TYPE_PNG;
        } else if (StrUtil.equalsIgnoreCase(type, "bmp")) {
            // A BMP maps to POI's DIB picture type, which is the type Excel uses for bitmaps.
            return ImageData.ImageType.PICTURE_TYPE_DIB;
        }
        // Any other type, such as gif, gives null, and the caller skips that file.
        return null;
    }
}
