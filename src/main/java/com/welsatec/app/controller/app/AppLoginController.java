/*
 * Issues app tokens through two routes. The first matches phone and name against managers and then
 * against students. The second checks an account and password for mobile users. Both endpoints are
 * marked TokenIgnore, since they are how a caller first gets a token.
 */
package com.welsatec.app.controller.app;

import cn.hutool.core.lang.Validator;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.welsatec.app.pojos.dao.DmMobileUser;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.dto.AppLoginDTO;
import com.welsatec.app.pojos.dto.MobileLoginDTO;
import com.welsatec.app.service.DmMobileUserService;
import com.welsatec.app.service.DmModeStudentService;
import com.kepai.base.config.token.TokenIgnore;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.TokenParse;
import com.kepai.base.pojos.dao.AuthManager;
import com.kepai.base.service.AuthManagerService;
import com.kepai.base.utils.PasswordUtils;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/app")
public class AppLoginController {

	@Autowired
	DmModeStudentService studentService;
    @Autowired
    private AuthManagerService authManagerService;
    @Autowired
    private DmMobileUserService dmMobileUserService;

    @PostMapping("/login")
    @TokenIgnore
    public ApiResp<String> studentLogin(@RequestBody @Valid AppLoginDTO dto) {
        // Managers are checked first. A phone and name that match both a manager and a student
        // therefore log in with the app-manager role.
        AuthManager authManager = authManagerService.getOne(new LambdaQueryWrapper<AuthManager>()
                .eq(AuthManager::getIsDeleted, 0)
                .eq(AuthManager::getPhone, dto.getPhone())
                .eq(AuthManager::getNickName, dto.getName()));
        if (authManager != null) {
            TokenParse parse = new TokenParse(authManager.getId() + "", "app-manager");
            return ApiResp.respOK(parse.toToken());
        }
        DmModeStudent student = studentService.getOne(new LambdaQueryWrapper<DmModeStudent>()
                .eq(DmModeStudent::getIsDeleted, 0)
                .eq(DmModeStudent::getPhone, dto.getPhone())
                .eq(DmModeStudent::getName, dto.getName()));
        // When neither table matches, the request fails with the same generic login-failure
        // message.
        Validator.validateNotNull(student, "登陆失败");
        TokenParse parse = new TokenParse(student.getId() + "", "app-student");
        return ApiResp.respOK(parse.toToken());
    }

    @PostMapping("/mobile/login")
    @TokenIgnore
    public ApiResp<String> mobileLogin(@RequestBody @Valid MobileLoginDTO dto) {
        DmMobileUser one = dmMobileUserService.getOne(new LambdaQueryWrapper<DmMobileUser>()
                .eq(DmMobileUser::getIsDeleted, 0)
                .eq(DmMobileUser::getAccount, dto.getAccount()));
        Validator.validateNotNull(one, "登陆失败");
        PasswordUtils.verifyPassword(dto.getPassword(), one.getPassword());
        // The role is "mobile-" followed by the user type, and the id is the mobile user's id. The
        // house-apply endpoints map that id back to a student through the user-type id.
        TokenParse parse = new TokenParse(one.getId(), "mobile-" + one.getUserType());
        return ApiResp.respOK(parse.toToken());
    }
}
