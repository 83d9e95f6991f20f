/*
 * Room row carrying room, building and floor names, task name, status, record id and severity, all
 * held as strings.
 */
package com.welsatec.app.pojos.vo.investigate;

import lombok.Data;

@Data
public class CheckRoomVo {

    private String roomId;

    private String roomName;

    private String louName;

    private String floorName;

    private String questName;

    private String status;

    private String recordId;

    private String isNull;

    private String severity;

}
