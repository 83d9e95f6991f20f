/*
 * Assigns a list of buildings to one manager, whose id is required.
 */
package com.welsatec.app.pojos.dto;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * @Description: 楼栋分配输入dto
 */
@Data
public class LouDistributionDTO {

    /**
     * Unconstrained: null or empty passes.
     */
    private List<Integer> louIds;

    @NotNull(message = "需要管理员id")
    private Integer managerId;

}
