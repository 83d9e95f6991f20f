/*
 * Keeps scholarship records per student: it checks them, creates and updates them, lists them and
 * imports them through MyBatis-Plus, using two injected services to look up students and
 * scholarship types. Manual save, approval upsert and spreadsheet import all pass through
 * validateNoOverlap before writing. That check rejects any non-deleted record with the same
 * student and type whose period intersects the new one, with both ends inclusive. Records hold the
 * student id as text, which is parsed to an integer to match student keys. toVoList turns entities
 * into view objects using one batch lookup for students and one for types.
 */
package com.welsatec.app.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.lang.Validator;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmScholarshipRecordMapper;
import com.welsatec.app.pojos.base.BaseDAO;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.dao.DmScholarshipRecord;
import com.welsatec.app.pojos.dao.DmScholarshipType;
import com.welsatec.app.pojos.dto.DmModeHouseApplyApprovedDTO;
import com.welsatec.app.pojos.dto.ScholarshipRecordPageDTO;
import com.welsatec.app.pojos.dto.ScholarshipRecordSaveDTO;
import com.welsatec.app.pojos.vo.ScholarshipRecordVo;
import com.welsatec.app.pojos.vo.myimport.ImportScholarshipRecordVo;
import com.kepai.base.config.exception.ApiException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 学生奖学金记录 Service
 */
@Service
public class DmScholarshipRecordService extends ServiceImpl<DmScholarshipRecordMapper, DmScholarshipRecord> {

    /**
     * Looks up a type by id in saveWithValidate, by enabled name during import, and in a batch in
     * toVoList.
     */
    @Autowired
    private DmScholarshipTypeService dmScholarshipTypeService;
    /**
     * Looks up students by id when saving, by name or number when paging, and by number during
     * import.
     */
    @Autowired
    private DmModeStudentService dmModeStudentService;

    /**
     * Returns records whose period intersects [from, to] with both ends inclusive, sorted by
     * earliest start; a null or empty argument returns an empty list without querying.
     */
    public List<DmScholarshipRecord> listActiveByStudentInRange(String studentId, Date from, Date to) {
        if (StrUtil.isEmpty(studentId) || from == null || to == null) {
            return new ArrayList<>();
        }
        // The intersection test is start <= to and end >= from; for example, a record spanning
        // days 5–10 matches a query for days 10–20 because its end equals from.
        return list(new LambdaQueryWrapper<DmScholarshipRecord>()
                .eq(BaseDAO::getIsDeleted, 0)
                .eq(DmScholarshipRecord::getStudentId, studentId)
                .le(DmScholarshipRecord::getStartTime, to)
                .ge(DmScholarshipRecord::getEndTime, from)
                .orderByAsc(DmScholarshipRecord::getStartTime));
    }

    /**
     * 查询指定学生的有效奖学金记录
     *
     * @param studentId 学生ID
     * @param from      开始
     * @param to        结束
     * @return 奖学金记录，无则返回null；存在多条时抛出异常
     * @deprecated 废弃
     */
    @Deprecated
    public DmScholarshipRecord findActiveByStudentInRange(String studentId, Date from, Date to) {
        if (StrUtil.isEmpty(studentId) || from == null || to == null) {
            return null;
        }
        List<DmScholarshipRecord> list = list(new LambdaQueryWrapper<DmScholarshipRecord>()
                .eq(BaseDAO::getIsDeleted, 0)
                .eq(DmScholarshipRecord::getStudentId, studentId)
                .le(DmScholarshipRecord::getStartTime, to)
                .ge(DmScholarshipRecord::getEndTime, from));
        if (list.isEmpty()) {
            return null;
        }
        // Several intersecting rows raise an error instead of returning one of them; the query has
        // no ordering, so any pick would be arbitrary.
        if (list.size() > 1) {
            throw new ApiException("该学生在指定区间内存在多条奖学金记录，请去奖学金情况页面修正");
        }
        return list.get(0);
    }

    /**
     * 根据studentId查询该学生的所有奖学金并转换为VO列表
     */
    public List<ScholarshipRecordVo> listByStudentId(String studentId) {
        if (StrUtil.isEmpty(studentId)) {
            return new ArrayList<>();
        }
        // Sorted by newest start first, the reverse of listActiveByStudentInRange.
        List<DmScholarshipRecord> records = list(new LambdaQueryWrapper<DmScholarshipRecord>()
                .eq(BaseDAO::getIsDeleted, 0)
                .eq(DmScholarshipRecord::getStudentId, studentId)
                .orderByDesc(DmScholarshipRecord::getStartTime));
        return toVoList(records);
    }

    public Page<ScholarshipRecordVo> pageVo(ScholarshipRecordPageDTO dto) {
        Page<DmScholarshipRecord> page = dto.pageObj();
        // Each conditional eq/le/ge is added only when its DTO field is non-null, so an empty DTO
        // pages every non-deleted record, newest created first; the period filter uses the same
        // inclusive intersection as validateNoOverlap.
        LambdaQueryWrapper<DmScholarshipRecord> qw = new LambdaQueryWrapper<DmScholarshipRecord>()
                .eq(BaseDAO::getIsDeleted, 0)
                .eq(dto.getScholarshipTypeId() != null, DmScholarshipRecord::getScholarshipTypeId, dto.getScholarshipTypeId())
                .le(dto.getQueryEnd() != null, DmScholarshipRecord::getStartTime, dto.getQueryEnd())
                .ge(dto.getQueryStart() != null, DmScholarshipRecord::getEndTime, dto.getQueryStart())
                .orderByDesc(BaseDAO::getCreateTime);

        // 按学生姓名或学号筛选：先查出符合条件的学生ID集合，再过滤奖学金记录
        if (StrUtil.isNotEmpty(dto.getStudentName()) || StrUtil.isNotEmpty(dto.getStudentNumber())) {
            List<DmModeStudent> students = dmModeStudentService.list(new LambdaQueryWrapper<DmModeStudent>()
                    .eq(BaseDAO::getIsDeleted, 0)
                    .like(StrUtil.isNotEmpty(dto.getStudentName()), DmModeStudent::getName, dto.getStudentName())
                    .like(StrUtil.isNotEmpty(dto.getStudentNumber()), DmModeStudent::getStudentNumber, dto.getStudentNumber()));
            // If no student matches, no record can match, so an empty page is returned before an
            // IN clause with an empty list is built.
            if (students.isEmpty()) {
                Page<ScholarshipRecordVo> emptyPage = new Page<>(page.getCurrent(), page.getSize());
                emptyPage.setTotal(0L);
                emptyPage.setRecords(new ArrayList<>());
                return emptyPage;
            }
            // Student keys become strings because records store studentId as text; name and number
            // are substring matches, so many students may be included.
            List<String> studentIds = students.stream().map(s -> String.valueOf(s.getId())).collect(Collectors.toList());
            qw.in(DmScholarshipRecord::getStudentId, studentIds);
        }

        // page() fills the entity page's records and total in place; the VO page copies current,
        // size and total so its paging data matches the query.
        page(page, qw);
        Page<ScholarshipRecordVo> voPage = new Page<>(page.getCurrent(), page.getSize(), page.getTotal());
        voPage.setRecords(toVoList(page.getRecords()));
        return voPage;
    }

    /**
     * 校验：同学生 + 同奖学金类型下，时间段不允许重叠。
     * 用于：手动录入、Excel导入、审批保存。
     */
    public void validateNoOverlap(String studentId, Long scholarshipTypeId, Date start, Date end, Long excludeId) {
        // A start equal to end is accepted, because only start.after(end) is rejected.
        if (start == null || end == null || start.after(end)) {
            throw new ApiException("奖学金有效期非法");
        }
        if (scholarshipTypeId == null) {
            throw new ApiException("奖学金类型不能为空");
        }
        // For example, an existing record for days 1–10 against a new one for days 10–15 is
        // rejected (1 <= 15 and 10 >= 10); records of another type never conflict, and excludeId
        // lets an edited record skip itself.
        List<DmScholarshipRecord> overlap = list(new LambdaQueryWrapper<DmScholarshipRecord>()
                .eq(BaseDAO::getIsDeleted, 0)
                .eq(DmScholarshipRecord::getStudentId, studentId)
                .eq(DmScholarshipRecord::getScholarshipTypeId, scholarshipTypeId)
                .le(DmScholarshipRecord::getStartTime, end)
                .ge(DmScholarshipRecord::getEndTime, start)
                .ne(excludeId != null, BaseDAO::getId, excludeId));
        if (!overlap.isEmpty()) {
            throw new ApiException("该学生在该时段已有同类型奖学金记录，请先调整后再保存");
        }
    }

    /**
     * 保存或编辑奖学金记录（含准入校验）
     */
    @Transactional(rollbackFor = Exception.class)
    public void saveWithValidate(ScholarshipRecordSaveDTO dto) {
        // Both dates are dereferenced without null checks; equal start and end pass here.
        if (dto.getStartTime().after(dto.getEndTime())) {
            throw new ApiException("奖学金开始时间应早于结束时间");
        }
        // 学生存在性校验
        DmModeStudent student;
        try {
            // The text id is parsed to match the integer student key, so non-numeric input becomes
            // a business error instead of a NumberFormatException.
            student = dmModeStudentService.getById(Integer.valueOf(dto.getStudentId()));
        } catch (NumberFormatException e) {
            throw new ApiException("学生ID非法");
        }
        if (student == null) {
            throw new ApiException("学生不存在");
        }
        // 奖学金类型存在性 + 启用校验
        DmScholarshipType type = dmScholarshipTypeService.getById(dto.getScholarshipTypeId());
        if (type == null) {
            throw new ApiException("奖学金类型不存在");
        }
        // Only isEnabled exactly 1 counts as enabled; null or any other value is rejected.
        if (type.getIsEnabled() == null || type.getIsEnabled() != 1) {
            throw new ApiException("奖学金类型已停用");
        }
        // 时间重叠校验（编辑时排除自身）
        validateNoOverlap(dto.getStudentId(), dto.getScholarshipTypeId(), dto.getStartTime(), dto.getEndTime(), dto.getId());

        // With a null dto id saveOrUpdate inserts; with an id it updates that row, after the Long
        // is narrowed to int by intValue.
        DmScholarshipRecord rec = new DmScholarshipRecord();
        if (dto.getId() != null) {
            rec.setId(dto.getId().intValue());
        }
        rec.setStudentId(dto.getStudentId());
        rec.setScholarshipTypeId(dto.getScholarshipTypeId());
        rec.setStartTime(dto.getStartTime());
        rec.setEndTime(dto.getEndTime());
        rec.setFiles(dto.getFiles());
        rec.setRemark(dto.getRemark());
        saveOrUpdate(rec);
    }

    /**
     * Rollback covers checked exceptions too, although every check here runs before the single
     * write.
     */
    @Transactional(rollbackFor = Exception.class)
    public void upsertOnApproval(String studentId, DmModeHouseApplyApprovedDTO dto) {
        // When the approval has no scholarship (flag not exactly 1), the method returns quietly,
        // so it can be called for every approval.
        if (dto == null || dto.getHasScholarship() == null || dto.getHasScholarship() != 1) {
            return;
        }
        if (StrUtil.isEmpty(studentId)) {
            throw new ApiException("学生ID为空，无法保存奖学金记录");
        }
        if (dto.getScholarshipTypeId() == null) {
            throw new ApiException("奖学金类型ID为空");
        }
        if (dto.getScholarshipStartTime() == null || dto.getScholarshipEndTime() == null) {
            throw new ApiException("奖学金期限未设置");
        }
        // 查找同学生+同类型+同时间段的已存在记录（用于判断 update 还是 insert，以及排除自身做重叠校验）
        DmScholarshipRecord existing = getOne(new LambdaQueryWrapper<DmScholarshipRecord>()
                .eq(BaseDAO::getIsDeleted, 0)
                .eq(DmScholarshipRecord::getStudentId, studentId)
                .eq(DmScholarshipRecord::getScholarshipTypeId, dto.getScholarshipTypeId())
                .eq(DmScholarshipRecord::getStartTime, dto.getScholarshipStartTime())
                .eq(DmScholarshipRecord::getEndTime, dto.getScholarshipEndTime())
                .last("limit 1"));
        // 重叠校验：若是 update，则排除自身；若是 insert，则对所有同类型记录做时间重叠检测。
        // 即使找不到“完全相同”的记录，但只要时间段重叠也禁止入库。
        Long excludeId = existing == null ? null : Long.valueOf(existing.getId());
        // existing matches student, type, start and end exactly, so excluding its id lets an
        // identical resubmission pass, while any other intersecting record of that type still
        // rejects it.
        validateNoOverlap(studentId, dto.getScholarshipTypeId(), dto.getScholarshipStartTime(), dto.getScholarshipEndTime(), excludeId);
        if (existing != null) {
            // existing already has this type and period, so the update in effect changes only the
            // files.
            existing.setScholarshipTypeId(dto.getScholarshipTypeId());
            existing.setFiles(dto.getScholarshipFiles());
            updateById(existing);
        } else {
            // The insert path sets no remark.
            DmScholarshipRecord rec = new DmScholarshipRecord();
            rec.setStudentId(studentId);
            rec.setScholarshipTypeId(dto.getScholarshipTypeId());
            rec.setStartTime(dto.getScholarshipStartTime());
            rec.setEndTime(dto.getScholarshipEndTime());
            rec.setFiles(dto.getScholarshipFiles());
            save(rec);
        }
    }

    /**
     * 批量导入奖学金记录：遍历每行进行校验，失败行汇总返回失败表 excel 文件路径。
     */
    public String importBatch(String path) {
        List<ImportScholarshipRecordVo> rows;
        try {
            rows = com.welsatec.app.utils.ExcelUtils.importExcel(path, 0, 1, ImportScholarshipRecordVo.class);
        } catch (Exception e) {
            throw new ApiException("Excel 解析失败: " + e.getMessage());
        }
        if (CollUtil.isEmpty(rows)) {
            throw new ApiException("无法获取文件数据（文件为空或表头不匹配）");
        }

        // fails is exported even when it is empty, so a full success also returns a file path.
        List<ImportScholarshipRecordVo> fails = new ArrayList<>();
        // importBatch has no @Transactional, so each saved row stays saved even if a later row
        // fails.
        for (ImportScholarshipRecordVo row : rows) {
            // 跳过全空行
            if (StrUtil.isEmpty(row.getStudentNumber()) && StrUtil.isEmpty(row.getStudentName()) && StrUtil.isEmpty(row.getTypeName())) {
                continue;
            }
            try {
                processImportRow(row);
            } catch (Exception e) {
                // Any exception is caught, not only ApiException; its message fills the fail
                // column and the row goes to the export.
                row.setFail(e.getMessage());
                fails.add(row);
            }
        }
        // 生成失败文档并返回
        return com.welsatec.app.utils.ExcelUtils.exportList(fails, ImportScholarshipRecordVo.class, "奖学金导入失败的表格", "", "");
    }

    /**
     * 处理单行导入；失败时抛 ApiException（消息会存入 fail 列）。
     */
    private void processImportRow(ImportScholarshipRecordVo row) {
        // 必填校验
        Validator.validateNotEmpty(row.getStudentNumber(), "学号未填写");
        // Hutool's validateNotEmpty throws a ValidateException carrying the given message, which
        // importBatch then records as the failure reason.
        Validator.validateNotEmpty(row.getStudentName(), "姓名未填写");
        Validator.validateNotEmpty(row.getTypeName(), "奖学金名称未填写");
        Validator.validateNotEmpty(row.getStartTime(), "开始时间未填写");
        Validator.validateNotEmpty(row.getEndTime(), "结束时间未填写");

        // 学号 -> 学生
        List<DmModeStudent> students = dmModeStudentService.list(new LambdaQueryWrapper<DmModeStudent>()
                .eq(BaseDAO::getIsDeleted, 0)
                .eq(DmModeStudent::getStudentNumber, row.getStudentNumber()));
        // The student number must match exactly one non-deleted student; duplicates are refused
        // rather than resolved by a guess.
        if (students.isEmpty()) {
            throw new ApiException("学号不存在");
        }
        if (students.size() > 1) {
            throw new ApiException("学号存在多条学生记录，请联系管理员处理后再导入");
        }
        DmModeStudent student = students.get(0);
        // 姓名校验
        if (!Objects.equals(student.getName(), row.getStudentName())) {
            // The name comparison is exact, so stray spaces or different characters fail the row.
            throw new ApiException("姓名与学号不匹配");
        }

        // 奖学金名称 -> 类型（按名称精确匹配 + 启用）
        List<DmScholarshipType> types = dmScholarshipTypeService.list(new LambdaQueryWrapper<DmScholarshipType>()
                .eq(BaseDAO::getIsDeleted, 0)
                .eq(DmScholarshipType::getTypeName, row.getTypeName())
                .eq(DmScholarshipType::getIsEnabled, 1));
        // The name is matched exactly among enabled, non-deleted types, so a disabled type gives
        // the same not-found error.
        if (types.isEmpty()) {
            throw new ApiException("奖学金类型不存在或已停用");
        }
        if (types.size() > 1) {
            throw new ApiException("奖学金类型存在多条记录，请联系管理员处理后再导入");
        }
        DmScholarshipType type = types.get(0);

        // 时间校验：支持 yyyy-MM-dd / yyyy/MM/dd / yyyy.MM.dd / yyyyMMdd / yyyy年MM月dd日
        java.util.Date start;
        java.util.Date end;
        try {
            java.util.Date rawStart = DateUtil.parse(row.getStartTime());
            java.util.Date rawEnd = DateUtil.parse(row.getEndTime());
            // beginOfDay drops the time of day; for example, a start cell of day D at 14:30 is
            // stored as D at 00:00.
            start = DateUtil.beginOfDay(rawStart);
            // An end cell of day D becomes D+1 at 00:00, so the stored period covers the whole of
            // the end day.
            end = DateUtil.offsetDay(DateUtil.beginOfDay(rawEnd), 1);
        } catch (Exception e) {
            throw new ApiException("时间格式错误（支持 yyyy-MM-dd、yyyy/MM/dd、yyyyMMdd、yyyy.MM.dd、yyyy年MM月dd日 等）");
        }
        // 结束时间已顺延一天，开始时间必须严格早于它
        if (!start.before(end)) {
            // Because end was moved forward, a start and end on the same day pass as a one-day
            // record, while an end before the start fails.
            throw new ApiException("开始时间应早于结束时间");
        }

        // 重叠校验——失败立即抛错，不重复存在
        String studentId = String.valueOf(student.getId());
        // No id is excluded because import always inserts; any overlap, including with a row saved
        // earlier in the same file, rejects this row.
        // Stored import ends are the next day at 00:00, so a record ending exactly at this start
        // is adjacent, not overlapping.
        validateNoOverlap(studentId, Long.valueOf(type.getId()), DateUtil.offsetSecond(start, 1), end, null);

        // 入库
        DmScholarshipRecord rec = new DmScholarshipRecord();
        rec.setStudentId(studentId);
        rec.setScholarshipTypeId(Long.valueOf(type.getId()));
        // The overlap check used start plus one second, but the record keeps the 00:00 start. For
        // example, a prior import ending D at 00:00 is checked against D at 00:00:01, so a new row
        // starting D does not conflict.
        rec.setStartTime(start);
        rec.setEndTime(end);
        // Import fills no files column.
        rec.setRemark(row.getRemark());
        save(rec);
    }

    // ==================== VO 转换 ====================

    private List<ScholarshipRecordVo> toVoList(List<DmScholarshipRecord> records) {
        if (CollUtil.isEmpty(records)) {
            return new ArrayList<>();
        }
        // Non-numeric student ids are dropped here and skipped again in the per-record lookup,
        // leaving that VO's name and number unset.
        Set<Integer> studentIdInts = records.stream()
                .map(DmScholarshipRecord::getStudentId)
                .filter(CharSequenceUtil::isNotEmpty)
                .map(s -> {
                    try {
                        return Integer.valueOf(s);
                    } catch (NumberFormatException ex) {
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
        Set<Long> typeIds = records.stream()
                .map(DmScholarshipRecord::getScholarshipTypeId)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());

        // An empty id set skips listByIds; the toMap merge keeps the first entry, so a repeated id
        // does not throw IllegalStateException.
        Map<Integer, DmModeStudent> studentMap = studentIdInts.isEmpty()
                ? new HashMap<>()
                : dmModeStudentService.listByIds(studentIdInts).stream()
                .collect(Collectors.toMap(BaseDAO::getId, s -> s, (a, b) -> a));
        // Type keys are converted to Long so that typeMap.get with the record's Long
        // scholarshipTypeId finds them.
        Map<Long, DmScholarshipType> typeMap = typeIds.isEmpty()
                ? new HashMap<>()
                : dmScholarshipTypeService.listByIds(typeIds).stream()
                .collect(Collectors.toMap(t -> Long.valueOf(t.getId()), t -> t, (a, b) -> a));

        // Builds one VO per record in input order; a missing student or type leaves those fields
        // null and does not fail.
        return records.stream().map(r -> {
            ScholarshipRecordVo vo = new ScholarshipRecordVo();
            vo.setId(Long.valueOf(r.getId()));
            vo.setStudentId(r.getStudentId());
            vo.setScholarshipTypeId(r.getScholarshipTypeId());
            vo.setStartTime(r.getStartTime());
            vo.setEndTime(r.getEndTime());
            vo.setFiles(r.getFiles());
            vo.setRemark(r.getRemark());
            vo.setCreateTime(r.getCreateTime());
            if (StrUtil.isNotEmpty(r.getStudentId())) {
                try {
                    // The same parse as when the id set was built; ids that failed there are
                    // caught here and ignored.
                    DmModeStudent student = studentMap.get(Integer.valueOf(r.getStudentId()));
                    if (student != null) {
                        vo.setStudentName(student.getName());
                        vo.setStudentNumber(student.getStudentNumber());
                    }
                } catch (NumberFormatException ignored) {
                    // 忽略
                }
            }
            // A null or unknown type id finds nothing in the HashMap, so the name and reduction
            // fields stay unset.
            DmScholarshipType type = typeMap.get(r.getScholarshipTypeId());
            if (type != null) {
                vo.setTypeName(type.getTypeName());
                vo.setMonthlyReduction(type.getMonthlyReduction());
                vo.setDailyReduction(type.getDailyReduction());
            }
            return vo;
        }).collect(Collectors.toList());
    }
}
