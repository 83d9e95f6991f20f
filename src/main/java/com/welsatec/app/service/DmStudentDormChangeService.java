/*
 * Manages student dorm change records on top of a MyBatis-Plus service. It counts changes per
 * month, lists and details reviews, saves review records with photo thumbnails, reverses a change,
 * sums statistics and turns a spreadsheet of rooms into zipped name-card documents. The change
 * type steers most paths: type 1 is counted as a move-out, types 0 and 2 as check-ins, and
 * rollback picks the bed to restore by type. Custom mapper queries join aliased tables such as
 * dsdc and dmd, so the column strings in the wrappers must match those aliases. Saving a review
 * sets the change's status to 1 and writes check records that the detail and explanation methods
 * later read back by check id.
 */
package com.welsatec.app.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.exceptions.ValidateException;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IORuntimeException;
import cn.hutool.core.lang.Validator;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.ZipUtil;
import cn.hutool.log.LogFactory;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmStudentDormChangeMapper;
import com.welsatec.app.pojos.base.BaseDAO;
import com.welsatec.app.pojos.base.NewBaseDAO;
import com.welsatec.app.pojos.dao.DmModeDorm;
import com.welsatec.app.pojos.dao.DmModeDormLou;
import com.welsatec.app.pojos.dao.DmModeDormLouFloorRoom;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.dao.DmStudentCheckRecords;
import com.welsatec.app.pojos.dao.DmStudentDormChange;
import com.welsatec.app.pojos.dao.VDorm;
import com.welsatec.app.pojos.dto.CheckVerifySaveDTO;
import com.welsatec.app.pojos.dto.record.CheckListDTO;
import com.welsatec.app.pojos.vo.CardDownloadImportVO;
import com.welsatec.app.pojos.vo.CardDownloadReturnVO;
import com.welsatec.app.pojos.vo.InquireExplainVo;
import com.welsatec.app.pojos.vo.MonthChangeVo;
import com.welsatec.app.pojos.vo.app.ChangeStatisticsVo;
import com.welsatec.app.pojos.vo.campus.CamPusVo;
import com.welsatec.app.pojos.vo.check.ChangeMonthVo;
import com.welsatec.app.pojos.vo.room.CardDownloadVo;
import com.welsatec.app.pojos.vo.room.CheckListVo;
import com.welsatec.app.pojos.vo.room.CheckVerifyInfoVo;
import com.welsatec.app.utils.ExcelUtils;
import com.welsatec.app.utils.FileUploadPath;
import com.welsatec.app.utils.TemplateUtil;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.pojos.TokenParse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import net.coobird.thumbnailator.Thumbnails;
import net.coobird.thumbnailator.name.Rename;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description : 学生调宿记录
 */
@Service
public class DmStudentDormChangeService extends ServiceImpl<DmStudentDormChangeMapper, DmStudentDormChange> {
    @Resource
    DmStudentCheckRecordsService dmStudentCheckRecordsService;
    @Resource
    DmModeDormService dmModeDormService;
    @Resource
    DmModeStudentService dmModeStudentService;
    /**
     * View-backed service whose lou and room numbers fill the "{}" placeholder in record titles in
     * the list and detail methods.
     */
    @Resource
    VDormService dormService;
    @Resource
    DmModeSchoolCampusService dmModeSchoolCampusService;
    @Autowired
    private DmModeDormLouService dmModeDormLouService;
    @Autowired
    private DmModeDormLouFloorRoomService dmModeDormLouFloorRoomService;
    @Autowired
    private DmModeSchoolCampusCollegeService dmModeSchoolCampusCollegeService;

    /**
     * 月变更统计
     *
     * @param id
     * @param year
     * @return
     */
    public ChangeMonthVo changeMonth(String id, String year) {
        //初始化
        List<MonthChangeVo> vos = new ArrayList<>(12);
        // Pre-fills all twelve months with zero counts so that months with no changes still appear
        // in the result.
        for (int i = 1; i < 13; i++) {
            String month = i + "";
            MonthChangeVo changeVo = new MonthChangeVo();
            changeVo.setCheckIn(0);
            changeVo.setStayOut(0);
            // Integer plus string concatenates, so for i = 3 the digit gets a leading "0" and the
            // label becomes year + "-03". The likeRight on create_time then uses that label as a
            // prefix match.
            if (month.length() == 1) {
                month = 0 + month;
            }
            changeVo.setMonth(year + "-" + month);
            vos.add(changeVo);
        }
        ChangeMonthVo monthVo = new ChangeMonthVo();
        Integer stayOut = 0;
        Integer checkIn = 0;
        // Runs two mapper queries per month, 24 in total, each limited to the given area id and to
        // non-deleted records.
        for (MonthChangeVo vo : vos) {
            // 退宿
            Integer integer = this.getBaseMapper().changeMonth2(vo.getMonth(), new QueryWrapper<DmStudentDormChange>()
                    .eq("dsdc.is_deleted", 0)
                    .eq("dmd.area_id", id)
                    .eq("dsdc.type", 1)
                    .likeRight("dsdc.create_time", vo.getMonth())
            );
            // Type 1 records are counted as move-outs.
            vo.setStayOut(integer);
            // 入住
            Integer month2 = this.getBaseMapper().changeMonth2(vo.getMonth(), new QueryWrapper<DmStudentDormChange>()
                    .eq("dsdc.is_deleted", 0)
                    .eq("dmd.area_id", id)
                    .and(e -> e.eq("dsdc.type", 0).or()
                            .eq("dsdc.type", 2))
                    .likeRight("dsdc.create_time", vo.getMonth())
            );
            // Types 0 and 2 are both counted as check-ins; the running totals add up the twelve
            // monthly values.
            vo.setCheckIn(month2);
            stayOut += vo.getStayOut();
            checkIn += vo.getCheckIn();
        }
        monthVo.setList(vos);
        monthVo.setCheckInCount(checkIn);
        monthVo.setStayOutCount(stayOut);
        return monthVo;
    }

    /**
     * 入住审核列表
     *
     * @param dto
     * @param flag
     * @return
     */
    public Page<CheckListVo> checkVerifyList(CheckListDTO dto, boolean flag) {
        // Optional filters are added only when their value is present. The between on create_time
        // needs both start and end, otherwise no time filter is applied. Rows are limited to the
        // current token user as manager, and grouping by change id happens only when flag is true.
        QueryWrapper<DmStudentDormChange> wrapper = new QueryWrapper<DmStudentDormChange>()
                .eq(dto.getLouId() != null, "lou.id", dto.getLouId())
                .eq(StrUtil.isNotEmpty(dto.getStatus()), "dsdc.status", dto.getStatus())
                .eq(StrUtil.isNotEmpty(dto.getCollegeName()), "dmscc.name", dto.getCollegeName())
                .between(StrUtil.isNotEmpty(dto.getStartTime()) && StrUtil.isNotEmpty(dto.getEndTime()), "dsdc.create_time",
                        dto.getStartTime(), dto.getEndTime())
                .eq("dsdc.is_deleted", 0)
                .eq("dmd.is_deleted", 0)
                .eq("dmdlfr.is_deleted", 0)
                .eq("dmdlf.is_deleted", 0)
                .eq("aml.manager_id", TokenParse.parse().getId())
                .groupBy(flag, "dsdc.id")
                .orderByDesc("dsdc.create_time");
        Page<CheckListVo> page = this.getBaseMapper().checkVerifyList(dto.pageObj(), wrapper);
        // Each title is a format template whose "{}" is filled with the destination bed's lou
        // number plus room number. For example, lou "A" and room "101" give "A101". Records whose
        // bed is not found in the view keep the raw title. This runs one view lookup per record on
        // the page.
        for (CheckListVo vo : page.getRecords()) {
            VDorm vDorm = dormService.getOne(new LambdaQueryWrapper<VDorm>().eq(VDorm::getId, vo.getToDormId()));
            if (vDorm != null) {
                vo.setTitle(StrUtil.format(vo.getTitle(), vDorm.getLouNo() + vDorm.getRoomNo()));
            }
        }
        return page;
    }

    /**
     * 入住审核详情
     *
     * @param id
     * @return
     */
    public CheckVerifyInfoVo checkVerifyInfo(String id) {
        QueryWrapper<DmStudentDormChange> wrapper = new QueryWrapper<DmStudentDormChange>()
                .eq("dsdc.id", id)
                .eq("dsdc.is_deleted", 0)
                .eq("dms.is_deleted", 0);
        // Returns null when the change is missing or deleted. Only a found record gets its check
        // records attached, ordered by sort.
        CheckVerifyInfoVo vo = this.getBaseMapper().checkVerifyInfo(wrapper);
        if (vo != null) {
            vo.setVerifyList(dmStudentCheckRecordsService.list(new LambdaQueryWrapper<DmStudentCheckRecords>()
                    .eq(NewBaseDAO::getIsDeleted, 0)
                    .eq(DmStudentCheckRecords::getCheckId, vo.getId())
                    .orderByAsc(DmStudentCheckRecords::getSort)));
            // Only dorm-swap records (check type "调宿") fill the title, and they use the old bed,
            // not the destination bed used by the list.
            if (StrUtil.equals(vo.getCheckType(), "调宿")) {
                VDorm vDorm = dormService.getOne(new LambdaQueryWrapper<VDorm>().eq(VDorm::getId, vo.getOldDormId()));
                if (vDorm != null) {
                    vo.setTitle(StrUtil.format(vo.getTitle(), vDorm.getLouNo() + vDorm.getRoomNo()));
                }
            }
        }
        return vo;
    }

    /**
     * 保存审核记录
     *
     * @param dto
     */
    public void checkVerifySave(CheckVerifySaveDTO dto) {
        DmStudentDormChange change = getById(dto.getId());
        // A missing change id throws ValidateException with the given message. A null or empty
        // verify list returns without touching status or records.
        Validator.validateNotNull(change, "编号有误");
        if (CollUtil.isEmpty(dto.getVerifyList())) {
            return;
        }
        for (CheckVerifySaveDTO.Verify verify : dto.getVerifyList()) {
            // Sort defaults to 1 when absent; the default is also written back onto the DTO item.
            verify.setSort(ObjectUtil.defaultIfNull(verify.getSort(), 1));
            DmStudentCheckRecords records = new DmStudentCheckRecords();
            // A null id makes saveOrUpdate insert a new record; otherwise the record with that id
            // is updated.
            records.setId(verify.getId());
            records.setCreateTime(DateUtil.date());
            records.setCheckId(dto.getId());
            records.setSort(verify.getSort());
            records.setUpdateTime(DateUtil.date());
            records.setArgument(verify.getArgument());
            records.setPhotograph(verify.getPhotograph());
            // For type 2 changes the status becomes 1 only once a second review exists. That means
            // another non-deleted record already belongs to this check (excluding the one being
            // updated), or the request itself carries more than one item. Example: a first single
            // review with no earlier records gives count 0 and size 1, so status stays; a later
            // review finds count 1 and sets it. Other types are set to 1 on the first review.
            if (change.getType() == 2) {
                int count = dmStudentCheckRecordsService.count(new LambdaQueryWrapper<DmStudentCheckRecords>()
                        .eq(DmStudentCheckRecords::getCheckId, dto.getId())
                        .ne(verify.getId() != null, NewBaseDAO::getId, verify.getId())
                        .eq(NewBaseDAO::getIsDeleted, 0));
                if (count > 0 || dto.getVerifyList().size() > 1) {
                    update(new LambdaUpdateWrapper<DmStudentDormChange>()
                            .eq(DmStudentDormChange::getId, dto.getId())
                            .set(DmStudentDormChange::getStatus, 1));
                }
            } else {
                update(new LambdaUpdateWrapper<DmStudentDormChange>()
                        .eq(DmStudentDormChange::getId, dto.getId())
                        .set(DmStudentDormChange::getStatus, 1));
            }
            // The record is saved before thumbnails are made, so a thumbnail failure does not undo
            // it.
            dmStudentCheckRecordsService.saveOrUpdate(records);
            List<File> fileList = new ArrayList<>();
            // The photograph field is a comma-separated list of upload paths, each resolved to an
            // absolute file.
            if (!StrUtil.isEmpty(verify.getPhotograph())) {
                StrUtil.split(verify.getPhotograph(), ",").forEach(photo -> fileList.add(new File(FileUploadPath.file(photo).getAbsolutePath())));
            }
            if (!fileList.isEmpty()) {
                try {
                    // Writes a JPEG within 500 by 500 next to each source, keeping the aspect
                    // ratio, with a ".thumbnail" suffix before the extension. An IOException here
                    // is only logged.
                    Thumbnails.of(ArrayUtil.toArray(fileList, File.class))
                            .outputFormat("jpg")
                            .size(500, 500)
                            .toFiles(Rename.SUFFIX_DOT_THUMBNAIL);
                } catch (IOException e) {
                    LogFactory.get().info(e);
                }
            }
        }
    }

    /**
     * 回退
     *
     * @param id
     */
    public void checkBackspace(String id) {
        // Reverses a change and then deletes its record. All validations run before any update, so
        // a failed check stops the method while data is still untouched.
        DmStudentDormChange change = getById(id);
        Validator.validateNotNull(change, "变更记录id有误");
        if (change.getType() != 0) {
            DmModeDorm dorm = dmModeDormService.getById(change.getType() == 2 ? change.getToDormId() : change.getDormId());
            Validator.validateNotNull(dorm, "床位不存在");
            Validator.validateNull(dorm.getStudentId(), "原有床位已住人，无法回退");
            // A type 1 rollback is refused when the student currently has state 1.
            if (change.getType() == 1) {
                int count = dmModeStudentService.count(new LambdaQueryWrapper<DmModeStudent>()
                        .eq(BaseDAO::getId, change.getStudentId())
                        .eq(DmModeStudent::getState, 1)
                        .eq(BaseDAO::getIsDeleted, 0));
                Validator.validateFalse(count > 0, "用户已入住，无法回退");
            }
        }
        // Every bed held by the student is emptied first. Doing this after the reassignment below
        // would clear the restored bed again.
        dmModeDormService.update(new LambdaUpdateWrapper<DmModeDorm>()
                .eq(DmModeDorm::getStudentId, change.getStudentId())
                .set(DmModeDorm::getStudentId, null)
                .set(DmModeDorm::getState, 0));
        // Types 1 and 2 then put the student back on the chosen bed with state 1; type 0 leaves
        // the student without a bed.
        if (change.getType() == 2 || change.getType() == 1) {
            dmModeDormService.update(new LambdaUpdateWrapper<DmModeDorm>()
                    .eq(BaseDAO::getId, change.getType() == 2 ? change.getToDormId() : change.getDormId())
                    .set(DmModeDorm::getStudentId, change.getStudentId())
                    .set(DmModeDorm::getState, 1));
        }
        // The student's bed id is rewritten only for non-zero types. The state becomes 0 for type
        // 0 and 1 otherwise.
        dmModeStudentService.update(new LambdaUpdateWrapper<DmModeStudent>()
                .eq(BaseDAO::getId, change.getStudentId())
                .set(change.getType() != 0, DmModeStudent::getBedId, change.getType() == 2 ? change.getToDormId() : change.getDormId())
                .set(DmModeStudent::getState, change.getType() == 0 ? 0 : 1));
        // Deleting the record last means a failed validation leaves it in place for another
        // attempt.
        removeById(id);
    }

    /**
     * 变更统计
     *
     * @param dto
     * @return
     */
    public ChangeStatisticsVo changeStatistics(CheckListDTO dto) {
        // A non-null lou id from the DTO becomes a one-item list. Otherwise the ids from the
        // campus list returned for an empty filter are used, with nulls dropped.
        List<Integer> list = CollUtil.removeNull(CollUtil.newArrayList(dto.getLouId()));
        List<Integer> integers = CollUtil.map(dmModeSchoolCampusService.getCamPus(""), CamPusVo::getId, true);
        List<Integer> louIds = CollUtil.defaultIfEmpty(list, integers);
        // With no ids at all, an empty result is returned without running the query.
        if (CollUtil.isEmpty(louIds)) {
            return new ChangeStatisticsVo();
        }
        QueryWrapper<DmStudentDormChange> wrapper = new QueryWrapper<DmStudentDormChange>()
                .eq("dsdc.is_deleted", 0)
                .eq(StrUtil.isNotEmpty(dto.getStatus()), "dsdc.status", dto.getStatus())
                .eq(StrUtil.isNotEmpty(dto.getCollegeName()), "vs.department_name", dto.getCollegeName())
                .in("vd.lou_id", louIds);
        // A null mapper result is replaced by an empty statistics object, so callers never get
        // null here.
        return ObjectUtil.defaultIfNull(this.getBaseMapper().changeStatistics(wrapper), new ChangeStatisticsVo());
    }

    /**
     * 询问说明
     *
     * @param id
     * @return
     */
    public List<InquireExplainVo> inquireExplain(String id) {
        // Copies every check record of the given check id, ordered by sort, into the VO type by
        // matching property names. An unknown id yields an empty list.
        return BeanUtil.copyToList(
                dmStudentCheckRecordsService.list(new LambdaQueryWrapper<DmStudentCheckRecords>()
                        .eq(DmStudentCheckRecords::getCheckId, id)
                        .orderByAsc(DmStudentCheckRecords::getSort)), InquireExplainVo.class);
    }

    /**
     * 导入表格，需要添加表格模板
     *
     * @param file
     * @return
     */
    public CardDownloadReturnVO cardImportDownload(String file) {
        //根据表格读取数据
        List<CardDownloadImportVO> vos;
        // Any IOException from reading the sheet becomes an ApiException. An empty sheet then
        // fails validation before any row is processed.
        try {
            vos = ExcelUtils.importExcel(FileUploadPath.file(file).getAbsolutePath(),
                    1, 1, CardDownloadImportVO.class);
        } catch (IOException e) {
            throw new ApiException("表格读取失败");
        }
        Validator.validateTrue(CollUtil.isNotEmpty(vos), "表格中没有数据");
        List<String> pathList = new ArrayList<>();
        List<CardDownloadImportVO> errorlist = new ArrayList<>();
        // Each row is handled on its own. Validation failures keep their message, other exceptions
        // are recorded as "其他错误", and the row goes to the error list while the loop carries on.
        for (CardDownloadImportVO vo : vos) {
            try {
                // Rows with both lou and room blank are skipped silently; a row with only one of
                // them filled is an error.
                if (StrUtil.isEmpty(vo.getLou()) && StrUtil.isEmpty(vo.getRoom())) {
                    continue;
                }
                Validator.validateNotEmpty(vo.getLou(), "楼栋未填写");
                Validator.validateNotEmpty(vo.getRoom(), "房号未填写");
                //获取床位id
                DmModeDormLou lou = dmModeDormLouService.getOne(new LambdaQueryWrapper<DmModeDormLou>().eq(DmModeDormLou::getLouDong, vo.getLou()).eq(BaseDAO::getIsDeleted, 0));
                Validator.validateNotNull(lou, "楼栋不存在");
                DmModeDormLouFloorRoom room = dmModeDormLouFloorRoomService.getOne(new LambdaQueryWrapper<DmModeDormLouFloorRoom>().eq(DmModeDormLouFloorRoom::getLouId, lou.getId()).eq(DmModeDormLouFloorRoom::getRoomNo, vo.getRoom()).eq(BaseDAO::getIsDeleted, 0));
                Validator.validateNotNull(room, "房号不存在");
                Integer roomId = room.getId();
                List<DmModeDorm> dmModeDorms = dmModeDormService.list(new LambdaQueryWrapper<DmModeDorm>().eq(DmModeDorm::getRoomId, roomId).eq(BaseDAO::getIsDeleted, 0));
                Validator.validateTrue(CollUtil.isNotEmpty(dmModeDorms), "房号没有床位");
                // The room's bed ids feed a query for occupants, ordered by bed number. A room
                // whose beds are all empty is reported as an error.
                List<Integer> ids = dmModeDorms.stream().map(BaseDAO::getId).collect(Collectors.toList());
                List<CardDownloadVo> userList = this.getBaseMapper().getUserByBedIds(new QueryWrapper<DmModeDorm>()
                        .in("dmd.id", ids)
                        .eq("dmd.is_deleted", 0)
                        .orderByAsc("dmd.number"));
                Validator.validateTrue(CollUtil.isNotEmpty(userList), "房间已无学生,无法下载");
                Map<String, Object> map = MapUtil.newHashMap();
                // Placeholder keys are suffixed with the bed number rather than the list position,
                // for example "user3" and "collegeName3". The template is then chosen by the room's
                // beds, for example "Dogtag4", as the single card does.
                for (int i = 1; i <= userList.size(); i++) {
                    // "loudong" is rewritten on each pass with lou number plus room number. The
                    // college name is shortened through the college service before it goes onto
                    // the card.
                    map.put("loudong", userList.get(i - 1).getLouNo() + userList.get(i - 1).getRoomNo());
                    map.put("user" + userList.get(i - 1).getNumber(), userList.get(i - 1).getName());
                    map.put("collegeName" + userList.get(i - 1).getNumber(), dmModeSchoolCampusCollegeService.getSynopsisName(userList.get(i - 1).getCollegeName()));
                }
                //存放生成的word路径
                String templateAbsolutePath = TemplateUtil.createTemplateAbsolutePath(map, "Dogtag" + dmModeDorms.size(), vo.getLou() + vo.getRoom() + ".docx");
                pathList.add(templateAbsolutePath);
            } catch (ValidateException e) {
                vo.setErrorMessage(e.getMessage());
                errorlist.add(vo);
            } catch (Exception e) {
                vo.setErrorMessage("其他错误");
                errorlist.add(vo);
            }
        }
        //封装错误表格路径
        String errorPath = "";
        // Failed rows, with their messages, are written to a new spreadsheet only when there are
        // any; otherwise the error path stays an empty string.
        if (CollUtil.isNotEmpty(errorlist)) {
            errorPath = ExcelUtils.exportList(errorlist, CardDownloadImportVO.class, "失败的数据", "", "失败的数据.xlsx");
        }
        //打包压缩生成的word
        String template = "";
        if (CollUtil.isNotEmpty(pathList)) {
            // A random UUID names the archive, and each generated docx is appended into it in
            // turn. A packing failure aborts the whole call with an ApiException, even though the
            // documents were already generated.
            FileUploadPath zipFile = FileUploadPath.file(IdUtil.randomUUID() + ".zip");
            pathList.forEach(v -> {
                try {
                    ZipUtil.append(FileUtil.file(zipFile.getAbsolutePath()).toPath(), FileUtil.file(v).toPath());
                } catch (IORuntimeException e) {
                    throw new ApiException("文件打包失败");
                }
            });
            // The caller receives the archive's HTTP path, not its file path; with no generated
            // documents it stays empty.
            template = zipFile.getHttpPath();

        }
        //封装压缩包
        CardDownloadReturnVO returnVO = new CardDownloadReturnVO();
        returnVO.setErrorPath(errorPath);
        returnVO.setTemplatePath(template);
        return returnVO;
    }

    /**
     * Exposes the injected bed service to other callers.
     */
    public DmModeDormService getDmModeDormService() {
        return dmModeDormService;
    }

    public DmModeStudentService getDmModeStudentService() {
        return dmModeStudentService;
    }
}
