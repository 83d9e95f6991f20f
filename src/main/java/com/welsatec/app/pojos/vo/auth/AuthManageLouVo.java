package com.welsatec.app.pojos.vo.auth;

import com.welsatec.app.pojos.dao.AuthManageLou;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 宿管与楼栋的对应关系，带楼栋名称和管理员名称
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class AuthManageLouVo extends AuthManageLou {
    /** 楼栋名称 */
    private String louName;
    /** 管理员名称 */
    private String managerName;
}
