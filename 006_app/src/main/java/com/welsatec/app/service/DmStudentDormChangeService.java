/*
 * Handles student dorm change records of three types: 0 check-in, 1 move-out and 2 transfer, going
 * by how the code treats each type. It provides per-month counts for an area, a verify list and a
 * detail view for the logged-in manager, saving of verification records with photo thumbnails,
 * rollback of a change, and summary statistics. Most queries go through mapper methods whose SQL
 * joins tables under aliases such as dsdc, dmd, lou and vd, so the column strings in the wrappers
 * must match those aliases. Rollback works on beds and students through the injected dorm and
 * student services.
 */
package com.welsatec.app.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.lang.Validator;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.log.LogFactory;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.config.FilePathBean;
import com.welsatec.app.mapper.DmStudentDormChangeMapper;
import com.welsatec.app.pojos.base.BaseDAO;
import com.welsatec.app.pojos.base.NewBaseDAO;
import com.welsatec.app.pojos.dao.DmModeDorm;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.dao.DmStudentCheckRecords;
import com.welsatec.app.pojos.dao.DmStudentDormChange;
import com.welsatec.app.pojos.dao.VDorm;
import com.welsatec.app.pojos.dto.investigate.CheckVerifySaveDTO;
import com.welsatec.app.pojos.dto.record.CheckListDTO;
import com.welsatec.app.pojos.vo.InquireExplainVo;
import com.welsatec.app.pojos.vo.MonthChangeVo;
import com.welsatec.app.pojos.vo.app.ChangeStatisticsVo;
import com.welsatec.app.pojos.vo.campus.CamPusVo;
import com.welsatec.app.pojos.vo.check.ChangeMonthVo;
import com.welsatec.app.pojos.vo.room.CheckListVo;
import com.welsatec.app.pojos.vo.room.CheckVerifyInfoVo;
import com.kepai.base.pojos.TokenParse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import net.coobird.thumbnailator.Thumbnails;
import net.coobird.thumbnailator.name.Rename;

import org.springframework.stereotype.Service;

@Service
public class DmStudentDormChangeService extends ServiceImpl<DmStudentDormChangeMapper, DmStudentDormChange> {

    @Resource
    DmStudentCheckRecordsService dmStudentCheckRecordsService;

    @Resource
    DmModeDormService dmModeDormService;

    @Resource
    DmModeStudentService dmModeStudentService;

    /**
     * Reads dorm views whose building and room numbers fill the placeholder in record titles.
     */
    @Resource
    VDormService dormService;

    /**
     * Supplies the fallback building ids for changeStatistics when the request names none.
     */
    @Resource
    DmModeSchoolCampusService dmModeSchoolCampusService;

    // 按月统计
    public ChangeMonthVo changeMonth(String id, String year) {
        // Twelve entries start at zero with a key of year plus "-" plus a two-digit month, so i =
        // 3 gives year + "-03".
        List<MonthChangeVo> vos = new ArrayList<>(12);
        for (int i = 1;i < 13;i++) {
            String month = i + "";
            MonthChangeVo changeVo = new MonthChangeVo();
            changeVo.setCheckIn(0);
            changeVo.setStayOut(0);
            // Pads months 1 to 9 to two digits so every key has the same width for the create_time
            // prefix match; 10 to 12 are left unchanged.
            if (month.length() == 1) {
                month = "0" + month;
            }
            changeVo.setMonth(year + "-" + month);
            vos.add(changeVo);
        }

        ChangeMonthVo monthVo = new ChangeMonthVo();

        Integer stayOut = 0;
        Integer checkIn = 0;

        for (MonthChangeVo vo : vos) {
            // Runs one query per month for type 1 in the given area, matching create_time by the
            // month prefix and skipping deleted rows; with the query below, that is 24 mapper
            // calls per request.
            Integer integer = baseMapper.changeMonth2(vo.getMonth(), new QueryWrapper<>()
                    .eq("dsdc.is_deleted", 0)
                    .eq("dmd.area_id", id)
                    .eq("dsdc.type", 1)
                    .likeRight("dsdc.create_time", vo.getMonth())
            );
            vo.setStayOut(integer);
            // Types 0 and 2 are counted together as check-ins; the and() groups the or, so it
            // stays inside the area, deletion and month filters.
            Integer month2 = baseMapper.changeMonth2(vo.getMonth(), new QueryWrapper<>()
                    .eq("dsdc.is_deleted", 0)
                    .eq("dmd.area_id", id)
                    .and(e -> e.eq("dsdc.type", 0).or().eq("dsdc.type", 2))
                    .likeRight("dsdc.create_time", vo.getMonth())
            );
            vo.setCheckIn(month2);

            // The yearly totals are the sums of the twelve monthly values just stored.
            stayOut += vo.getStayOut();
            checkIn += vo.getCheckIn();
        }

        monthVo.setList(vos);
        monthVo.setCheckInCount(checkIn);
        monthVo.setStayOutCount(stayOut);
        return monthVo;
    }

    /**
     * Each filter applies only when its field is set, and the time range applies only when both
     * ends are present. Rows are always limited to buildings whose manager is the user in the
     * current token. The flag adds a GROUP BY on the change id, and results are newest first.
     */
    public Page<CheckListVo> checkVerifyList(CheckListDTO dto, boolean flag) {
        QueryWrapper<DmStudentDormChange> wrapper = new QueryWrapper<DmStudentDormChange>()
                // 楼栋Id
                .eq(dto.getLouId() != null, "lou.id", dto.getLouId())
                .eq(StrUtil.isNotEmpty(dto.getStatus()), "dsdc.status", dto.getStatus())
                .eq(StrUtil.isNotEmpty(dto.getCollegeName()), "dmscc.name", dto.getCollegeName())
                .between(StrUtil.isNotEmpty(dto.getStartTime()) && StrUtil.isNotEmpty(dto.getEndTime()), "dsdc.create_time", dto.getStartTime(), dto.getEndTime())
                .eq("dsdc.is_deleted", 0)
                .eq("dmd.is_deleted", 0)
                .eq("dmdlfr.is_deleted", 0)
                .eq("dmdlf.is_deleted", 0)
                .eq("aml.manager_id", TokenParse.parse().getId())
                .groupBy(flag, "dsdc.id")
                .orderByDesc("dsdc.create_time")
                ;
        Page<CheckListVo> page = baseMapper.checkVerifyList(dto.pageObj(), wrapper);

        // A title is a format template: its placeholder is filled with the target dorm's building
        // number joined to its room number. This costs one lookup per record on the page, and the
        // title stays unformatted when no dorm is found.
        for (CheckListVo vo : page.getRecords()) {
            VDorm vDorm = dormService.getOne(new LambdaQueryWrapper<VDorm>()
                    .eq(VDorm::getId, vo.getToDormId()));
            if (vDorm != null) {
                vo.setTitle(StrUtil.format(vo.getTitle(), vDorm.getLouNo() + vDorm.getRoomNo()));
            }
        }

        return page;
    }
    /**
     * Returns null when the change id matches no live row; otherwise it attaches the live
     * verification records in ascending sort order.
     */
    public CheckVerifyInfoVo checkVerifyInfo(String id) {
        QueryWrapper<DmStudentDormChange> wrapper = new QueryWrapper<DmStudentDormChange>()
                .eq("dsdc.id", id)
                .eq("dsdc.is_deleted", 0)
                .eq("dms.is_deleted", 0);
        CheckVerifyInfoVo vo = baseMapper.checkVerifyInfo(wrapper);

        if (vo != null) {
            vo.setVerifyList(dmStudentCheckRecordsService.list(new LambdaQueryWrapper<DmStudentCheckRecords>()
                    .eq(NewBaseDAO::getIsDeleted,0)
                    .eq(DmStudentCheckRecords::getCheckId, vo.getId())
                    .orderByAsc(DmStudentCheckRecords::getSort)
            ));

            // Only the transfer type fills its title, and it uses the old dorm rather than the
            // target dorm.
            if (StrUtil.equals(vo.getCheckType(), "调宿")) {
                VDorm vDorm = dormService.getOne(new LambdaQueryWrapper<VDorm>()
                        .eq(VDorm::getId, vo.getOldDormId()));
                if (vDorm != null) {
                    vo.setTitle(StrUtil.format(vo.getTitle(), vDorm.getLouNo() + vDorm.getRoomNo()));
                }
            }


        }
        return vo;
    }

    public void checkVerifySave(CheckVerifySaveDTO dto) {
        DmStudentDormChange change = getById(dto.getId());
        // Throws on an unknown change id before anything is written.
        Validator.validateNotNull(change, "编号有误");

        // An empty verify list returns without changing the status or the records.
        if (CollUtil.isEmpty(dto.getVerifyList())) {
            return;
        }

        for (CheckVerifySaveDTO.Verify verify : dto.getVerifyList()) {
            // A missing sort defaults to 1, and the default is also written back into the request
            // item.
            verify.setSort(ObjectUtil.defaultIfNull(verify.getSort(), 1));

            DmStudentCheckRecords records = new DmStudentCheckRecords();
            // Reusing the item's id makes saveOrUpdate update an existing record; a null id
            // inserts a new one.
            records.setId(verify.getId());
            // The create time is reset on every save, including updates of existing records.
            records.setCreateTime(DateUtil.date());
            records.setCheckId(dto.getId());
            records.setSort(verify.getSort());
            records.setUpdateTime(DateUtil.date());
            records.setArgument(verify.getArgument());
            records.setPhotograph(verify.getPhotograph());

            // A transfer needs more than one verification before status becomes 1. The status is
            // set only if another live record for the change exists, with the item's own id left
            // out of the count, or if the request carries several items. For example, a first save
            // of one new item gives count 0 and size 1, so the status is unchanged; a later save
            // of a second item gives count 1, so the status becomes 1.
            if (change.getType() == 2) {
                // 是调宿, 不能一次完成
                int count = dmStudentCheckRecordsService.count(new LambdaQueryWrapper<DmStudentCheckRecords>()
                        .eq(DmStudentCheckRecords::getCheckId, dto.getId())
                        .ne(verify.getId() != null, NewBaseDAO::getId, verify.getId())
                        .eq(NewBaseDAO::getIsDeleted, 0));
                if (count > 0 || dto.getVerifyList().size() > 1) {// 已有其他审核记录, 改变状态
                    this.update(new LambdaUpdateWrapper<DmStudentDormChange>()
                            .eq(DmStudentDormChange::getId, dto.getId())
                            .set(DmStudentDormChange::getStatus, 1)
                    );
                }
            } else {// 入住和退宿, 可以一次完成
                // Check-in and move-out are marked done by their first verification item.
                this.update(new LambdaUpdateWrapper<DmStudentDormChange>()
                        .eq(DmStudentDormChange::getId, dto.getId())
                        .set(DmStudentDormChange::getStatus, 1)
                );
            }

            // The save comes after the count above, so a record saved earlier in this loop is
            // counted for the next item.
            dmStudentCheckRecordsService.saveOrUpdate(records);

            // The photograph field holds comma-separated upload paths, and each one is resolved to
            // its absolute file.
            List<File> fileList = new ArrayList<>();
            if (!StrUtil.isEmpty(verify.getPhotograph())) {
                StrUtil.split(verify.getPhotograph(), ",").forEach(e -> {
                    fileList.add(new File(FilePathBean.getByUpload(e).getAbsPath()));
                });
            }

            // 生成缩略图
            if (!fileList.isEmpty()) {
                try {
                    // Writes a JPEG next to each photo, fitted within 500x500 pixels and named
                    // with Thumbnailator's thumbnail suffix.
                    Thumbnails.of(ArrayUtil.toArray(fileList, File.class))
                            .outputFormat("jpg")
                            .size(500, 500)
                            .toFiles(Rename.SUFFIX_DOT_THUMBNAIL);
                } catch (IOException e1) {
                    // A thumbnail failure is only logged, so the record and status changes made
                    // above stay in place.
                    LogFactory.get().info(e1);
                }
            }


        }
    }

    public void checkBackspace(String id) {
        DmStudentDormChange change = getById(id);
        Validator.validateNotNull(change, "变更记录id有误");

        if (change.getType() != 0) { // 非办理入住时, 需要变更床位
            DmModeDorm dorm = dmModeDormService.getById(change.getType() == 2 ? change.getToDormId() : change.getDormId());
            Validator.validateNotNull(dorm, "床位不存在");
            Validator.validateNull(dorm.getStudentId(), "原有床位已住人，无法回退");

            // A move-out cannot be reverted while the student's state is 1, so the student is not
            // placed in two rooms.
            if (change.getType() == 1) { // 退宿时, 需要查看用户是否入住
                int count = dmModeStudentService.count(new LambdaQueryWrapper<DmModeStudent>()
                        .eq(BaseDAO::getId, change.getStudentId())
                        .eq(DmModeStudent::getState, 1)
                        .eq(BaseDAO::getIsDeleted, 0));
                Validator.validateFalse(count > 0, "用户已入住，无法回退");
            }
        }

        // 回退床位状态
        dmModeDormService.update(new LambdaUpdateWrapper<DmModeDorm>()
                .eq(DmModeDorm::getStudentId, change.getStudentId())
                .set(DmModeDorm::getStudentId, null)
                .set(DmModeDorm::getState, 0)
        );

        // Runs after the clearing update, so the student ends up holding only the restored bed,
        // with state 1.
        if (change.getType() == 2 || change.getType() == 1) {
            dmModeDormService.update(new LambdaUpdateWrapper<DmModeDorm>()
                    .eq(BaseDAO::getId, change.getType() == 2 ? change.getToDormId() : change.getDormId())
                    .set(DmModeDorm::getStudentId, change.getStudentId())
                    .set(DmModeDorm::getState, 1)
            );
        }

        // 变更学生的入住信息
        dmModeStudentService.update(new LambdaUpdateWrapper<DmModeStudent>()
                .eq(BaseDAO::getId, change.getStudentId())
                .set(change.getType() != 0, DmModeStudent::getBedId, change.getType() == 2 ? change.getToDormId() : change.getDormId())
                .set(DmModeStudent::getState, change.getType() == 0 ? 0 : 1)
        );

        // 删除
        removeById(id);
    }

    public ChangeStatisticsVo changeStatistics(CheckListDTO dto) {
        // A null louId leaves an empty list here, which makes the campus-derived ids below the
        // fallback.
        List<Integer> list = CollUtil.removeNull(CollUtil.newArrayList(dto.getLouId()));
        // Nulls are dropped while ids are mapped, so campuses without an id add nothing to the
        // fallback.
        List<Integer> integers = CollUtil.map(dmModeSchoolCampusService.getCamPus(""), CamPusVo::getId, true);
        List<Integer> louIds = CollUtil.defaultIfEmpty(list, integers);

        // With no building ids at all, the result is an empty VO and no query runs, because an
        // empty IN list would not form a valid filter.
        if (CollUtil.isEmpty(louIds)) {
            return new ChangeStatisticsVo();
        }

        QueryWrapper<DmStudentDormChange> wrapper = new QueryWrapper<DmStudentDormChange>()
                .eq("dsdc.is_deleted", 0)
                .eq(StrUtil.isNotEmpty(dto.getStatus()), "dsdc.status", dto.getStatus())
                .eq(StrUtil.isNotEmpty(dto.getCollegeName()), "vs.department_name", dto.getCollegeName())
                .in("vd.lou_id", louIds)
                ;
        // The mapper may return null, so an empty VO is returned instead.
        return ObjectUtil.defaultIfNull(baseMapper.changeStatistics(wrapper), new ChangeStatisticsVo());
    }

    public List<InquireExplainVo> inquireExplain (String id){
        // Lists the records for a check id in ascending sort order and copies them into
        // explanation VOs field by field by name.
        return BeanUtil.copyToList(dmStudentCheckRecordsService.list(new LambdaQueryWrapper<DmStudentCheckRecords>().eq(DmStudentCheckRecords::getCheckId,id).orderByAsc(DmStudentCheckRecords::getSort)), InquireExplainVo.class);
    }

    public DmModeDormService getDmModeDormService() {
        return dmModeDormService;
    }

    public DmModeStudentService getDmModeStudentService() {
        return dmModeStudentService;
    }
}
