package com.welsatec.app.pojos.dto.record;

import java.util.List;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

/**
 * 查寝记录状态批量编辑
 */
@Data
public class InvestigateRecordBatchEditDTO {

	/**
	 * 查寝记录id
	 */
	@NotEmpty(message = "请传入id")
	private List<String> ids;

	/**
	 * 是否整改完成
	 */
	private Integer status;
}
