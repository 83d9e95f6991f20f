/*
 * Carries a role id and the list of module sub ids to assign to it, both required.
 */
package com.welsatec.app.pojos.dto.ops;

import java.util.List;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

@Data
public class DistributionDTO {
	
	@NotEmpty(message = "需要角色id")
	private String roleId;
	
	
	/**
	 * Bean validation rejects a null or empty list, but individual ids inside it are not checked.
	 */
	@NotEmpty(message = "分配模块")
	private List<String> modulesubId;
	
}
