package com.welsatec.app.pojos.dto;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

/**
 * An uploaded file, given by its "/upload/..." path. The import endpoints read it straight away.
 */
@Data
public class FileDTO {

    /**
     * Rejects null and empty strings; whitespace-only paths still pass.
     */
    @NotEmpty(message = "请上传文件")
    private String file;
}
