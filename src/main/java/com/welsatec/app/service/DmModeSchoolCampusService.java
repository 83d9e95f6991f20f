/*
 * Service for campuses and dorm buildings: it reports dorm-area counts or names, lists buildings
 * with a gender type for the logged-in manager, deletes campuses in a cascade, and builds a
 * building detail view. Campus deletion checks each campus's residents first. It then removes
 * colleges, which remove their specialties, then buildings, then the campuses, all in one
 * transaction. Building details combine getLouSex, getLouTime and getLouCollege, which each filter
 * on the building id and soft-delete flags and group by sex, grade or college. Student and floor
 * services are reached through getters on the building service.
 */
package com.welsatec.app.service;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmModeDormAreaMapper;
import com.welsatec.app.mapper.DmModeSchoolCampusMapper;
import com.welsatec.app.pojos.dao.AuthManagerRole;
import com.welsatec.app.pojos.dao.DmModeDormArea;
import com.welsatec.app.pojos.dao.DmModeDormLou;
import com.welsatec.app.pojos.dao.DmModeSchoolCampus;
import com.welsatec.app.pojos.dao.DmModeSchoolCampusCollege;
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

    @Autowired
    private AuthManagerRoleService authManagerRoleService;

    /**
     * 指定id时返回该宿舍区名称，否则返回宿舍区数量，条目叫宿舍区
     */
    public CountNameVo getCountName(String id){
        // The same wrapper feeds both queries, so once an id is added the count is also limited to
        // that id.
        QueryWrapper<DmModeDormArea> wrapper=new QueryWrapper<>();
        wrapper.eq("is_deleted",0);
        DmModeDormArea obj=null;
        if(StrUtil.isNotEmpty(id)){
            wrapper.eq("id",id);
             obj = dmModeDormAreaMapper.selectOne(wrapper);
        }
        Integer count = dmModeDormAreaMapper.selectCount(wrapper);
        // The first value is the area name when the id matches, and otherwise the count. With no
        // id it is the number of non-deleted areas; with an id that matches nothing it is 0.
        return new CountNameVo(ObjectUtil.isNotEmpty(obj)?Objects.requireNonNull(obj).getName():count,"宿舍区");
    }

    /**
     * 根据宿舍区查询楼栋，按照 seq 升序排序
     */
    public List<CamPusVo> getCamPus(String id) {
        QueryWrapper<DmModeSchoolCampus> wrapper=new QueryWrapper<>();
        wrapper.eq("dmdl.is_deleted",0);
        // Without an id, buildings from every area are listed. Grouping by building id gives one
        // row per building, ordered by seq ascending.
        if(StrUtil.isNotEmpty(id)) {
            wrapper.eq("dmdl.area_id",id);
        }
        wrapper.groupBy("dmdl.id");
        wrapper.orderByAsc("dmdl.seq");
        // The manager id is read from the current request's token. It is passed to the mapper
        // together with the role flag, so the result depends on who is logged in.
        String managerId = TokenParse.parse().getId();
        // 角色 40 为辅导员
        List<AuthManagerRole> authManagerRoles = authManagerRoleService.list(new QueryWrapper<AuthManagerRole>()
                .eq("manager_id", managerId)
                .eq("is_deleted", 0)
                .eq("role_id", 40)
        );
        // Any one active row with role 40 makes the manager an instructor.
        boolean isInstructor = !authManagerRoles.isEmpty();
        List<CamPusVo> vos = this.baseMapper.getCamPus(wrapper,managerId,isInstructor);
        for (CamPusVo vo : vos) {
            // The building id is turned into a String because sexType takes one. Each building
            // makes its own sexType call.
            vo.setLouType(dmModeDormLouService.getDmModeDormLouFloorService().sexType(vo.getId()+""));
        }
        return vos;
    }


    // 删除校区的同时,删除学生、学院和楼栋
    @Transactional(rollbackFor = Exception.class)
    public void deletedAllByIds(List<String> ids) {
        // An empty list does nothing. Because the method is transactional with rollbackFor
        // Exception, any exception in a later step also undoes the earlier deletes.
        if(ids.size()>0) {
            // Each campus is checked in turn; one with students in residence stops the whole call
            // with an error, and the student updates made for earlier campuses are rolled back.
            for (String id : ids) {
                // 被删除校区的在住学生
                QueryWrapper<DmModeStudent> queryWrapper=new QueryWrapper<>();
                queryWrapper.eq("campus_id", id);
                queryWrapper.eq("state", 1);
                queryWrapper.eq( "is_deleted", 0);
                List<DmModeStudent> list = dmModeDormLouService.getDmModeDormLouFloorService().getDmModeStudentService().list(queryWrapper);
                if (ObjectUtil.isNotEmpty(list)){
                    if (list.size() > 0) {
                        throw new ApiException("有学生未退宿");
                    }
                    dmModeDormLouService.getDmModeDormLouFloorService().getDmModeStudentService().update(new UpdateWrapper<DmModeStudent>()
                            .eq("campus_id", id).set("is_deleted", 1));
                } else {
                    // A campus with no students in residence (state 1) has all of its student rows
                    // marked is_deleted = 1, including rows for students no longer in residence.
                    dmModeDormLouService.getDmModeDormLouFloorService().getDmModeStudentService().update(new UpdateWrapper<DmModeStudent>()
                            .eq("campus_id", id).set("is_deleted", 1));

                }

            }
            // Colleges of all listed campuses are collected by id alone and deleted through the
            // college service, which removes their specialties first.
            List<Map<String, Object>> maps = this.dmModeSchoolCampusCollegeService.listMaps(new QueryWrapper<DmModeSchoolCampusCollege>()
                    .in("campus_id", ids).select("id")
            );
            List<String> childIds = new ArrayList<>();
            for (Map<String, Object> map : maps) {
                childIds.add(map.get("id").toString());
            }
            this.dmModeSchoolCampusCollegeService.deletedAllByIds(childIds);

            // The same id-collection step is repeated for buildings. The campus rows are removed
            // only after both child deletions return.
            maps = this.dmModeDormLouService.listMaps(new QueryWrapper<DmModeDormLou>()
                    .in("campus_id", ids).select("id")
            );
            childIds = new ArrayList<>();
            for (Map<String, Object> map : maps) {
                childIds.add(map.get("id").toString());
            }
            this.dmModeDormLouService.deletedAllByids(childIds);
            this.removeByIds(ids);
        }

    }


    public LouDetailsHomeVo louDetailsHome(String id){
        QueryWrapper<DmModeDormLou> wrapper=new QueryWrapper<>();
        wrapper.eq("lou.is_deleted",0);
        wrapper.eq("lou.id",id);
        // Base fields come from the mapper. The three lists below are set only when non-empty, so
        // an empty result leaves whatever the mapper filled in.
        LouDetailsHomeVo louDetailsHomeVo = this.baseMapper.louDetailsHome(wrapper);
        // sexType is given the id returned by the mapper, not the argument.
        louDetailsHomeVo.setType(dmModeDormLouService.getDmModeDormLouFloorService().sexType(louDetailsHomeVo.getId()));
        List<String> louSex = getLouSex(id);
        if(ObjectUtil.isNotEmpty(louSex)){
            louDetailsHomeVo.setSexCount(louSex);
        }
        List<String> louTime = getLouTime(id);
        if(ObjectUtil.isNotEmpty(louTime)){
            louDetailsHomeVo.setYear(louTime);
        }
        List<String> louCollege = getLouCollege(id);
        if(ObjectUtil.isNotEmpty(louCollege)){
            louDetailsHomeVo.setCollege(louCollege);
        }
        return louDetailsHomeVo;
    }


    public List<String> getLouSex(String id) {
        QueryWrapper<DmModeDormLou> wrapper=new QueryWrapper<>();
        wrapper.eq("lou.is_deleted",0);
        wrapper.eq("dms.is_deleted",0);
        wrapper.eq("dms.state",1);
        wrapper.isNull("dms.classification_id");
        wrapper.eq("lou.id",id);
        wrapper.groupBy("dms.sex");
        List<NameVo> nameVos = this.baseMapper.getLouSex(wrapper);
        // With a single sex group, the result has two entries ordered as type 1, then type 2. With
        // two groups, the counts are copied in the order the query returns them.
        List<String> counts=new ArrayList<>(2);
        if(nameVos.size()==2){
            for (NameVo nameVo : nameVos) {
                counts.add(nameVo.getCount());
            }
        }else if(nameVos.size()==1){
            // If the only group is type "2" with count "15", the result is ["0", "15"]. A single
            // group of any other type, no groups, or more than two give an empty list, which
            // louDetailsHome then ignores.
            NameVo nameVo = nameVos.get(0);
            if(StrUtil.equals("1",nameVo.getType())){
                counts.add(nameVo.getCount());
                counts.add("0");
            }
            if(StrUtil.equals("2",nameVo.getType())){
                counts.add("0");
                counts.add(nameVo.getCount());
            }
        }
        return counts;
    }

    public List<String> getLouTime(String id) {
        QueryWrapper<DmModeDormLou> wrapper=new QueryWrapper<>();
        wrapper.eq("lou.is_deleted",0);
        wrapper.eq("dms.is_deleted",0);
        wrapper.eq("lou.id",id);
        // Grouping by building and grade gives one entry per distinct grade among the building's
        // non-deleted students.
        wrapper.groupBy("lou.id","dms.grade");
        return this.baseMapper.getLouTime(wrapper);
    }

    public List<String> getLouCollege(String id) {
        QueryWrapper<DmModeDormLou> wrapper=new QueryWrapper<>();
        wrapper.eq("lou.is_deleted",0);
        wrapper.eq("dmscc.is_deleted",0);
        wrapper.eq("dms.is_deleted",0);
        wrapper.eq("lou.id",id);
        // Gives one entry per non-deleted college reached through the mapper's joins from the
        // building's students.
        wrapper.groupBy("dmscc.id");
        return  this.baseMapper.getLouCollege(wrapper);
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

    public AuthManagerRoleService getAuthManagerRoleService() {
        return authManagerRoleService;
    }
}
