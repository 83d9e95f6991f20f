/*
 * Serves the root-level web endpoints: sign-on entry points that build a GetStudentDTO from the
 * request and hand it to ZustAuthConfig for the redirect, a login-log page, CRUD on system config
 * rows, and Excel exports. Most handlers are thin: they read a DTO, call a service or a mapper,
 * and wrap the result in ApiResp. The log and config handlers instead query through LogLoginMapper
 * directly. Handlers marked @TokenIgnore are reachable without a token; the others depend on the
 * token handling set up elsewhere in the base package.
 */
package com.welsatec.app.controller;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.config.AppConfig;
import com.welsatec.app.config.ZustAuthConfig;
import com.welsatec.app.mapper.DmModeStudentMapper;
import com.welsatec.app.mapper.LogLoginMapper;
import com.welsatec.app.pojos.dto.app.ConfigEditDTO;
import com.welsatec.app.pojos.dto.app.ConfigListDTO;
import com.welsatec.app.pojos.dto.app.GetStudentDTO;
import com.welsatec.app.pojos.vo.bed.ExportBedVo;
import com.welsatec.app.service.DmModeDormLouService;
import com.welsatec.app.service.DmModeStudentService;
import com.welsatec.app.utils.ExcelUtils;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.config.token.TokenIgnore;
import com.kepai.base.mapper.AuthManagerMapper;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.dao.AuthManager;
import com.kepai.base.pojos.dao.BaseSystemConfig;
import com.kepai.base.pojos.dto.IdDTO;
import com.kepai.base.pojos.dto.PageDTO;
import com.kepai.base.pojos.vo.LoginVo;
import com.kepai.base.service.SystemConfigService;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/")
public class IndexController {

    @Autowired
    DmModeStudentService dmModeStudentService;
    @Autowired
    SystemConfigService systemConfigService;
    @Autowired
    LogLoginMapper logLoginMapper;
    @Autowired
    AuthManagerMapper authManagerMapper;
    @Autowired
    AppConfig appConfig;
    @Autowired
    ZustAuthConfig zustAuthConfig;
    @Autowired
    DmModeDormLouService dmModeDormLouService;

    /**
     * 导出床位信息
     */
    @GetMapping("/export/bed")
    public ApiResp<String> export(IdDTO dto) {

        // The service's base mapper is cast to DmModeStudentMapper because exportBed is declared
        // only on that mapper.
        DmModeStudentMapper se = (DmModeStudentMapper) dmModeStudentService.getBaseMapper();
        List<ExportBedVo> voList = se.exportBed(dto.getId());

        // The rows are written to a spreadsheet and the returned path string is sent back to the
        // client, not the file content.
        String path = ExcelUtils.exportList(voList, ExportBedVo.class, "", "各楼幢床位信息");

        return ApiResp.respOK(path);
    }

    @TokenIgnore
    @RequestMapping("/")
    public void index(HttpServletRequest request, HttpServletResponse response) {


        // The DTO is built from the incoming request, and ZustAuthConfig then decides where to
        // redirect based on it.
        GetStudentDTO dto = zustAuthConfig.build(request);

        zustAuthConfig.redirect(appConfig, dto, response);
    }


    @TokenIgnore
    @RequestMapping("/mobile")
    public void mobile(HttpServletRequest request, HttpServletResponse response) {
        GetStudentDTO dto = zustAuthConfig.build(request);
        // The "mobile" tag is set after build() and before redirect(), so redirect() can route
        // this entry differently from the plain root entry.
        dto.setFrom("mobile");
        zustAuthConfig.redirect(appConfig, dto, response);
    }

    /**
     * 管理员手机端
     */
    @TokenIgnore
    @RequestMapping("/mobile/check")
    public void mobileCheck(HttpServletRequest request, HttpServletResponse response) {
        GetStudentDTO dto = zustAuthConfig.build(request);
        dto.setFrom("mobile-check");

        zustAuthConfig.redirect(appConfig, dto, response);
    }

    /**
     * 测试token会员登录
     */
    @TokenIgnore
    @RequestMapping("/check/test")
    public void mobileCheck(String no, HttpServletResponse response) {
        // A token is issued for the account number given, but it is kept only if viewPermission
        // returns a non-empty value for that account.
        String token = zustAuthConfig.authManagerLogin(no);
        String s = zustAuthConfig.getAuthManagerRoleMapper().viewPermission(no);
        if (StrUtil.isEmpty(s)) {
            token = "";
        }

        // When the permission lookup came back empty, the redirect still happens, but with
        // "token=" empty.
        appConfig.sendRedirect("/html/mobile/check/index.html#/?token=" + token + "&type=2", response);
    }


    @TokenIgnore
    @RequestMapping("/authentication/caslogout.jsp")
    public void caslogout(HttpServletRequest request, HttpServletResponse response) {
        zustAuthConfig.logout(appConfig, request, response);
    }


    /**
     * 查询登陆日志
     */
    @GetMapping("/log/login")
    public Map<String, Object> listLoginLog(PageDTO dto) {
        Map<String, Object> map1 = new HashMap<>();

        Page<Object> page = dto.pageObj();
        // The mapper fills the page object, so page.getTotal() is only meaningful after this call.
        List<Map<String, Object>> list = logLoginMapper.listLoginLog(page, dto.getKeyword());

        for (Map<String, Object> map : list) {
            // The managerId value is read as an Integer and swapped in place for the manager's
            // account name. If no manager row matches, the numeric id stays in the map.
            Integer managerId = (Integer) map.get("managerId");
            AuthManager codes = authManagerMapper.selectOne(new QueryWrapper<AuthManager>()
                    .eq("id", managerId).select("account").last("limit 1"));
            if (ObjectUtil.isNotEmpty(codes)) {
                map.put("managerId", codes.getAccount());
            }
        }

        map1.put("data", list);
        // recordsTotal is the total row count across all pages, not the size of this page.
        map1.put("recordsTotal", page.getTotal());
        map1.put("code", 200);
        return map1;
    }


    @GetMapping("/config/list")
    public ApiResp<List<BaseSystemConfig>> configList(ConfigListDTO dto) {

        // The length is overwritten before pageObj() is built, so the caller's page length is
        // ignored for this list.
        dto.setLength("10000L");

        QueryWrapper<BaseSystemConfig> wrapper = new QueryWrapper<>();

        // The is_deleted filter is applied only when the client sends a value; otherwise rows of
        // both states are listed.
        if (StrUtil.isNotEmpty(dto.getIsDeleted())) {
            wrapper.eq("is_deleted", dto.getIsDeleted());
        }

        // A keyword search runs against both remark and config_key, and the results are ordered by
        // key.
        dto.likeColumns(wrapper, "remark", "config_key");
        wrapper.orderByAsc("config_key");
        Page<BaseSystemConfig> page = logLoginMapper.configList(dto.pageObj(), wrapper);
        return ApiResp.respOK(page);
    }


    @PostMapping("/config/status")
    public ApiResp<String> configList(@Valid @RequestBody IdDTO dto) {
        BaseSystemConfig byId = logLoginMapper.getById(dto.getId());
        if (ObjectUtil.isEmpty(byId)) {
            throw new ApiException("操作失败");
        }
        // The flag flips between the two states: 0 becomes 1 and 1 becomes 0.
        byId.setIsDeleted(1 - byId.getIsDeleted());

        logLoginMapper.updateConfig(byId.getIsDeleted(), byId.getId());
        return ApiResp.respOK("");
    }

    @PostMapping("/config/edit")
    public ApiResp<String> configEdit(@Valid @RequestBody ConfigEditDTO dto) {

        BaseSystemConfig bean = BeanUtil.copyProperties(dto, BaseSystemConfig.class);
        bean.setUpdateTime(DateUtil.date());

        // With no id a new row is inserted with both timestamps set. The version-number checks
        // below run only on edits.
        if (ObjectUtil.isEmpty(dto.getId())) {
            bean.setCreateTime(DateUtil.date());
            systemConfigService.save(bean);
        } else {

            // For the system_version_code key, a non-numeric value is rejected before any lookup.
            if (StrUtil.equals("system_version_code", dto.getConfigKey()) &&
                    !NumberUtil.isNumber(dto.getConfigVal())) {
                throw new ApiException("当前版本号只能为数字");
            }

            BaseSystemConfig byId = logLoginMapper.getById(dto.getId() + "");
            // A new version may not go below the stored one. For example, with "5" stored, "4" is
            // rejected while "5" or "6" pass. If the stored row is not found, the check is
            // skipped.
            if (ObjectUtil.isNotEmpty(byId) && StrUtil.equals("system_version_code", dto.getConfigKey()) &&
                    NumberUtil.parseInt(dto.getConfigVal()) < NumberUtil.parseInt(byId.getConfigVal())) {
                throw new ApiException("版本号不能小于当前版本");
            }

            // updateById returning false is reported as a failure, which the message ties to the
            // row being disabled.
            boolean b = systemConfigService.updateById(bean);
            if (!b) {
                throw new ApiException("操作失败，请检查是否被禁用");
            }
        }
        return ApiResp.respOK("");
    }


    /**
     * CAS认证登录
     */
    @TokenIgnore
    @RequestMapping("/login/auto")
    public ApiResp<LoginVo> loginAuto(HttpServletRequest request) {
        GetStudentDTO dto = zustAuthConfig.build(request);
        LoginVo login = zustAuthConfig.login(dto);
        ApiResp<LoginVo> respOK = ApiResp.respOK(login);
        // A login without a token returns code 110. If the CAS user was identified but still got
        // no token, it returns 404 instead, so the client can tell the two cases apart.
        if (StrUtil.isEmpty(login.getToken())) {
            respOK.setCode(110);
            if (!StrUtil.isEmpty(dto.getCasUser())) {
                respOK.setCode(404);
            }
        }
        return respOK;
    }

    /**
     * 导出管理楼栋信息
     */
    @GetMapping("/export/lou/stat")
    @TokenIgnore
    public ApiResp<String> exportLouStat() {
        return ApiResp.respOK(dmModeDormLouService.exportLouStat());
    }

    /**
     * 导出用户类型统计表
     */
    @GetMapping("/export/user/type/stat")
    @TokenIgnore
    public ApiResp<String> exportUserTypeStat() {
        return ApiResp.respOK(dmModeDormLouService.exportUserTypeStat());
    }


    @TokenIgnore
    @RequestMapping("/campus/code/skip")
    public void entranceSkip(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // 学校云
        GetStudentDTO dto = zustAuthConfig.build(request);
        // The redirect prefix is read from the entrance_school_skip_path config key, and a literal
        // value is passed alongside it in the same call.
        BaseSystemConfig system = systemConfigService.getConfigOne("entrance_school_skip_path",
                "https://campus-portal.example/entrance/school/sg?psd=YOUR_PSD_HERE&code=");

        // The CAS user from the request is appended directly after the configured prefix.
        response.sendRedirect(system.getConfigVal() + dto.getCasUser());
    }


    @GetMapping("/qr/code/redirect")
    @TokenIgnore
    public void qrCodeRedirect(HttpServletRequest request, HttpServletResponse response) {
        // This sends a fixed client-side route with no parameters taken from the request.
        String redirect = "/html/ding/index.html#/new/search";
        appConfig.sendRedirect(redirect, response);
    }
}
