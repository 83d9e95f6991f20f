/*
 * Pairs a list of door lock keys with a temporary-user flag.
 */
package com.welsatec.app.pojos.vo.doorlock;

import com.welsatec.app.pojos.dao.DmDoorLockKey;
import lombok.Data;

import java.util.List;

@Data
public class DoorLockKeyListVo {

    private Integer isTempUser;

    private List<DmDoorLockKey> keys;
}
