package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.NewBaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 导出记录 (dm_mode_export_records)：后台生成的导出文件。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_mode_export_records")
public class DmModeExportRecords extends NewBaseDAO {

    /** 导出名称 */
    @TableField("`name`")
    private String name;

    /** 导出日期 */
    @TableField("`date`")
    private String date;

    /** 状态：2 已生成文件 */
    @TableField("`type`")
    private Integer type;

    /** 导出文件的 /upload/... 路径 */
    @TableField("path")
    private String path;
}
