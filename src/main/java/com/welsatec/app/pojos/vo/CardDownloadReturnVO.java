/*
 * Holds two path strings, an error path and a template path, returned together.
 */
package com.welsatec.app.pojos.vo;

import lombok.Data;

@Data
public class CardDownloadReturnVO {
     private String errorPath;
     private String templatePath;
}
