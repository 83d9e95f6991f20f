package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.NewBaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 文档 (dm_mode_document)。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_mode_document")
public class DmModeDocument extends NewBaseDAO {

    /** 标题 */
    @TableField("title")
    private String title;

    /** 内容 */
    @TableField("content")
    private String content;
}
