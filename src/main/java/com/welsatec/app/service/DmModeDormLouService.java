/*
 * Manages dormitory buildings: deleting them through the floor service, counting and listing them,
 * and exporting statistics. Paged and home-page listings attach each building's sex type from
 * DmModeDormLouFloorService.sexType. The two exports copy a classpath Excel template to a temp
 * file, fill it through ExcelUtils into a FileUploadPath location, and return that location's HTTP
 * path, or an empty string when nothing was written or an IOException occurred.
 */
package com.welsatec.app.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.log.LogFactory;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.enums.UserTypeEnum;
import com.welsatec.app.mapper.DmModeDormLouMapper;
import com.welsatec.app.mapper.VDormMapper;
import com.welsatec.app.pojos.dao.DmModeDormLou;
import com.welsatec.app.pojos.dao.DmModeDormLouFloor;
import com.welsatec.app.pojos.dto.DormLou2DTO;
import com.welsatec.app.pojos.vo.campus.CountNameVo;
import com.welsatec.app.pojos.vo.campus.DormLouVo;
import com.welsatec.app.pojos.vo.home.LouListHomeVo;
import com.welsatec.app.pojos.vo.home.StatisticsHomeVo;
import com.welsatec.app.pojos.vo.room.ExportLouStatVo;
import com.welsatec.app.pojos.vo.user.UserTypeVo;
import com.welsatec.app.utils.ExcelUtils;
import com.welsatec.app.utils.FileUploadPath;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;

@Service
public class DmModeDormLouService extends ServiceImpl<DmModeDormLouMapper, DmModeDormLou> {
    @Autowired
    DmModeDormLouFloorService dmModeDormLouFloorService;

    @Resource
    VDormService dormService;

    public DmModeDormLouFloorService getDmModeDormLouFloorService() {
        return dmModeDormLouFloorService;
    }

    /**
     * Removes buildings after their floors. Floor ids are found by lou_id and handed to the floor
     * service, which deletes their rooms and floors in its own transaction before the buildings
     * themselves are removed here. An empty list does nothing.
     */
    public void deletedAllByids(List<String> ids) {
        if (ids.size() > 0) {
            List<Map<String, Object>> mapList = dmModeDormLouFloorService.listMaps(new QueryWrapper<DmModeDormLouFloor>()
                    .in("lou_id", ids).select("id")

            );
            List<String> floorIds = new ArrayList<>();
            for (Map<String, Object> map : mapList) {
                floorIds.add(map.get("id").toString());
            }
            dmModeDormLouFloorService.deletedAllByIds(floorIds);
            removeByIds(ids);
        }
    }

    /**
     * Counts non-deleted buildings, limited to area id when one is given, and returns the count
     * together with a fixed label.
     */
    public CountNameVo getCountName(String id) {
        QueryWrapper<DmModeDormLou> wrapper = new QueryWrapper<DmModeDormLou>();
        wrapper.eq("is_deleted", 0);
        if (StrUtil.isNotEmpty(id)) {
            wrapper.eq("area_id", id);
        }
        Integer count = baseMapper.selectCount(wrapper);
        return new CountNameVo(count, "楼栋");
    }

    /**
     * With an area id, this pages the area's non-deleted buildings in seq order, with managerId
     * passed to the mapper, and sets each record's typeId. Without one, the mapper is left to fill
     * page itself, with no manager filter and no typeId.
     */
    public Page<DormLouVo> dormLouAll(DormLou2DTO dto, String managerId) {
        QueryWrapper<DmModeDormLou> wrapper = new QueryWrapper<DmModeDormLou>();
        Page<DormLouVo> page = dto.pageObj();
        if (ObjectUtil.isNotEmpty(dto.getAreaId())) {
            wrapper.eq("lou.is_deleted", 0);
            wrapper.eq("lou.area_id", dto.getAreaId());
            wrapper.orderByAsc("lou.seq");
            List<DormLouVo> records = baseMapper.dormLouNoAll(page, wrapper, managerId).getRecords();
            for (DormLouVo record : records) {
                record.setTypeId(dmModeDormLouFloorService.sexType(record.getId() + ""));
            }
            page.setRecords(records);
        } else {
            baseMapper.dormLouAll(page, dto.getAreaId(), null);
        }
        return page;
    }

    /**
     * Lists the non-deleted buildings of area id in seq order, each with its sex type.
     */
    public List<LouListHomeVo> louListHome(String id) {
        QueryWrapper<DmModeDormLou> wrapper = new QueryWrapper<DmModeDormLou>();
        wrapper.eq("lou.is_deleted", 0);
        wrapper.eq("lou.area_id", id);
        wrapper.orderByAsc("lou.seq");
        List<LouListHomeVo> homeVos = baseMapper.louListHome(wrapper);
        for (LouListHomeVo homeVo : homeVos) {
            homeVo.setType(dmModeDormLouFloorService.sexType(homeVo.getId()));
        }
        return homeVos;
    }

    /**
     * Statistics for one building of a campus; without id, limit 1 is appended to the SQL, so only
     * the first matching row is used.
     */
    public StatisticsHomeVo statisticsHome(String campusId, String id) {
        QueryWrapper<DmModeDormLou> wrapper = new QueryWrapper<DmModeDormLou>();
        wrapper.eq("lou.is_deleted", 0);
        wrapper.eq("lou.area_id", campusId);
        if (ObjectUtil.isNotEmpty(id)) {
            wrapper.eq("lou.id", id);
        }
        wrapper.last("limit 1");
        return baseMapper.statisticsHome(wrapper);
    }

    public String exportLouStat() {
        try {
            ClassPathResource cpr = new ClassPathResource("/static/template/excel/lou.xlsx");
            InputStream inputStream = cpr.getInputStream();
            File tempFile = File.createTempFile("tempxlsx", ".xlsx");
            File file = FileUtil.writeFromStream(inputStream, tempFile);
            List<ExportLouStatVo> list = baseMapper.exportLouStat();
            for (ExportLouStatVo vo : list) {
                // Each building's free-bed value comes from rows whose dmd, room, floor and
                // building records are all non-deleted, grouped by room_id.
                vo.setRoomNullBedCount(dormService.getBaseMapper().setRoomNullBedCount((QueryWrapper) new QueryWrapper<>()
                        .eq("dmd.is_deleted", 0)
                        .eq("dmdlfr.is_deleted", 0)
                        .eq("dmdlf.is_deleted", 0)
                        .eq("dmdl.is_deleted", 0)
                        .eq("dmdlf.lou_id", vo.getLouId())
                        .groupBy("room_id")));
            }
            // Rows are keyed by building name for the template, so buildings that share a name
            // keep only one entry.
            Map<String, ExportLouStatVo> louMap = CollUtil.fieldValueMap(list, "louName");
            FileUploadPath path = FileUploadPath.file("示例校区各楼栋数据统计.xlsx");
            String string = ExcelUtils.exportLouStat(file.getAbsoluteFile(), path.getAbsolutePath(), louMap);
            return StrUtil.isNotEmpty(string) ? path.getHttpPath() : "";
        } catch (IOException e) {
            LogFactory.get().info(e);
        }
        return "";
    }

    public String exportUserTypeStat() {
        try {
            ClassPathResource cpr = new ClassPathResource("/static/template/excel/user.xlsx");
            InputStream inputStream = cpr.getInputStream();
            File tempFile = File.createTempFile("tempxlsx", ".xlsx");
            File file = FileUtil.writeFromStream(inputStream, tempFile);
            List<UserTypeVo> list = baseMapper.exportUserTypeStat();
            // A row with a null user type would make groupingBy throw NullPointerException, which
            // the IOException handler does not catch.
            Map<String, List<UserTypeVo>> userTypeMap = list.stream()
                    .collect(Collectors.groupingBy(UserTypeVo::getUserType));
            // A type without rooms gets an empty list, so that its section of the template comes out empty.
            for (UserTypeEnum type : UserTypeEnum.values()) {
                userTypeMap.putIfAbsent(type.getName(), new ArrayList<>());
            }
            FileUploadPath path = FileUploadPath.file("示例校区学生类型统计.xlsx");
            String string = ExcelUtils.exportUserTypeStat(file.getAbsoluteFile(), path.getAbsolutePath(), userTypeMap);
            return StrUtil.isNotEmpty(string) ? path.getHttpPath() : "";
        } catch (IOException e) {
            LogFactory.get().info(e);
        }
        return "";
    }
}
