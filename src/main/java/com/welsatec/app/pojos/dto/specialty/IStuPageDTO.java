package com.welsatec.app.pojos.dto.specialty;

import com.welsatec.app.pojos.dto.StudentPageDTO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 房间的学生分页查询：学生列表的条件加上房间id
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class IStuPageDTO extends StudentPageDTO {
    /**
     * 房间id
     */
    private Integer id;
}
