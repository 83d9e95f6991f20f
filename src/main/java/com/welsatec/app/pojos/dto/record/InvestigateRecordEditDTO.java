package com.welsatec.app.pojos.dto.record;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

/**
 * Only address and status are validated, so every other field may be null. The flags mix types:
 * isReport is a String, while isInspect and isInspectQuest are Integers, so compare each
 * accordingly.
 */
@Data
public class InvestigateRecordEditDTO {
	
	/**
	 * Has no constraint, so id may arrive null or empty.
	 */
	private String id;
	/**
	 * 检查地点
	 */
	@NotEmpty(message = "请填写检查地点")
	private String address;


	/**
	 * 责任部门名称
	 */
	private String departmentName;


	/**
	 * 责任部门id
	 */
	private String departmentId;

	/**
	 *备注
	 */
	private String remarks;
	/**
	 *检查类型
	 */
	private String type;
	/**
	 *问题整改完成时间
	 */
	private String date;


	/**
	 *房间id
	 */
	private String roomId;


	/**
	 * 整改问题id
	 */
	private String questId;

	/**
	 * 是否整改完成
	 */
	@NotEmpty(message = "请选择是否完成")
	private String status;

	/**
	 * 照片
	 */
	private String photograph;


	/**
	 * 是否上报检查记录  0不上报 1上报
	 */
	private String isReport;

	/**
	 * 是否检查过    0没检查 1已检查  2检查通过
	 */
	private Integer isInspect;

	/**
	 * 问题是否查看过   0没看过 1已看过
	 */
	private Integer isInspectQuest;

	/**
	 * 问题整改后的图片
	 */
	private String completePicture;

	/**
	 * 检查问题id
	 */
	private String inspectQuestId;

	/**
	 * 问题严重程度
	 */
	private String severity;

	/**
	 * 房间现状图片
	 */
	private String roomImg;


	/**
	 * 检查备注
	 */
	private String roomRemark;


	/**
	 * 整改落实责任人
	 */
	private String responsiblePersons;
}
