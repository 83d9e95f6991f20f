/*
 * Carries a user number, name and a card number in three forms; getWlCardNo returns it as a
 * decimal string, taking a raw hex read first, then a stored hex value, then the plain cardNo.
 */
package com.welsatec.app.pojos.dto.device;

import cn.hutool.core.util.HexUtil;
import cn.hutool.core.util.StrUtil;

import javax.validation.constraints.NotEmpty;

public class UpdateYktDTO {

    @NotEmpty(message = "请输入工号")
    private String userNo;

    private String cardNo;

    private String name;

    private String cardNoRead;//HEX

    private String cardNoHex;

    private String newCard;

    public String getWlCardNo(){

        // an 8-digit hex read is taken in reversed byte order
        if (!StrUtil.isEmpty(cardNoRead)) {
            // Reads of any other length are not reordered and fall through to whatever cardNoHex
            // already holds.
            if (cardNoRead.length() == 8) {
                // Example: read "A1B2C3D4" becomes "D4C3B2A1" and overwrites cardNoHex, so
                // getCardNoHex then returns the reversed value.
                cardNoHex = cardNoRead.substring(6) + cardNoRead.substring(4, 6) + cardNoRead.substring(2, 4) + cardNoRead.substring(0, 2);
            }
        }
        if(!StrUtil.isEmpty(cardNoHex)){
            // Parsed as unsigned hex, e.g. "D4C3B2A1" gives "3569595041"; longValue keeps only the
            // low 64 bits.
            return HexUtil.toBigInteger(cardNoHex).longValue()+"";
        }
        // With neither hex value set, cardNo is returned as stored, possibly null.
        return cardNo;
    }

    public String getNewCard() {
        return newCard;
    }

    public void setNewCard(String newCard) {
        this.newCard = newCard;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardNoRead() {
        return cardNoRead;
    }

    public void setCardNoRead(String cardNoRead) {
        this.cardNoRead = cardNoRead;
    }

    public String getCardNoHex() {
        return cardNoHex;
    }

    public void setCardNoHex(String cardNoHex) {
        this.cardNoHex = cardNoHex;
    }
}
