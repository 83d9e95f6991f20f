package com.welsatec.app.pojos.vo;

import com.welsatec.app.pojos.dao.DmUserBmd;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 白名单（教师物理卡）分页列表行
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class UserBmdPageVo extends DmUserBmd {
}
