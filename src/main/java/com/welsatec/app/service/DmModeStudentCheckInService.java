/*
 * Records dorm check-in events, exports check-in rows to Excel, builds documents for recent dorm
 * change records, and applies a spreadsheet of edited check-in confirmations. All dorm change
 * records are stored through DmStudentDormChangeService. checkIn writes a type 0 record with no
 * path. syncDocument later fills in the path of such pathless records created this month.
 * importCheckStatus updates the remark and status of records whose ids match imported rows, after
 * checking each row against the mapper's pageList query, whose columns use the "ch" prefix.
 */
package com.welsatec.app.service;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.exceptions.ValidateException;
import cn.hutool.core.util.StrUtil;
import cn.hutool.log.LogFactory;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.DmModeStudentCheckInMapper;
import com.welsatec.app.pojos.base.BaseDAO;
import com.welsatec.app.pojos.dao.DmModeDorm;
import com.welsatec.app.pojos.dao.DmModeStudentCheckIn;
import com.welsatec.app.pojos.dao.DmStudentDormChange;
import com.welsatec.app.pojos.dao.VDorm;
import com.welsatec.app.pojos.vo.check.CheckInVo;
import com.welsatec.app.pojos.vo.check.ImportCheckInVo;
import com.welsatec.app.utils.ExcelUtils;
import com.welsatec.app.utils.FileUploadPath;
import com.kepai.base.config.exception.ApiException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import static cn.hutool.core.lang.Validator.validateEqual;
import static cn.hutool.core.lang.Validator.validateNotEmpty;
import static cn.hutool.core.lang.Validator.validateNotEqual;
import static cn.hutool.core.lang.Validator.validateNotNull;
import static cn.hutool.core.lang.Validator.validateTrue;

@Service
public class DmModeStudentCheckInService extends ServiceImpl<DmModeStudentCheckInMapper, DmModeStudentCheckIn> {



    /**
     * Stores the dorm change records and gives access to the dorm and student services used to
     * build documents.
     */
    @Autowired
    DmStudentDormChangeService dmStudentDormChangeService;
    /**
     * Runs the joined check-in query that importCheckStatus matches rows against.
     */
    @Resource
    DmModeStudentCheckInMapper checkInMapper;

    /**
     * Saves a type 0 change record with bedId stored as the dorm id and id as the process id. The
     * path stays unset, so syncDocument picks the record up if it runs in the same month.
     */
    public void checkIn(Integer studentId, Integer bedId, Integer id) {
        DmStudentDormChange checkIn = new DmStudentDormChange();
        checkIn.setStudentId(studentId);
        checkIn.setDormId(bedId);
        checkIn.setType(0);
        checkIn.setRemark("学生入住");
        checkIn.setProcessId(id);
        dmStudentDormChangeService.save(checkIn);
    }

    /**
     * Builds a workbook from the CheckInVo annotations, using the same name as title and sheet
     * name, and streams it through the response. An IOException is only printed, so the caller
     * sees no error.
     */
    public void exportStudent(List<CheckInVo> records, HttpServletResponse response) {
        String fileName = "变更记录表";
        Workbook workbook = ExcelExportUtil.exportExcel(new ExportParams(fileName, fileName), CheckInVo.class, records);

        try {
            ExcelUtils.downLoadExcel(fileName, response, workbook);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void syncDocument() {

        // Selects records that are not deleted, have an empty or null path, and were created on or
        // after the first moment of the current month.
        List<DmStudentDormChange> list = dmStudentDormChangeService.list(
                new LambdaQueryWrapper<DmStudentDormChange>()
                        .eq(BaseDAO::getIsDeleted, 0)
                        .and(res -> res.eq(DmStudentDormChange::getPath, "").or().isNull(DmStudentDormChange::getPath))
                        .ge(BaseDAO::getCreateTime, DateUtil.beginOfMonth(DateUtil.date()))
        );
        for (DmStudentDormChange change : list) {
            // The dorm service is reached through a chain of service getters.
            DmModeDormService dormService = dmStudentDormChangeService.getDmModeDormService().getDmModeDormLouFloorService().getDmModeStudentService().getDmModeDormService();
            // Any exception for one record, such as a missing dorm or view row, is logged and the
            // loop moves on. That record keeps its empty path and is selected again on the next
            // run within the month.
            try {
                DmModeDorm dorm = (DmModeDorm) dormService.getById(change.getDormId());
                String path=null;
                if (change.getType() == 0) {
                    // Counts non-deleted dorm rows that share the bed's room; for example, a room
                    // with four bed rows gives a number of 4.
                    int count = dormService.count(new QueryWrapper<DmModeDorm>()
                            .eq("is_deleted", 0)
                            .eq("room_id", dorm.getRoomId())
                    );
                    VDorm vDorm = (VDorm) dmStudentDormChangeService.getDmModeStudentService().getVDormMapper().selectById(change.getDormId());
                    Map<String, Object> map = new HashMap<>(10);
                    map.put("area", vDorm.getAreaName());
                    map.put("lou",vDorm.getLouNo());
                    map.put("room", vDorm.getRoomNo());
                    map.put("number", count);
                    map.put("text", change.getRemark());
                    // createTemplate gets the student id as a string, the "in" kind and the
                    // record's creation time, and its return value becomes the stored path.
                    path=dormService.getDmModeDormLouFloorService().getDmModeStudentService().createTemplate(map, change.getStudentId() + "", "in", null, change.getCreateTime());
                } else if (change.getType() == 1) {

                    VDorm vDorm = (VDorm) dmStudentDormChangeService.getDmModeStudentService().getVDormMapper().selectById(change.getDormId());
                    Map<String, Object> map = new HashMap<>(10);
                    map.put("area", vDorm.getAreaName());
                    map.put("lou",vDorm.getLouNo());
                    map.put("room", vDorm.getRoomNo());
                    // For type 1 the remark goes in as a separate argument instead of a map entry,
                    // and no room count is taken.
                    path=dormService.getDmModeDormLouFloorService().getDmModeStudentService().createTemplate(map, change.getStudentId() + "", "out", change.getRemark(), change.getCreateTime());
                } else if (change.getType() == 2) {
                    Map<String, Object> map = new HashMap<>(10);
                    // For type 2 the target dorm id fills the "Used" keys, while the record's own
                    // dorm id fills the plain keys and the room count.
                    VDorm vDorm = (VDorm) dmStudentDormChangeService.getDmModeStudentService().getVDormMapper().selectById(change.getToDormId());
                    map.put("areaUsed", vDorm.getAreaName());
                    map.put("louUsed",vDorm.getLouNo());
                    map.put("roomUsed", vDorm.getRoomNo());
                    VDorm vDorm1 = (VDorm) dmStudentDormChangeService.getDmModeStudentService().getVDormMapper().selectById(change.getDormId());
                    map.put("area", vDorm1.getAreaName());
                    map.put("lou",vDorm1.getLouNo());
                    map.put("room", vDorm1.getRoomNo());
                    int count = dmStudentDormChangeService.getDmModeStudentService().getDmModeDormService().count(new QueryWrapper<DmModeDorm>()
                            .eq("is_deleted", 0)
                            .eq("room_id", vDorm1.getRoomId())
                    );
                    map.put("number", count);
                    path=dmStudentDormChangeService.getDmModeStudentService().createTemplate(map, change.getStudentId() + "", "replace", null, change.getCreateTime());
                }
                // Types other than 0, 1 and 2 leave path null, and the record is still updated.
                change.setPath(path);
                dmStudentDormChangeService.updateById(change);
            } catch (Exception e) {
                LogFactory.get().info(e);
            }
        }

    }

    /**
     * Reads the uploaded sheet at the given path and returns the path of an exported sheet of
     * failed rows, or an empty string when every row passed.
     */
    public String importCheckStatus(String path, HttpServletResponse response) {

        List<ImportCheckInVo> vos;
        try {
            vos = ExcelUtils.importExcel(FileUploadPath.file(path).getAbsolutePath(), 1, 1, ImportCheckInVo.class);
        } catch (IOException e) {
            // A read failure becomes an ApiException.
            throw new ApiException("表格读取失败");
        }
        // An empty sheet, or no matching rows further down, throws a ValidateException out of the
        // method before any update is made.
        validateTrue(CollUtil.isNotEmpty(vos),"表格中没有数据");

        List<Integer> ids = vos.stream().map(ImportCheckInVo::getId).collect(Collectors.toList());
        QueryWrapper<DmModeStudentCheckIn> queryWrapper = new QueryWrapper<DmModeStudentCheckIn>()
                .eq("ch.is_deleted", 0)
                .in("ch.id", ids);

        // A size of -1 turns off paging in MyBatis-Plus, so every matching row is returned in one
        // page.
        Page<CheckInVo> page = new Page<>(1L, -1L);

        Page<CheckInVo> checkInVoPage = this.checkInMapper.pageList(page, queryWrapper);
        validateTrue(CollUtil.isNotEmpty(checkInVoPage.getRecords()),"未查询到数据");

        // Keys the query rows by id so each imported row is matched by its own id.
        Map<Integer, CheckInVo> idMap = CollUtil.fieldValueMap(checkInVoPage.getRecords(), "id");

        List<ImportCheckInVo> errorlist = new ArrayList<>();
        List<DmStudentDormChange> successlist = new ArrayList<>();

        for (ImportCheckInVo vo : vos) {
            try {
                // Each validate call throws a ValidateException with the given message. The catch
                // below stores that message on the row, so one bad row does not stop the others.
                validateNotEmpty(vo.getOutText(),"变更说明未填写");
                validateNotEmpty(vo.getStatus(),"排序确认未填写");
                validateTrue(StrUtil.equalsAnyIgnoreCase(vo.getStatus(),"是","否"),"排序确认只能填写是或否");
                CheckInVo checkIn = idMap.get(vo.getId());
                validateNotNull(checkIn,"编号无法匹配（请检查是否修改）");
                validateEqual(vo.getStName(),checkIn.getStName(),"姓名不匹配");
                validateEqual(vo.getStudentNo(),checkIn.getStudentNo(),"学号不匹配");
                validateEqual(vo.getStudentType(),checkIn.getStudentType(),"学生类型不匹配");
                validateEqual(vo.getCaName(),checkIn.getCaName(),"校区不匹配");
                validateEqual(vo.getCoName(),checkIn.getCoName(),"学院不匹配");
                validateEqual(vo.getRoom(),checkIn.getRoom(),"房间不匹配");
                validateEqual(vo.getBed(),checkIn.getBed(),"床号不匹配");

                // A row is accepted only if both its status and its change text differ from the
                // stored values.
                validateNotEqual(vo.getStatus(), checkIn.getStatus(),"确认信息未修改");
                validateNotEqual(vo.getOutText(),checkIn.getOutText(),"变更说明未修改");

                DmStudentDormChange change = new DmStudentDormChange();
                // The imported row id is reused as the change record id for the batch update.
                change.setId(vo.getId());
                change.setRemark(vo.getOutText());
                // "是" maps to "1", and the only other accepted value maps to "0".
                change.setStatus(vo.getStatus().equals("是")?"1":"0");
                successlist.add(change);

            } catch (ValidateException e){
                vo.setErrorMessage(e.getMessage());
                errorlist.add(vo);
            }
        }

        // Valid rows are saved even when other rows failed.
        if (CollUtil.isNotEmpty(successlist)){
            dmStudentDormChangeService.updateBatchById(successlist);
        }
        if (CollUtil.isNotEmpty(errorlist)) {
            return ExcelUtils.exportList(errorlist, ImportCheckInVo.class, "失败的数据", "", "失败的数据.xlsx");
        } else {
            return "";
        }
    }
}
