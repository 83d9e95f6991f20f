/*
 * Edit request for a lock's settings; only id is required, and every other field may stay null.
 */
package com.welsatec.app.pojos.dto.doorlock;

import lombok.Data;

import javax.validation.constraints.NotEmpty;

@Data
public class WeChatDoorLockEditDTO {
    @NotEmpty(message = "id不可为空")
    private String id;
    private Integer voiceType;
    private Integer electricity;
    private Integer isOpen;
    private String openInfo;
}
