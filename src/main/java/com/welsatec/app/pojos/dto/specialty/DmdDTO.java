package com.welsatec.app.pojos.dto.specialty;

import lombok.Data;

/**
 * 学生入住、退宿
 */
@Data
public class DmdDTO {
    /**
     * 入住时为房间id，退宿时为学生id
     */
    private Integer id;
    /**
     * 入住的学生id
     */
    private Integer studentId;
    /**
     * 入住、退宿原因
     */
    private String outText;
    /**
     * 退宿类型
     */
    private String type;
}
