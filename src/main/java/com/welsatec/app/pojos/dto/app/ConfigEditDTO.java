package com.welsatec.app.pojos.dto.app;

import lombok.Data;

/**
 * 系统参数新增/编辑；enabling and disabling goes through /config/status
 */
@Data
public class ConfigEditDTO {

    /**
     * 参数id，为空时新增
     */
    private Integer id;

    /**
     * 参数键
     */
    private String configKey;

    /**
     * 参数值
     */
    private String configVal;

    /**
     * 参数类型
     */
    private Integer configType;

    /**
     * 备注
     */
    private String remark;
}
