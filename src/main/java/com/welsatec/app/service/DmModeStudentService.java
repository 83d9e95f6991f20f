/*
 * Serves student records for dormitory management on top of the MyBatis-Plus base service for the
 * student table. It resolves a logged-in student by openid or id, works out which door locks that
 * student's phone may open, builds filtered and paged student queries for the home and check-in
 * screens, renders document templates, moves students out of a bed or a whole floor, and issues
 * new student numbers. Most queries add is_deleted = 0 to skip soft-deleted rows, and they use
 * column aliases such as dms and dmd that the mapper's own SQL has to define. The lock lookup
 * depends on getStudentInfoByWeChatInfo for the phone number, and floorRetreat runs each occupied
 * dorm row through roomRetreat, so moving out a floor is a series of single-bed move-outs.
 */
package com.welsatec.app.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.template.Template;
import cn.hutool.extra.template.TemplateUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.config.FilePathBean;
import com.welsatec.app.mapper.DmDoorLockInfoMapper;
import com.welsatec.app.mapper.DmModeDormAreaMapper;
import com.welsatec.app.mapper.DmModeHousemasterMapper;
import com.welsatec.app.mapper.DmModeStudentMapper;
import com.welsatec.app.mapper.DmStudentCheckProcessMapper;
import com.welsatec.app.mapper.VDormMapper;
import com.welsatec.app.pojos.base.BaseDAO;
import com.welsatec.app.pojos.dao.DmDoorLockInfo;
import com.welsatec.app.pojos.dao.DmDoorLockKey;
import com.welsatec.app.pojos.dao.DmDoorLockOperateRecord;
import com.welsatec.app.pojos.dao.DmModeDorm;
import com.welsatec.app.pojos.dao.DmModeDormArea;
import com.welsatec.app.pojos.dao.DmModeDormLouFloorRoom;
import com.welsatec.app.pojos.dao.DmModeHousemaster;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.dao.DmStudentDormChange;
import com.welsatec.app.pojos.dao.DmUserYkt;
import com.welsatec.app.pojos.dao.VDorm;
import com.welsatec.app.pojos.dto.app.CheckInRecordDTO;
import com.welsatec.app.pojos.dto.home.StudentListHomeDTO;
import com.welsatec.app.pojos.vo.WeChatLoginUserVo;
import com.welsatec.app.pojos.vo.app.CheckInRecordVo;
import com.welsatec.app.pojos.vo.doorlock.DmDoorLockInfoVo;
import com.welsatec.app.pojos.vo.home.BedStudentHomeVo;
import com.welsatec.app.pojos.vo.home.StudentListHomeVo;
import com.welsatec.app.service.doorlock.DmDoorLockInfoService;
import com.welsatec.app.service.doorlock.DmDoorLockKeyService;
import com.welsatec.app.service.doorlock.DmDoorLockOpenDateService;
import com.welsatec.app.service.doorlock.DmDoorLockOperateRecordService;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.pojos.TokenParse;
import com.kepai.base.service.ToolsFileService;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;

@Service
public class DmModeStudentService extends ServiceImpl<DmModeStudentMapper, DmModeStudent> {


    @Autowired
    DmStudentCheckProcessMapper dmStudentCheckProcessMapper;
    @Autowired
    DmStudentDormChangeService dmStudentDormChangeService;
    @Autowired
    DmModeDormAreaMapper dmModeDormAreaMapper;
    @Autowired
    DmModeDormService dmModeDormService;
    @Autowired
    ToolsFileService toolsFileService;
    @Autowired
    VDormMapper vDormMapper;
    @Autowired
    DmUserYktService yktService;
    @Resource
    DmModeDormLouFloorRoomService dmModeDormLouFloorRoomService;

    @Autowired
    private DmDoorLockInfoService doorLockInfoService;
    @Autowired
    private DmDoorLockKeyService doorLockKeyService;
    @Autowired
    private DmDoorLockOperateRecordService doorLockOperateRecordService;
    @Autowired
    private DmDoorLockOpenDateService doorLockOpenDateService;

    /**
     * Used both to test whether a phone belongs to a housemaster and, through its mapper, to find
     * the rooms that phone is linked to.
     */
    @Resource
    DmModeHousemasterService dmModeHousemasterService;

    /**
     * Resolves the student from the token id and counts non-deleted housemaster rows with the same
     * phone, so any housemaster row with that phone makes the result true.
     */
    public boolean isHousemaster(TokenParse tokenParse) {
        WeChatLoginUserVo studentInfoByWeChatInfo = this.getStudentInfoByWeChatInfo("", tokenParse.getId());
        int count = dmModeHousemasterService.count(new QueryWrapper<DmModeHousemaster>()
                .eq("is_deleted", 0).eq("phone", studentInfoByWeChatInfo.getPhone()));
        return count > 0;
    }

    /**
     * 根据微信信息获取用户信息
     *
     * @param openId
     * @param userId
     * @return
     */
    public WeChatLoginUserVo getStudentInfoByWeChatInfo(String openId, String userId) {
        // With neither key given there is nothing to filter on, so null is returned rather than
        // running a query whose only condition is is_deleted and which would pick some arbitrary
        // student.
        if (StrUtil.isEmpty(openId) && StrUtil.isEmpty(userId)) {
            return null;
        }
        // Each key is added only when it is non-empty, so callers can pass one key and leave the
        // other empty; limit 1 stops getOne from failing when several rows match.
        DmModeStudent dmModeStudent = this.getOne(new QueryWrapper<DmModeStudent>()
                .eq(StrUtil.isNotEmpty(openId), "openid", openId)
                .eq(StrUtil.isNotEmpty(userId), "id", userId)
                .eq("is_deleted", 0)
                .last("limit 1"));
        if (dmModeStudent == null) {
            return null;
        }
        WeChatLoginUserVo userVo = new WeChatLoginUserVo();
        // Properties are copied by name, so only the fields that both classes share are filled
        // into the view object.
        BeanUtil.copyProperties(dmModeStudent, userVo);
        return userVo;
    }


    /**
     * 获取用户可以使用到钥匙
     *
     * @param userId
     * @return
     */
    public List<DmDoorLockInfoVo> getUserAliabledLock(String userId) {
        // An unknown id, or a student without a phone, is reported as an expired login with code
        // 102, because keys are matched by phone and not by student id.
        WeChatLoginUserVo byWeChatInfo = this.getStudentInfoByWeChatInfo("", userId);
        if (byWeChatInfo == null || StrUtil.isEmpty(byWeChatInfo.getPhone())) {
            throw new ApiException(102, "登录过期，请重新登录！");
        }

        // Keys are granted to a visitor phone, so every non-deleted key issued to this student's
        // phone is a candidate.
        List<DmDoorLockKey> doorLockKeys = doorLockKeyService.list(new QueryWrapper<DmDoorLockKey>()
                .eq("is_deleted", 0)
                .eq("visit_phone", byWeChatInfo.getPhone()));
        if (!doorLockKeys.isEmpty()) {
            // A times value of -1 keeps the key with no time or usage check, and 0 drops it. Any
            // other value also requires the current time to lie within the optional start and end
            // times, and the key must have fewer successful opens than times.
            doorLockKeys = doorLockKeys.stream().filter(doorLockKey -> {
                Integer times = doorLockKey.getTimes();
                if (times == -1) return true;
                if (times == 0) return false;

                // 条件 三 判断时间段
                DateTime nowDate = DateUtil.date();
                // A missing start or end time leaves that side of the window open. The key is
                // dropped if now is before the start, or if the end compares as earlier than now.
                if (ObjectUtil.isNotNull(doorLockKey.getKeyStartTime())) {
                    int ret = DateUtil.compare(nowDate, doorLockKey.getKeyStartTime());
                    if (ret < 0) {
                        return false;
                    }
                }
                if (ObjectUtil.isNotNull(doorLockKey.getKeyEndTime())) {
                    int ret = DateUtil.compare(doorLockKey.getKeyEndTime(), nowDate);
                    if (ret < 0) {
                        return false;
                    }
                }

                // 条件 四 判断已经有多少次开锁成功记录了
                int operateCount = doorLockOperateRecordService.count(new QueryWrapper<DmDoorLockOperateRecord>()
                        .eq("is_deleted", 0)
                        .eq("type", 1)
                        .eq("result", 1)
                        .eq("door_lock_id", doorLockKey.getLockId())
                        .eq("key_id", doorLockKey.getId()));
                // For example, with times 3 and two successful opens, 2 < 3 keeps the key; after a
                // third open, 3 < 3 removes it.
                return operateCount < times;
            }).collect(Collectors.toList());
        }
        // The flatMap over one-element streams is a plain mapping to lock ids; a lock reached
        // through several keys simply appears more than once in the in list.
        List<String> doorLockIds = doorLockKeys.stream().flatMap(item -> Stream.of(item.getLockId())).collect(Collectors.toList());
        List<DmDoorLockInfoVo> dmDoorLockInfoVos = new ArrayList<>();
        if (CollUtil.isNotEmpty(doorLockIds)) {
            // A page size of -1 turns off MyBatis-Plus paging, so the custom page query returns
            // every matching lock on one page; ddli is the lock table alias in the mapper's SQL.
            Page<DmDoorLockInfoVo> page = new Page<>();
            page.setCurrent(1);
            page.setSize(-1);
            dmDoorLockInfoVos = doorLockInfoService.getBaseMapper().doorLockInfoPage(page, new QueryWrapper<DmDoorLockInfoVo>()
                    .eq("ddli.is_deleted", 0)
                    .in("ddli.id", doorLockIds)).getRecords();

            // Keys are grouped by lock id so that each returned lock can be matched back to the
            // keys that led to it.
            Map<String, List<DmDoorLockKey>> lockKeyMap = doorLockKeys.stream().collect(Collectors.groupingBy(DmDoorLockKey::getLockId));
            dmDoorLockInfoVos.forEach(it -> {
                List<DmDoorLockKey> keys = lockKeyMap.get(it.getId());
                // An ecard key with user type 2 makes the user room admin for this lock, and the
                // first such key's id becomes the lock's key id.
                List<DmDoorLockKey> collect = keys.stream().filter(itt -> itt.getUserType() == 2 && StrUtil.equals("ecard", itt.getKeyType())).collect(Collectors.toList());
                List<Integer> userTypeIds = keys.stream().map(DmDoorLockKey::getUserType).collect(Collectors.toList());
                // The lock's user type is the first type found among its keys in the order 2, 1,
                // 3, otherwise 0; keys with types 3 and 1, for example, give 1.
                if (userTypeIds.contains(2)) {
                    it.setUserType(2);
                } else if (userTypeIds.contains(1)) {
                    it.setUserType(1);
                } else if (userTypeIds.contains(3)) {
                    it.setUserType(3);
                } else {
                    it.setUserType(0);
                }
                // isTempUser starts at 0. It becomes 1 only when there is no admin key but there
                // is an ecard key with user type 0, and that key's id is then used.
                it.setIsTempUser(0);
                if (!collect.isEmpty()) {
                    it.setRoomAdmin(true);
                    it.setKeyId(collect.get(0).getId());
                } else {
                    List<DmDoorLockKey> lockKeys = keys.stream().filter(item -> StrUtil.equals("ecard", item.getKeyType()) && item.getUserType() == 0).collect(Collectors.toList());
                    if (!lockKeys.isEmpty()) {
                        it.setIsTempUser(1);
                        it.setKeyId(lockKeys.get(0).getId());
                    }
                }
            });
        }
        // Housemaster locks are appended after the key-based ones and skipped when their id is
        // already present, so a lock found both ways keeps the fields derived from its keys.
        List<String> ids = dmDoorLockInfoVos.stream().map(DmDoorLockInfo::getId).collect(Collectors.toList());
        List<DmDoorLockInfoVo> housemasterLock = getHousemasterLock(byWeChatInfo.getPhone());
        for (DmDoorLockInfoVo vo : housemasterLock) {
            if (!CollUtil.contains(ids, vo.getId())) {
                dmDoorLockInfoVos.add(vo);
            }
        }

        // The combined list is ordered by building name and then by room number.
        return dmDoorLockInfoVos.stream().sorted(Comparator.comparing(DmDoorLockInfoVo::getLouDongName).thenComparing(DmDoorLockInfoVo::getRoomNo)).collect(Collectors.toList());
    }

    /**
     * Returns every non-deleted lock in the rooms linked to this phone as housemaster, each marked
     * room admin, not temporary and user type 2. With no linked rooms it returns an empty mutable
     * list without querying locks.
     */
    private List<DmDoorLockInfoVo> getHousemasterLock(String phone) {
        List<Integer> housemasterRoomIds = dmModeHousemasterService.getBaseMapper().getHousemasterRoomIds(phone);
        if (CollUtil.isEmpty(housemasterRoomIds)) {
            return CollUtil.newArrayList();
        }
        Page<DmDoorLockInfoVo> page = new Page<>();
        page.setCurrent(1);
        page.setSize(-1);
        List<DmDoorLockInfoVo> dmDoorLockInfoVos = doorLockInfoService.getBaseMapper().doorLockInfoPage(page, new QueryWrapper<DmDoorLockInfoVo>()
                .eq("ddli.is_deleted", 0)
                .in("ddli.room_id", housemasterRoomIds)).getRecords();
        dmDoorLockInfoVos.forEach(it -> {
            it.setRoomAdmin(true);
            it.setIsTempUser(0);
            it.setUserType(2);
        });
        return dmDoorLockInfoVos;
    }

    /**
     * 学生管理
     *
     * @param dto
     * @return
     */
    public Page<StudentListHomeVo> studentList(StudentListHomeDTO dto) {
        // The request's campus id is the id of a dorm area row, and that area's own campus id is
        // what filters the students.
        DmModeDormArea area = dmModeDormAreaMapper.selectOne(new QueryWrapper<DmModeDormArea>()
                .eq("is_deleted", 0)
                .eq("id", dto.getCampusId())
                .last("limit 1"));
        // Only non-deleted students with state 1 and no classification id are listed.
        QueryWrapper<DmModeStudent> wrapper = new QueryWrapper<>();
        wrapper.eq("dms.is_deleted", 0);
        wrapper.eq("dms.state", 1);
        wrapper.isNull("dms.classification_id");
        wrapper.eq("dms.campus_id", area.getCampusId());

        if (StrUtil.isNotEmpty(dto.getSex())) {
            wrapper.eq("dms.sex", dto.getSex());
        }
        if (StrUtil.isNotEmpty(dto.getLouId())) {
            wrapper.eq("dmd.lou_id", dto.getLouId());
        }
        // The same request value is also matched against the dorm's area_id, so both the area's
        // campus and the area itself narrow the result.
        if (StrUtil.isNotEmpty(dto.getCampusId())) {
            wrapper.eq("dmd.area_id", dto.getCampusId());
        }
        if (StrUtil.isNotEmpty(dto.getCollegeId())) {
            wrapper.eq("dms.college_id", dto.getCollegeId());
        }
        if (StrUtil.isNotEmpty(dto.getSpecialtyId())) {
            wrapper.eq("dms.specialty_id", dto.getSpecialtyId());
        }
        if (StrUtil.isNotEmpty(dto.getGrade())) {
            wrapper.eq("dms.grade", dto.getGrade());
        }
        // Grouping by student id gives one row per student, however many joined rows match.
        wrapper.groupBy("dms.id");
        // The name, number, and campus, department and specialty names are the columns passed to
        // the request's fuzzy search.
        dto.likeColumns(wrapper, "dms.name", "dms.student_number",
                "dms.campus_name", "dms.department_name", "dms.specialty_name");

        return this.getBaseMapper().studentList(dto.pageObj(), wrapper);
    }

    /**
     * Lists the students with non-deleted rows for one dorm id, one row per student, with the most
     * recently updated first.
     */
    public List<BedStudentHomeVo> bedStudentHome(String id) {
        QueryWrapper<DmModeStudent> wrapper = new QueryWrapper<>();
        wrapper.eq("dms.is_deleted", 0);
        wrapper.eq("dmsci.is_deleted", 0);
        wrapper.eq("dmscc.is_deleted", 0);
        wrapper.eq("dmsci.dorm_id", id);
        wrapper.groupBy("dms.id");
        wrapper.orderByDesc("dmsci.update_time");
        return this.getBaseMapper().bedStudentHome(wrapper);
    }

    /**
     * Groups the active, unclassified students of a dorm area, optionally limited to one building,
     * by sex and returns the mapper's value for each group.
     */
    public List<String> sexStudentHome(String id, String louId) {
        QueryWrapper<DmModeStudent> wrapper = new QueryWrapper<>();
        wrapper.eq("dms.is_deleted", 0);
        wrapper.eq("dmd.area_id", id);
        wrapper.eq("dms.state", 1);
        wrapper.isNull(" dms.classification_id");
        if (StrUtil.isNotEmpty(louId)) {
            wrapper.eq("dmd.lou_id", louId);
        }
        wrapper.groupBy("dms.sex");
        List<String> strings = this.getBaseMapper().sexStudentHome(wrapper);
        // When nothing matches, two "0" entries are returned so that an empty area still yields a
        // value for each of two groups.
        if (ObjectUtil.isEmpty(strings)) {
            strings = new ArrayList<>();
            strings.add("0");
            strings.add("0");
        }
        return strings;
    }

    public String createTemplate(Map<String, Object> map, String id, String file, String type, Date dateTime) {
        DmModeStudent student = this.getById(id);
        if (ObjectUtil.isEmpty(student)) {
            throw new ApiException("学生信息有误");
        }
        String year = DateUtil.year(dateTime) + "";
        // Hutool months count from zero, so one is added: a date in March gives 2 + 1 = 3. Day and
        // month are not zero-padded.
        String month = (DateUtil.month(dateTime) + 1) + "";
        String day = DateUtil.dayOfMonth(dateTime) + "";
        map.put("no", student.getStudentNumber());
        map.put("name", student.getName());
        map.put("year", year);
        map.put("month", month);
        map.put("day", day);
        // The type key is set only when a type is given, so a type left in the map by the caller
        // stays unless it is replaced.
        if (StrUtil.isNotEmpty(type)) {
            map.put("type", type);
        }
        map.put("date", year + " 年 " + month + " 月 " + day + " 日");
        FilePathBean filePathBean = FilePathBean.random("doc");
        try {
            ClassPathResource cpr = new ClassPathResource("/static/template/" + file + ".xml");
            InputStream inputStream = cpr.getInputStream();
            // The resource is copied to a temporary file and read back as UTF-8 text, so the
            // template engine is given the template contents as a string.
            File tempFile = File.createTempFile("tempfile", ".xml");
            FileUtil.writeFromStream(inputStream, tempFile);
            Template template = TemplateUtil.createEngine().getTemplate(FileUtil.readString(tempFile, StandardCharsets.UTF_8));
            template.render(map, FileUtil.file(filePathBean.getAbsPath()));
        } catch (Exception e) {
            return null;
        }
        return filePathBean.getUpload();
    }


    /**
     * Builds a paged student list for check-in records. Any building-list, building, room or floor
     * filter also adds state 1, a status filter adds its own state condition, and all such
     * conditions apply together.
     */
    public Page<CheckInRecordVo> studentRecord(CheckInRecordDTO dto) {
        QueryWrapper<DmModeStudent> wrapper = new QueryWrapper<>();
        wrapper.eq("dms.is_deleted", 0);

        if (CollUtil.isNotEmpty(dto.getLouIds())) {
            wrapper.eq("dms.state", 1);
            wrapper.in("dmd.lou_id", dto.getLouIds());
        }
        if (StrUtil.isNotEmpty(dto.getStatus())) {
            wrapper.eq("dms.state", dto.getStatus());
        }
        if (StrUtil.isNotEmpty(dto.getType())) {
            wrapper.eq("dms.type", dto.getType());
        }
        if (ObjectUtil.isNotEmpty(dto.getLouId())) {
            wrapper.eq("dms.state", 1);
            wrapper.eq("dmd.lou_id", dto.getLouId());
        }
        if (ObjectUtil.isNotEmpty(dto.getRoomId())) {
            wrapper.eq("dms.state", 1);
            wrapper.eq("dmd.room_id", dto.getRoomId());
        }
        if (ObjectUtil.isNotEmpty(dto.getFloorId())) {
            wrapper.eq("dms.state", 1);
            wrapper.eq("dmd.floor_id", dto.getFloorId());
        }
        if (StrUtil.isNotEmpty(dto.getCollege())) {
            wrapper.eq("dms.college_id", dto.getCollege());
        }
        if (StrUtil.isNotEmpty(dto.getMajor())) {
            wrapper.eq("dms.specialty_id", dto.getMajor());
        }
        dto.likeColumns(wrapper, "dms.student_number", "dms.name");
        // Newest updates come first, with id as a tie-breaker so page boundaries stay stable.
        wrapper.orderByDesc("dms.update_time", "dms.id");


        return this.getBaseMapper().studentRecord(dto.pageObj(), wrapper);
    }

    /**
     * Copies the type value that the mapper's roomType query gives for each room onto that room's
     * user type as text. Room ids with no matching room are skipped, and each room is saved with
     * its own update.
     */
    public void roomType() {
        List<Map<String, Integer>> mapList = this.getBaseMapper().roomType();
        for (Map<String, Integer> map : mapList) {
            Integer roomId = map.get("roomId");
            Integer type = map.get("type");
            DmModeDormLouFloorRoom byId = dmModeDormLouFloorRoomService.getById(roomId);
            if (ObjectUtil.isNotEmpty(byId)) {
                byId.setUserType(type + "");
                dmModeDormLouFloorRoomService.updateById(byId);
            }
        }
    }

    /**
     * 楼层学生全部退宿
     *
     * @param id
     * @param outText
     */
    public void floorRetreat(Integer id, String outText) {
        // Moves out only this floor's dorm rows with state 1; each view row is copied into a dorm
        // entity by matching property names.
        List<VDorm> list = vDormMapper.selectList(new QueryWrapper<VDorm>().eq("is_deleted", 0).eq("floor_id", id).eq("state", 1));
        for (VDorm dorm : list) {
            roomRetreat(BeanUtil.copyProperties(dorm, DmModeDorm.class), outText);
        }
    }

    /**
     * 房间学生的退宿
     *
     * @param dorm
     * @param outText
     */
    public void roomRetreat(DmModeDorm dorm, String outText) {
        // Returns early only when the dorm has no student id and its state is 0. State is compared
        // as text, so a null state reads as "null" and does not match 0.
        if (ObjectUtil.isEmpty(dorm.getStudentId()) && StrUtil.equals("0", dorm.getState() + "")) {
            //宿舍里面没有这里学生就返回
            return;
        }
        //更新宿舍状态
        dmModeDormService.update(new UpdateWrapper<DmModeDorm>()
                .eq("is_deleted", 0)
                .eq("id", dorm.getId())
                .set("student_id", null)
                .set("state", 0));
        //更新学生状态
        this.update(new UpdateWrapper<DmModeStudent>()
                .eq("is_deleted", 0)
                .eq("id", dorm.getStudentId())
                .set("state", 2)
                .set("bed_id", null));
        //对调宿表添加信息
        DmStudentDormChange change = new DmStudentDormChange();
        change.setRemark(outText);
        change.setStudentId(dorm.getStudentId());
        change.setDormId(dorm.getId());
        change.setType(1);
        dmStudentDormChangeService.save(change);

        //更新校园卡信息
        UpdateWrapper<DmUserYkt> updateWrapper = new UpdateWrapper<>();
        updateWrapper.eq("is_deleted", 0);
        if (StrUtil.isNotEmpty(change.getStudentId() + "")) {
            DmModeStudent student = this.getById(change.getStudentId() + "");
            if (ObjectUtil.isNotEmpty(student)) {
                updateWrapper.eq("student_code", student.getStudentNumber());
            }
        }
        updateWrapper.set("update_time", DateUtil.date());
        yktService.update(updateWrapper);
    }


    public DmStudentCheckProcessMapper getDmStudentCheckProcessMapper() {
        return dmStudentCheckProcessMapper;
    }

    public DmStudentDormChangeService getDmStudentDormChangeService() {
        return dmStudentDormChangeService;
    }

    public DmModeDormAreaMapper getDmModeDormAreaMapper() {
        return dmModeDormAreaMapper;
    }

    public DmModeDormService getDmModeDormService() {
        return dmModeDormService;
    }

    /**
     * 生成学生的学号：当前日期(yyyyMMdd) + 固定中间数8 + 2位递增序号
     *
     * @return 学号字符串
     */
    public String generateStudentNumber() {
        // 获取当前日期（yyyyMMdd）
        DateTime now = DateUtil.date();
        String year = DateUtil.format(now, "yyyyMMdd");
        // 固定前缀：日期 + 固定中间数8
        String prefix = year + "8";
        // 查询以prefix开头的最大学号
        List<DmModeStudent> list = this.list(new LambdaQueryWrapper<DmModeStudent>()
                .likeRight(DmModeStudent::getStudentNumber, prefix)
                .eq(BaseDAO::getIsDeleted, 0)
                .last("order by length(student_number) desc, student_number desc limit 1"));
        // The sequence is the digits after the prefix of today's highest number plus one, so "…807"
        // gives "…808" and "…899" gives "…8100". With none found, or unparseable digits, it starts at 01.
        int nextSeq = 1;
        // The query orders by length before value, so "…8100" ranks above "…899", which is larger
        // as text; ordering by value alone would restart the count after 99.
        if (CollUtil.isNotEmpty(list)) {
            String maxNumber = list.get(0).getStudentNumber();
            // likeRight makes every match start with the prefix, so substring(prefix.length()) is
            // in range and leaves only the sequence digits.
            if (StrUtil.isNotEmpty(maxNumber) && maxNumber.length() >= 2) {
                // 取前缀后的数字作为递增序号
                String seqStr = maxNumber.substring(prefix.length());
                try {
                    nextSeq = Integer.parseInt(seqStr) + 1;
                } catch (NumberFormatException e) {
                    // 解析失败则从1开始
                    nextSeq = 1;
                }
            }
        }
        // 递增序号2位补零
        String seq = String.format("%02d", nextSeq);
        // %02d pads to at least two digits, so 1 gives "01" and 100 stays "100".
        return prefix + seq;
    }

    public ToolsFileService getToolsFileService() {
        return toolsFileService;
    }

    public VDormMapper getVDormMapper() {
        return vDormMapper;
    }

    public DmUserYktService getYktService() {
        return yktService;
    }

    public DmModeDormLouFloorRoomService getDmModeDormLouFloorRoomService() {
        return dmModeDormLouFloorRoomService;
    }

    public DmDoorLockInfoService getDoorLockInfoService() {
        return doorLockInfoService;
    }

    public DmDoorLockKeyService getDoorLockKeyService() {
        return doorLockKeyService;
    }

    public DmDoorLockOperateRecordService getDoorLockOperateRecordService() {
        return doorLockOperateRecordService;
    }

    public DmDoorLockOpenDateService getDoorLockOpenDateService() {
        return doorLockOpenDateService;
    }

    public DmModeHousemasterService getDmModeHousemasterService() {
        return dmModeHousemasterService;
    }
}
