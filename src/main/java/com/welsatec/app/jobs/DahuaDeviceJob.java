/*
 * Runs an hourly scheduled call to the user mapper's sql statement, but only when the first active
 * Spring profile is prod. Every other environment returns at once.
 */
package com.welsatec.app.jobs;

import cn.hutool.extra.spring.SpringUtil;

import com.welsatec.app.mapper.DmModeUserMapper;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 大华设备任务
 *
 */
@Component
public class DahuaDeviceJob {

    @Autowired
    DmModeUserMapper dmModeUserMapper;

    /**
     * 判断是否可执行任务
     */
    private boolean canDoJob() {
        // Hutool returns only the first active profile, or null when none is set, and
        // Objects.equals treats null as no match. For example, profiles prod,local run the job,
        // but local,prod skip it.
        return Objects.equals(SpringUtil.getActiveProfile(), "prod");
    }

    /**
     * 1小时
     */
    @Scheduled(cron = "0 0 */1 * * ?")
    public void vUser2Table() {
        if (!canDoJob()) {
            return;
        }
        dmModeUserMapper.sql();
    }

}
