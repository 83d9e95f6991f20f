/*
 * Turns the identity a CAS gateway passes in request headers into a login token and redirects the
 * browser to the matching front end. build copies the headers and the from parameter into a
 * GetStudentDTO. login decides who may sign in according to that from value, and redirect calls
 * login and builds the target URL from the token and the user type. Manager logins go through
 * authManagerLogin, which also records a login log row. logout ends the session and sends the user
 * to the CAS logout address.
 */
package com.welsatec.app.config;

import cn.hutool.core.net.URLEncoder;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.servlet.ServletUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.welsatec.app.mapper.AuthManagerRoleMapper;
import com.welsatec.app.mapper.LogLoginMapper;
import com.welsatec.app.pojos.dao.LogLogin;
import com.welsatec.app.pojos.dao.DmModeHousemaster;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.dto.app.GetStudentDTO;
import com.welsatec.app.service.DmModeHousemasterService;
import com.welsatec.app.service.DmModeStudentService;
import com.kepai.base.pojos.TokenParse;
import com.kepai.base.pojos.dao.AuthManager;
import com.kepai.base.pojos.vo.LoginVo;
import com.kepai.base.service.AuthManagerService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lombok.Data;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 整个登陆核心方法 在这边
 */
@Component
@Data
public class ZustAuthConfig {
    @Autowired
    AuthManagerService managerService;
    @Autowired
    DmModeHousemasterService housemasterService;
    @Autowired
    DmModeStudentService studentService;
    @Autowired
    AuthManagerRoleMapper authManagerRoleMapper;
    @Autowired
    LogLoginMapper logLoginMapper;

    /**
     * 根据管理员账号 登陆系统，返回token
     */
    public String authManagerLogin(String no) {
        // Matches the first non-deleted manager whose account equals the CAS user. An empty
        // string, not null, signals that no manager matched.
        AuthManager one = managerService.getOne(new QueryWrapper<AuthManager>().eq("is_deleted", 0).eq("account", no).last("limit 1"));
        if (one == null) {
            return "";
        }
        LogLogin log = new LogLogin();
        log.setManagerId(one.getId());
        log.setIsDeleted(0);
        log.setCreateTime(new Date());
        // A log row is written only on a successful match, and before the token is issued.
        logLoginMapper.insert(log);

        TokenParse me = new TokenParse(one.getId() + "", "manager");
        return me.toToken();
    }

    /**
     * 构造出 CAS 路线下的数据
     */
    public GetStudentDTO build(HttpServletRequest request) {
        GetStudentDTO getStudentDTO = new GetStudentDTO();
        getStudentDTO.setCasUser(ServletUtil.getHeader(request, "cas_user", "utf-8"));
        getStudentDTO.setCasUserContainerId(ServletUtil.getHeader(request, "cas_user_containerId", "utf-8"));
        getStudentDTO.setCasUserCn(ServletUtil.getHeader(request, "cas_user_cn", "utf-8"));

        getStudentDTO.setCasUserAlias(ServletUtil.getHeader(request, "cas_user_alias", "utf-8"));
        getStudentDTO.setCasUserMemberOf(ServletUtil.getHeader(request, "cas_user_memberOf", "utf-8"));
        getStudentDTO.setCasUserGender(ServletUtil.getHeader(request, "cas_user_gender", "utf-8"));
        // from is the only value taken from the request parameters instead of a header. login
        // defaults it to manager when it is empty.
        getStudentDTO.setFrom(ServletUtil.getParamMap(request).get("from"));

        return getStudentDTO;
    }

    /**
     * 对用户 进行登陆
     */
    public LoginVo login(GetStudentDTO getStudentDTO) {

        /*
         * 如果 没有传递 from 参数，则默认为 宿管后台
         */
        if (StrUtil.isEmpty(getStudentDTO.getFrom())) {
            getStudentDTO.setFrom("manager");
        }

        LoginVo loginVo = new LoginVo();
        // The user map starts empty, and only the mobile path puts a type into it.
        loginVo.setUser(new HashMap<>(16));
        if (Objects.equals(getStudentDTO.getFrom(), "manager")) {
            // 宿管后台，则管理员登陆，是没有其他身份的。也不允许登陆其他身份。
            loginVo.setToken(this.authManagerLogin(getStudentDTO.getCasUser()));
        }

        if (StrUtil.equals(getStudentDTO.getFrom(), "mobile-check")) {
            // A mobile-check login needs a non-empty permission result for the CAS user; otherwise
            // the token stays null.
            String s = authManagerRoleMapper.viewPermission(getStudentDTO.getCasUser());
            if (StrUtil.isNotEmpty(s)) {
                loginVo.setToken(this.authManagerLogin(getStudentDTO.getCasUser()));
            }
        }


        // Tries the student number, then the manager account, then the housemaster number, and
        // stops at the first that yields a token. The type is 1, 2 or 3 respectively.
        if (Objects.equals(getStudentDTO.getFrom(), "mobile")) {

            // 手机端，则从学生 - 管理员 - 宿管 依次执行

            DmModeStudent one = studentService.getOne(new QueryWrapper<DmModeStudent>().eq("is_deleted", 0).eq("student_number", getStudentDTO.getCasUser()).last("limit 1"));
            if (ObjectUtil.isNotEmpty(one)) {
                TokenParse student = new TokenParse(one.getId() + "", "mobile");
                loginVo.setToken(student.toToken());
                loginVo.getUser().put("type", 1);
                // student
            }

            // Type 2 is put whenever the manager lookup is tried, even if it returns an empty
            // token. A user who matches nobody therefore ends with an empty token and type 2.
            if (StrUtil.isEmpty(loginVo.getToken())) {
                loginVo.setToken(this.authManagerLogin(getStudentDTO.getCasUser()));
                // 管理员
                loginVo.getUser().put("type", 2);
            }

            if (StrUtil.isEmpty(loginVo.getToken())) {
                DmModeHousemaster one1 = housemasterService.getOne(new QueryWrapper<DmModeHousemaster>().eq("is_deleted", 0).eq("no", getStudentDTO.getCasUser()).last("limit 1"));
                if (ObjectUtil.isNotEmpty(one1)) {
                    // Student and housemaster tokens both carry the type mobile, so only the type
                    // entry in the user map tells them apart.
                    TokenParse manager = new TokenParse(one1.getId() + "", "mobile");
                    loginVo.setToken(manager.toToken());

                    // 宿管
                    loginVo.getUser().put("type", 3);
                }
            }
        }

        return loginVo;
    }

    /**
     * 对应的后台 则跳转 WEB 宿舍后台
     */
    public void redirect(AppConfig appConfig, GetStudentDTO getStudentDTO, HttpServletResponse response) {
        LoginVo login = this.login(getStudentDTO);

        // Manager logins go to the manager login page with the token, or to its 403 page when the
        // token is empty.
        if (Objects.equals(getStudentDTO.getFrom(), "manager")) {
            // 根据用户类型执行不同的重定向
            if (!StrUtil.isEmpty(login.getToken())) {
                appConfig.sendRedirect("/html/manager/index.html#/login?token=" + login.getToken(), response);
            } else {
                appConfig.sendRedirect("/html/manager/index.html#/403", response);
            }
            return;
        }

        // Check logins are sent with type 2 even when no token was issued, and a null token is
        // concatenated as the text null.
        if (StrUtil.equals(getStudentDTO.getFrom(), "mobile-check")) {
            // 检查端
            appConfig.sendRedirect("/html/mobile/check/index.html#/?token=" + login.getToken() + "&type=2", response);
            return;
        }

        // Every other from value, mobile included, lands on the mobile page. For a source that
        // login does not handle, both the token and the type are null here.
        appConfig.sendRedirect("/html/mobile/index.html#/?token=" + login.getToken() + "&type=" + login.getUser().get("type"), response);
    }

    /**
     * 退出登陆
     */
    public void logout(AppConfig appConfig, HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        // getSession creates a session first if the request had none, so invalidate always has a
        // session to end.
        session.invalidate();
        String casLogoutUrl = ServletUtil.getHeader(request, "cas_logout_url", "utf-8");
        try {
            // The application host is URL-encoded and appended directly to the cas_logout_url
            // header value, so that value must end where the return address belongs. An
            // IOException from the redirect is ignored.
            response.sendRedirect(casLogoutUrl + URLEncoder.createQuery().encode(appConfig.getHost(), StandardCharsets.UTF_8));
        } catch (IOException e) {
        }
    }
}
