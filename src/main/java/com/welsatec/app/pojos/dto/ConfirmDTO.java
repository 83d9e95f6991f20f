/*
 * Carries a confirmation: a record id, the chosen house's id and name, and a signature string. All
 * four fields are guarded by Bean Validation constraints whose messages are reported when
 * validation fails. It extends nothing, so equals, hashCode and toString cover exactly these four
 * fields.
 */
package com.welsatec.app.pojos.dto;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

public class ConfirmDTO {

    @NotNull(message = "请选择记录")
    private Long id;

    @NotNull(message = "请选择房间")
    private Long selectedHouseId;

    @NotEmpty(message = "请选择房间")
    private String selectedHouseName;

    /**
     * The signature is held as one String with no length limit or format check, so any non-empty
     * text passes.
     */
    @NotEmpty(message = "请确认签名")
    private String confirmSignature;


    public Long getId() {
        return id;
    }

    public Long getSelectedHouseId() {
        return selectedHouseId;
    }

    public String getSelectedHouseName() {
        return selectedHouseName;
    }

    public String getConfirmSignature() {
        return confirmSignature;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setSelectedHouseId(Long selectedHouseId) {
        this.selectedHouseId = selectedHouseId;
    }

    public void setSelectedHouseName(String selectedHouseName) {
        this.selectedHouseName = selectedHouseName;
    }

    public void setConfirmSignature(String confirmSignature) {
        this.confirmSignature = confirmSignature;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ConfirmDTO)) return false;
        final ConfirmDTO other = (ConfirmDTO) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        // Fields are compared in declaration order and the first mismatch returns false; two nulls
        // count as a match.
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$selectedHouseId = this.getSelectedHouseId();
        final Object other$selectedHouseId = other.getSelectedHouseId();
        if (this$selectedHouseId == null ? other$selectedHouseId != null : !this$selectedHouseId.equals(other$selectedHouseId))
            return false;
        final Object this$selectedHouseName = this.getSelectedHouseName();
        final Object other$selectedHouseName = other.getSelectedHouseName();
        if (this$selectedHouseName == null ? other$selectedHouseName != null : !this$selectedHouseName.equals(other$selectedHouseName))
            return false;
        final Object this$confirmSignature = this.getConfirmSignature();
        final Object other$confirmSignature = other.getConfirmSignature();
        if (this$confirmSignature == null ? other$confirmSignature != null : !this$confirmSignature.equals(other$confirmSignature))
            return false;
        return true;
    }

    /**
     * Subclasses can override canEqual so that they do not compare equal to plain ConfirmDTO
     * instances.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof ConfirmDTO;
    }

    @Override
    public int hashCode() {
        // Uses multiplier 59 and 43 for null; with id 1 and the other three fields null the result
        // is 1*59+1=60, then 60*59+43=3583, then 3583*59+43=211440, then 211440*59+43=12475003.
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $selectedHouseId = this.getSelectedHouseId();
        result = result * PRIME + ($selectedHouseId == null ? 43 : $selectedHouseId.hashCode());
        final Object $selectedHouseName = this.getSelectedHouseName();
        result = result * PRIME + ($selectedHouseName == null ? 43 : $selectedHouseName.hashCode());
        final Object $confirmSignature = this.getConfirmSignature();
        result = result * PRIME + ($confirmSignature == null ? 43 : $confirmSignature.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Includes the signature text verbatim, so whatever it holds appears wherever this string
        // is logged.
        return "ConfirmDTO(id=" + this.getId() + ", selectedHouseId=" + this.getSelectedHouseId() + ", selectedHouseName=" + this.getSelectedHouseName() + ", confirmSignature=" + this.getConfirmSignature() + ")";
    }
}
