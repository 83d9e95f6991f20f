package com.welsatec.app.pojos.dto.record;

import com.kepai.base.pojos.dto.IdDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 房间的查寝记录；没有检查问题id时按任务id（id）查
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class InvestigateRecordRoomInfoDTO extends IdDTO {

	/**
	 * 检查问题id
	 */
	private String inspectQuestId;

	/**
	 * 房间id
	 */
	private String roomId;
}
