package com.welsatec.app.pojos.dto.record;

import com.kepai.base.pojos.dto.PageDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 排寝审核列表、排寝统计的查询条件
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CheckListDTO extends PageDTO {

	/**
	 * 楼id
	 */
	private Integer louId;

	/**
	 * 审核状态
	 */
	private String status;

	/**
	 * 学院名称
	 */
	private String collegeName;

	/**
	 * 开始时间
	 */
	private String startTime;

	/**
	 * 结束时间
	 */
	private String endTime;
}
