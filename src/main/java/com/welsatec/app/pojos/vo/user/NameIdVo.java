package com.welsatec.app.pojos.vo.user;

import com.welsatec.app.pojos.vo.IdNameVo;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * id + 名称（如楼栋的宿管），与 IdNameVo 相同
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class NameIdVo extends IdNameVo {
}
