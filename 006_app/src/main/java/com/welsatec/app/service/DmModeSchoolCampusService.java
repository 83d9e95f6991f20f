/*
 * Serves campus-level reads and a cascading delete, building soft-delete-filtered MyBatis-Plus
 * wrappers and passing them to custom queries on the base mapper. getCamPus and louDetailsHome add
 * a sex type to mapper rows, computed by the floor service reached through the injected
 * dorm-building service. louDetailsHome also fills sex counts, grades and colleges from the three
 * getLou* queries. deletedAllByIds runs in one transaction: it checks and soft-deletes each
 * campus's students, deletes linked college and building rows through their own services, and
 * removes the campus rows last.
 */
package com.welsatec.app.service;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmModeDormAreaMapper;
import com.welsatec.app.mapper.DmModeSchoolCampusMapper;
import com.welsatec.app.pojos.dao.DmModeDormArea;
import com.welsatec.app.pojos.dao.DmModeDormLou;
import com.welsatec.app.pojos.dao.DmModeSchoolCampus;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.vo.NameVo;
import com.welsatec.app.pojos.vo.campus.CamPusVo;
import com.welsatec.app.pojos.vo.campus.CountNameVo;
import com.welsatec.app.pojos.vo.home.LouDetailsHomeVo;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.pojos.TokenParse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DmModeSchoolCampusService extends ServiceImpl<DmModeSchoolCampusMapper, DmModeSchoolCampus> {

    @Autowired
    DmModeDormAreaMapper dmModeDormAreaMapper;

    @Autowired
    DmModeSchoolCampusCollegeService dmModeSchoolCampusCollegeService;

    @Autowired
    DmModeDormLouService dmModeDormLouService;

    /**
     * When id is non-empty, the same wrapper that fetches the area also drives the count, so the
     * count then covers only that area.
     */
    public CountNameVo getCountName(String id) {
        QueryWrapper<DmModeDormArea> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("is_deleted", 0);
        DmModeDormArea ea = null;
        if (StrUtil.isNotEmpty(id)) {
            queryWrapper.eq("id", id);
            ea = dmModeDormAreaMapper.selectOne(queryWrapper);
        }
        //查询总数
        Integer count = dmModeDormAreaMapper.selectCount(queryWrapper);
        // The first value is the area's name when one was found, otherwise the count. For example,
        // with no id and 5 non-deleted areas it is 5.
        return new CountNameVo(ObjectUtil.isNotEmpty(ea) ? Objects.requireNonNull(ea).getName() : count, "宿舍区");
    }

    /**
     * Filters by area id only when one is given and returns one row per dmdl.id, ordered by seq;
     * the current user's id, parsed from the request token, goes to the mapper as a separate
     * argument.
     */
    public List<CamPusVo> getCamPus(String id) {
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("dmdl.is_deleted", 0);
        if (StrUtil.isNotEmpty(id)) {
            queryWrapper.eq("dmdl.area_id", id);
        }
        queryWrapper.groupBy("dmdl.id");
        queryWrapper.orderByAsc("dmdl.seq");
        List<CamPusVo> list = baseMapper.getCamPus(queryWrapper, TokenParse.parse().getId());
        // Runs one extra sexType lookup per returned row, keyed by the row id as a string.
        for (CamPusVo camPusVo : list) {
            //加入楼栋类型
            camPusVo.setLouType(dmModeDormLouService.getDmModeDormLouFloorService().sexType(camPusVo.getId() + ""));
        }
        return list;
    }

    /**
     * Any exception rolls back the whole call, including student updates already done for earlier
     * ids in the list, e.g. when the second campus still has active students.
     */
    @Transactional(rollbackFor = Exception.class)
    public void deletedAllByIds(List<String> list) {
        // An empty list does nothing, and a null list throws here on size().
        if (list.size() > 0) {
            for (String integer : list) {
                QueryWrapper queryWrapper = new QueryWrapper();
                queryWrapper.eq("campus_id", integer);
                // Only students with state 1 that are not deleted block the delete.
                queryWrapper.eq("state", 1);
                queryWrapper.eq("is_deleted", 0);
                List<DmModeStudent> re = dmModeDormLouService.getDmModeDormLouFloorService().getDmModeStudentService().list(queryWrapper);
                if (ObjectUtil.isNotEmpty(re)) {
                    if (re.size() > 0) {
                        // A single matching student aborts the whole call with an ApiException.
                        throw new ApiException("有学生未退宿");
                    } else {
                        dmModeDormLouService.getDmModeDormLouFloorService().getDmModeStudentService().update(new UpdateWrapper<DmModeStudent>().eq("campus_id", integer).set("is_deleted", 1));
                    }
                } else {
                    // With no blocking students, every student row of that campus is marked
                    // is_deleted = 1, whatever its state.
                    dmModeDormLouService.getDmModeDormLouFloorService().getDmModeStudentService().update(new UpdateWrapper<DmModeStudent>().eq("campus_id", integer).set("is_deleted", 1));
                }
            }

            // Fetches the ids of all college-link rows for every campus in the list with one
            // query, then hands them to that service's own cascading delete.
            List<Map<String, Object>> mapList = dmModeSchoolCampusCollegeService.listMaps((Wrapper) ((QueryWrapper) new QueryWrapper().in("campus_id", list)).select("id"));
            List<String> floorIds = new ArrayList<>();
            for (Map<String, Object> map : mapList) {
                floorIds.add(map.get("id").toString());
            }
            dmModeSchoolCampusCollegeService.deletedAllByIds(floorIds);

            // The floorIds list is reused here for dorm-building ids, which go to the building
            // service's delete.
            mapList = dmModeDormLouService.listMaps(new QueryWrapper<DmModeDormLou>().in("campus_id", list).select("id"));
            floorIds = new ArrayList<>();
            for (Map<String, Object> map : mapList) {
                floorIds.add(map.get("id").toString());
            }
            dmModeDormLouService.deletedAllByids(floorIds);

            // The campus rows are removed only after their dependent rows have been handled.
            removeByIds(list);
        }
    }

    /**
     * id is a building id (lou.id). If the mapper finds no row, vo is null and the setType call
     * throws.
     */
    public LouDetailsHomeVo louDetailsHome(String id) {
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("lou.is_deleted", 0);
        queryWrapper.eq("lou.id", id);
        LouDetailsHomeVo vo = baseMapper.louDetailsHome(queryWrapper);
        vo.setType(dmModeDormLouService.getDmModeDormLouFloorService().sexType(vo.getId()));
        List<String> sex = getLouSex(id);
        // Each list is set only when non-empty, so otherwise vo keeps whatever the mapper filled.
        if (ObjectUtil.isNotEmpty(sex)) {
            vo.setSexCount(sex);
        }
        List<String> time = getLouTime(id);
        if (ObjectUtil.isNotEmpty(time)) {
            vo.setYear(time);
        }
        List<String> college = getLouCollege(id);
        if (ObjectUtil.isNotEmpty(college)) {
            vo.setCollege(college);
        }
        return vo;
    }

    /**
     * Counts current students in the building (state 1, not deleted, no classification_id),
     * grouped by sex, and returns them as [type "1" count, type "2" count].
     */
    public List<String> getLouSex(String id) {
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("lou.is_deleted", 0);
        queryWrapper.eq("dms.is_deleted", 0);
        queryWrapper.eq("dms.state", 1);
        queryWrapper.isNull("dms.classification_id");
        queryWrapper.eq("lou.id", id);
        queryWrapper.groupBy("dms.sex");
        List<NameVo> list = baseMapper.getLouSex(queryWrapper);
        List<String> result = new ArrayList<>(2);
        // With two groups, the counts are added in the order the mapper returns them.
        if (list.size() == 2) {
            for (NameVo nameVo : list) {
                result.add(nameVo.getCount());
            }
        } else if (list.size() == 1) {
            NameVo nameVo = list.get(0);
            if (StrUtil.equals("1", nameVo.getType())) {
                result.add(nameVo.getCount());
                result.add("0");
            }
            if (StrUtil.equals("2", nameVo.getType())) {
                result.add("0");
                result.add(nameVo.getCount());
            }
        }
        return result;
    }

    /**
     * Returns one string per distinct grade of non-deleted students in the building, as the mapper
     * selects it.
     */
    public List<String> getLouTime(String id) {
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("lou.is_deleted", 0);
        queryWrapper.eq("dms.is_deleted", 0);
        queryWrapper.eq("lou.id", id);
        queryWrapper.groupBy("lou.id", "dms.grade");
        return baseMapper.getLouTime(queryWrapper);
    }

    /**
     * Returns one string per college-link row (dmscc.id) that has non-deleted students in the
     * building.
     */
    public List<String> getLouCollege(String id) {
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("lou.is_deleted", 0);
        queryWrapper.eq("dmscc.is_deleted", 0);
        queryWrapper.eq("dms.is_deleted", 0);
        queryWrapper.eq("lou.id", id);
        queryWrapper.groupBy("dmscc.id");
        return baseMapper.getLouCollege(queryWrapper);
    }

    public DmModeDormAreaMapper getDmModeDormAreaMapper() {
        return dmModeDormAreaMapper;
    }

    public DmModeSchoolCampusCollegeService getDmModeSchoolCampusCollegeService() {
        return dmModeSchoolCampusCollegeService;
    }

    public DmModeDormLouService getDmModeDormLouService() {
        return dmModeDormLouService;
    }
}
