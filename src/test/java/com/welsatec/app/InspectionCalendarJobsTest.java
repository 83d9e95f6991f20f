package com.welsatec.app;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.util.RandomUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class InspectionCalendarJobsTest extends InspectionJobsBase {

    private JSONObject year(String id, String name, String start, String end) throws Exception {
        return rows.post(token, "/app/record/academic/year/save", JSONUtil.createObj().set("id", id).set("name", name + rows.u)
                .set("startTime", start).set("endTime", end));
    }

    @Test
    @DisplayName("J70 calendar: an academic year and its inspection periods are saved, listed and deleted")
    void calendar() throws Exception {
        int y = RandomUtil.randomInt(2100, 9000);
        assertThat(year(null, "学年", y + "-09-01", (y + 1) + "-07-10").getInt("code")).isEqualTo(200);
        JSONObject saved = rows.get(token, "/app/record/academic/year/page", "keyword", rows.u).getJSONArray("data").getJSONObject(0);
        assertThat(saved.getStr("startTime")).startsWith(y + "-09-01T00:00:00");
        assertThat(saved.getStr("endTime")).startsWith((y + 1) + "-07-10T23:59:59");

        for (String month : new String[] {"09", "11"}) {
            rows.post(token, "/app/record/period/save", JSONUtil.createObj().set("name", month + "月检查" + rows.u)
                    .set("startTime", y + "-" + month + "-01").set("endTime", y + "-" + month + "-20").set("extd", "内务"));
        }
        JSONObject periods = rows.get(token, "/app/record/period/page", "keyword", rows.u);
        assertThat(periods.getJSONArray("data")).extracting(o -> JSONUtil.parseObj(o).getStr("name"))
                .containsExactly("11月检查" + rows.u, "09月检查" + rows.u);
        assertThat(periods.getJSONArray("data").getJSONObject(0).getStr("endTime")).startsWith(y + "-11-20T23:59:59");

        String period = periods.getJSONArray("data").getJSONObject(0).getStr("id");
        int quest = rows.insert("dm_mode_investigate_period_quest", "period_id", period, "name", "任务" + rows.u, "is_deleted", 0);
        rows.insert("dm_mode_investigate_period_user", "period_id", period, "quest_id", quest, "room_id", "1", "is_deleted", 0);
        rows.post(token, "/app/record/period/del", JSONUtil.createObj().set("id", period));
        assertThat(rows.get(token, "/app/record/period/page", "keyword", rows.u).getLong("count")).isEqualTo(1);
        InspectionRows.await(() -> rows.count("SELECT COUNT(*) FROM dm_mode_investigate_period_user WHERE period_id = ?", period) == 0
                && rows.count("SELECT COUNT(*) FROM dm_mode_investigate_period_quest WHERE id = ?", quest) == 0);

        rows.post(token, "/app/record/academic/year/del", JSONUtil.createObj().set("id", saved.getStr("id")));
        assertThat(rows.get(token, "/app/record/academic/year/page", "keyword", rows.u).getLong("count")).isZero();
    }

    @Test
    @DisplayName("J70 academic years may not overlap: a new or moved year inside another is refused with 121")
    void overlappingYears() throws Exception {
        int y = RandomUtil.randomInt(2100, 9000);
        year(null, "甲", y + "-09-01", (y + 1) + "-07-10");
        String id = rows.get(token, "/app/record/academic/year/page", "keyword", "甲" + rows.u).getJSONArray("data").getJSONObject(0).getStr("id");

        JSONObject refused = year(null, "乙", (y + 1) + "-07-10", (y + 1) + "-12-31");
        assertThat(refused.getInt("code")).isEqualTo(121);
        assertThat(refused.getStr("msg")).isEqualTo("时间范围内已存在学年");

        assertThat(year(id, "甲", y + "-08-25", (y + 1) + "-07-01").getInt("code")).isEqualTo(200);
        assertThat(year(null, "乙", (y + 1) + "-07-02", (y + 1) + "-12-31").getInt("code")).isEqualTo(200);
        String other = rows.get(token, "/app/record/academic/year/page", "keyword", "乙" + rows.u).getJSONArray("data").getJSONObject(0).getStr("id");
        assertThat(year(other, "乙", (y + 1) + "-06-01", (y + 1) + "-12-31").getInt("code")).isEqualTo(121);

        assertThat(rows.post(token, "/app/record/academic/year/save", JSONUtil.createObj().set("startTime", y + "-01-01")).getStr("msg"))
                .isEqualTo("请选择结束时间");
        assertThat(rows.count("SELECT COUNT(*) FROM dm_mode_investigate_academic_year WHERE name LIKE ?", "%" + rows.u)).isEqualTo(2);
    }
}
