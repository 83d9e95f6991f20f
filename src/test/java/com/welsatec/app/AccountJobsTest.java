/*
 * Covers the manager-side account endpoints through MockMvc against the application's database:
 * manager accounts and roles, data scope over buildings and colleges, menus and action rights,
 * mobile accounts, and the audit of self-registered students. Each test builds its own roles and
 * managers through the endpoints, then signs in as them with SignIn to see what that identity is
 * given or refused. Account names and labels carry tag, a fresh snowflake id, so keyword searches
 * and account lookups find only the rows the current test made.
 */
package com.welsatec.app;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import cn.hutool.core.util.IdUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Manager accounts, roles, data scope, menus and rights (J11-J14), mobile accounts (J15) and the audit of
 * self-registered students (J16).
 */
@SpringBootTest
@AutoConfigureMockMvc
class AccountJobsTest {

    @Autowired
    MockMvc mvc;

    @Autowired
    JdbcTemplate jdbc;

    /**
     * Refreshed before every test so each one starts with a valid admin token.
     */
    private String admin;

    /**
     * JUnit builds a new instance per test method by default, so each test gets its own tag.
     */
    private final String tag = IdUtil.getSnowflakeNextIdStr();

    @BeforeEach
    void signIn() throws Exception {
        admin = SignIn.admin(mvc);
    }

    private JSONObject post(String path, String token, Object body) throws Exception {
        return Api.post(mvc, token, path, body);
    }

    private JSONObject get(String path, String token, String... params) throws Exception {
        // The params go on as the varargs array of alternating names and values.
        return Api.get(mvc, token, path, (Object[]) params);
    }

    private int id(String sql, Object... args) {
        // Reads a single integer column; used for ids, counts and is_deleted flags.
        return jdbc.queryForObject(sql, Integer.class, args);
    }

    /** A role made through the endpoint; gives its id. */
    private int role(String name) throws Exception {
        post("/auth/manager/ops/role/edit", admin, JSONUtil.createObj().set("name", name));
        // MAX(id) gives the newest role row carrying that name.
        return id("SELECT MAX(id) FROM auth_role WHERE name = ?", name);
    }

    /** A manager with these roles, made through the endpoint; gives his id. */
    private int manager(String account, String password, List<Integer> roles) throws Exception {
        JSONObject answer = post("/auth/manager/ops/manager/edit", admin, JSONUtil.createObj().set("account", account)
                .set("password", password).set("nickName", "名" + account).set("phone", "13800000000").set("roleIds", roles));
        // Checking code 200 makes a failed save stop the test here rather than at the id lookup.
        assertThat(answer.getInt("code")).isEqualTo(200);
        // is_deleted = 0 skips any deleted account with the same name.
        return id("SELECT id FROM auth_manager WHERE account = ? AND is_deleted = 0", account);
    }

    @Test
    @DisplayName("J11 manager accounts and roles: add, list with role names, grants, identity types, delete; the rules refuse bad input")
    void managersAndRoles() throws Exception {
        int role = role("角色" + tag);
        int manager = manager("m" + tag, "pw", Collections.singletonList(role));
        // The stored value lacks the plain password and contains $, consistent with the salt$hash
        // form that PasswordUtils builds.
        assertThat(jdbc.queryForObject("SELECT password FROM auth_manager WHERE id = ?", String.class, manager)).doesNotContain("pw").contains("$");

        JSONObject list = get("/auth/manager/ops/manager/list", admin, "keyword", "m" + tag);
        assertThat(list.getInt("count")).isEqualTo(1);
        JSONObject row = list.getJSONArray("data").getJSONObject(0);
        assertThat(row.getStr("roleName")).isEqualTo("角色" + tag);
        // roleIds come back as objects carrying an id, not as bare numbers.
        assertThat(row.getJSONArray("roleIds").getJSONObject(0).getInt("id")).isEqualTo(role);
        assertThat(get("/auth/manager/ops/role/list", admin, "keyword", tag).getInt("count")).isEqualTo(1);
        assertThat(get("/auth/manager/ops/manager/role/page", admin, "keyword", "m" + tag).getJSONArray("data").getJSONObject(0).getStr("roleName")).isEqualTo("角色" + tag);
        // The role was already granted when the manager was created, so granting it again is
        // refused.
        assertThat(post("/auth/manager/ops/manager/role/edit", admin, JSONUtil.createObj().set("roleId", role).set("managerId", manager))
                .getStr("msg")).isEqualTo("人员权限已经存在，无法重复分配");

        // Two identity types saved give two entries in the list.
        post("/auth/manager/ops/manager/type/save", admin, JSONUtil.createObj().set("managerId", manager).set("typeList", new String[]{"a", "b"}));
        assertThat(get("/auth/manager/ops/manager/type/list", admin, "id", "" + manager).getJSONArray("data")).hasSize(2);

        // base is cloned for each case so one case's settings do not leak into the next.
        JSONObject base = JSONUtil.createObj().set("account", "m" + tag).set("password", "pw").set("phone", "13800000000");
        // The cases share the existing account m, so the messages show the check order: empty
        // roles and a bad phone are both reported before the account clash, and an empty password
        // is only reached with the new account n.
        assertThat(post("/auth/manager/ops/manager/edit", admin, base.clone().set("roleIds", Collections.emptyList())).getStr("msg")).isEqualTo("请选择角色");
        assertThat(post("/auth/manager/ops/manager/edit", admin, base.clone().set("roleIds", Collections.singletonList(role)).set("phone", "123")).getStr("msg")).isEqualTo("手机号格式有误");
        assertThat(post("/auth/manager/ops/manager/edit", admin, base.clone().set("roleIds", Collections.singletonList(role))).getStr("msg")).isEqualTo("账号已经存在");
        assertThat(post("/auth/manager/ops/manager/edit", admin, base.clone().set("account", "n" + tag).set("password", "").set("roleIds", Collections.singletonList(role))).getStr("msg")).isEqualTo("密码不能为空");

        // Id 1 is refused as the super admin.
        assertThat(post("/auth/manager/ops/manager/del", admin, JSONUtil.createObj().set("id", "1")).getStr("msg")).isEqualTo("无权删除超管");
        // Deleting marks the account is_deleted 1, drops its role grants, and its sign-in then
        // gives an empty token.
        assertThat(post("/auth/manager/ops/manager/del", admin, JSONUtil.createObj().set("id", "" + manager)).getInt("code")).isEqualTo(200);
        assertThat(id("SELECT is_deleted FROM auth_manager WHERE id = ?", manager)).isEqualTo(1);
        assertThat(id("SELECT COUNT(*) FROM auth_manager_role WHERE manager_id = ? AND is_deleted = 0", manager)).isZero();
        assertThat(SignIn.manager(mvc, "m" + tag)).isEmpty();
    }

    @Test
    @DisplayName("J12 data scope: buildings and colleges given to a manager are listed, and are his buildings when he signs in")
    void managerScope() throws Exception {
        int manager = manager("s" + tag, "pw", Collections.singletonList(role("范围" + tag)));
        jdbc.update("INSERT INTO dm_mode_dorm_lou (lou_dong) VALUES (?), (?)", "A" + tag, "B" + tag);
        // The two new buildings are taken as ids b - 1 and b.
        int b = id("SELECT MAX(id) FROM dm_mode_dorm_lou");
        jdbc.update("INSERT INTO dm_mode_school_campus_college (name) VALUES (?)", "学院" + tag);
        int college = id("SELECT MAX(id) FROM dm_mode_school_campus_college");

        post("/auth/manager/ops/manager/lou/distribution", admin, JSONUtil.createObj().set("managerId", manager).set("louIds", new int[]{b - 1, b}));
        assertThat(get("/auth/manager/ops/manager/lou/list", admin, "id", "" + manager).getJSONArray("data")).hasSize(2);
        // Signed in, the manager's own building list shows exactly the two buildings given to him.
        JSONArray mine = get("/auth/manager/ops/get/lou/list", SignIn.manager(mvc, "s" + tag)).getJSONArray("data");
        assertThat(mine.stream().map(o -> ((JSONObject) o).getStr("louDong"))).containsExactlyInAnyOrder("A" + tag, "B" + tag);

        post("/auth/manager/ops/manager/college/distribution", admin, JSONUtil.createObj().set("managerId", manager).set("collegeIds", new int[]{college}));
        assertThat(get("/auth/manager/ops/manager/college/list", admin, "id", "" + manager).getJSONArray("data").getJSONObject(0).getInt("collegeId")).isEqualTo(college);
        // An unknown manager id is refused.
        assertThat(post("/auth/manager/ops/manager/lou/distribution", admin, JSONUtil.createObj().set("managerId", 999999).set("louIds", new int[]{b}))
                .getStr("msg")).isEqualTo("管理员编号有误");
    }

    @Test
    @DisplayName("J13/J14 menus: modules, sub-modules and actions granted to a role make the signed-in manager's menu and buttons; granting actions keeps the sub-modules; a deleted role gives none")
    void menusAndRights() throws Exception {
        int role = role("菜单" + tag);
        manager("u" + tag, "pw", Collections.singletonList(role));
        post("/menu/module/edit", admin, JSONUtil.createObj().set("name", "一级" + tag).set("seq", 5));
        int module = id("SELECT MAX(id) FROM auth_module WHERE name = ?", "一级" + tag);
        // A sub-module under an unknown module id is refused.
        assertThat(post("/menu/moduleSub/edit", admin, JSONUtil.createObj().set("moduleId", "999999").set("name", "x")).getStr("msg")).isEqualTo("一级菜单有误");
        post("/menu/moduleSub/edit", admin, JSONUtil.createObj().set("moduleId", "" + module).set("name", "二级" + tag).set("path", "/p/" + tag));
        post("/menu/moduleSub/edit", admin, JSONUtil.createObj().set("moduleId", "" + module).set("name", "另一" + tag).set("path", "/q/" + tag));
        // MIN here and MAX below give the first and second of the two sub-modules made above.
        int sub = id("SELECT MIN(id) FROM auth_modulesub WHERE module_id = ?", module);
        // An action without modeId is refused.
        assertThat(post("/menu/action/edit", admin, JSONUtil.createObj().set("name", "按钮")).getStr("msg")).isEqualTo("请填写完整信息");
        post("/menu/action/edit", admin, JSONUtil.createObj().set("modeId", "" + sub).set("name", "新增").set("action", "add"));
        int action = id("SELECT MAX(id) FROM auth_menu_action WHERE mode_id = ?", "" + sub);
        JSONObject tree = get("/menu/module/list", admin, "keyword", "一级" + tag).getJSONArray("data").getJSONObject(0);
        assertThat(tree.getJSONArray("children")).hasSize(2);
        assertThat(get("/menu/action/list", admin, "modeId", "" + sub).getJSONArray("data")).hasSize(1);

        // A grant carrying neither modules nor actions is refused.
        assertThat(post("/menu/action/role/edit", admin, JSONUtil.createObj().set("roleId", role)).getStr("msg")).isEqualTo("请选择要分配的权限");
        int other = id("SELECT MAX(id) FROM auth_modulesub WHERE module_id = ?", module);
        // Sub-modules and actions are granted in two separate calls; the lists afterwards still
        // show both sub-modules, so the action grant does not replace the module grant.
        post("/menu/action/role/edit", admin, JSONUtil.createObj().set("roleId", role).set("roleModule", new String[]{"" + sub, "" + other}));
        post("/menu/action/role/edit", admin, JSONUtil.createObj().set("roleId", role).set("actionId", new int[]{action}));
        assertThat(get("/menu/role/module/sub/list", admin, "id", "" + role).getJSONArray("data").toList(String.class)).containsExactlyInAnyOrder("" + sub, "" + other);
        assertThat(get("/menu/action/role/list", admin, "id", "" + role).getJSONArray("data").getJSONObject(0).getStr("modid")).isEqualTo("" + sub);

        String user = SignIn.manager(mvc, "u" + tag);
        List<Map> one = get("/menu/moduleOne", user).getJSONArray("data").toList(Map.class);
        // The signed-in menu starts with the fixed welcome entry, followed by the granted module.
        assertThat(one).extracting(m -> String.valueOf(m.get("id"))).containsExactly("welcome", "" + module);
        assertThat(get("/menu/moduleTwo", user, "id", "" + module).getJSONArray("data")).extracting(o -> ((JSONObject) o).getStr("path")).containsExactlyInAnyOrder("/p/" + tag, "/q/" + tag);
        assertThat(get("/auth/manager/ops/get/action/list", user, "modeId", "" + sub).getJSONArray("data").getJSONObject(0).getStr("action")).isEqualTo("add");

        // Deleting a sub-module drops it at once from the menu seen through an existing token.
        post("/menu/moduleSub/del", admin, JSONUtil.createObj().set("id", "" + sub));
        assertThat(get("/menu/moduleTwo", user, "id", "" + module).getJSONArray("data")).extracting(o -> ((JSONObject) o).getStr("path")).containsExactly("/q/" + tag);
        // After the role is deleted, sign-in gives no token, and the earlier token sees only
        // welcome, no sub-modules and no actions.
        post("/auth/manager/ops/role/del", admin, JSONUtil.createObj().set("id", "" + role));
        assertThat(SignIn.manager(mvc, "u" + tag)).isEmpty();
        assertThat(get("/menu/moduleOne", user).getJSONArray("data")).hasSize(1);
        assertThat(get("/menu/moduleTwo", user, "id", "" + module).getJSONArray("data")).isEmpty();
        assertThat(get("/auth/manager/ops/get/action/list", user, "modeId", "" + sub).getJSONArray("data")).isEmpty();
        post("/menu/module/del", admin, JSONUtil.createObj().set("id", "" + module));
        // Deleting the module also removes its remaining sub-module row.
        assertThat(id("SELECT COUNT(*) FROM auth_modulesub WHERE module_id = ?", module)).isZero();
    }

    @Test
    @DisplayName("J15 mobile accounts: doormen and counsellors made with their role sign in on mobile and see their profile; plain accounts are listed and deleted")
    void mobileAccounts() throws Exception {
        // Role 41 is given to the doorman and 40 to the counselor, as the doorman and counselor
        // pages below confirm.
        int doorman = manager("d" + tag, "pw-d", Collections.singletonList(41));
        int counselor = manager("c" + tag, "pw-c", Collections.singletonList(40));
        jdbc.update("INSERT INTO dm_mode_dorm_lou (lou_dong) VALUES (?)", "门" + tag);
        post("/auth/manager/ops/manager/lou/distribution", admin, JSONUtil.createObj().set("managerId", doorman).set("louIds", new int[]{id("SELECT MAX(id) FROM dm_mode_dorm_lou")}));

        assertThat(get("/manager/mobile/user/doorman/page", admin, "keyword", tag).getJSONArray("data").getJSONObject(0).getInt("id")).isEqualTo(doorman);
        assertThat(get("/manager/mobile/user/counselor/page", admin, "keyword", tag).getJSONArray("data").getJSONObject(0).getInt("id")).isEqualTo(counselor);
        // Of the two managers made with this tag, /app/comm/fdy/page lists only one.
        assertThat(get("/app/comm/fdy/page", admin, "keyword", tag).getInt("count")).isEqualTo(1);

        // Mobile sign-in takes the manager's own password and returns the doorman together with
        // his assigned building.
        JSONObject doormanInfo = get("/app/user/doorman/info", SignIn.mobile(mvc, "d" + tag, "pw-d")).getJSONObject("data");
        assertThat(doormanInfo.getInt("id")).isEqualTo(doorman);
        assertThat(doormanInfo.getJSONArray("louIds").getJSONObject(0).getStr("louDong")).isEqualTo("门" + tag);
        assertThat(get("/app/user/counselor/info", SignIn.mobile(mvc, "c" + tag, "pw-c")).getJSONObject("data").getStr("nickName")).isEqualTo("名c" + tag);
        // A doorman's token is refused on the counselor profile.
        assertThat(get("/app/user/counselor/info", SignIn.mobile(mvc, "d" + tag, "pw-d")).getStr("msg")).isEqualTo("不支持查询");

        post("/manager/mobile/user/save", admin, JSONUtil.createObj().set("account", "p" + tag).set("password", "pw").set("userType", "doorman"));
        // The same account without an id is refused as a duplicate.
        assertThat(post("/manager/mobile/user/save", admin, JSONUtil.createObj().set("account", "p" + tag)).getStr("msg")).isEqualTo("账号重复");
        JSONArray page = get("/manager/mobile/user/page", admin, "keyword", "p" + tag).getJSONArray("data");
        assertThat(page).hasSize(1);
        // an edit with a blank password keeps the stored one
        post("/manager/mobile/user/save", admin, JSONUtil.createObj().set("id", page.getJSONObject(0).getStr("id"))
                .set("account", "p" + tag).set("password", "").set("userType", "doorman"));
        assertThat(SignIn.mobile(mvc, "p" + tag, "pw")).isNotEmpty();
        post("/manager/mobile/user/delete", admin, JSONUtil.createObj().set("id", page.getJSONObject(0).getStr("id")));
        // After the delete the account no longer shows in the page.
        assertThat(get("/manager/mobile/user/page", admin, "keyword", "p" + tag).getJSONArray("data")).isEmpty();
    }

    @Test
    @DisplayName("J16 audit: a self-registered student waits for his counsellor, who lists, edits and approves him; the super admin refuses another with its reason; the rules refuse the rest")
    void auditSelfRegistered() throws Exception {
        // k is the student's counselor; o is another counselor who must be refused.
        int counselor = manager("k" + tag, "pw-k", Collections.singletonList(40));
        manager("o" + tag, "pw-o", Collections.singletonList(40));
        // Registration is sent with an empty token.
        post("/app/user/register", "", JSONUtil.createObj().set("account", "i" + tag).set("password", "pw-i"));
        String student = SignIn.mobile(mvc, "i" + tag, "pw-i");
        // Filling in the profile with counselorId leaves the account waiting under that counselor.
        assertThat(post("/app/user/international/info/update", student, JSONUtil.createObj().set("name", "留学生").set("studentNumber", "I" + tag)
                .set("passportNumber", "P" + tag).set("counselorId", "" + counselor)).getInt("code")).isEqualTo(200);
        String mobileUser = jdbc.queryForObject("SELECT id FROM dm_mobile_user WHERE account = ?", String.class, "i" + tag);
        assertThat(jdbc.queryForObject("SELECT status FROM dm_mobile_user WHERE id = ?", String.class, mobileUser)).isEqualTo("wait");

        String mine = SignIn.mobile(mvc, "k" + tag, "pw-k");
        String other = SignIn.mobile(mvc, "o" + tag, "pw-o");
        // k's list finds the student by passport number, while o's list is empty.
        JSONArray waiting = get("/manager/mobile/user/audit/page", mine, "status", "wait").getJSONArray("data");
        assertThat(waiting).extracting(o -> ((JSONObject) o).getStr("passportNumber")).containsExactly("P" + tag);
        assertThat(get("/manager/mobile/user/audit/page", other, "status", "wait").getInt("count")).isZero();
        // The admin passes an empty counselor id to the query, so no counselor filter applies.
        assertThat(get("/manager/mobile/user/audit/page", admin).getInt("count")).isGreaterThan(0);
        // A student token is neither counselor nor admin and is refused.
        assertThat(get("/manager/mobile/user/audit/page", student).getStr("msg")).isEqualTo("只有辅导员才能执行此操作");

        // audit checks in order the caller's role, the status value, the refuse reason, the
        // record, ownership and the wait status, so o is stopped at ownership while k's bad inputs
        // are stopped before it.
        assertThat(post("/manager/mobile/user/audit", other, JSONUtil.createObj().set("mobileUserId", mobileUser).set("auditStatus", "success")).getStr("msg")).isEqualTo("无权审核该用户");
        assertThat(post("/manager/mobile/user/audit", mine, JSONUtil.createObj().set("mobileUserId", mobileUser).set("auditStatus", "refuse")).getStr("msg")).isEqualTo("拒绝时必须填写原因");
        assertThat(post("/manager/mobile/user/audit", mine, JSONUtil.createObj().set("mobileUserId", mobileUser).set("auditStatus", "maybe")).getStr("msg")).isEqualTo("审核结果只能是success或refuse");
        // The edit must come before approval, since only waiting accounts may be edited; only the
        // sent name and nationality change on the student row.
        post("/manager/mobile/user/audit/edit", mine, JSONUtil.createObj().set("mobileUserId", mobileUser).set("name", "改名").set("nationality", "NZ"));
        assertThat(jdbc.queryForMap("SELECT name, nationality FROM dm_mode_student WHERE student_number = ?", "I" + tag)).containsEntry("name", "改名").containsEntry("nationality", "NZ");
        assertThat(post("/manager/mobile/user/audit", mine, JSONUtil.createObj().set("mobileUserId", mobileUser).set("auditStatus", "success")).getInt("code")).isEqualTo(200);
        assertThat(jdbc.queryForObject("SELECT status FROM dm_mobile_user WHERE id = ?", String.class, mobileUser)).isEqualTo("success");
        // A second approval is refused because the status is no longer wait.
        assertThat(post("/manager/mobile/user/audit", mine, JSONUtil.createObj().set("mobileUserId", mobileUser).set("auditStatus", "success")).getStr("msg")).isEqualTo("该用户已审核，无法重复审核");

        post("/app/user/register", "", JSONUtil.createObj().set("account", "j" + tag).set("password", "pw-j"));
        post("/app/user/international/info/update", SignIn.mobile(mvc, "j" + tag, "pw-j"), JSONUtil.createObj().set("name", "留学生二")
                .set("studentNumber", "J" + tag).set("passportNumber", "Q" + tag).set("counselorId", "" + counselor));
        String second = jdbc.queryForObject("SELECT id FROM dm_mobile_user WHERE account = ?", String.class, "j" + tag);
        // The admin skips the ownership check, so it may refuse k's student, giving a reason that
        // is stored with the status.
        assertThat(post("/manager/mobile/user/audit", admin, JSONUtil.createObj().set("mobileUserId", second).set("auditStatus", "refuse")
                .set("refuseReason", "护照不清")).getInt("code")).isEqualTo(200);
        assertThat(jdbc.queryForMap("SELECT status, refuse_reason FROM dm_mobile_user WHERE id = ?", second))
                .containsEntry("status", "refuse").containsEntry("refuse_reason", "护照不清");
    }
}
