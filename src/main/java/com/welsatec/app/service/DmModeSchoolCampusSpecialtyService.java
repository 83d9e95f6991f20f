/*
 * Service for specialties that offers three things. It lists specialties filtered by campus and
 * college, runs a paged query through a custom mapper method, and provides the delete used by the
 * college cascade.
 */
package com.welsatec.app.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmModeSchoolCampusSpecialtyMapper;
import com.welsatec.app.pojos.dao.DmModeSchoolCampusSpecialty;
import com.welsatec.app.pojos.dto.specialty.ListSpecialtyDTO;
import com.welsatec.app.pojos.vo.campus.CampusSpecialtyVO;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DmModeSchoolCampusSpecialtyService extends ServiceImpl<DmModeSchoolCampusSpecialtyMapper, DmModeSchoolCampusSpecialty> {
    public List<DmModeSchoolCampusSpecialty> query(ListSpecialtyDTO schoolCampusSpecialtyQo) {
        QueryWrapper<DmModeSchoolCampusSpecialty> wrapper = new QueryWrapper<>();
        // Both ids must be non-null. If either is missing the method returns null rather than an
        // empty list, so callers must check for it.
        if ((null != schoolCampusSpecialtyQo.getCampusId()) && (null != schoolCampusSpecialtyQo.getCollegeId())) {
            wrapper.eq("campus_id", schoolCampusSpecialtyQo.getCampusId());
            wrapper.eq("college_id", schoolCampusSpecialtyQo.getCollegeId());
            return this.baseMapper.selectList(wrapper);
        }
        return null;
    }

    /**
     * Passes the page and the caller-built conditions straight to the mapper's custom query.
     */
    public Page<CampusSpecialtyVO> pageSpecialty(Page<DmModeSchoolCampusSpecialty> page, QueryWrapper<DmModeSchoolCampusSpecialty> specialtyQueryWrapper) {
        return this.baseMapper.pageSpecialty(page, specialtyQueryWrapper);
    }

    public void deletedAllByIds(List<String> ids) {
        if(ids.size()>0) {
            // Rows are removed one at a time, with one call per id. An empty list does nothing.
            for (String id : ids) {
                this.removeById(id);
            }
        }
    }
}
