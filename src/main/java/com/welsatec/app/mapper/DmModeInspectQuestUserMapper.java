package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.dao.DmModeInspectQuestUser;
import com.welsatec.app.pojos.vo.investigate.DailyTaskVo;
import com.welsatec.app.pojos.vo.investigate.GetInspectQuestUserVo;
import com.welsatec.app.pojos.vo.investigate.QuestListVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 生成每个人的检查项 Mapper 接口
 * </p>
 */
public interface DmModeInspectQuestUserMapper extends BaseMapper<DmModeInspectQuestUser> {
    /**
     * Returns every inspection item row that matches ew, with no paging. An empty wrapper adds no
     * condition, so the whole result set is loaded. Callers should narrow ew before calling it.
     */
    List<GetInspectQuestUserVo> getInspectQuestUser(@Param("ew")QueryWrapper<DmModeInspectQuestUser> ew);

    /**
     * 每日任务 生活老师/寝管会/宿管/辅导员
     * @param ew r
     * @return r
     */
    List<DailyTaskVo> dailyTaskList(@Param("ew")QueryWrapper<DmModeInspectQuestUser> ew);

    /**
     * 教务项列表分页
     * @param page 分页
     * @param ew 搜索
     * @return 返回
     */
    Page<QuestListVo> questList(Page<QuestListVo> page, @Param("ew")QueryWrapper<DmModeInspectQuestUser> ew);
}
