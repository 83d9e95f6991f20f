/*
 * Pairs a mode id with one role-action record; Lombok generates the accessors.
 */
package com.welsatec.app.pojos.vo.ops;

import com.welsatec.app.pojos.dao.AuthRoleAction;
import lombok.Data;

@Data
public class MenActionVo {

    private String modeId;

    /**
     * This field has package access, but Lombok still generates its getter and setter.
     */
    AuthRoleAction roleActions;

}
