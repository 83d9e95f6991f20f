package com.welsatec.app.pojos.dto.record;

import com.kepai.base.pojos.dto.PageDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 查寝记录列表的查询条件，关键字搜索备注、检查类型、检查地点
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class InvestigateRecordListDTO extends PageDTO {

	/**
	 * 检查人id
	 */
	private String userId;

	/**
	 * 责任部门id
	 */
	private String departmentId;

	/**
	 * 宿舍区id
	 */
	private String areaId;

	/**
	 * 楼id
	 */
	private String louId;

	/**
	 * 楼层id
	 */
	private String floorId;

	/**
	 * 房间id
	 */
	private String roomId;

	/**
	 * 问题严重程度
	 */
	private String severity;

	/**
	 * 是否整改完成
	 */
	private String status;

	/**
	 * 是否上报检查记录  0不上报 1上报
	 */
	private String isReport;

	/**
	 * 检查状态
	 */
	private String inspectStatus;

	/**
	 * 检查时间范围，形如 date=开始,结束
	 */
	private String between;

	/**
	 * 开始时间
	 */
	private String startTime;

	/**
	 * 结束时间
	 */
	private String endTime;
}
