/*
 * Initializes a door lock on the platform, then issues keys for the lock's room. The caller's
 * token must resolve to a user, or the request is refused before anything is created. The platform
 * service then builds the lock from the request and that user. Using the new lock's room id, the
 * endpoint adds an ecard key for each resident (user type 1) and each housemaster (user type 2)
 * who has a phone. All these keys share the lock's key data and are issued under the caller's id.
 * The created lock is returned.
 */
package com.welsatec.app.controller.lock;

import cn.hutool.core.util.StrUtil;

import com.welsatec.app.mapper.DmModeHousemasterMapper;
import com.welsatec.app.pojos.dao.DmDoorLockInfo;
import com.welsatec.app.pojos.dao.DmModeHousemaster;
import com.welsatec.app.pojos.dto.doorlock.api.InitLockDTO;
import com.welsatec.app.pojos.dto.lock.KeyAddDTO;
import com.welsatec.app.pojos.vo.WeChatLoginUserVo;
import com.welsatec.app.pojos.vo.campus.getRoomVo;
import com.welsatec.app.service.DmModeDormService;
import com.welsatec.app.service.DmModeHousemasterService;
import com.welsatec.app.service.DmModeStudentService;
import com.welsatec.app.service.doorlock.DmDoorLockKeyService;
import com.welsatec.app.service.doorlock.DoorLockPlatformService;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.TokenParse;

import java.util.List;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 平台服务器门锁接口
 *
 */
@RestController
@RequestMapping("/door/lock/platform")
public class DoorLockPlatformController {

    /**
     * 平台服务器门锁服务
     */
    @Autowired
    DoorLockPlatformService doorLockPlatformService;

    /**
     * 学生服务
     */
    @Autowired
    DmModeStudentService dmModeStudentService;

    /**
     * 宿舍服务
     */
    @Resource
    DmModeDormService dmModeDormService;

    /**
     * 门锁密匙服务
     */
    @Resource
    DmDoorLockKeyService dmDoorLockKeyService;

    /**
     * 生管服务
     */
    @Resource
    DmModeHousemasterService dmModeHousemasterService;

    /**
     * 初始化
     */
    @PostMapping("/initLock")
    public ApiResp<DmDoorLockInfo> initLock(@Valid @RequestBody InitLockDTO dto) {
        // The token is parsed once and reused, both to find the user and as the issuer id passed
        // to every key added below.
        TokenParse token = TokenParse.parse();
        WeChatLoginUserVo weChatInfo = dmModeStudentService.getStudentInfoByWeChatInfo("", token.getId());
        if (weChatInfo == null)
            throw new ApiException("无权操作");
        DmDoorLockInfo dmDoorLockInfo = doorLockPlatformService.initLock(dto, weChatInfo);

        //添加住户钥匙
        List<getRoomVo> getroom = dmModeDormService.getroom(dmDoorLockInfo.getRoomId());
        // Residents with no phone are skipped because each key is addressed by its visit phone.
        for (getRoomVo roomVo : getroom) {
            // The one who sets the lock up already holds its admin key.
            if (StrUtil.isEmpty(roomVo.getPhone()) || roomVo.getPhone().equals(dto.getPhone()))
                continue;
            KeyAddDTO dto1 = new KeyAddDTO();
            dto1.setLockId(dmDoorLockInfo.getId());
            // Type 1 marks an ordinary resident key, which does not let its holder delete the lock
            // through the admin delete endpoint.
            dto1.setUserType(1);
            dto1.setVisitPhone(roomVo.getPhone());
            dto1.setKeyData(dmDoorLockInfo.getKeyData());
            dto1.setKeyType("ecard");
            // The lock's key data and a use count of -1 are copied onto every resident key, so
            // each resident's key has the same data.
            dto1.setTimes(-1);
            dmDoorLockKeyService.addDoorLockKey(dto1, token.getId());
        }

        //添加生管钥匙
        List<DmModeHousemaster> housemasters =
                dmModeHousemasterService.getBaseMapper().getSgByRoomId(dmDoorLockInfo.getRoomId());
        // Housemasters are looked up separately by the same room id. A phone that appears as both
        // resident and housemaster therefore gets two keys, one of each type.
        for (DmModeHousemaster housemaster : housemasters) {
            if (StrUtil.isEmpty(housemaster.getPhone()) || housemaster.getPhone().equals(dto.getPhone()))
                continue;
            KeyAddDTO dto1 = new KeyAddDTO();
            dto1.setLockId(dmDoorLockInfo.getId());
            // Type 2 is the type the delete endpoint checks for, so each housemaster added here
            // can later delete this lock.
            dto1.setUserType(2);
            dto1.setVisitPhone(housemaster.getPhone());
            dto1.setKeyData(dmDoorLockInfo.getKeyData());
            dto1.setKeyType("ecard");
            dto1.setTimes(-1);
            dmDoorLockKeyService.addDoorLockKey(dto1, token.getId());
        }

        // The lock object returned is the one built by initLock; the keys added above are not part
        // of it.
        return ApiResp.respOK(dmDoorLockInfo);
    }
}
