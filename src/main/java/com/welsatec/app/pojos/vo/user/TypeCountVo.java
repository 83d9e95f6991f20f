/*
 * Lombok generates accessors for four counts, one for each category field.
 */
package com.welsatec.app.pojos.vo.user;

import lombok.Data;

@Data
public class TypeCountVo {
    private  Integer undergraduate;
    private  Integer research;
    private  Integer overseas;
    private  Integer continuingEducation;


}
