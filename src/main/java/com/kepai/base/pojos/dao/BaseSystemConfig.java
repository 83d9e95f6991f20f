/*
 * Maps base_system_config; SystemConfigService.getConfigOne looks rows up by configKey among those
 * with isDeleted 0, and for an absent key hands back an unsaved instance with a null id.
 */
package com.kepai.base.pojos.dao;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

/**
 * 系统配置项 (base_system_config).
 */
@Data
@TableName("base_system_config")
public class BaseSystemConfig {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private String configKey;

    private String configVal;

    private Integer configType;

    private String remark;

    private Integer isDeleted;

    private Date createTime;

    private Date updateTime;
}
