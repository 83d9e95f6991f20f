package com.welsatec.app.pojos.dto.mode;

import lombok.Data;

/**
 * 添加编辑文档，id为空时新增
 */
@Data
public class EditDocumentDTO {
    //文档id
    private String id;
    //标题
    private String title;
    //内容
    private String content;
}
