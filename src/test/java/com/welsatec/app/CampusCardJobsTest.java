/*
 * Covers the campus-card endpoints: the card-reader update that accepts a card number in three
 * forms, the keyword list, the lookup of the person behind a card, and the workbook import.
 * Results are checked in dm_user_ykt, where the card number is the row id. Tests seed managers,
 * housemasters, students and cards through rows with values ending in `u`, and call the endpoints
 * with the token header.
 */
package com.welsatec.app;

import static com.welsatec.app.AccessRows.call;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import cn.hutool.core.util.RandomUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.welsatec.app.pojos.vo.myimport.ImportYktVo;

import java.math.BigInteger;
import java.util.Arrays;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

/**
 * Campus-card records (J80): the card reader's update, the list, the person behind a card and the workbook import.
 */
class CampusCardJobsTest extends AccessTestBase {

    private JSONObject byReader(JSONObject body) throws Exception {
        return postJson("/manager/ykt/updateByDkq", body);
    }

    private JSONObject person(String cardNo) throws Exception {
        return call(mvc, get("/manager/as/get/yktUser").param("no", cardNo).header("token", token)).getJSONObject("data");
    }

    @Test
    @DisplayName("J80 card reader: the byte-reversed read, the hex and the plain number store one card; the list finds it")
    void cardReader() throws Exception {
        // Eight hex digits with a leading 1, so the value has no leading zero and all three forms
        // describe one number.
        String hex = "1" + RandomUtil.randomString("0123456789abcdef", 7);
        // Reverses the byte order: hex "1a2b3c4d" is read as "4d3c2b1a".
        String read = hex.substring(6) + hex.substring(4, 6) + hex.substring(2, 4) + hex.substring(0, 2);
        // The plain decimal form: hex "1a2b3c4d" gives "439041101".
        String card = new BigInteger(hex, 16).toString();

        JSONObject answer = byReader(JSONUtil.createObj().set("userNo", "a" + u).set("name", "甲" + u).set("cardNoRead", read));
        assertThat(answer.getStr("data")).isEqualTo("操作成功");
        // The byte-reversed read is stored under the decimal card number as id.
        assertThat(rows.row("SELECT student_code, name FROM dm_user_ykt WHERE id = ?", card))
                .containsEntry("student_code", "a" + u).containsEntry("name", "甲" + u);
        // The hex form reaches the same row and overwrites its owner with b.
        byReader(JSONUtil.createObj().set("userNo", "b" + u).set("name", "乙" + u).set("cardNoHex", hex));
        assertThat(rows.row("SELECT student_code FROM dm_user_ykt WHERE id = ?", card)).containsEntry("student_code", "b" + u);
        byReader(JSONUtil.createObj().set("userNo", "c" + u).set("name", "丙" + u).set("cardNo", card));
        // The decimal form reaches it as well; there is still one row, now owned by c.
        assertThat(jdbc.queryForList("SELECT student_code FROM dm_user_ykt WHERE id = ?", String.class, card)).containsExactly("c" + u);

        byReader(JSONUtil.createObj().set("userNo", "d" + u).set("name", "丁" + u).set("cardNo", "9" + u));
        // Keyword u matches two cards: the shared card now owned by c, and d's card, whose id "9"
        // + u contains u.
        JSONObject page = call(mvc, get("/manager/ykt/page").param("keyword", u).header("token", token));
        assertThat(page.getInt("count")).isEqualTo(2);
        assertThat(page.getJSONArray("data").stream().map(o -> ((JSONObject) o).getStr("studentCode")))
                .containsExactlyInAnyOrder("c" + u, "d" + u);
    }

    @Test
    @DisplayName("J80 a new card number renames the card; a call without a card number or a staff number is refused")
    void cardReaderRules() throws Exception {
        // newCard renames the card: a's only card row ends up with id "8" + u.
        byReader(JSONUtil.createObj().set("userNo", "a" + u).set("cardNo", "7" + u).set("newCard", "8" + u));
        assertThat(jdbc.queryForList("SELECT id FROM dm_user_ykt WHERE student_code = ?", String.class, "a" + u))
                .containsExactly("8" + u);
        assertThat(byReader(JSONUtil.createObj().set("userNo", "a" + u)).getStr("msg")).isEqualTo("卡号不能为空");
        // A body with a card number but no userNo is refused with the staff-number message.
        assertThat(byReader(JSONUtil.createObj().set("cardNo", "6" + u)).getStr("msg")).isEqualTo("请输入工号");
    }

    @Test
    @DisplayName("J80 person behind a card: a manager with his buildings, a housemaster with his, a student with his bed")
    void personLookup() throws Exception {
        int lou1 = rows.lou(null, "A" + u, 1);
        int lou2 = rows.lou(null, "B" + u, 2);
        int manager = rows.insert("auth_manager", "account", "m" + u, "nick_name", "管" + u, "phone", "1m" + u);
        rows.insert("auth_manage_lou", "manager_id", manager, "lou_id", lou1);
        int housemaster = rows.housemaster("h" + u, "宿" + u);
        rows.insert("dm_mode_relationship_lou", "housemaster_id", housemaster + "", "lou_id", lou2);
        rows.student("s" + u, "学" + u, rows.bed(lou2, "3"));
        for (String no : new String[]{"m", "h", "s"}) {
            // Each person gets a card with id "k" + no + u and an account "acc" + no + u.
            rows.insert("dm_user_ykt", "id", "k" + no + u, "student_code", no + u, "account_no", "acc" + no + u);
        }

        JSONObject m = person("km" + u);
        // A manager comes back as type 1 with his own account, his phone and his building A.
        assertThat(m.getStr("type")).isEqualTo("1");
        assertThat(m.getStr("account")).isEqualTo("accm" + u);
        assertThat(m.getStr("phone")).isEqualTo("1m" + u);
        assertThat(m.getJSONArray("lou").getJSONObject(0).getStr("name")).isEqualTo("A" + u);
        JSONObject h = person("kh" + u);
        // A housemaster is type 3, a student is type 2, and the student's housing names the
        // building and floor of his bed.
        assertThat(h.getStr("type")).isEqualTo("3");
        assertThat(h.getJSONArray("lou").getJSONObject(0).getStr("name")).isEqualTo("B" + u);
        JSONObject s = person("ks" + u);
        assertThat(s.getStr("type")).isEqualTo("2");
        assertThat(s.getStr("phone")).isEqualTo("1s" + u);
        assertThat(s.getJSONObject("housing").getStr("louName")).isEqualTo("B" + u);
        assertThat(s.getJSONObject("housing").getStr("floorName")).isEqualTo("3");
        // An unknown card is not an error: the answer's data has no number.
        assertThat(person("none" + u).getStr("no")).isNull();
    }

    @Test
    @DisplayName("J80 workbook import: each row lands with its card number as id and its number as student code")
    void importCards() throws Exception {
        // The third row has neither a number nor a card number.
        String path = AccessRows.upload(mvc, token, ImportYktVo.class,
                Arrays.asList(card("a" + u, "5" + u), card("b" + u, "6" + u), card(null, null)));
        assertThat(postJson("/import/importYkt", JSONUtil.createObj().set("file", path)).getInt("code")).isEqualTo(200);
        // Only the two filled rows are checked, each with its card number as id and its number as
        // student code.
        assertThat(jdbc.queryForList("SELECT CONCAT(id, '/', student_code) FROM dm_user_ykt WHERE id IN (?, ?)", String.class,
                "5" + u, "6" + u)).containsExactlyInAnyOrder("5" + u + "/a" + u, "6" + u + "/b" + u);
    }

    private ImportYktVo card(String no, String cardNo) {
        ImportYktVo vo = new ImportYktVo();
        vo.setNo(no);
        vo.setCardNo(cardNo);
        vo.setSyncTag("新卡");
        return vo;
    }
}
