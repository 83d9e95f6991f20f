/*
 * Service for college records, with cascading deletes and home-page statistics. The delete removes
 * a college's specialties before the colleges themselves. The read methods build conditions on the
 * joined table aliases and pass them to custom mapper queries. The campus service calls
 * deletedAllByIds as one step of its own cascade, so the delete then runs inside that caller's
 * transaction.
 */
package com.welsatec.app.service;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmModeDormAreaMapper;
import com.welsatec.app.mapper.DmModeSchoolCampusCollegeMapper;
import com.welsatec.app.pojos.base.BaseDAO;
import com.welsatec.app.pojos.dao.DmModeSchoolCampusCollege;
import com.welsatec.app.pojos.dao.DmModeSchoolCampusSpecialty;
import com.welsatec.app.pojos.dao.DmStudentDormChange;
import com.welsatec.app.pojos.dto.home.CollegeHomeDTO;
import com.welsatec.app.pojos.vo.CollegeStudentHomeVo;
import com.welsatec.app.pojos.vo.home.CollegeHomeVo;
import com.welsatec.app.pojos.vo.home.CollegeStudentVo;
import com.welsatec.app.pojos.vo.home.GetCollegeVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DmModeSchoolCampusCollegeService  extends ServiceImpl<DmModeSchoolCampusCollegeMapper, DmModeSchoolCampusCollege> {

    @Autowired
    DmModeSchoolCampusSpecialtyService dmModeSchoolCampusSpecialtyService;
    @Autowired
    DmModeDormAreaMapper dmModeDormAreaMapper;

    // 删除学院的同时，删除专业
    public void deletedAllByIds(List<String> ids) {
        // An empty list does nothing, and a null list throws on size(). Only the id column is
        // selected, so each map holds one key, and its value is turned into a String for the
        // specialty service.
        if(ids.size()>0) {
            List<Map<String, Object>> maps = this.dmModeSchoolCampusSpecialtyService.listMaps(new QueryWrapper<DmModeSchoolCampusSpecialty>()
                    .in("college_id", ids).select("id")
            );
            List<String> specialtyIds = new ArrayList<>();
            for (Map<String, Object> map : maps) {
                specialtyIds.add(map.get("id").toString());
            }
            // Specialties are removed first and colleges last. Colleges with no specialties give
            // an empty list, which the specialty service skips.
            this.dmModeSchoolCampusSpecialtyService.deletedAllByIds(specialtyIds);
            this.removeByIds(ids);
        }
    }
    /**
     * 返回每个学院下的学院名字和人数
     */
    public List<CollegeHomeVo> collegeHome(CollegeHomeDTO collegeHomeDto) {
        // The aliases dms and dmd must match the joins in the mapper's collegeHome query. Grouping
        // by college_id yields one row per college.
        QueryWrapper<DmModeSchoolCampusCollege> wrapper=new QueryWrapper<>();
        wrapper.eq("dms.is_deleted",0);
        wrapper.eq("dms.state",1);
        // College and grade filters are added only for non-empty values, so with neither set every
        // college of the area is returned. The date field is compared with the grade column.
        if(StrUtil.isNotEmpty(collegeHomeDto.getCollegeId())) {
            wrapper.eq("dms.college_id",collegeHomeDto.getCollegeId());
        }
        if(StrUtil.isNotEmpty(collegeHomeDto.getDate())) {
            wrapper.eq("dms.grade",collegeHomeDto.getDate());
        }
        // The area filter is always added, unlike the two above.
        wrapper.eq("dmd.area_id",collegeHomeDto.getCampusId());
        wrapper.groupBy(" dms.college_id");
        return  this.baseMapper.collegeHome(wrapper);

    }

    /**
     * 学生按院系分组，统计每组的入住和退宿人数，并汇总总数
     */
    public CollegeStudentHomeVo collegeStudentHome(String campusId) {
        CollegeStudentHomeVo collegeStudentHomeVo = new CollegeStudentHomeVo();
        QueryWrapper<DmStudentDormChange> wrapper=new QueryWrapper<>();
        wrapper.eq("dmd.area_id",campusId);
        wrapper.eq("dsdc.is_deleted",0);
        wrapper.groupBy("dms.department_name");
        wrapper.orderByDesc("dsdc.id");
        List<CollegeStudentVo> list = baseMapper.collegeStudentHome(wrapper);
        // Totals are summed over the grouped rows. For example, groups with check-in/stay-out of
        // 3/1 and 5/2 give a checkInCount of 8 and a stayOutCount of 3.
        int stayOutCount = 0;
        int checkInCount = 0;
        for (CollegeStudentVo vo : list) {
            stayOutCount+=vo.getStayOut();
            checkInCount+=vo.getCheckIn();
        }
        collegeStudentHomeVo.setList(list);
        collegeStudentHomeVo.setCheckInCount(checkInCount);
        collegeStudentHomeVo.setStayOutCount(stayOutCount);
        return collegeStudentHomeVo;
    }

    /**
     * Lists one row per college for an area. Only rows whose classification_id is null, and where
     * both the dms and vd rows are not deleted, are kept.
     */
    public List<GetCollegeVo> getCollege(String id) {
        QueryWrapper<DmModeSchoolCampusCollege> wrapper=new QueryWrapper<>();
        wrapper.eq("dms.is_deleted",0);
        wrapper.eq("vd.is_deleted",0);
        wrapper.eq("vd.area_id",id);
        wrapper.isNull("dms.classification_id");
        wrapper.groupBy("dms.college_id");
       return this.baseMapper.getCollege(wrapper);
    }

    /**
     * Returns the synopsis of the first non-deleted college whose name equals the argument. When
     * none matches, it falls back to the first five characters of the argument, so "Computer
     * Science" gives "Compu".
     */
    public String getSynopsisName(String synopsis){
        DmModeSchoolCampusCollege one = this.getOne(new LambdaQueryWrapper<DmModeSchoolCampusCollege>()
                .eq(BaseDAO::getIsDeleted, 0)
                .eq(DmModeSchoolCampusCollege::getName, synopsis).last("limit 1")
        );
        if(ObjectUtil.isNull(one)) {
            return StrUtil.sub(synopsis, 0, 5);
        }
        return one.getSynopsis();
    }

    public DmModeSchoolCampusSpecialtyService getDmModeSchoolCampusSpecialtyService() {
        return dmModeSchoolCampusSpecialtyService;
    }

    public DmModeDormAreaMapper getDmModeDormAreaMapper() {
        return dmModeDormAreaMapper;
    }
}
