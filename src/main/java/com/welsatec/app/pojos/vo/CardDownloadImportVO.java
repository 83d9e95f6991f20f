package com.welsatec.app.pojos.vo;

import cn.afterturn.easypoi.excel.annotation.Excel;
import lombok.Data;

/**
 * 房间牌下载导入行：按楼栋、房号生成房间牌，失败的行带上错误信息写回失败表格
 */
@Data
public class CardDownloadImportVO {
    /**
     * 楼栋
     */
    @Excel(name = "楼栋", width = 25)
    private String lou;
    /**
     * 房号
     */
    @Excel(name = "房号", width = 20)
    private String room;
    /**
     * 错误信息
     */
    @Excel(name = "错误信息", width = 40)
    private String errorMessage;
}
