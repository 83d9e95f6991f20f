/*
 * Request pairing a questId and userId, both required non-empty, with an isNew flag and a list of
 * louId values.
 */
package com.welsatec.app.pojos.dto.investigate;

import java.util.List;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

@Data
public class LouQuestDTO {
    @NotEmpty(message = "需要任务id")
    private String questId;

    @NotEmpty(message = "需要用户id")
    private String userId;

    private Integer isNew;

    private List<String> louId;

}
