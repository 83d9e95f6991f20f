package com.welsatec.app.pojos.vo.mode;

import cn.afterturn.easypoi.excel.annotation.Excel;
import lombok.Data;

/**
 * 导入文档的一行；按同名属性复制到文档
 */
@Data
public class ImportDocumentVo {
    //标题
    @Excel(name = "标题", width = 30)
    private String title;
    //内容
    @Excel(name = "内容", width = 60)
    private String content;
}
