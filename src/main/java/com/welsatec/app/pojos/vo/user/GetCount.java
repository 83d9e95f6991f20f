/*
 * Lombok @Data holder of three counts; unset Integer fields stay null, not zero.
 */
package com.welsatec.app.pojos.vo.user;

import lombok.Data;

@Data
public class GetCount {
    private Integer sumCount;
    private Integer yrzCount;
    private Integer wrzCount;
}
