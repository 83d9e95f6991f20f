/*
 * Three-string data holder; Lombok's @Data generates accessors, equals and toString.
 */
package com.welsatec.app.pojos.vo;

import lombok.Data;

@Data
public class InquireExplainVo {
    private String argument;

    private String sort;

    private String photograph;
}
