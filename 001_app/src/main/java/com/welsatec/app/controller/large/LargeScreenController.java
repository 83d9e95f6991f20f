/*
 * Serves the read-only JSON endpoints behind a campus dormitory dashboard, with every handler
 * marked @TokenIgnore. Most handlers pass request fields to the building, campus or dorm-change
 * service, reaching nested services through their getters, and wrap the result with
 * ApiResp.respOK. The handlers that build MyBatis-Plus queries themselves keep only rows with
 * is_deleted = 0. The college, specialty and grade lookups first turn the requested dorm area id
 * into that area's school campus id. The controller keeps no state beyond its injected services
 * and mapper.
 */
package com.welsatec.app.controller.large;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.mapper.DmModeRelationshipLouMapper;
import com.welsatec.app.pojos.dao.DmModeDormArea;
import com.welsatec.app.pojos.dao.DmModeSchoolCampusCollege;
import com.welsatec.app.pojos.dao.DmModeSchoolCampusSpecialty;
import com.welsatec.app.pojos.dto.ChangeMonthDTO;
import com.welsatec.app.pojos.dto.SexDTO;
import com.welsatec.app.pojos.dto.home.BedStudentHomeDTO;
import com.welsatec.app.pojos.dto.home.CollegeHomeDTO;
import com.welsatec.app.pojos.dto.home.GetBedHomeDTO;
import com.welsatec.app.pojos.dto.home.GetLouDTO;
import com.welsatec.app.pojos.dto.home.IdsDTO;
import com.welsatec.app.pojos.dto.home.SpecialtyListHomeDTO;
import com.welsatec.app.pojos.dto.home.StudentListHomeDTO;
import com.welsatec.app.pojos.dto.specialty.DormLouDTO;
import com.welsatec.app.pojos.vo.CollegeStudentHomeVo;
import com.welsatec.app.pojos.vo.campus.DormLouVo;
import com.welsatec.app.pojos.vo.check.ChangeMonthVo;
import com.welsatec.app.pojos.vo.home.BedStudentHomeVo;
import com.welsatec.app.pojos.vo.home.CollegeHomeVo;
import com.welsatec.app.pojos.vo.home.DormLouHomeVo;
import com.welsatec.app.pojos.vo.home.GetBedHomeVo;
import com.welsatec.app.pojos.vo.home.GetCollegeVo;
import com.welsatec.app.pojos.vo.home.GetLouHomeVo;
import com.welsatec.app.pojos.vo.home.LouDetailsHomeVo;
import com.welsatec.app.pojos.vo.home.LouListHomeVo;
import com.welsatec.app.pojos.vo.home.StatisticsHomeVo;
import com.welsatec.app.pojos.vo.home.StudentListHomeVo;
import com.welsatec.app.pojos.vo.lou.LouHomeVo;
import com.welsatec.app.service.DmModeDormLouService;
import com.welsatec.app.service.DmModeSchoolCampusService;
import com.welsatec.app.service.DmStudentDormChangeService;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.config.token.TokenIgnore;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.dto.IdDTO;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every handler sits under /large/screen and works only through the three injected services and
 * one mapper below.
 */
@RestController
@RequestMapping("/large/screen")
public class LargeScreenController {
    @Autowired
    DmModeDormLouService dmModeDormLouService;
    @Autowired
    DmModeSchoolCampusService dmModeSchoolCampusService;
    @Autowired
    DmStudentDormChangeService dmStudentDormChangeService;
    /**
     * Used only by louHome, to fill in the housemaster for a building.
     */
    @Autowired
    DmModeRelationshipLouMapper dmModeRelationshipLouMapper;

    @GetMapping("/home/lou/list")
    @TokenIgnore
    public ApiResp<List<LouListHomeVo>> louList(@Valid DormLouDTO dto) {
        // Only the campus id is passed on; any other fields of the DTO are not used here.
        return ApiResp.respOK(dmModeDormLouService.louListHome(dto.getCampusId()));
    }

    @GetMapping("/home/statistics")
    @TokenIgnore
    public ApiResp<StatisticsHomeVo> statisticsHome(@Valid IdsDTO dto) {
        // IdsDTO supplies two values, passed as campus id first and then id.
        return ApiResp.respOK(dmModeDormLouService.statisticsHome(dto.getCampusId(), dto.getId()));
    }

    @GetMapping("/home/lou/listAll")
    @TokenIgnore
    public ApiResp<DormLouHomeVo> dormLouAll(@Valid SexDTO dto) {
        // A freshly built Page is passed, which in MyBatis-Plus means the first page of ten rows,
        // so the records come from that page alone.
        List<DormLouVo> records = dmModeDormLouService.getBaseMapper().dormLouAll(
                new Page<>(), dto.getCampusId(), dto.getLouId()
        ).getRecords();
        // Only the first matching building is returned
        if (ObjectUtil.isNotEmpty(records) && records.size() > 0) {
            return ApiResp.respOK(BeanUtil.copyProperties(records.get(0), DormLouHomeVo.class));
        }
        // No matching building is not treated as an error: the response carries code 200 with null
        // data.
        return ApiResp.respCust(200, null);
    }

    @GetMapping("/home/student/list")
    @TokenIgnore
    public ApiResp<List<StudentListHomeVo>> studentList(@Valid StudentListHomeDTO dto) {
        // The whole DTO is handed to the student service, which is reached through the building
        // and floor services.
        return ApiResp.respOK(dmModeDormLouService.getDmModeDormLouFloorService().getDmModeStudentService().studentList(dto));
    }

    @GetMapping("/home/lou/details")
    @TokenIgnore
    public ApiResp<List<GetLouHomeVo>> getIdLou(@Valid GetLouDTO dto) {
        return ApiResp.respOK(dmModeDormLouService.getDmModeDormLouFloorService().getIdLou(dto));
    }

    /**
     * Shares the name getIdLou with the handler above but has a different parameter type; Spring
     * picks handlers by path, so the shared name does not affect routing.
     */
    @GetMapping("/home/bed")
    @TokenIgnore
    public ApiResp<List<GetBedHomeVo>> getIdLou(@Valid GetBedHomeDTO dto) {
        // Passes the DTO's id together with an optional college id to the floor service.
        return ApiResp.respOK(dmModeDormLouService.getDmModeDormLouFloorService().getBedHome(dto.getId(), dto.getCollegeId()));
    }

    @GetMapping("/home/list/campus")
    @TokenIgnore
    public ApiResp<List<DmModeDormArea>> listCampus() {
        // Returns every non-deleted dorm area without paging; these DmModeDormArea rows are what
        // the dashboard offers as campuses.
        return ApiResp.respOK(dmModeSchoolCampusService.getDmModeDormAreaMapper().selectList(
                new QueryWrapper<DmModeDormArea>().eq("is_deleted", 0)
        ));
    }

    @GetMapping("/home/bed/student")
    @TokenIgnore
    public ApiResp<List<BedStudentHomeVo>> bedStudentHome(@Valid BedStudentHomeDTO dto) {
        // Looks up the students assigned to one bed id.
        return ApiResp.respOK(dmModeDormLouService.getDmModeDormLouFloorService().getDmModeStudentService().bedStudentHome(dto.getBedId()));
    }

    @GetMapping("/home/sex/student")
    @TokenIgnore
    public ApiResp<List<String>> sexStudentHome(@Valid SexDTO dto) {
        // Returns a list of strings for the given campus and building pair.
        return ApiResp.respOK(dmModeDormLouService.getDmModeDormLouFloorService().getDmModeStudentService()
                .sexStudentHome(dto.getCampusId(), dto.getLouId()));
    }

    @GetMapping("/home/college/student")
    @TokenIgnore
    public ApiResp<CollegeStudentHomeVo> collegeStudentHome2(@Valid DormLouDTO dto) {
        // The dorm area id from the request is passed straight through, with no conversion to a
        // school campus id here.
        return ApiResp.respOK(dmModeSchoolCampusService.getDmModeSchoolCampusCollegeService()
                .collegeStudentHome(dto.getCampusId()));
    }

    @GetMapping("/home/college")
    @TokenIgnore
    public ApiResp<List<CollegeHomeVo>> collegeHome(@Valid CollegeHomeDTO dto) {
        return ApiResp.respOK(dmModeSchoolCampusService.getDmModeSchoolCampusCollegeService()
                .collegeHome(dto));
    }

    @GetMapping("/home/details/lou")
    @TokenIgnore
    public ApiResp<LouDetailsHomeVo> louDetailsHome(@Valid IdDTO dto) {
        return ApiResp.respOK(dmModeSchoolCampusService.louDetailsHome(dto.getId()));
    }


    @GetMapping("/home/college/list")
    @TokenIgnore
    public ApiResp<List<DmModeSchoolCampusCollege>> getCollegeList(@Valid DormLouDTO dto) {
        // last("limit 1") appends raw SQL so selectOne never receives more than one row, even if
        // ids repeat.
        DmModeDormArea area = dmModeSchoolCampusService.getDmModeDormAreaMapper().selectOne(new QueryWrapper<DmModeDormArea>()
                .eq("is_deleted", 0).eq("id", dto.getCampusId()).last("limit 1"));
        // An unknown or deleted dorm area stops the request with an ApiException instead of
        // returning an empty list.
        if (ObjectUtil.isEmpty(area)) {
            throw new ApiException("找不到校区");
        }
        // Colleges are filtered by the area's school campus id, not by the request id;
        // select("id", "name") loads only those two columns, so the other fields of each entity
        // stay null.
        return ApiResp.respOK(dmModeSchoolCampusService.getDmModeSchoolCampusCollegeService().list(
                new QueryWrapper<DmModeSchoolCampusCollege>().eq("is_deleted", 0).eq("campus_id", area.getCampusId()).select("id", "name")
        ));
    }

    @GetMapping("/home/specialty/list")
    @TokenIgnore
    public ApiResp<List<DmModeSchoolCampusSpecialty>> getSpecialtyList(@Valid SpecialtyListHomeDTO dto) {
        // Same dorm area lookup and not-found rule as getCollegeList.
        DmModeDormArea area = dmModeSchoolCampusService.getDmModeDormAreaMapper().selectOne(new QueryWrapper<DmModeDormArea>()
                .eq("is_deleted", 0).eq("id", dto.getCampusId()).last("limit 1"));
        if (ObjectUtil.isEmpty(area)) {
            throw new ApiException("找不到校区");
        }
        // Narrows the specialties to one college within the area's school campus, again loading
        // only id and name.
        return ApiResp.respOK(dmModeSchoolCampusService.getDmModeSchoolCampusCollegeService().getDmModeSchoolCampusSpecialtyService().list(
                new QueryWrapper<DmModeSchoolCampusSpecialty>().eq("is_deleted", 0).eq("campus_id", area.getCampusId())
                        .eq("college_id", dto.getCollegeId()).select("id", "name")
        ));
    }

    /**
     * A second collegeHome overload, told apart from the first by its DormLouDTO parameter and by
     * its path.
     */
    @GetMapping("/home/get/college")
    @TokenIgnore
    public ApiResp<List<GetCollegeVo>> collegeHome(@Valid DormLouDTO dto) {
        return ApiResp.respOK(dmModeSchoolCampusService.getDmModeSchoolCampusCollegeService()
                .getCollege(dto.getCampusId()));
    }


    @GetMapping("/home/student/grade")
    @TokenIgnore
    public ApiResp<List<String>> studentGrade(@Valid DormLouDTO dto) {
        // The request carries the dorm area id; grades are looked up by the area's school campus id
        Integer campusId = null;
        // When no campus id is sent, campusId stays null and getOne is called with null.
        if (ObjectUtil.isNotEmpty(dto.getCampusId())) {
            DmModeDormArea area = dmModeSchoolCampusService.getDmModeDormAreaMapper().selectOne(new QueryWrapper<DmModeDormArea>()
                    .eq("is_deleted", 0).eq("id", dto.getCampusId()).last("limit 1"));
            if (ObjectUtil.isEmpty(area)) {
                throw new ApiException("找不到校区");
            }
            // For example, a request for dorm area 5 whose row has campus id 2 queries grades with
            // 2.
            campusId = area.getCampusId();
        }
        return ApiResp.respOK(dmModeDormLouService.getDmModeDormLouFloorService().getDmModeStudentService().getBaseMapper().getOne(campusId));
    }

    @GetMapping("/home/change/yer")
    @TokenIgnore
    public ApiResp<ChangeMonthVo> changeMonth(@Valid ChangeMonthDTO dto) {
        // Returns change data for the given campus and year.
        return ApiResp.respOK(dmStudentDormChangeService.changeMonth(dto.getCampusId(), dto.getYear()));
    }

    /**
     * This one handler uses POST, even though it takes no input and only returns the year strings
     * from the dorm-change mapper.
     */
    @PostMapping("/home/get/year")
    @TokenIgnore
    public ApiResp<List<String>> getYear() {
        return ApiResp.respOK(dmStudentDormChangeService.getBaseMapper().getYear());
    }

    @GetMapping("/home/lou/information")
    @TokenIgnore
    public ApiResp<LouHomeVo> louHome(@Valid IdDTO dto) {
        // If the mapper finds no building and returns null, the next line throws a
        // NullPointerException rather than sending an ApiResp.
        LouHomeVo homeVo = dmModeDormLouService.getBaseMapper().louHome(dto.getId());
        // The building type and the housemaster are both looked up by the id on the loaded record,
        // so they depend on the mapper setting that id.
        homeVo.setType(dmModeDormLouService.getDmModeDormLouFloorService().sexType(homeVo.getId()));
        homeVo.setHousemaster(dmModeRelationshipLouMapper.getLou(homeVo.getId()));
        return ApiResp.respOK(homeVo);
    }
}
