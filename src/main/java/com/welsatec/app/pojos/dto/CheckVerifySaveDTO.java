/*
 * Carries the check records to save for one change record: the outer id picks the change, and each
 * Verify entry holds a note, comma-separated photos and a sort order.
 */
package com.welsatec.app.pojos.dto;

import java.util.List;

import lombok.Data;

/**
 * 保存入住/退宿审核（宿管拍照核验）
 */
@Data
public class CheckVerifySaveDTO {

    /**
     * 变更记录id
     */
    private Integer id;

    /**
     * 核验记录
     */
    private List<Verify> verifyList;

    @Data
    public static class Verify {

        /**
         * 核验记录id，为空时新增
         */
        private String id;

        /**
         * 核验说明
         */
        private String argument;

        /**
         * 照片，多张以逗号分隔
         */
        private String photograph;

        /**
         * 排序，为空时取1
         */
        private Integer sort;
    }
}
