/*
 * Serves the dashboard's HTTP GET and POST endpoints under /large/screen, each wrapping its result
 * in ApiResp. Most handlers hand request DTO fields straight to a service or mapper reached
 * through getter chains on the injected dorm, campus, change and device services. Several handlers
 * first resolve the given id to an undeleted DmModeDormArea row and then use that row's campusId,
 * throwing ApiException when no row matches. The device endpoints build MyBatis-Plus QueryWrapper
 * conditions or raw SQL count strings and pass them to the record mapper, and no request state is
 * held between calls.
 */
package com.welsatec.app.controller.large;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.mapper.AsRecordMapper;
import com.welsatec.app.mapper.DmModeDormLouMapper;
import com.welsatec.app.mapper.DmModeRelationshipLouMapper;
import com.welsatec.app.mapper.DmModeStudentMapper;
import com.welsatec.app.mapper.DmStudentDormChangeMapper;
import com.welsatec.app.pojos.dao.AsRecord;
import com.welsatec.app.pojos.dao.DmModeDormArea;
import com.welsatec.app.pojos.dao.DmModeDormLou;
import com.welsatec.app.pojos.dao.DmModeSchoolCampusCollege;
import com.welsatec.app.pojos.dao.DmModeSchoolCampusSpecialty;
import com.welsatec.app.pojos.dto.ChangeMonthDTO;
import com.welsatec.app.pojos.dto.DeviceCountDTO;
import com.welsatec.app.pojos.dto.LargeDeviceDTO;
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
import com.welsatec.app.pojos.vo.LargeDeviceVo;
import com.welsatec.app.pojos.vo.campus.DormLouVo;
import com.welsatec.app.pojos.vo.check.ChangeMonthVo;
import com.welsatec.app.pojos.vo.device.DeviceCountListVo;
import com.welsatec.app.pojos.vo.device.DeviceCountVo;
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
import com.welsatec.app.service.AsDeviceService;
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

@RestController
@RequestMapping("/large/screen")
public class LargeScreenController {
    /**
     * Entry point for building queries; handlers reach its base mapper and, through the floor
     * service, the student service.
     */
    @Autowired
    DmModeDormLouService dmModeDormLouService;

    /**
     * Supplies the dorm-area mapper and the college and specialty services used by the campus
     * lookups.
     */
    @Autowired
    DmModeSchoolCampusService dmModeSchoolCampusService;

    /**
     * Backs the monthly change statistics and the year list.
     */
    @Autowired
    DmStudentDormChangeService dmStudentDormChangeService;

    /**
     * Used only by louHome to fill in the housemaster of a building.
     */
    @Autowired
    DmModeRelationshipLouMapper dmModeRelationshipLouMapper;

    /**
     * Its record service's mapper runs every device count and record query below.
     */
    @Autowired
    AsDeviceService deviceService;


    /**
     * 楼查询列表
     * @param dormLouDTO
     * @return
     */
    @GetMapping("/home/lou/list")
    @TokenIgnore
    public ApiResp<List<LouListHomeVo>> louList(@Valid DormLouDTO dormLouDTO){
        // Only campusId from the DTO reaches the service.
        return ApiResp.respOK(dmModeDormLouService.louListHome(dormLouDTO.getCampusId()));
    }

    /**
     * 楼统计信息
     * @param dto
     * @return
     */
    @GetMapping("/home/statistics")
    @TokenIgnore
    public ApiResp<StatisticsHomeVo> statisticsHome(@Valid IdsDTO dto){
        // The service receives campusId first and the building id second.
        return ApiResp.respOK(dmModeDormLouService.statisticsHome(dto.getCampusId(),dto.getId()));
    }

    /**
     * 楼信息
     * @param dto
     * @return
     */
    @GetMapping("/home/lou/listAll")
    @TokenIgnore
    public ApiResp<DormLouHomeVo> dormLouAll(@Valid SexDTO dto){
        // A default Page is passed, so the mapper returns a paged result and only its first record
        // is used.
        List<DormLouVo> records = dmModeDormLouService.getBaseMapper().dormLouAll(new Page(),dto.getCampusId(),dto.getLouId()).getRecords();
        if(ObjectUtil.isNotEmpty(records)&&records.size()>0){
            DormLouVo vo=records.get(0);
            return ApiResp.respOK(BeanUtil.copyProperties(vo,DormLouHomeVo.class));
        }else {
            // When nothing matches, the reply still carries code 200 with null data rather than an
            // error.
            return ApiResp.respCust(200,null);
        }
    }

    /**
     * 楼学生列表
     * @param dto
     * @return
     */
    @GetMapping("/home/student/list")
    @TokenIgnore
    public ApiResp<List<StudentListHomeVo>> studentList(@Valid StudentListHomeDTO dto){
        // Delegates through the floor service to the student service with the whole DTO.
        return ApiResp.respOK(dmModeDormLouService.getDmModeDormLouFloorService().getDmModeStudentService().studentList(dto));
    }

    /**
     * 楼详情
     * @param dto
     * @return
     */
    @GetMapping("/home/lou/details")
    @TokenIgnore
    public ApiResp<List<GetLouHomeVo>> getIdLou(@Valid GetLouDTO dto){
        // Building detail comes from the floor service, one entry per element in the returned
        // list.
        return ApiResp.respOK(dmModeDormLouService.getDmModeDormLouFloorService().getIdLou(dto));
    }

    /**
     * 寝室床位详情查询
     * @param dto
     * @return
     */
    @GetMapping("/home/bed")
    @TokenIgnore
    public ApiResp<List<GetBedHomeVo>> getIdLou(@Valid GetBedHomeDTO dto){
        // Overloads getIdLou by parameter type; Spring tells the two apart by route, and this one
        // passes the room id and collegeId.
        return ApiResp.respOK(dmModeDormLouService.getDmModeDormLouFloorService().getBedHome(dto.getId(),dto.getCollegeId()));
    }

    /**
     * 获取校区列表
     * @return
     */
    @GetMapping("/home/list/campus")
    @TokenIgnore
    public ApiResp<List<DmModeDormArea>> listCampus(){
        // Returns every undeleted dorm area as raw entities, with no campus filter.
        return ApiResp.respOK(dmModeSchoolCampusService.getDmModeDormAreaMapper().selectList(new QueryWrapper<DmModeDormArea>().eq("is_deleted",0)));
    }

    /**
     * 获取寝室床位上的学生
     * @return
     */
    @GetMapping("/home/bed/student")
    @TokenIgnore
    public ApiResp<List<BedStudentHomeVo>> bedStudentHome(@Valid BedStudentHomeDTO dto){
        // Only the bed id is used to find the students on that bed.
        return ApiResp.respOK(dmModeDormLouService.getDmModeDormLouFloorService().getDmModeStudentService().bedStudentHome(dto.getBedId()));
    }

    /**
     * 根据楼信息获取学生性别
     * @param dto
     * @return
     */
    @GetMapping("/home/sex/student")
    @TokenIgnore
    public ApiResp<List<String>> sexStudentHome(@Valid SexDTO dto){
        // Campus and building ids narrow which students' sexes are returned.
        return ApiResp.respOK(dmModeDormLouService.getDmModeDormLouFloorService().getDmModeStudentService().sexStudentHome(dto.getCampusId(),dto.getLouId()));
    }

    /**
     * 获取学院学生
     * @param dormLouDTO
     * @return
     */
    @GetMapping("/home/college/student")
    @TokenIgnore
    public ApiResp<CollegeStudentHomeVo> collegeStudentHome2(@Valid DormLouDTO dormLouDTO){
        // The college statistics are keyed by campusId alone.
        return ApiResp.respOK(dmModeSchoolCampusService.getDmModeSchoolCampusCollegeService().collegeStudentHome(dormLouDTO.getCampusId()));
    }

    /**
     * 获取学院信息
     * @param collegeHomeDTO
     * @return
     */
    @GetMapping("/home/college")
    @TokenIgnore
    public ApiResp<List<CollegeHomeVo>> collegeHome(@Valid CollegeHomeDTO collegeHomeDTO){
        // The whole DTO is forwarded so the college service applies its own filters.
        return ApiResp.respOK(dmModeSchoolCampusService.getDmModeSchoolCampusCollegeService().collegeHome(collegeHomeDTO));
    }

    /**
     * 楼详情
     * @param dto
     * @return
     */
    @GetMapping("/home/details/lou")
    @TokenIgnore
    public ApiResp<LouDetailsHomeVo> louDetailsHome(@Valid IdDTO dto){
        // Building details are built by the campus service from the building id.
        return ApiResp.respOK(dmModeSchoolCampusService.louDetailsHome(dto.getId()));
    }

    /**
     * 根据校区id获取对应的学院
     */
    @GetMapping("/home/college/list")
    @TokenIgnore
    public ApiResp<List<DmModeSchoolCampusCollege>> getCollegeList(@Valid DormLouDTO dto){
        // The request campusId is matched against the area's id column, not campus_id, and
        // last("limit 1") appends LIMIT 1 so selectOne sees at most one row.
        DmModeDormArea oneElseThrow = dmModeSchoolCampusService.getDmModeDormAreaMapper().selectOne(new QueryWrapper<DmModeDormArea>().eq("is_deleted", 0).eq("id", dto.getCampusId()).last("limit 1"));
        // An unknown or deleted area ends the request with ApiException instead of an empty list.
        if (ObjectUtil.isEmpty(oneElseThrow)){
            throw new ApiException("找不到校区");
        }
        // Colleges are filtered by the area's own campusId, e.g. area id 5 whose campusId is 2
        // lists colleges with campus_id 2; select("id","name") leaves other entity fields unset.
        return ApiResp.respOK(dmModeSchoolCampusService.getDmModeSchoolCampusCollegeService().list(
                new QueryWrapper<DmModeSchoolCampusCollege>().eq("is_deleted",0)
                        .eq("campus_id",oneElseThrow.getCampusId())
                        .select("id","name")
        ));
    }

    /**
     * 根据校区和学院获取专业列表
     *
     * @param dto
     * @return
     */
    @GetMapping("/home/specialty/list")
    @TokenIgnore
    public ApiResp<List<DmModeSchoolCampusSpecialty>> getSpecialtyList(@Valid SpecialtyListHomeDTO dto) {
        // Same area lookup as getCollegeList, turning the area id into its campusId.
        DmModeDormArea oneElseThrow = dmModeSchoolCampusService.getDmModeDormAreaMapper().selectOne(new QueryWrapper<DmModeDormArea>().eq("is_deleted", 0).eq("id", dto.getCampusId()).last("limit 1"));
        if (ObjectUtil.isEmpty(oneElseThrow)) {
            throw new ApiException("找不到校区");
        }
        // Adds a college_id condition to the campus filter and again returns only id and name.
        return ApiResp.respOK(dmModeSchoolCampusService.getDmModeSchoolCampusCollegeService().getDmModeSchoolCampusSpecialtyService().list(
                new QueryWrapper<DmModeSchoolCampusSpecialty>().eq("is_deleted", 0)
                        .eq("campus_id", oneElseThrow.getCampusId())
                        .eq("college_id", dto.getCollegeId())
                        .select("id", "name")
        ));
    }

    /**
     * 通过校区id获取对应的学院
     * @param  dormLouDTO
     * @return
     */
    @GetMapping("/home/get/college")
    @TokenIgnore
    public ApiResp<List<GetCollegeVo>> collegeHome(@Valid DormLouDTO dormLouDTO){
        // Overloads collegeHome with a different DTO on its own route, returning the campus's
        // colleges through getCollege.
        return ApiResp.respOK(dmModeSchoolCampusService.getDmModeSchoolCampusCollegeService().getCollege(dormLouDTO.getCampusId()));
    }

    /**
     * 获取年级列表
     * @param dormLouDTO
     * @return
     */
    @GetMapping("/home/student/grade")
    @TokenIgnore
    public ApiResp<List<String>> studentGrade(@Valid DormLouDTO dormLouDTO){

        // Stays null when no campusId is sent, so the grade query then receives null instead of a
        // resolved id.
        Integer campusId = null;
        if (ObjectUtil.isNotEmpty(dormLouDTO.getCampusId())){
            DmModeDormArea oneElseThrow = dmModeSchoolCampusService.getDmModeDormAreaMapper().selectOne(new QueryWrapper<DmModeDormArea>().eq("is_deleted", 0).eq("id", dormLouDTO.getCampusId()).last("limit 1"));
            if (ObjectUtil.isEmpty(oneElseThrow)){
                throw new ApiException("找不到校区");
            }
            // The area's campusId, not the request value, is what the grade query filters on.
            campusId = oneElseThrow.getCampusId();
        }
        // Runs the student mapper's getOne with the resolved or null campus id.
        return ApiResp.respOK(dmModeDormLouService.getDmModeDormLouFloorService().getDmModeStudentService().getBaseMapper().getOne(campusId));
    }

    /**
     * 获取变更详情月统计
     * @param dto
     * @return
     */
    @GetMapping("/home/change/yer")
    @TokenIgnore
    public ApiResp<ChangeMonthVo> changeMonth(@Valid ChangeMonthDTO dto){
        // Monthly change figures depend on both campusId and the requested year.
        return ApiResp.respOK(dmStudentDormChangeService.changeMonth(dto.getCampusId(),dto.getYear()));
    }

    /**
     * 获取年份
     * @return
     */
    @PostMapping("/home/get/year")
    @TokenIgnore
    public ApiResp<List<String>> getYear(){
        // Mapped as POST with no parameters; the year list comes straight from the change mapper.
        return ApiResp.respOK(dmStudentDormChangeService.getBaseMapper().getYear());
    }

    /**
     * 楼详细信息
     * @param dto
     * @return
     */
    @GetMapping("/home/lou/information")
    @TokenIgnore
    public ApiResp<LouHomeVo> louHome(@Valid IdDTO dto){
        // The building row is loaded first because the next two lookups key on its id rather than
        // the request id.
        LouHomeVo louHomeVo = dmModeDormLouService.getBaseMapper().louHome(dto.getId());
        // The sex type is worked out by the floor service for this building.
        louHomeVo.setType(dmModeDormLouService.getDmModeDormLouFloorService().sexType(louHomeVo.getId()));
        // Housemaster data is attached from the relationship mapper.
        louHomeVo.setHousemaster(dmModeRelationshipLouMapper.getLou(louHomeVo.getId()));
        return ApiResp.respOK(louHomeVo);
    }

    /**
     * 设备统计列表
     * @param dto
     * @return
     */
    @GetMapping("/home/device/count/list")
    @TokenIgnore
    public ApiResp<List<DeviceCountListVo>> deviceCountList(DeviceCountDTO dto){

        // Area and building filters are added only when non-empty, so omitting both leaves just
        // the is_deleted condition.
        QueryWrapper<DmModeDormLou> queryWrapper = new QueryWrapper<DmModeDormLou>().eq("is_deleted", 0);
        if  (StrUtil.isNotEmpty(dto.getAreaId())){
            queryWrapper.eq("lou.area_id",dto.getAreaId());
        }
        if (StrUtil.isNotEmpty(dto.getLouId())){
            queryWrapper.eq("lou.id",dto.getLouId());
        }
        // Rows come back in ascending building seq order.
        queryWrapper.orderByAsc("lou.seq");
        // The date is passed beside the wrapper rather than as a wrapper condition.
        return ApiResp.respOK(deviceService.getRecordService().getBaseMapper().getRecord(queryWrapper,dto.getDate()));

    }

    /**
     * 设备统计
     * @param dto
     * @return
     */
    @GetMapping("/home/device/count")
    @TokenIgnore
    public ApiResp<DeviceCountVo> deviceCount(@Valid IdDTO dto){
        DeviceCountVo vo = new DeviceCountVo();
        // the id is embedded in a quoted SQL literal, so backslashes and quotes are escaped
        String areaId = String.valueOf(dto.getId()).replace("\\", "\\\\").replace("'", "''");
        // Counts devices whose building lies in the area; the WHERE on lou.area_id keeps only
        // devices joined to such a building.
        String sql="select count(d.id) from as_device d  left join dm_mode_dorm_lou lou on d.lou_id = lou.id where lou.area_id ='"+areaId+"'";

        vo.setDeviceCount(deviceService.getRecordService().getBaseMapper().deviceCount(sql));

        // This record count string is kept in sql and reused as the base of the next two counts.
        sql="select count(r.id) from as_record r left join as_device d on r.device_id=d.id left join dm_mode_dorm_lou lou on d.lou_id=lou.id where lou.area_id='"+ areaId+"'";
        vo.setInoutCount(deviceService.getRecordService().getBaseMapper().deviceCount(sql));

        // Appending to the record query narrows the same count to event_type 'out'.
        vo.setOutCount(deviceService.getRecordService().getBaseMapper().deviceCount(sql+" and r.event_type='out'"));

        // Same base query narrowed to event_type 'int', stored as the in count.
        vo.setIntCount(deviceService.getRecordService().getBaseMapper().deviceCount(sql+" and r.event_type='int'"));
        return ApiResp.respOK(vo);
    }

    /**
     * 记录列表
     * @param dto
     * @return
     */
    @GetMapping("/home/device/record/list")
    @TokenIgnore
    public ApiResp<List<LargeDeviceVo>> largeDevice(LargeDeviceDTO dto){

        QueryWrapper<AsRecord> wrapper = new QueryWrapper();
        wrapper.eq("ar.is_deleted",0);

        // Unlike the other filters, the area condition is added even when areaId is empty.
        wrapper.eq("lou.area_id",dto.getAreaId());

        if (StrUtil.isNotEmpty(dto.getLouId())) {
            wrapper.eq("lou.id", dto.getLouId());
        }

        // Direction is an exact match on the device's inout column.
        if (StrUtil.isNotEmpty(dto.getInout())){
            wrapper.eq("ad.inout",dto.getInout());
        }
        if (StrUtil.isNotEmpty(dto.getOpenType())){
            // likeRight makes a prefix match, so openType card matches values stored as card
            // followed by anything.
            wrapper.likeRight("ar.open_type", dto.getOpenType());
        }
        // The time range applies only when both bounds are given and is inclusive at both ends;
        // one bound alone adds no time filter.
        if (StrUtil.isNotEmpty(dto.getStartTime()) && StrUtil.isNotEmpty(dto.getEndTime())) {
            wrapper.between("ar.create_time", DateUtil.parse(dto.getStartTime()),DateUtil.parse(dto.getEndTime()));
        }
        // The DTO's likeColumns adds its keyword conditions over these five columns.
        dto.likeColumns(wrapper,"lou.lou_dong", "ad.address","user.name", "ar.user_no", "ar.error_code");
        // pageObj from the DTO supplies the page passed with the wrapper to the record list query.
        return ApiResp.respOK(deviceService.getRecordService().getBaseMapper().recordListRecord(dto.pageObj(),wrapper));
    }

}
