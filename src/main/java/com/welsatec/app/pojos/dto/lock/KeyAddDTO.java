/*
 * Request body for adding a key to a lock. Bean validation requires the lock ID, key type, key
 * data and user type. changeUserType may then change the user type based on a room record.
 */
package com.welsatec.app.pojos.dto.lock;

import cn.hutool.core.util.StrUtil;

import com.welsatec.app.pojos.dao.DmModeDormLouFloorRoom;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class KeyAddDTO {

	@NotEmpty(message = "门锁ID不能为空")
    private String lockId;

	@NotEmpty(message = "秘钥类型不能为空")
    private String keyType;

	@NotEmpty(message = "秘钥不能为空")
    private String keyData;

    @NotNull(message = "用户类型不可为空")
    private Integer userType;

    private Integer times;

    private String keyStartTime;

    private String keyEndTime;

    private String visitPhone;

    private String keyName;

    // A user of type 1 becomes type 3 when the room's user type is one of 1, 3, 4 or 5.
    public void changeUserType(DmModeDormLouFloorRoom room) {
        // A null room, or a room with an empty user type, leaves userType unchanged.
        if (null != room
                && this.getUserType()==(1)
                && !StrUtil.isEmpty(room.getUserType())) {
            // This is a substring match, so a room value such as "3,4" also passes.
            if ("1,3,4,5".contains(room.getUserType())) {
                this.setUserType(3);
            }
        }
    }
}
