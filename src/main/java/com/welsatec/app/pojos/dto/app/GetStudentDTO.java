/*
 * Carries a from value and casUser-prefixed attributes as plain Strings, with Lombok accessors and
 * no paging fields.
 */
package com.welsatec.app.pojos.dto.app;

import lombok.Data;

@Data
public class GetStudentDTO {

    private String from;

    private String casUser;

    private String casUserContainerId;

    private String casUserCn;

    private String casUserAlias;

    private String casUserMemberOf;

    private String casUserGender;
}
