/*
 * Serves the application's root-level endpoints: sign-in and logout redirects, login-log paging,
 * editing of system config rows, and triggers for exports, sync and record repair. The sign-in
 * handlers build a GetStudentDTO from the request through zustAuthConfig and pass it back to that
 * bean, with appConfig, to redirect or log in. The controller keeps no state of its own beyond its
 * injected beans. Handlers annotated @TokenIgnore carry that marker and the rest do not. Replies
 * are wrapped in ApiResp, except the login log, which returns a plain map.
 */
package com.welsatec.app.controller;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.config.AppConfig;
import com.welsatec.app.config.ZustAuthConfig;
import com.welsatec.app.mapper.DmModeStudentMapper;
import com.welsatec.app.mapper.LogLoginMapper;
import com.welsatec.app.pojos.dao.AsRecord;
import com.welsatec.app.pojos.dto.app.ConfigEditDTO;
import com.welsatec.app.pojos.dto.app.ConfigListDTO;
import com.welsatec.app.pojos.dto.app.GetStudentDTO;
import com.welsatec.app.pojos.vo.bed.ExportBedVo;
import com.welsatec.app.service.AsDeviceService;
import com.welsatec.app.service.AsDeviceUserService;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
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
    /**
     * Used for login-log paging and also for reading and updating system config rows.
     */
    @Autowired
    LogLoginMapper logLoginMapper;
    @Autowired
    AuthManagerMapper authManagerMapper;
    @Autowired
    AsDeviceService asDeviceService;
    @Autowired
    AppConfig appConfig;
    @Autowired
    ZustAuthConfig zustAuthConfig;
    @Autowired
    AsDeviceUserService asDeviceUserService;
    @Autowired
    DmModeDormLouService dmModeDormLouService;


    /**
     * Fetches bed rows for the given id through the student mapper's exportBed, writes them with
     * ExportBedVo as the column model, and returns the string ExcelUtils.exportList produces.
     */
    @GetMapping("/export/bed")
    public ApiResp<String> export(IdDTO dto) {
        List<ExportBedVo> voList = dmModeStudentService.getBaseMapper().exportBed(dto.getId());
        String path = ExcelUtils.exportList(voList, ExportBedVo.class, "", "各楼幢床位信息");
        return ApiResp.respOK(path);
    }

    /**
     * Leaves the DTO's from value unset; the mobile handlers differ from this one only by the from
     * value they set before the same redirect call.
     */
    @RequestMapping("/")
    @TokenIgnore
    public void index(HttpServletRequest request, HttpServletResponse response) {
        GetStudentDTO dto = zustAuthConfig.build(request);
        zustAuthConfig.redirect(appConfig, dto, response);
    }


    @RequestMapping("/mobile")
    @TokenIgnore
    public void mobile(HttpServletRequest request, HttpServletResponse response) throws IOException {
        GetStudentDTO dto = zustAuthConfig.build(request);
        dto.setFrom("mobile");
        zustAuthConfig.redirect(appConfig, dto, response);
    }

    @RequestMapping("/mobile/check")
    @TokenIgnore
    public void mobileCheck(HttpServletRequest request, HttpServletResponse response) {
        GetStudentDTO dto = zustAuthConfig.build(request);
        dto.setFrom("mobile-check");
        zustAuthConfig.redirect(appConfig, dto, response);
    }

    /**
     * Overload of mobileCheck keyed by an account number: the token from authManagerLogin is
     * blanked when viewPermission returns an empty string, so the check page then receives an
     * empty token with the fixed type=2.
     */
    @RequestMapping("/check/test")
    @TokenIgnore
    public void mobileCheck(String no, HttpServletResponse response) {
        String token = zustAuthConfig.authManagerLogin(no);
        String permission = zustAuthConfig.getAuthManagerRoleMapper().viewPermission(no);
        if (StrUtil.isEmpty(permission)) {
            token = "";
        }
        appConfig.sendRedirect("/html/mobile/check/index.html#/?token=" + token + "&type=2", response);
    }


    /**
     * Mapped to a .jsp path, but the logout itself is handled entirely by zustAuthConfig.logout.
     */
    @RequestMapping("/authentication/caslogout.jsp")
    @TokenIgnore
    public void caslogout(HttpServletRequest request, HttpServletResponse response) {
        zustAuthConfig.logout(appConfig,request, response);
    }


    /**
     * Pages the login log, then swaps each row's numeric managerId for that manager's account
     * name. For example, a row with managerId 7 becomes "admin" if manager 7 has that account,
     * while a row whose manager is not found keeps 7.
     */
    @GetMapping("/log/login")
    public Map<String, Object> listLoginLog(PageDTO dto) {
        Map<String, Object> map1 = new Hashtable<>();
        Page<Object> page = dto.pageObj();
        List<Map<String, Object>> list = logLoginMapper.listLoginLog(page, dto.getKeyword());
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> map : list) {
            ids.add(map.get("managerId"));
        }
        Map<String, String> accounts = new HashMap<>();
        // The account lookup runs only when the page has rows, and it fetches just id and account
        // for the collected ids.
        if (!ids.isEmpty()) {
            for (AuthManager manager : authManagerMapper.selectList(new QueryWrapper<AuthManager>().in("id", ids).select("id", "account"))) {
                // Keys are stored as strings so the lookup below matches whatever numeric type the
                // ids come back as.
                accounts.put(String.valueOf(manager.getId()), manager.getAccount());
            }
        }
        for (Map<String, Object> map : list) {
            Integer id = (Integer) map.get("managerId");
            if (accounts.containsKey(String.valueOf(id))) {
                map.put("managerId", accounts.get(String.valueOf(id)));
            }
        }
        map1.put("data", list);
        // The total is filled in on the page object by the paged mapper query, not counted from
        // the list.
        map1.put("recordsTotal", page.getTotal());
        map1.put("code", 200);
        return map1;
    }

    /**
     * Length is forced to 10000 so a single page returns practically every config row. The
     * is_deleted filter is added only when one is sent, remark goes to likeColumns, and rows are
     * ordered by config_key.
     */
    @GetMapping("/config/list")
    public ApiResp<List<BaseSystemConfig>> configList(ConfigListDTO dto) {
        dto.setLength("10000L");
        QueryWrapper<BaseSystemConfig> wrapper = new QueryWrapper<>();
        if (StrUtil.isNotEmpty(dto.getIsDeleted())) {
            wrapper.eq("is_deleted", dto.getIsDeleted());
        }
        dto.likeColumns(wrapper, "remark");
        wrapper.orderByAsc("config_key");
        Page<BaseSystemConfig> page = logLoginMapper.configList(dto.pageObj(), wrapper);
        return ApiResp.respOK(page);
    }

    /**
     * Overload of configList that flips is_deleted: 1 - 0 gives 1 and 1 - 1 gives 0. An unknown id
     * throws before anything is written.
     */
    @PostMapping("/config/status")
    public ApiResp<String> configList(@Valid @RequestBody IdDTO dto) {
        BaseSystemConfig byId = logLoginMapper.getById(dto.getId());
        if (ObjectUtil.isEmpty(byId)) {
            throw new ApiException("操作失败");
        }
        byId.setIsDeleted(1 - byId.getIsDeleted());
        logLoginMapper.updateConfig(byId.getIsDeleted(), byId.getId());
        return ApiResp.respOK("");
    }

    /**
     * A DTO without id is inserted with create and update times set. With an id, a
     * system_version_code value must be numeric and not below the stored one: stored "12" rejects
     * "11" and accepts "12" or "13". Any other key is updated without checks.
     */
    @PostMapping("/config/edit")
    public ApiResp<String> configEdit(@Valid @RequestBody ConfigEditDTO dto) {
        BaseSystemConfig config = BeanUtil.copyProperties(dto, BaseSystemConfig.class);
        config.setUpdateTime(DateUtil.date());
        if (ObjectUtil.isEmpty(dto.getId())) {
            config.setCreateTime(DateUtil.date());
            systemConfigService.save(config);
        } else {
            if (StrUtil.equals("system_version_code", dto.getConfigKey()) && !NumberUtil.isNumber(dto.getConfigVal())) {
                throw new ApiException("当前版本号只能为数字");
            }
            BaseSystemConfig byId = logLoginMapper.getById(dto.getId() + "");
            if (ObjectUtil.isNotEmpty(byId) && StrUtil.equals("system_version_code", dto.getConfigKey()) && NumberUtil.parseInt(dto.getConfigVal()) < NumberUtil.parseInt(byId.getConfigVal())) {
                throw new ApiException("版本号不能小于当前版本");
            }
            // A false result from updateById is reported as a failure, with the message pointing
            // at a disabled row.
            if (!systemConfigService.updateById(config)) {
                throw new ApiException("操作失败，请检查是否被禁用");
            }
        }
        return ApiResp.respOK("");
    }

    /**
     * Reads records lacking user_name in pages of 1000 by offset, for example 2500 rows give
     * batches of 1000, 1000 and 500. Exactly 2000 rows end with an empty third batch.
     */
    @GetMapping("/recreate")
    @TokenIgnore
    public ApiResp<String> reCreate() {
        int start = 0;
        int size = 1000;
        int resultSize = size;
        //分批补全缺少用户名的记录，直到某批不足一页
        List<List<AsRecord>> batches = new ArrayList<>();
        while (resultSize == size) {
            List<AsRecord> list = asDeviceService.getRecordService().list(new QueryWrapper<AsRecord>().isNull("user_name").last(StrUtil.format("limit {},{}",start,size)));
            batches.add(list);
            resultSize = list.size();
            start += resultSize;
        }
        // All pages are read before any worker starts, so updates cannot shift the offsets. Each
        // batch runs on its own pool task, and the reply returns before the updates finish.
        for (List<AsRecord> list : batches) {
            ThreadUtil.execute(() -> {
                for (AsRecord asRecord : list) {
                    asDeviceService.setRecordExt(asRecord, null);
                    asDeviceService.getRecordService().updateById(asRecord);
                }
            });
        }
        return ApiResp.respOK("");
    }

    /**
     * When login yields no token, code 110 means no CAS user was found in the request, and 404
     * means a CAS user exists but could not log in. A login with a token keeps respOK's default
     * code.
     */
    @TokenIgnore
    @RequestMapping("/login/auto")
    public ApiResp<LoginVo> loginAuto(HttpServletRequest request) {
        GetStudentDTO dto = zustAuthConfig.build(request);
        LoginVo loginVo = zustAuthConfig.login(dto);
        ApiResp<LoginVo> respOK = ApiResp.respOK(loginVo);
        if (StrUtil.isEmpty(loginVo.getToken())) {
            respOK.setCode(110);
            if (!StrUtil.isEmpty(dto.getCasUser())) {
                respOK.setCode(404);
            }
        }
        return respOK;
    }


    @RequestMapping("/syncAll")
    public ApiResp<String> syncAll() {
        asDeviceUserService.syncAllStudent();
        return ApiResp.respOK("");
    }


    @GetMapping("/export/lou/stat")
    @TokenIgnore
    public ApiResp<String> exportLouStat() {
        return ApiResp.respOK(dmModeDormLouService.exportLouStat());
    }


    @GetMapping("/export/user/type/stat")
    @TokenIgnore
    public ApiResp<String> exportUserTypeStat() {
        return ApiResp.respOK(dmModeDormLouService.exportUserTypeStat());
    }

    /**
     * The target prefix is read from config key entrance_school_skip_path, with a built-in
     * default, and the CAS user from the request is appended to it.
     */
    @TokenIgnore
    @RequestMapping("/campus/code/skip")
    public void entranceSkip(HttpServletRequest request, HttpServletResponse response) throws IOException {
        GetStudentDTO dto = zustAuthConfig.build(request);
        BaseSystemConfig system = systemConfigService.getConfigOne("entrance_school_skip_path", "https://campus.example/entrance/school/sg?psd=YOUR_PSD&code=");
        response.sendRedirect(system.getConfigVal()+dto.getCasUser());
    }


    @GetMapping("/dataProcessing")
    public ApiResp<String> dataProcessing() {
        asDeviceService.dataProcessing();
        return ApiResp.respOK("");
    }

    /**
     * Always redirects to the same fixed front-end search route and ignores the request.
     */
    @GetMapping("/qr/code/redirect")
    @TokenIgnore
    public void qrCodeRedirect(HttpServletRequest request, HttpServletResponse response) {
        String redirect = "/html/ding/index.html#/new/search";
        appConfig.sendRedirect(redirect, response);
    }
}
