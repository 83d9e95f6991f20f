/*
 * MyBatis-Plus mapper for door-lock key rows, adding a filtered key list and a room lookup to
 * inherited CRUD.
 */
package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.DmDoorLockKey;
import com.welsatec.app.pojos.dao.DmModeDormLouFloorRoom;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 门禁归属管理者（人） Mapper 接口
 * </p>
 */
public interface DmDoorLockKeyMapper extends BaseMapper<DmDoorLockKey> {

    /**
     * Filters come from the caller's QueryWrapper, bound as ew.
     */
    List<DmDoorLockKey> doorLockOfKeys(@Param("ew") QueryWrapper<DmDoorLockKey> ew);

    /**
     * Returns a room entity, not a key row; null when nothing matches.
     */
    DmModeDormLouFloorRoom getByLockId(@Param("lockId") String lockId);
}
