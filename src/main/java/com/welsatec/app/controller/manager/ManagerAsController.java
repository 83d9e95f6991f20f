/*
 * Serves the manager-side REST endpoints under /manager/as for access-control devices, the people
 * bound to them, numbered time segments, links between segments and buildings, holiday segment
 * configs and access records. Each handler builds a MyBatis-Plus query or update wrapper from
 * request fields and passes it to a service or a custom mapper query. Deletes here are soft: they
 * set is_deleted to 1 and only match rows still at 0. A new time segment takes the lowest free
 * slot number, with at most ten live segments. Slot 0 cannot be deleted. Record export writes an
 * .xls file under the upload folder and returns its upload path.
 */
package com.welsatec.app.controller.manager;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.net.NetUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.config.FilePathBean;
import com.welsatec.app.mapper.AsDeviceMapper;
import com.welsatec.app.mapper.AsDeviceTimeLouMapper;
import com.welsatec.app.mapper.AsDeviceTimeUserMapper;
import com.welsatec.app.mapper.DmModeStudentMapper;
import com.welsatec.app.pojos.dao.AsDevice;
import com.welsatec.app.pojos.dao.AsDeviceTime;
import com.welsatec.app.pojos.dao.AsDeviceTimeConfig;
import com.welsatec.app.pojos.dao.AsDeviceTimeLou;
import com.welsatec.app.pojos.dao.AsDeviceTimeUser;
import com.welsatec.app.pojos.dao.AsDeviceUser;
import com.welsatec.app.pojos.dao.DmModeDormLou;
import com.welsatec.app.pojos.dao.DmModeHousemaster;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.dao.DmUserYkt;
import com.welsatec.app.pojos.dto.IdsDTO;
import com.welsatec.app.pojos.dto.NoDTO;
import com.welsatec.app.pojos.dto.RecordListDTO;
import com.welsatec.app.pojos.dto.UserDetailsDTO;
import com.welsatec.app.pojos.dto.device.DeviceEditDTO;
import com.welsatec.app.pojos.dto.device.DeviceListDTO;
import com.welsatec.app.pojos.dto.device.DeviceTimeConfigDTO;
import com.welsatec.app.pojos.dto.device.DeviceTimeDTO;
import com.welsatec.app.pojos.dto.device.TimeLouSaveDTO;
import com.welsatec.app.pojos.dto.device.TimeUserDTO;
import com.welsatec.app.pojos.vo.RecordListVo;
import com.welsatec.app.pojos.vo.device.DeviceListVo;
import com.welsatec.app.pojos.vo.device.DeviceTimePageVo;
import com.welsatec.app.pojos.vo.mode.ListLouVo;
import com.welsatec.app.pojos.vo.user.TimeUserPageVo;
import com.welsatec.app.pojos.vo.user.YktUserVo;
import com.welsatec.app.service.AsDeviceService;
import com.welsatec.app.service.AsDeviceTimeConfigService;
import com.welsatec.app.service.AsDeviceTimeLouService;
import com.welsatec.app.service.AsDeviceTimeService;
import com.welsatec.app.service.AsDeviceTimeUserService;
import com.welsatec.app.service.AsDeviceUserService;
import com.welsatec.app.service.DmModeHousemasterService;
import com.welsatec.app.service.DmModeStudentService;
import com.welsatec.app.service.DmUserYktService;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.config.operation.OperationLog;
import com.kepai.base.pojos.ApiResp;
import com.kepai.base.pojos.dao.AuthManager;
import com.kepai.base.pojos.dto.IdDTO;
import com.kepai.base.pojos.dto.PageDTO;
import com.kepai.base.service.AuthManagerService;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/manager/as")
public class ManagerAsController {

    /**
     * Handles device rows and also gives access to the record service used by the record list and
     * export.
     */
    @Autowired
    AsDeviceService deviceService;

    @Autowired
    DmUserYktService userYktService;

    @Autowired
    AuthManagerService managerService;

    @Autowired
    DmModeHousemasterService dmModeHousemasterService;

    @Autowired
    DmModeStudentService studentService;

    /**
     * Handles time segment rows (AsDeviceTime). Each row has a slot number sznNo and a cfg string.
     */
    @Autowired
    AsDeviceTimeService timeService;

    /**
     * Handles the rows that bind a user number to a time segment. The bind and unbind endpoints
     * change these rows.
     */
    @Autowired
    AsDeviceTimeUserService timeUserService;

    /**
     * Handles device-user rows. Their szn_time column is checked before a segment is deleted and
     * reset when a user is unbound.
     */
    @Autowired
    AsDeviceUserService asDeviceUserService;

    @Resource
    AsDeviceTimeLouService asDeviceTimeLouService;

    @Resource
    AsDeviceTimeConfigService deviceTimeConfigService;

    /**
     * 设备PING
     */
    @GetMapping("/ping/{id}")
    public ApiResp<String> pingDevice(@PathVariable String id) {
        // Loads the device by id and rejects the request when the device or its IP is missing, so
        // the ping always has an address.
        AsDevice byId = deviceService.getById(id);
        if (ObjectUtil.isEmpty(byId)) {
            throw new ApiException("设备不存在");
        }
        if (StrUtil.isEmpty(byId.getIp())) {
            throw new ApiException("设备没有地址");
        }
        // The status is saved in both outcomes. On failure the offline status is written before
        // the exception is thrown. No transaction wraps this method, so the offline status stays
        // stored while the caller gets an error.
        boolean isReachable = NetUtil.ping(byId.getIp());
        if (!isReachable) {
            byId.setStatus("offline");
            deviceService.updateById(byId);
            throw new ApiException("设备异常，请检查网络是否通畅");
        }
        byId.setStatus("online");
        deviceService.updateById(byId);
        return ApiResp.respOK("设备正常");
    }

    /**
     * 设备人员详情
     */
    @GetMapping("/user/details")
    public ApiResp<List<Map<String, Object>>> userDetails(@Valid UserDetailsDTO dto) {
        // Column prefixes adu, dmu and am refer to tables joined inside the custom userDetails
        // mapper query.
        QueryWrapper<AsDeviceUser> wrapper = new QueryWrapper<>();
        wrapper.eq("adu.is_deleted", 0);
        wrapper.eq("device_id", dto.getDeviceId());
        if (ObjectUtil.isNotEmpty(dto.getIsBind())) {
            // An isBind of 0 matches rows whose bind_no is null or empty. The OR is wrapped in
            // and() so it cannot escape the device and is_deleted conditions. Any other non-empty
            // value matches only bound rows. A missing isBind adds no bind filter.
            if (dto.getIsBind() == 0) {
                wrapper.and(q -> q.isNull("adu.bind_no").or().eq("adu.bind_no", ""));
            } else {
                wrapper.isNotNull("adu.bind_no").ne("adu.bind_no", "");
            }
        }
        dto.likeColumns(wrapper, "dmu.name", "am.nick_name", "adu.user_no");
        // Grouping by adu.id collapses the duplicate rows that the joins can produce for one
        // device user.
        wrapper.groupBy("adu.id");
        // Adding 0 makes MySQL sort bind_no as a number. For example, "2" comes before "10", where
        // text order would put "10" first.
        wrapper.orderByAsc("adu.bind_no+0");
        return ApiResp.respOK(deviceService.getBaseMapper().userDetails(dto.pageObj(), wrapper));
    }

    /**
     * 设备列表
     */
    @GetMapping("/device/page")
    public ApiResp<List<DeviceListVo>> deviceList(DeviceListDTO dto) {
        // Each filter is added only when its field is non-empty. The results are ordered by the
        // building's area, then the building's seq, then the device id, so devices are grouped by
        // building.
        QueryWrapper<AsDevice> wrapper = new QueryWrapper<>();
        wrapper.eq("ad.is_deleted", 0);
        if (StrUtil.isNotEmpty(dto.getLouId())) {
            wrapper.eq("ad.lou_id", dto.getLouId());
        }
        if (StrUtil.isNotEmpty(dto.getStatus())) {
            wrapper.eq("ad.status", dto.getStatus());
        }
        if (StrUtil.isNotEmpty(dto.getInout())) {
            // inout is wrapped in backticks because INOUT is a reserved word in MySQL.
            wrapper.eq("ad.`inout`", dto.getInout());
        }
        wrapper.orderByAsc("lou.area_id", "lou.seq", "ad.id");
        dto.likeColumns(wrapper, "ad.name", "ad.user", "ad.address", "ad.ip");
        return ApiResp.respOK(deviceService.getBaseMapper().deviceList(dto.pageObj(), wrapper));
    }

    /**
     * 编辑设备
     */
    @OperationLog(title = "设备管理", subject = "编辑设备")
    @PostMapping("/device/edit")
    public ApiResp<String> deviceEdit(@Valid @RequestBody DeviceEditDTO dto) {
        // saveOrUpdate inserts when the copied id is empty and otherwise updates the row with that
        // id.
        AsDevice device = BeanUtil.copyProperties(dto, AsDevice.class);
        deviceService.saveOrUpdate(device);
        return ApiResp.respOK("");
    }

    /**
     * 删除设备
     */
    @OperationLog(title = "设备管理", subject = "删除设备")
    @PostMapping("/device/del")
    public ApiResp<String> deviceDel(@Valid @RequestBody IdDTO dto) {
        // The update succeeds and returns OK even when no live row has this id.
        deviceService.update(new UpdateWrapper<AsDevice>()
                .eq("is_deleted", 0)
                .eq("id", dto.getId())
                .set("is_deleted", 1));
        return ApiResp.respOK("");
    }

    /**
     * 门禁记录
     */
    @GetMapping("/record/list")
    public ApiResp<List<RecordListVo>> recordList(RecordListDTO dto) {
        return ApiResp.respOK(deviceService.getRecordService().recordList(dto));
    }

    /**
     * 门禁记录导出
     */
    @GetMapping("/record/export")
    public ApiResp<String> recordExport(RecordListDTO dto, HttpServletResponse response) {
        // The file name is built in up to three parts: the building name, the time range and the
        // direction. For example, building "3#" becomes "3幢_", followed by the two formatted times
        // joined by "~", then a suffix.
        StringBuilder fileName = new StringBuilder();
        if (StrUtil.isNotEmpty(dto.getLouId())) {
            DmModeDormLou dormLou = studentService
                    .getDmModeDormService()
                    .getDmModeDormLouFloorService()
                    .getDmModeDormLouService()
                    .getById(dto.getLouId());
            if (ObjectUtil.isNotEmpty(dormLou)) {
                // The "#" replacement changes only the loaded entity in memory. The entity is
                // never saved back.
                dormLou.setLouDong(dormLou.getLouDong().replace("#", "幢"));
                fileName.append(dormLou.getLouDong()).append("_");
            }
        }

        // The range is added only when both start and end times are present. Each time is
        // reformatted as month, day, hour and minute.
        if (StrUtil.isNotEmpty(dto.getStartTime()) && StrUtil.isNotEmpty(dto.getEndTime())) {
            String startTime = DateUtil.format(DateUtil.parse(dto.getStartTime()), "MM月dd日HH时mm分");
            String endTime = DateUtil.format(DateUtil.parse(dto.getEndTime()), "MM月dd日HH时mm分");
            fileName.append(startTime).append("~").append(endTime);
        }

        if (StrUtil.isNotEmpty(dto.getInout())) {
            // An inout equal to "int" gives the entry-record suffix. Any other non-empty value
            // gives the exit suffix. An empty value gives the combined in-and-out suffix.
            fileName.append(StrUtil.equals(dto.getInout(), "int") ? "_进门记录" : "_出门记录");
        } else {
            fileName.append("_出入记录");
        }
        // Only the records of the single returned page are exported, so the length is raised to
        // 1000000 before querying.
        dto.setLength("1000000");
        Page<RecordListVo> list = deviceService.getRecordService().recordList(dto);
        Workbook workbook = ExcelExportUtil.exportExcel(new ExportParams("门禁记录", ""), RecordListVo.class,
                list.getRecords());
        // The file goes into a folder named for the current year and month. A second export with
        // the same name in the same month writes to the same path.
        String tempPath = "/upload/" + DateUtil.format(DateUtil.date(), "yyyy-MM") + "/" + fileName + ".xls";
        FilePathBean pathBean = FilePathBean.getByUpload(tempPath);

        BufferedOutputStream outputStream = null;
        try {
            // The header is set on the response, but the workbook is written to the file path. The
            // client receives the upload path in the JSON body. An IOException is only printed,
            // and the path is still returned.
            response.setHeader("Content-disposition", "attachment;filename="
                    + new String(fileName.toString().getBytes("gb2312"), StandardCharsets.UTF_8) + ".xls");
            outputStream = FileUtil.getOutputStream(pathBean.getAbsPath());
            workbook.write(outputStream);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // IoUtil.close accepts null, so the finally block also works when opening the stream
            // failed.
            IoUtil.close(outputStream);
        }
        return ApiResp.respOK(pathBean.getUpload());
    }

    /**
     * 获取一卡通信息
     */
    @GetMapping("/get/yktUser")
    public ApiResp<YktUserVo> yktUser(NoDTO dto) {
        // Looks up the card record whose id equals the given number. If none exists, an empty
        // result is returned.
        YktUserVo vo = new YktUserVo();
        DmUserYkt ykt = userYktService.getOne(new QueryWrapper<DmUserYkt>()
                .eq("is_deleted", 0)
                .eq("id", dto.getNo())
                .last("limit 1"));
        if (ObjectUtil.isEmpty(ykt)) {
            return ApiResp.respOK(vo);
        }
        vo.setAccount(ykt.getAccountNo());
        vo.setNo(ykt.getStudentCode());
        vo.setName(ykt.getName());

        // 管理员
        AuthManager manager = managerService.getOne(new QueryWrapper<AuthManager>()
                .eq("is_deleted", 0)
                .eq("account", ykt.getStudentCode())
                .last("limit 1"));
        if (ObjectUtil.isNotEmpty(manager)) {
            vo.setType("1");
            List<ListLouVo> organ = studentService.getBaseMapper().getOrgan(manager.getId());
            if (ObjectUtil.isNotEmpty(organ)) {
                vo.setLou(organ);
                // A manager's phone is set only when the manager has at least one linked building.
                // A housemaster's phone below is set regardless.
                vo.setPhone(manager.getPhone());
            }
            return ApiResp.respOK(vo);
        }

        // 宿管
        DmModeHousemaster housemaster = dmModeHousemasterService.getOne(new QueryWrapper<DmModeHousemaster>()
                .eq("is_deleted", 0)
                .eq("no", ykt.getStudentCode())
                .last("limit 1"));
        if (ObjectUtil.isNotEmpty(housemaster)) {
            List<ListLouVo> vos = dmModeHousemasterService.getDmModeRelationshipLouService()
                    .listLou(housemaster.getId());
            if (ObjectUtil.isNotEmpty(vos)) {
                vo.setLou(vos);
            }
            vo.setPhone(housemaster.getPhone());
            vo.setType("3");
            return ApiResp.respOK(vo);
        }

        // 学生
        DmModeStudent student = studentService.getOne(new QueryWrapper<DmModeStudent>()
                .eq("is_deleted", 0)
                .eq("student_number", ykt.getStudentCode())
                .last("limit 1"));
        // If the code matches no manager, housemaster or student, the result keeps only the card
        // fields and no type.
        if (ObjectUtil.isEmpty(student)) {
            return ApiResp.respOK(vo);
        }
        vo.setPhone(student.getPhone());
        vo.setType("2");
        // The dorm lookup is called with null as its first argument and the student code as its
        // second. A non-empty result is attached as the housing map.
        Map<String, Object> map = studentService.getVDormMapper().vDormStudent(null, ykt.getStudentCode());
        if (ObjectUtil.isNotEmpty(map)) {
            vo.setHousing(map);
        }
        return ApiResp.respOK(vo);
    }

    /**
     * 门禁时段编辑
     */
    @OperationLog(title = "门禁管理", subject = "编辑门禁")
    @PostMapping("/device/time/edit")
    public ApiResp<String> deviceTimeEdit(@Valid @RequestBody DeviceTimeDTO dto) {
        AsDeviceTime time = new AsDeviceTime();
        time.setId(dto.getId());
        time.setName(dto.getName());
        // cfg joins the four settings with semicolons. For example, inTime "07:00", outTime
        // "22:00", isOpen 1 and isMatching 0 give "07:00;22:00;1;0". The duplicate check below
        // compares this exact string.
        time.setCfg(dto.getInTime() + ";" + dto.getOutTime() + ";" + dto.getIsOpen() + ";" + dto.getIsMatching());
        // The limit, slot choice and duplicate check run only when creating a segment. An edit
        // skips them and does not set sznNo on the entity.
        if (StrUtil.isEmpty(dto.getId())) {
            List<AsDeviceTime> live = timeService
                    .list(new QueryWrapper<AsDeviceTime>().eq("is_deleted", 0));
            int count = live.size();
            int i = 10;
            if (count >= i) {
                throw new ApiException("最大为" + i + "个");
            }
            // The slot is the lowest number not used by a live segment. For example, used slots
            // {0, 1, 3} give 2. With at most nine live segments, the result is always between 0
            // and 9.
            Set<Integer> used = live.stream().map(AsDeviceTime::getSznNo).collect(Collectors.toSet());
            int no = 0;
            while (used.contains(no)) {
                no++;
            }
            time.setSznNo(no);
            AsDeviceTime one = timeService.getOne(new QueryWrapper<AsDeviceTime>()
                    .eq("is_deleted", 0)
                    .eq("cfg", time.getCfg())
                    .last("limit 1"));
            if (ObjectUtil.isNotEmpty(one)) {
                throw new ApiException("时段配置重复");
            }
        }
        timeService.saveOrUpdate(time);
        return ApiResp.respOK("");
    }

    /**
     * 门禁时段删除
     */
    @OperationLog(title = "门禁管理", subject = "删除门禁")
    @PostMapping("/device/time/del")
    public ApiResp<String> deviceTimeDel(@Valid @RequestBody IdDTO dto) {
        AsDeviceTime byId = timeService.getById(dto.getId());
        if (ObjectUtil.isEmpty(byId)) {
            throw new ApiException("时段编号有误");
        }
        // Slot 0 is never deletable. The first segment created gets slot 0 because no slot is in
        // use then.
        if (byId.getSznNo() == 0) {
            throw new ApiException("此时段不可删除");
        }
        // Deletion is refused while any live device user's szn_time equals this segment's id.
        List<AsDeviceUser> sznTime = asDeviceUserService.list(new QueryWrapper<AsDeviceUser>()
                .eq("is_deleted", 0)
                .eq("szn_time", dto.getId()));
        if (ObjectUtil.isNotEmpty(sznTime)) {
            throw new ApiException("此时段绑定了用户无法删除");
        }
        timeService.update(new UpdateWrapper<AsDeviceTime>()
                .eq("is_deleted", 0)
                .eq("id", dto.getId())
                .set("is_deleted", 1));
        return ApiResp.respOK("");
    }

    /**
     * 门禁时段列表
     */
    @GetMapping("/device/time/page")
    public ApiResp<List<DeviceTimePageVo>> deviceTimePage(PageDTO dto) {
        QueryWrapper<AsDeviceTime> wrapper = new QueryWrapper<>();
        wrapper.eq("is_deleted", 0);
        dto.likeColumns(wrapper, "name");
        wrapper.orderByAsc("szn_no");
        // After the page query, each record is copied to a view object and gets its buildings from
        // a separate getLou query. A page of n segments therefore makes n extra queries.
        Page<AsDeviceTime> page = timeService.page(dto.pageObj(), wrapper);
        Page<DeviceTimePageVo> voPage = new Page<>(page.getCurrent(), page.getSize(), page.getTotal());
        voPage.setRecords(BeanUtil.copyToList(page.getRecords(), DeviceTimePageVo.class));
        for (DeviceTimePageVo time : voPage.getRecords()) {
            time.setList(asDeviceTimeLouService.getBaseMapper().getLou(time.getId()));
        }
        return ApiResp.respOK(voPage);
    }

    /**
     * 门禁用户绑定
     */
    @OperationLog(title = "时段管理", subject = "编辑时段")
    @PostMapping("/device/time/user/edit")
    @Transactional(rollbackFor = Exception.class)
    public ApiResp<String> deviceTimeUserEdit(@Valid @RequestBody TimeUserDTO dto) {
        // The service does the binding inside this transaction. Any exception rolls back all of
        // its writes.
        timeUserService.deviceTimeUserEdit(dto.getUserNoList(), dto.getTimeId());
        return ApiResp.respOK("");
    }

    /**
     * 解绑
     */
    @OperationLog(title = "时段管理", subject = "删除时段")
    @PostMapping("/device/time/user/del")
    @Transactional(rollbackFor = Exception.class)
    public ApiResp<String> deviceTimeUserDel(@Valid @RequestBody IdsDTO dto) {
        // Duplicate ids are removed so an id is not processed twice. Empty ids are skipped. An
        // unknown id throws, which rolls back every unbind already done in this request.
        if (CollUtil.isNotEmpty(dto.getIds())) {
            dto.setIds(dto.getIds().stream().distinct().collect(Collectors.toList()));
        }
        for (String id : dto.getIds()) {
            if (StrUtil.isEmpty(id)) {
                continue;
            }
            AsDeviceTimeUser user = timeUserService.getById(id);
            if (ObjectUtil.isEmpty(user)) {
                throw new ApiException("编号有误");
            }
            // Sets update_time to now on the live card rows whose student_code matches the bound
            // user number.
            UpdateWrapper<DmUserYkt> updateWrapper = new UpdateWrapper<>();
            updateWrapper.eq("is_deleted", 0);
            updateWrapper.eq("student_code", user.getUserNo());
            updateWrapper.set("update_time", DateUtil.date());
            userYktService.update(updateWrapper);

            timeUserService
                    .update(new UpdateWrapper<AsDeviceTimeUser>().eq("is_deleted", 0).eq("id", id).set("is_deleted", 1));

            // Every live device-user row for the same user number gets sznTime 0. The card row
            // whose id equals that row's cardNo also gets a new update_time.
            List<AsDeviceUser> userList = asDeviceUserService.list(new LambdaQueryWrapper<AsDeviceUser>()
                    .eq(AsDeviceUser::getIsDeleted, 0)
                    .eq(AsDeviceUser::getUserNo, user.getUserNo()));
            for (AsDeviceUser deviceUser : userList) {
                deviceUser.setSznTime(0);
                asDeviceUserService.updateById(deviceUser);

                userYktService.update(new LambdaUpdateWrapper<DmUserYkt>()
                        .eq(DmUserYkt::getId, deviceUser.getCardNo())
                        .set(DmUserYkt::getUpdateTime, DateUtil.date()));
            }
        }
        return ApiResp.respOK("");
    }

    /**
     * 门禁用户
     */
    @GetMapping("/device/time/user/page")
    public ApiResp<List<TimeUserPageVo>> deviceTimeUserPage(com.welsatec.app.pojos.dto.specialty.IdDTO dto) {
        QueryWrapper<AsDeviceTimeUser> wrapper = new QueryWrapper<>();
        wrapper.eq("adtu.is_deleted", 0);
        if (StrUtil.isNotEmpty(dto.getId())) {
            // Filtering by segment is optional. Without an id, bindings of all segments are
            // listed, newest first.
            wrapper.eq("adtu.time_id", dto.getId());
        }
        wrapper.orderByDesc("adtu.create_time");
        dto.likeColumns(wrapper, "vs.name", "vs.student_number", "vs.phone");
        return ApiResp.respOK(timeUserService.getBaseMapper()
                .deviceTimeUserPage(dto.pageObj(), wrapper));
    }

    /**
     * 一卡通楼栋下发
     */
    @OperationLog(title = "一卡通管理", subject = "下发一卡通")
    @PostMapping("/time/lou/save")
    public ApiResp<String> timeLouSave(@Valid @RequestBody TimeLouSaveDTO dto) {
        // Replaces the segment's building set. All existing links for the timeId are removed
        // first, then one row is saved for each building id. An empty list leaves the segment with
        // no buildings. Repeated building ids produce repeated rows.
        asDeviceTimeLouService.remove(new LambdaQueryWrapper<AsDeviceTimeLou>()
                .eq(AsDeviceTimeLou::getTimeId, dto.getTimeId()));
        for (Integer louId : dto.getLouIds()) {
            AsDeviceTimeLou one = new AsDeviceTimeLou();
            one.setLouId(louId);
            one.setTimeId(dto.getTimeId());
            one.setCreateTime(DateUtil.date());
            one.setUpdateTime(DateUtil.date());
            one.setIsDeleted(0);
            asDeviceTimeLouService.save(one);
        }
        return ApiResp.respOK("");
    }

    /**
     * 假节日时段配置删除
     */
    @OperationLog(title = "假节日时段配置", subject = "时段删除")
    @PostMapping("/device/time/config/del")
    public ApiResp<String> timeDel(@Valid @RequestBody IdDTO dto) {
        // Deletion and its checks are handled entirely by the config service.
        deviceTimeConfigService.timeDel(dto.getId());
        return ApiResp.respOK("");
    }

    /**
     * 假节日时段配置添加/编辑
     */
    @OperationLog(title = "假节日时段配置", subject = "时段添加/编辑")
    @PostMapping("/device/time/config/edit")
    public ApiResp<String> timeEdit(@Valid @RequestBody DeviceTimeConfigDTO dto) {
        // Adding and editing are both done by the service. It receives the whole DTO.
        deviceTimeConfigService.timeEdit(dto);
        return ApiResp.respOK("");
    }

    /**
     * 假节日时段配置列表
     */
    @GetMapping("/device/time/config/page")
    public ApiResp<List<AsDeviceTimeConfig>> timePage(@Valid PageDTO dto) {
        // The service builds and runs the paged query. This method only wraps the result.
        return ApiResp.respOK(deviceTimeConfigService.timeList(dto));
    }
}
