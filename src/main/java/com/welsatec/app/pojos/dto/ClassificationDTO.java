package com.welsatec.app.pojos.dto;

import java.util.List;

import lombok.Data;

/**
 * @Description: 学生归档。The archive row is copied from this by name; the listed students are then
 * moved out of their beds and marked with the new archive id.
 */
@Data
public class ClassificationDTO {

    /**
     * 归档名称
     */
    private String name;

    /**
     * 备注
     */
    private String remark;

    /**
     * 归档学生id
     */
    private List<Integer> studentId;
}
