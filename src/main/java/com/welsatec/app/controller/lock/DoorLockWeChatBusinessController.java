/*
 * Endpoints for the WeChat client side of door locks: open-time plans, lock edits, password
 * changes, binding a WeChat openId to a student, reading system config and listing or showing the
 * user's locks. Most handlers hand the work to a service and identify the caller through
 * TokenParse.parse(). The three methods marked @TokenIgnore read no token, and getUserLocks takes
 * its user id as a plain query parameter. Both the user/locks list and the detail view start from
 * getUserAliabledLock. The detail view then copies fields from the full lock record onto the
 * selected entry.
 */
package com.welsatec.app.controller.lock;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.welsatec.app.pojos.dao.DmDoorLockInfo;
import com.welsatec.app.pojos.dao.DmDoorLockOpenDate;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.dto.doorlock.DoorLockOpenDateAddDTO;
import com.welsatec.app.pojos.dto.doorlock.WeChatDoorLockEditDTO;
import com.welsatec.app.pojos.dto.lock.LockPwdChangeDTO;
import com.welsatec.app.pojos.dto.wechat.BindApplyDTO;
import com.welsatec.app.pojos.vo.WeChatLoginUserVo;
import com.welsatec.app.pojos.vo.doorlock.DmDoorLockInfoVo;
import com.welsatec.app.service.DmModeStudentService;
import com.welsatec.app.service.doorlock.DmDoorLockKeyService;
import com.welsatec.app.service.doorlock.DmDoorLockOpenDateService;
import com.welsatec.app.service.doorlock.DoorLockWeChatBusinessService;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.config.token.TokenIgnore;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.TokenParse;
import com.kepai.base.pojos.dao.BaseSystemConfig;
import com.kepai.base.pojos.dto.IdDTO;
import com.kepai.base.service.SystemConfigService;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 微信端门锁业务接口
 *
 */
@RestController
@RequestMapping("/door/lock/wechat/business")
public class DoorLockWeChatBusinessController {


    /**
     * 微信业务服务
     */
    @Autowired
    DoorLockWeChatBusinessService businessService;

    /**
     * 系列配置服务
     */
    @Autowired
    SystemConfigService systemConfigService;

    /**
     * 学生服务
     */
    @Autowired
    DmModeStudentService dmModeStudentService;

    /**
     * 门锁开门时间服务
     */
    @Autowired
    DmDoorLockOpenDateService doorLockOpenDateService;

    /**
     * 钥匙服务
     */
    @Autowired
    DmDoorLockKeyService doorLockKeyService;

    /**
     * 添加门锁开门时间
     *
     * @param dto 添加门锁开门计划对象
     */
    @PostMapping("/opendate/add")
    public ApiResp<String> addDoorLockOpenDate(@RequestBody @Valid DoorLockOpenDateAddDTO dto) {
        businessService.addDoorLockOpenDate(dto);
        return ApiResp.respOK("");
    }

    /**
     * 删除门锁开门计划
     *
     * @param dto 删除门锁开门时间请求对象
     */
    @GetMapping("/opendate/del")
    public ApiResp<String> delDoorLockOpenDate(@Valid IdDTO dto) {
        DmDoorLockOpenDate openDate = doorLockOpenDateService.getById(dto.getId());
        // A missing plan gets the same "not admin" error as a caller who is not the lock's admin.
        if (openDate == null || !doorLockKeyService.isLockAdmin(openDate.getLockId(), TokenParse.parse().getId()))
            throw new ApiException("您不是门锁管理员，无法删除");
        // This soft delete sets is_deleted to 1 on the plan's row and does not remove it.
        doorLockOpenDateService.update((Wrapper) ((UpdateWrapper) new UpdateWrapper().eq("id", dto.getId())).set("is_deleted", 1));
        return ApiResp.respOK("");
    }

    /**
     * 门锁信息编辑
     *
     * @param dto 修改请求参数
     */
    @PostMapping("/door/lock/edit")
    public ApiResp<String> editDoorLockInfo(@RequestBody @Valid WeChatDoorLockEditDTO dto) {
        businessService.editDoorLockInfo(dto);
        return ApiResp.respOK("");
    }

    /**
     * 微信绑定申请
     *
     * @param dto 微信绑定申请对象
     */
    @PostMapping("/bind/apply")
    @TokenIgnore
    public ApiResp<String> bindApply(@RequestBody @Valid BindApplyDTO dto) {
        // A non-null result means this openId is already linked to a student, so a second binding
        // is refused.
        WeChatLoginUserVo weChatInfo = dmModeStudentService.getStudentInfoByWeChatInfo(dto.getOpenId(), "");
        if (weChatInfo != null)
            throw new ApiException("该微信已绑定账号");
        // If a non-deleted student with this phone exists, only the openid is attached and that
        // student's name and number stay as they are; otherwise a new student is built from the
        // request fields.
        DmModeStudent one = dmModeStudentService.getOne(new QueryWrapper<DmModeStudent>().eq("is_deleted", 0).eq("phone", dto.getPhone()));
        if (one == null) {
            one = new DmModeStudent();
            one.setPhone(dto.getPhone());
            one.setName(dto.getStudentName());
            one.setStudentNumber(dto.getStudentNumber());
        }
        one.setOpenid(dto.getOpenId());
        // saveOrUpdate inserts the new student or updates the existing one, so both branches
        // persist the openid.
        dmModeStudentService.saveOrUpdate(one);
        // The token is built after saving, so a newly inserted student already has an id; it is
        // returned as the response data with type "mini".
        TokenParse tokenParse = new TokenParse(one.getId() + "", "mini");
        return ApiResp.respOK(tokenParse.toToken());
    }

    /**
     * 系列参数列表
     *
     * @param keys 系列参数key,多个使用英文逗号分隔
     */
    @GetMapping("/system/config")
    @TokenIgnore
    public ApiResp<List<BaseSystemConfig>> systemConfig(String keys) {
        if (StrUtil.isEmpty(keys))
            throw new ApiException("配置ke不可为空");
        // The keys are split on commas, e.g. "a,b" becomes ["a","b"], and matched with an IN
        // clause against config_key among non-deleted rows.
        return ApiResp.respOK(systemConfigService.list(new QueryWrapper<BaseSystemConfig>().eq("is_deleted", 0).in("config_key", StrUtil.split(keys, ","))));
    }

    /**
     * 更换门锁密码
     *
     * @param dto 更换密码请求对象
     */
    @PostMapping("/changePwd")
    public ApiResp<String> changePassword(@RequestBody @Valid LockPwdChangeDTO dto) {
        // The caller's token id is passed to the service together with the request.
        businessService.changeDoorLockPassword(dto, TokenParse.parse().getId());
        return ApiResp.respOK("");
    }

    /**
     * Returns the locks that getUserAliabledLock reports for the caller's token id.
     */
    @GetMapping("/user/locks")
    public ApiResp<List<DmDoorLockInfoVo>> getUserLockList() {
        TokenParse parse = TokenParse.parse();
        List<DmDoorLockInfoVo> userAliabledLock = dmModeStudentService.getUserAliabledLock(parse.getId());
        return ApiResp.respOK(userAliabledLock);
    }

    @GetMapping("/detail")
    public ApiResp<DmDoorLockInfoVo> localDetail(@Valid IdDTO dto) {
        TokenParse parse = TokenParse.parse();
        List<DmDoorLockInfoVo> userAliabledLock = dmModeStudentService.getUserAliabledLock(parse.getId());
        // The caller can only see detail for a lock that appears in their own lock list;
        // Objects.equals lets ids that may be null be compared without failing.
        List<DmDoorLockInfoVo> collect = userAliabledLock.stream().filter(it -> Objects.equals(it.getId(), dto.getId())).collect(Collectors.toList());
        if (CollUtil.isEmpty(collect))
            throw new ApiException("锁不存在或已删除");
        // If several entries share the id, only the first is used.
        DmDoorLockInfoVo dmDoorLockInfoVo = collect.get(0);
        // The full lock record supplies device fields, including keyData and lockData, which are
        // copied onto the list entry before it is returned.
        DmDoorLockInfo dmDoorLockInfoDetail = businessService.getDmDoorLockInfoDetail(dmDoorLockInfoVo.getId());
        dmDoorLockInfoVo.setUserId(dmDoorLockInfoDetail.getUserId());
        dmDoorLockInfoVo.setUserName(dmDoorLockInfoDetail.getUserName());
        dmDoorLockInfoVo.setKeyData(dmDoorLockInfoDetail.getKeyData());
        dmDoorLockInfoVo.setLockData(dmDoorLockInfoDetail.getLockData());
        dmDoorLockInfoVo.setDeviceLockId(dmDoorLockInfoDetail.getDeviceLockId());
        dmDoorLockInfoVo.setDevicePassword(dmDoorLockInfoDetail.getDevicePassword());
        dmDoorLockInfoVo.setVoiceType(dmDoorLockInfoDetail.getVoiceType());
        dmDoorLockInfoVo.setElectricity(dmDoorLockInfoDetail.getElectricity());
        dmDoorLockInfoVo.setIsOpen(dmDoorLockInfoDetail.getIsOpen());
        dmDoorLockInfoVo.setOpenInfo(dmDoorLockInfoDetail.getOpenInfo());
        dmDoorLockInfoVo.setStatus(dmDoorLockInfoDetail.getStatus());
        return ApiResp.respOK(dmDoorLockInfoVo);
    }

    /**
     * 工控机请求用户门锁列表
     *
     * @param userId 用户id
     */
    @GetMapping("/locks/by-user")
    @TokenIgnore
    public ApiResp<List<DmDoorLockInfoVo>> getUserLocks(String userId) {
        // The user comes from the query parameter, not a token, and the returned entries have
        // keyData and lockData emptied to "".
        List<DmDoorLockInfoVo> userAliabledLock = dmModeStudentService.getUserAliabledLock(userId);
        userAliabledLock.forEach(it -> {
            it.setKeyData("");
            it.setLockData("");
        });
        return ApiResp.respOK(userAliabledLock);
    }
}
