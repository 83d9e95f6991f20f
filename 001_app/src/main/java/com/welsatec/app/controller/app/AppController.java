/*
 * Serves the mobile app's REST endpoints under /app. It resolves the logged-in caller's profile
 * from the parsed token and lists floors, plus the areas and buildings tied to the caller. It
 * passes dorm-change statistics, listings, details and manual saves through to
 * DmStudentDormChangeService. The export endpoint reuses the same listing, writes the rows to a
 * randomly named xls file with EasyExcel and returns that file's HTTP path. The QR-code endpoint
 * skips the token check, first confirms a non-deleted student with the given number exists, then
 * runs a hand-built SQL query through the student mapper and returns the result as a flat map.
 */
package com.welsatec.app.controller.app;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.lang.Validator;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.excel.EasyExcel;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.config.AppConfig;
import com.welsatec.app.mapper.AuthRoleActionMapper;
import com.welsatec.app.mapper.DmModeStudentMapper;
import com.welsatec.app.mapper.VStudentMapper;
import com.welsatec.app.pojos.base.BaseDAO;
import com.welsatec.app.pojos.dao.DmModeDormLouFloor;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.dto.CheckVerifySaveDTO;
import com.welsatec.app.pojos.dto.QrCodeGetUserDetailsDTO;
import com.welsatec.app.pojos.dto.app.CheckInRecordDTO;
import com.welsatec.app.pojos.dto.record.CheckListDTO;
import com.welsatec.app.pojos.vo.IdNameVo;
import com.welsatec.app.pojos.vo.app.ChangeStatisticsVo;
import com.welsatec.app.pojos.vo.app.CheckInRecordVo;
import com.welsatec.app.pojos.vo.app.FloorNameVo;
import com.welsatec.app.pojos.vo.app.IndexStudentVo;
import com.welsatec.app.pojos.vo.lou.AppAreaLouVo;
import com.welsatec.app.pojos.vo.room.CheckListVo;
import com.welsatec.app.pojos.vo.room.CheckVerifyInfoVo;
import com.welsatec.app.service.DmModeStudentService;
import com.welsatec.app.service.DmStudentDormChangeService;
import com.welsatec.app.utils.FileUploadPath;
import com.welsatec.app.utils.excel.CustomImageModifyHandler;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.config.token.TokenIgnore;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.TokenParse;
import com.kepai.base.pojos.dto.IdDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * app
 */
@RestController
@RequestMapping("/app")
public class AppController {

    @Autowired
    VStudentMapper vStudentMapper;
    @Autowired
    DmModeStudentService studentService;
    @Autowired
    AuthRoleActionMapper actionMapper;
    @Resource
    DmStudentDormChangeService dmStudentDormChangeService;
    @Autowired
    private AppConfig appConfig;
    /**
     * Same type as studentService; this instance is used only by the QR-code lookup, while
     * studentService serves records, floors and areas.
     */
    @Autowired
    private DmModeStudentService dmModeStudentService;

    //查询换宿舍统计信息
    @GetMapping("/change/statistics")
    public ApiResp<ChangeStatisticsVo> changeStatistics (CheckListDTO dto) {
        return ApiResp.respOK(dmStudentDormChangeService.changeStatistics(dto));
    }

    @GetMapping("/index/student/information")
    public ApiResp<IndexStudentVo> studentInformation () {
        TokenParse parse = TokenParse.parse();
        String id = parse.getId();
        // The caller's id comes from the request token; an empty id is rejected before any query
        // runs.
        if (StrUtil.isEmpty(id)) {
            throw new ApiException("未登录请先登录");
        }
        // The student view is tried first. Only when no student matches is the id treated as a
        // manager, whose profile also gets managed buildings and module permissions.
        IndexStudentVo vo = vStudentMapper.studentInformation(id);
        if (ObjectUtil.isEmpty(vo)) {
            vo = vStudentMapper.managerInformation(id);
            if (ObjectUtil.isEmpty(vo)) {
                throw new ApiException("找不到用户信息");
            }
            List<String> lou = vStudentMapper.getLou(id);
            // An empty building list leaves tubeLou unset rather than setting it to an empty list.
            if (ObjectUtil.isNotEmpty(lou)) {
                vo.setTubeLou(lou);
            }
            vo.setJurisdiction(actionMapper.moduleSub(id));
        }
        return ApiResp.respOK(vo);
    }

    @GetMapping("/check/in/record")
    public ApiResp<List<CheckInRecordVo>> studentRecord (CheckInRecordDTO dto) {
        return ApiResp.respOK(studentService.studentRecord(dto));
    }

    @GetMapping("/floor/list")
    public ApiResp<List<FloorNameVo>> floorList (@Valid IdDTO dto) {
        // The capacity of 10 is only a sizing hint; the list grows as needed.
        List<FloorNameVo> floorNameVos = new ArrayList<>(10);
        // Selects only the id and floor columns of non-deleted floors in the building given by
        // dto.getId(), so other fields of each DmModeDormLouFloor stay unset.
        List<DmModeDormLouFloor> floors = studentService.getDmModeDormService()
                .getDmModeDormLouFloorService().list(new QueryWrapper<DmModeDormLouFloor>()
                        .eq("is_deleted", 0)
                        .eq("lou_id",dto.getId()).select("id","floor"));
        for (DmModeDormLouFloor floor : floors) {
            FloorNameVo vo = new FloorNameVo();
            // Ids are converted to strings for the view object, e.g. floor id 42 becomes "42".
            vo.setId(Convert.toStr(floor.getId()));
            vo.setName(floor.getFloor());
            floorNameVos.add(vo);
        }
        return ApiResp.respOK(floorNameVos);
    }

    @GetMapping("/lou/area")
    public ApiResp<List<AppAreaLouVo>> louArea () {
        TokenParse parse = TokenParse.parse();
        String id = parse.getId();
        // Areas are filtered by the caller's id, then one louList query per area fills its
        // buildings, so n areas cost n+1 mapper calls.
        List<AppAreaLouVo> areaList =  studentService.getDmModeDormAreaMapper().louArea(id);
        for (AppAreaLouVo vo : areaList) {
            List<IdNameVo> louList =  studentService.getDmModeDormAreaMapper().louList(id,vo.getId());
            vo.setLou(louList);
        }
        return ApiResp.respOK(areaList);
    }

    //查询学生排宿舍列表
    @GetMapping("/check/verify/list")
    public ApiResp<List<CheckListVo>> checkVerifyList (CheckListDTO dto) {
        return ApiResp.respOK(dmStudentDormChangeService.checkVerifyList(dto, true));
    }

    //导出排宿舍记录
    @GetMapping("/check/verify/list/export")
    public ApiResp<String> checkVerifyListExport(CheckListDTO dto) {
        // Overrides any client-supplied length with "-1" and calls checkVerifyList with false,
        // whereas the list endpoint keeps the client's paging and passes true.
        dto.setLength("-1");
        Page<CheckListVo> page = dmStudentDormChangeService.checkVerifyList(dto, false);
        for (CheckListVo vo : page.getRecords()) {
            // data() runs on each record before the write, and the sheet is written from these
            // same objects, so whatever data() sets appears in the file.
            vo.data();
        }
        // The absolute path is where EasyExcel writes; getHttpPath is the address handed back to
        // the client.
        FileUploadPath fileUploadPath = FileUploadPath.random("xls");
        // CheckListVo's class defines the columns, and CustomImageModifyHandler is registered with
        // the title 导出排寝记录 before the single sheet is written in one call.
        EasyExcel.write(fileUploadPath.getAbsolutePath(), CheckListVo.class)
                .registerWriteHandler(new CustomImageModifyHandler("导出排寝记录"))
                .sheet().doWrite(page.getRecords());

        return ApiResp.respOK(fileUploadPath.getHttpPath());
    }

    // 查询某条学生换宿舍详情
    @GetMapping("/check/verify/info")
    public ApiResp<CheckVerifyInfoVo> checkVerifyInfo(@Valid IdDTO dto) {
        return ApiResp.respOK(dmStudentDormChangeService.checkVerifyInfo(dto.getId()));
    }

    //人工保存换宿舍
    @PostMapping("/check/verify/save")
    public ApiResp<String> checkVerifySave(@Valid @RequestBody CheckVerifySaveDTO dto) {
        // Success returns an empty string; failures reach the client only as exceptions thrown by
        // the service.
        dmStudentDormChangeService.checkVerifySave(dto);
        return ApiResp.respOK("");
    }

    //app通过二维码获取用户信息
    @TokenIgnore
    @GetMapping("/qr/code/information")
    public ApiResp<Map<String,Object>> qrCodeInformation(@Valid QrCodeGetUserDetailsDTO dto){
        // Finds one non-deleted student by student number; with limit 1, duplicate numbers yield
        // whichever row the database returns first.
        DmModeStudent one = dmModeStudentService.getOne(new LambdaQueryWrapper<DmModeStudent>().eq(DmModeStudent::getStudentNumber, dto.getNo()).eq(BaseDAO::getIsDeleted, 0).last("limit 1"));
        // Throws with 未查询到相关信息 when no student matched, so the SQL below only runs for a number
        // that exists.
        Validator.validateNotNull(one,"未查询到相关信息");
        // 学号作为字符串字面量拼接，转义引号和反斜杠
        String no = dto.getNo().replace("\\", "\\\\").replace("'", "''");
        // The left join keeps a student without a bed, leaving the dorm columns null. Sex 1 maps
        // to 男 and any other value to 女. The aliases such as areaName, roomName and bedName become
        // the map keys.
        String sql = "select s.student_number as no,name,if(sex=1,'男','女') as sex,area_name areaName,lou_no louName,floor_no floorName,room_no roomName," +
                " campus_name campusName, department_name departmentName, specialty_name specialtyName ," +
                "number bedName from v_student s left join v_dorm d on s.bed_id=d.id where s.student_number='"+no+"' limit 1";
        // getBaseMapper is cast to DmModeStudentMapper to reach getUserDetails, which takes the
        // whole SQL string.
        Map<String, Object> map = ((DmModeStudentMapper) dmModeStudentService.getBaseMapper()).getUserDetails(sql);
        return ApiResp.respOK(map);
    }

}
