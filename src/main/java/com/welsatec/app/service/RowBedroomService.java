/*
 * Assigns students to dormitory beds and records each batch as a process row. Selections arrive as
 * JSON arrays of {stageNo, id} nodes, and getStQuery and getBedQuery turn them into MyBatis-Plus
 * wrappers that OR together id filters per level. The statistics methods reuse those wrappers,
 * group the rows by sex and pad missing groups with zero counts. beganDispatch hands out male,
 * female and then mixed-floor beds by running counters, saves the dorm changes and detail rows,
 * and writes failures to an xls file. theImport validates the spreadsheet rows of explicit
 * assignments on a thread pool, and a waiting thread finishes the process row once a
 * CountDownLatch reaches zero.
 */
package com.welsatec.app.service;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.lang.Validator;
import cn.hutool.core.thread.ExecutorBuilder;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;
import cn.hutool.log.Log;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.welsatec.app.mapper.DmModeStudentCheckAssignMapper;
import com.welsatec.app.pojos.base.BaseDAO;
import com.welsatec.app.pojos.dao.DmModeDorm;
import com.welsatec.app.pojos.dao.DmModeDormLou;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.pojos.dao.DmModeStudentCheckAssign;
import com.welsatec.app.pojos.dao.DmModeStudentCheckAssignDetails;
import com.welsatec.app.pojos.dao.DmStudentCheckProcess;
import com.welsatec.app.pojos.dao.DmStudentDormChange;
import com.welsatec.app.pojos.dao.VDorm;
import com.welsatec.app.pojos.vo.BeganDispatchVo;
import com.welsatec.app.pojos.vo.bed.BedVo;
import com.welsatec.app.pojos.vo.bed.SexCountVo;
import com.welsatec.app.pojos.vo.mode.AssignExportVo;
import com.welsatec.app.pojos.vo.user.StudentVo;
import com.welsatec.app.utils.ExcelUtils;
import com.welsatec.app.utils.FileUploadPath;
import com.kepai.base.config.exception.ApiException;
import com.kepai.base.service.ToolsFileService;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service bean. Most data access goes through checkAdjustService and chained getters that
 * reach the student, dorm, process and dorm-change services.
 */
@Service
public class RowBedroomService {
    @Autowired
    ToolsFileService toolsFileService;
    /**
     * Gateway used throughout. getStudentService() leads to the student mapper, the dorm service,
     * the process mapper and the dorm-change service.
     */
    @Autowired
    CheckAdjustService checkAdjustService;
    /**
     * Used in theImport to load the building list, and exposed by a getter.
     */
    @Autowired
    DmModeSchoolCampusService dmModeSchoolCampusService;
    /**
     * Used only to insert the assign header row in beganDispatch.
     */
    @Autowired
    DmModeStudentCheckAssignMapper dmModeStudentCheckAssignMapper;
    /**
     * Saves one detail row per student that beganDispatch places successfully.
     */
    @Autowired
    DmModeStudentCheckAssignDetailsService dmModeStudentCheckAssignDetailsService;

    /**
     * Builds the student filter from the selected tree nodes. stageNo 0, 1, 2 and 3 route the id
     * into the campus, college, specialty and student lists. Any other stageNo is ignored. A node
     * lacking stageNo or id throws ApiException. stageNo is compared with equals against Integer
     * values, so it must arrive as a JSON integer.
     */
    public QueryWrapper<DmModeStudent> getStQuery(JSONArray list) {
        QueryWrapper<DmModeStudent> queryWrapper = new QueryWrapper<>();
        List<Object> campus = new ArrayList<>();
        List<Object> college = new ArrayList<>();
        List<Object> specialty = new ArrayList<>();
        List<Object> student = new ArrayList<>();
        for (Object obj : list) {
            JSONObject check = JSONUtil.parseObj(obj.toString());
            if (check.getStr("stageNo") == null) {
                throw new ApiException("属性stageNo不存在");
            }
            if (check.getStr("id") == null) {
                throw new ApiException("属性id不存在");
            }
            if (check.get("stageNo").equals(0)) {
                campus.add(check.get("id"));
            } else if (check.get("stageNo").equals(1)) {
                college.add(check.get("id"));
            } else if (check.get("stageNo").equals(2)) {
                specialty.add(check.get("id"));
            } else if (check.get("stageNo").equals(3)) {
                student.add(check.get("id"));
            }
        }
        // Students come back sorted by sex. beganDispatch therefore places every sex-1 student
        // before any sex-2 one, and that order decides who reaches the shared mixed beds first.
        queryWrapper.orderByAsc("st.sex");
        // The state test is wrapped in its own and() bracket, so its OR cannot spread to the other
        // conditions. Only students in state 0 or 2 are picked, and beganDispatch moves a placed
        // student to state 1.
        queryWrapper.and(e ->
                e
                        .eq("st.state", 0)
                        .or()
                        .eq("st.state", 2));
        queryWrapper.eq("st.is_deleted", 0);
        // The level filters are ORed inside one bracket, so a student matches if any selected
        // level contains them. For example, campus 5 plus student 9 gives (ca.id IN (5) OR st.id
        // IN (9)). The aliases st, ca, co and sp must exist in the SQL that receives this wrapper.
        queryWrapper.and(ew -> {
            if (campus.size() > 0) {
                ew.or().in("ca.id", campus);
            }
            if (college.size() > 0) {
                ew.or().in("co.id", college);
            }
            if (specialty.size() > 0) {
                ew.or().in("sp.id", specialty);
            }
            if (student.size() > 0) {
                ew.or().in("st.id", student);
            }
        });
        return queryWrapper;
    }

    /**
     * 已选学生
     *
     * @param list 类型数组
     * @return 按性别统计的学生数量
     */
    public List<SexCountVo> stCheckedStatistics(JSONArray list) {
        // The wrapper gets groupBy here, so the mapper returns one row per sex present.
        QueryWrapper<DmModeStudent> queryWrapper = getStQuery(list);
        queryWrapper.groupBy("st.sex");
        List<SexCountVo> hashMaps = checkAdjustService.getStudentService()
                .getBaseMapper().sexCount(queryWrapper);
        List<SexCountVo> sexCountVos = new ArrayList<>(10);
        SexCountVo vo = new SexCountVo();
        // Two rows pass through unchanged. With one or zero rows, the result is padded to the
        // order sex 1, then sex 2. For example, only {sex "2", count 7} becomes [{1,0},{2,7}]. A
        // single row whose sex is neither "1" nor "2" leaves the list empty.
        if (hashMaps.size() == 2) {
            sexCountVos.addAll(hashMaps);
        } else if (hashMaps.size() == 1) {
            SexCountVo nameVo = hashMaps.get(0);
            if (StrUtil.equals("1", nameVo.getSex())) {
                sexCountVos.add(nameVo);
                vo.setCount(0);
                vo.setSex("2");
                sexCountVos.add(vo);
            }
            if (StrUtil.equals("2", nameVo.getSex())) {
                vo.setCount(0);
                vo.setSex("1");
                sexCountVos.add(vo);
                sexCountVos.add(nameVo);
            }
        } else {
            vo.setSex("1");
            vo.setCount(0);
            sexCountVos.add(vo);
            // A fresh object is needed here. Reusing vo would add the same instance twice, and
            // setSex("2") would also change the first entry.
            vo = new SexCountVo();
            vo.setCount(0);
            vo.setSex("2");
            sexCountVos.add(vo);
        }
        return sexCountVos;
    }


    /**
     * Same pattern as getStQuery, over five levels. stageNo 0 to 4 fill the ca, lou, fl, ro and rm
     * id lists, and other values are ignored.
     */
    public QueryWrapper<DmModeDorm> getBedQuery(JSONArray list) {
        QueryWrapper<DmModeDorm> queryWrapper = new QueryWrapper<>();
        List<Object> caIdList = new ArrayList<>();
        List<Object> louIdList = new ArrayList<>();
        List<Object> flIdList = new ArrayList<>();
        List<Object> roIdList = new ArrayList<>();
        List<Object> rmIdList = new ArrayList<>();
        for (Object check : list) {
            JSONObject obj = JSONUtil.parseObj(check.toString());
            if (obj.getStr("stageNo") == null) {
                throw new ApiException("属性stageNo不存在");
            }
            if (obj.getStr("id") == null) {
                throw new ApiException("属性id不存在");
            }
            if (obj.get("stageNo").equals(0)) {
                caIdList.add(obj.get("id"));
            } else if (obj.get("stageNo").equals(1)) {
                louIdList.add(obj.get("id"));
            } else if (obj.get("stageNo").equals(2)) {
                flIdList.add(obj.get("id"));
            } else if (obj.get("stageNo").equals(3)) {
                roIdList.add(obj.get("id"));
            } else if (obj.get("stageNo").equals(4)) {
                rmIdList.add(obj.get("id"));
            }
        }

        // Only beds whose floor has a sex value and whose rm.state is 0 qualify. Ordering by
        // fl.sex keeps each sex group together.
        queryWrapper.isNotNull("fl.sex");
        queryWrapper.orderByAsc("fl.sex");
        queryWrapper.eq("rm.state", 0);
        queryWrapper.and(ew -> {
            if (caIdList.size() > 0) {
                ew.or().in("ca.id", caIdList);
            }
            if (louIdList.size() > 0) {
                ew.or().in("lou.id", louIdList);
            }
            if (flIdList.size() > 0) {
                ew.or().in("fl.id", flIdList);
            }
            if (roIdList.size() > 0) {
                ew.or().in("ro.id", roIdList);
            }
            if (rmIdList.size() > 0) {
                ew.or().in("rm.id", rmIdList);
            }

        });

        return queryWrapper;
    }

    /**
     * 已选床位
     *
     * @param list 类型数组
     * @return 按楼层性别统计的床位数量
     */
    public List<SexCountVo> bedCheckedStatistics(JSONArray list) {
        // Counts by floor sex. Deleted floors and rooms are excluded here, while beganDispatch
        // only excludes deleted rm rows.
        QueryWrapper<DmModeDorm> queryWrapper = getBedQuery(list);
        queryWrapper.groupBy("fl.sex");
        queryWrapper.eq("fl.is_deleted", 0);
        queryWrapper.eq("rm.is_deleted", 0);
        List<SexCountVo> hashMaps = checkAdjustService.getStudentService().getDmModeDormService()
                .getBaseMapper().sexCount(queryWrapper);
        List<SexCountVo> sexCountVos = new ArrayList<>(10);
        SexCountVo vo = new SexCountVo();
        // Floor sex has three values here, where 3 is the mixed floor. Two or three rows pass
        // through as is, so exactly two rows yields a two-entry list. One row is padded to the
        // order 1, 2, 3; for example, only {3,12} gives [{1,0},{2,0},{3,12}]. No rows gives three
        // zero entries.
        if (hashMaps.size() == 2 || hashMaps.size() == 3) {
            sexCountVos.addAll(hashMaps);
        } else if (hashMaps.size() == 1) {
            SexCountVo nameVo = hashMaps.get(0);
            if (StrUtil.equals("1", nameVo.getSex())) {
                sexCountVos.add(nameVo);
                vo.setCount(0);
                vo.setSex("2");
                sexCountVos.add(vo);
                SexCountVo vo2 = new SexCountVo();
                vo2.setCount(0);
                vo2.setSex("3");
                sexCountVos.add(vo2);
            }
            if (StrUtil.equals("2", nameVo.getSex())) {
                vo.setCount(0);
                vo.setSex("1");
                sexCountVos.add(vo);
                sexCountVos.add(nameVo);
                SexCountVo vo2 = new SexCountVo();
                vo2.setCount(0);
                vo2.setSex("3");
                sexCountVos.add(vo2);
            }
            if (StrUtil.equals("3", nameVo.getSex())) {
                vo.setCount(0);
                vo.setSex("1");
                sexCountVos.add(vo);
                SexCountVo vo2 = new SexCountVo();
                vo2.setCount(0);
                vo2.setSex("2");
                sexCountVos.add(vo2);
                sexCountVos.add(nameVo);
            }
        } else {
            vo.setSex("1");
            vo.setCount(0);
            sexCountVos.add(vo);
            SexCountVo vo2 = new SexCountVo();
            vo2.setCount(0);
            vo2.setSex("2");
            sexCountVos.add(vo2);
            SexCountVo vo3 = new SexCountVo();
            vo3.setCount(0);
            vo3.setSex("3");
            sexCountVos.add(vo3);
        }
        return sexCountVos;
    }

    /**
     * 开始分配传入参数，1.已选学生，2.已选床位，3.名称
     *
     * @param stCheckeds  已选学生
     * @param bedCheckeds 已选床位
     * @param customName  自定义名称
     */
    public void beganDispatch(JSONArray stCheckeds, JSONArray bedCheckeds, String customName) {
        //学生列表
        QueryWrapper<DmModeStudent> stQuery = getStQuery(stCheckeds);
        // The student list is filtered and sex-sorted as getStQuery defines.
        List<StudentVo> studentVoList = checkAdjustService.getStudentService()
                .getBaseMapper().pageLists(null, stQuery);
        //男床位列表
        List<BedVo> nanBedList = checkAdjustService.getStudentService().getDmModeDormService()
                .getBaseMapper()
                .pageList(null, getBedQuery(bedCheckeds).eq("fl.sex", 1).eq("rm.is_deleted", 0)
                );
        //nv床位列表
        List<BedVo> nvBedList = checkAdjustService.getStudentService().getDmModeDormService()
                .getBaseMapper()
                .pageList(null, getBedQuery(bedCheckeds).eq("fl.sex", 2).eq("rm.is_deleted", 0)
                );
        //混合床位列表
        List<BedVo> hunBedList = checkAdjustService.getStudentService().getDmModeDormService()
                .getBaseMapper()
                .pageList(null, getBedQuery(bedCheckeds).eq("fl.sex", 3).eq("rm.is_deleted", 0)
                );
        // The assign row is inserted first, so that the details saved below carry its id.
        DmModeStudentCheckAssign dmModeStudentCheckAssign = new DmModeStudentCheckAssign();
        // The raw selections and the custom name are stored on the header row, and its generated
        // id links every detail row saved below.
        dmModeStudentCheckAssign.setBedCheckeds(bedCheckeds.toString());
        dmModeStudentCheckAssign.setStCheckeds(stCheckeds.toString());
        dmModeStudentCheckAssign.setCustomname(customName);
        dmModeStudentCheckAssignMapper.insert(dmModeStudentCheckAssign);
        // Running indexes into the male, female and mixed lists. They only grow, so within one
        // call no bed index is handed out twice.
        int nanCount = 0;
        int nvCount = 0;
        int hunCount = 0;
        // The process row is inserted before the loop, so it has an id for
        // DmStudentDormChange.processId and for the updates made after each student. Type 0 marks
        // this path; theImport uses 1.
        DmStudentCheckProcess process = new DmStudentCheckProcess();
        process.setType(0);
        process.setSuccessCount(0);
        process.setName("表格导入,日期:" + DateUtil.today());
        process.setFailCount(0);
        process.setSumCount(studentVoList.size());
        checkAdjustService.getStudentService().getDmStudentCheckProcessMapper().insert(process);

        // Fixed capacities. For example, with 3 male and 2 mixed beds and 6 male students,
        // students 1 to 3 get male beds, 4 and 5 get mixed beds, and the 6th fails as mixed-floor
        // capacity exhausted.
        int nan = nanBedList.size();
        int nv = nvBedList.size();
        int hun = hunBedList.size();
        List<BeganDispatchVo> list = new ArrayList<>();
        for (StudentVo studentVo : studentVoList
        ) {
            DmModeStudentCheckAssignDetails assignDetails = new DmModeStudentCheckAssignDetails();
            assignDetails.setAssignId(dmModeStudentCheckAssign.getId());
            assignDetails.setStId(studentVo.getId());
            //男
            if (studentVo.getSex().equals(1)) {
                if (nanCount >= nan) {
                    // This check separates "no mixed beds were selected at all" from the hunCount
                    // test below, which means "mixed beds used up". Each case gets its own
                    // message.
                    if (hun <= 0) {
                        process.setFailCount(process.getFailCount() + 1);
                        checkAdjustService.getStudentService().getDmStudentCheckProcessMapper().updateById(process);
                        BeganDispatchVo beganDispatchVo = BeanUtil.copyProperties(studentVo, BeganDispatchVo.class);
                        beganDispatchVo.setFail("男生床位数量不足，无法入住");
                        list.add(beganDispatchVo);
                        continue;
                    }
                    if (hunCount >= hun) {
                        process.setFailCount(process.getFailCount() + 1);
                        checkAdjustService.getStudentService().getDmStudentCheckProcessMapper().updateById(process);
                        BeganDispatchVo beganDispatchVo = BeanUtil.copyProperties(studentVo, BeganDispatchVo.class);
                        beganDispatchVo.setFail("混合楼层床位数量不足，无法入住");
                        list.add(beganDispatchVo);
                        continue;
                    }
                    assignDetails.setBedId(hunBedList.get(hunCount).getId());
                    hunCount++;

                } else {
                    assignDetails.setBedId(nanBedList.get(nanCount).getId());
                    nanCount++;
                }
            }
            //女
            else if (studentVo.getSex().equals(2)) {
                if (nvCount >= nv) {
                    if (hun <= 0) {
                        process.setFailCount(process.getFailCount() + 1);
                        checkAdjustService.getStudentService().getDmStudentCheckProcessMapper().updateById(process);
                        BeganDispatchVo beganDispatchVo = BeanUtil.copyProperties(studentVo, BeganDispatchVo.class);
                        beganDispatchVo.setFail("女生床位数量不足，无法入住");
                        list.add(beganDispatchVo);
                        continue;
                    }
                    if (hunCount >= hun) {
                        process.setFailCount(process.getFailCount() + 1);
                        checkAdjustService.getStudentService().getDmStudentCheckProcessMapper().updateById(process);
                        BeganDispatchVo beganDispatchVo = BeanUtil.copyProperties(studentVo, BeganDispatchVo.class);
                        beganDispatchVo.setFail("混合楼层床位数量不足，无法入住");
                        list.add(beganDispatchVo);
                        continue;
                    }
                    assignDetails.setBedId(hunBedList.get(hunCount).getId());
                    hunCount++;
                } else {
                    assignDetails.setBedId(nvBedList.get(nvCount).getId());
                    nvCount++;
                }
            } else {
                // Any sex value other than 1 or 2 fails without consuming a bed.
                process.setFailCount(process.getFailCount() + 1);
                checkAdjustService.getStudentService().getDmStudentCheckProcessMapper().updateById(process);
                BeganDispatchVo beganDispatchVo = BeanUtil.copyProperties(studentVo, BeganDispatchVo.class);
                beganDispatchVo.setFail("学生性别未知，无法入住");
                list.add(beganDispatchVo);
                continue;
            }
            //二次验证：房间是否已锁定，学生性别是否与房间内其他学生相符
            if (checkAdjustService.getStudentService().getBaseMapper().ifStatus(assignDetails.getBedId(), null)) {
                process.setFailCount(process.getFailCount() + 1);
                checkAdjustService.getStudentService().getDmStudentCheckProcessMapper().updateById(process);
                BeganDispatchVo beganDispatchVo = BeanUtil.copyProperties(studentVo, BeganDispatchVo.class);
                beganDispatchVo.setFail("该房间已被锁定，无法入住");
                list.add(beganDispatchVo);
            } else if(checkAdjustService.getStudentService().getDmModeDormService().ifStudent(studentVo.getSex(),assignDetails.getBedId())){
                process.setFailCount(process.getFailCount() + 1);
                checkAdjustService.getStudentService().getDmStudentCheckProcessMapper().updateById(process);
                BeganDispatchVo beganDispatchVo = BeanUtil.copyProperties(studentVo, BeganDispatchVo.class);
                beganDispatchVo.setFail("该学生性别与房间中其他学生性别的学生不符");
                list.add(beganDispatchVo);
            }else {
                QueryWrapper<DmStudentDormChange> wrapper = new QueryWrapper<>();
                wrapper.eq("student_id", studentVo.getId());
                wrapper.eq("dorm_id", assignDetails.getBedId());
                wrapper.eq("is_deleted", 0);
                wrapper.last("limit 1");
                //增加异动信息
                DmStudentDormChange in = new DmStudentDormChange();
                in.setStudentId(studentVo.getId());
                in.setDormId(assignDetails.getBedId());
                in.setType(0);
                in.setRemark(customName);
                in.setProcessId(process.getId());
                checkAdjustService.getStudentService().getDmStudentDormChangeService().save(in);
                //修改学生，床位信息
                //修改学生信息
                DmModeStudent student = checkAdjustService.getStudentService().getById(studentVo.getId());
                if (ObjectUtil.isNotEmpty(student)) {
                    student.setBedId(assignDetails.getBedId());
                    //学生已入住
                    student.setState(1);
                    student.setStatus(1);
                    checkAdjustService.getStudentService().updateById(student);
                }
                //修改床位信息
                QueryWrapper<DmModeDorm> wrapper1 = new QueryWrapper<>();
                wrapper1.eq("id", assignDetails.getBedId());
                wrapper1.eq("is_deleted", 0);
                wrapper1.last("limit 1");
                DmModeDorm dmd = checkAdjustService.getStudentService().getDmModeDormService().getBaseMapper().selectOne(wrapper1);
                if (ObjectUtil.isNotEmpty(dmd)) {
                    dmd.setState(1);
                    dmd.setStudentId(studentVo.getId());
                    checkAdjustService.getStudentService().getDmModeDormService().updateById(dmd);
                }
                // Detail rows are saved only for successful placements and carry the header id
                // assigned at insert.
                dmModeStudentCheckAssignDetailsService.save(assignDetails);
                process.setSuccessCount(process.getSuccessCount() + 1);
                checkAdjustService.getStudentService().getDmStudentCheckProcessMapper().updateById(process);
            }
        }
        // A random xls path is reserved on every call but written only when there are failures.
        // Only then is its HTTP path stored on the process.
        FileUploadPath xls = FileUploadPath.random("xls");
        int count = list.size();
        if (count > 0) {
            // easypoi builds the sheet from the BeganDispatchVo fields plus each failure reason.
            Workbook workbook = ExcelExportUtil.exportExcel(new ExportParams(), BeganDispatchVo.class, list);
            BufferedOutputStream outputStream = null;
            try {
                outputStream = FileUtil.getOutputStream(xls.getAbsolutePath());
                workbook.write(outputStream);
                outputStream.flush();
            } catch (IOException e) {
                // An IOException is printed and the run continues, so the address below is still
                // set.
                e.printStackTrace();
            } finally {
                IoUtil.close(outputStream);
            }
            process.setAddress(xls.getHttpPath());
        }
        // The final update replaces the date-based placeholder name with customName and saves the
        // address, if any.
        process.setName(customName);
        checkAdjustService.getStudentService().getDmStudentCheckProcessMapper().updateById(process);
    }

    /**
     * 记录导入失败信息，并累加失败数量
     *
     * @param assign    导入数据
     * @param list      错误列表
     * @param process   进度
     * @param failName  错误原因
     * @return 始终为 true
     */
    public synchronized boolean fail(AssignExportVo assign, List<AssignExportVo> list, DmStudentCheckProcess process,
                      String failName) {
            assign.setFail(failName);
            list.add(assign);
            process.setFailCount(process.getFailCount() + 1);
            checkAdjustService.getStudentService().getDmStudentCheckProcessMapper().updateById(process);
        return true;
    }

    public void theImport(String fileAddress) {
        // Maps the stored file address to an absolute path on disk.
        String uploadAbsPath = toolsFileService.getUploadAbsPath(fileAddress);
        List<AssignExportVo> errorList = new ArrayList<>(100);
        List<AssignExportVo> readList = null;
        try {
            // An IOException is swallowed and leaves readList null.
            readList = ExcelUtils.importExcel(uploadAbsPath, 1, 1, AssignExportVo.class);
        } catch (IOException ignored) {

        }
        // Drops rows where both name and student number are blank. A row with only one of them
        // filled is kept, so validation can report it.
        List<AssignExportVo> dataList = CollUtil.filter(readList, item -> {
            AssignExportVo row = (AssignExportVo) item;
            boolean b = StrUtil.isEmpty(row.getName()) && StrUtil.isEmpty(row.getStudentNumber());
            return !b;
        });
        // The empty check looks at the unfiltered rows, so a sheet of blank rows passes and leaves
        // dataList empty.
        if (CollUtil.isEmpty(readList)) {
            throw new ApiException("为空表格");
        }
        // sumCount counts only the rows that survived filtering. Type 1 marks a spreadsheet
        // import.
        DmStudentCheckProcess checkProcess = new DmStudentCheckProcess();
        checkProcess.setSumCount(dataList.size());
        checkProcess.setName("表格导入,日期:" + DateUtil.today());
        checkProcess.setType(1);
        checkProcess.setFailCount(0);
        checkProcess.setSuccessCount(0);
        checkAdjustService.getStudentService().getDmStudentCheckProcessMapper().insert(checkProcess);
        // Up to 50 threads with an unbounded queue, so submissions are never rejected for lack of
        // capacity.
        ExecutorService executor = ExecutorBuilder.create().setMaxPoolSize(50)
                .setWorkQueue(new LinkedBlockingQueue<>())
                .build();
        // The latch count equals the number of rows. Each task must count down exactly once, on
        // the failure path and the success path alike.
        CountDownLatch downLatch = ThreadUtil.newCountDownLatch(dataList.size());
        // The waiter runs on its own thread, so theImport returns before the rows are done. It
        // then exports errorList and recomputes the counts from its size, overriding the running
        // counters. For example, 10 rows with 3 errors gives success 7 and fail 3.
        ThreadUtil.execute(() -> {
            try {
                downLatch.await();
                int count = errorList.size();
                checkProcess.setAddress(ExcelUtils.exportList(errorList, AssignExportVo.class, "导入失败的数据", "", ""));
                checkProcess.setSuccessCount(checkProcess.getSumCount() - count);
                checkProcess.setFailCount(count);
                checkAdjustService.getStudentService().getDmStudentCheckProcessMapper().updateById(checkProcess);
            } catch (InterruptedException e) {
                Log.get().info(e);
            }
        });
        // Non-deleted students are preloaded once into a map keyed by studentNumber, so the worker
        // tasks look students up without per-row queries.
        List<DmModeStudent> studentList = checkAdjustService.getStudentService()
                .list(new LambdaQueryWrapper<DmModeStudent>().eq(BaseDAO::getIsDeleted, 0));
        Map<Object, DmModeStudent> studentMap = CollUtil.fieldValueMap(studentList, "studentNumber");
        List<DmModeDormLou> louList = dmModeSchoolCampusService.getDmModeDormLouService()
                .list(new LambdaQueryWrapper<DmModeDormLou>().eq(BaseDAO::getIsDeleted, 0));
        // Buildings are keyed by louDong and looked up with the sheet's louName text, so the names
        // must match exactly.
        Map<Object, DmModeDormLou> louMap = CollUtil.fieldValueMap(louList, "louDong");
        for (final AssignExportVo assign : dataList) {
            // removeSymbol runs on the calling thread, before the row is handed to a pool thread.
            ExcelUtils.removeSymbol(assign);
            executor.execute(() -> {
                try {
                    // Hutool's Validator throws a RuntimeException that carries the given message.
                    // The catch below stores that message as the row's failure reason.
                    Validator.validateNotEmpty(assign.getStudentNumber(), "学号未填写");
                    Validator.validateNotEmpty(assign.getName(), "姓名未填写");
                    Validator.validateNotEmpty(assign.getLouName(), "楼幢未填写");
                    Validator.validateNotEmpty(assign.getFloorName(), "楼层未填写");
                    Validator.validateNotEmpty(assign.getRoomName(), "房号未填写");
                    Validator.validateNotEmpty(assign.getNumber(), "床位未填写");

                    DmModeStudent student = studentMap.get(assign.getStudentNumber());
                    Validator.validateNotNull(student, "学号不存在（请检查学生信息是否录入）");
                    Validator.validateEqual(student.getName(), assign.getName(), "学号对应姓名不匹配");
                    // State 1 is the value beganDispatch sets on placement, so already-housed
                    // students are rejected.
                    Validator.validateNotEqual(student.getState(), 1, "该学生已经入住");

                    DmModeDormLou lou = louMap.get(assign.getLouName());
                    Validator.validateNotNull(lou, "楼幢不匹配（请检查楼幢名字是否一致）");

                    // Serializes the dorm lookup, the lock check and pointsBed across pool
                    // threads. Each row then sees the effects of the pointsBed calls made by rows
                    // before it.
                    synchronized (this) {
                        VDorm dorm = checkAdjustService.getStudentService().getDmModeDormService().getBaseMapper().getDormByExportVo(assign);
                        Validator.validateNotNull(dorm, assign.getLouName() + "-" + assign.getFloorName() + "-" + assign.getRoomName() + "-" + assign.getNumber() + "无法入住（请检查是否已经住人或者房间信息不存在）");

                        // Unlike beganDispatch, ifStatus is given the room id as a string, with
                        // the bed argument null.
                        Boolean ifStatus = checkAdjustService.getStudentService().getBaseMapper().ifStatus(null, String.valueOf(dorm.getRoomId()));
                        Validator.validateTrue(!ifStatus, "房间已被锁定");

                        // Floor sex 3 accepts either sex. Any other floor requires the student's
                        // sex to equal the floor's sex.
                        if (!StrUtil.equals("3", String.valueOf(dorm.getFloorSex()))) {
                            Validator.validateEqual(student.getSex(), dorm.getFloorSex(), "学生性别与入住楼层类型不相匹配");
                        }

                        // pointsBed returns true when the student's sex conflicts with the room's
                        // other occupants. In that case validation fails with the roommate
                        // message.
                        boolean pointsBed = checkAdjustService.pointsBed(student, dorm.getId(), checkProcess.getId(), dorm.getRoomId());
                        Validator.validateTrue(!pointsBed, "学生性别与房间中其他学生性别的不符");
                    }
                } catch (RuntimeException e) {
                    fail(assign, errorList, checkProcess, e.getMessage());
                    downLatch.countDown();
                    return;
                }

                // The running success counter is written for progress only. The waiter thread
                // recomputes the final value once the latch reaches zero.
                checkProcess.setSuccessCount(checkProcess.getSuccessCount() + 1);
                checkAdjustService.getStudentService().getDmStudentCheckProcessMapper().updateById(checkProcess);
                downLatch.countDown();

            });
        }

    }

    /**
     * Plain getters that expose the injected services.
     */
    public ToolsFileService getToolsFileService() {
        return toolsFileService;
    }

    public CheckAdjustService getCheckAdjustService() {
        return checkAdjustService;
    }

    public DmModeSchoolCampusService getDmModeSchoolCampusService() {
        return dmModeSchoolCampusService;
    }
}
