package com.welsatec.app.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.welsatec.app.pojos.dao.BaseSystemEnum;

import java.util.List;
import java.util.Map;

/**
 * 枚举表 服务类
 *
 */
public interface BaseSystemEnumService extends IService<BaseSystemEnum> {

    /**
     * 根据类型获取所有枚举
     *
     * @param type 枚举类型
     * @return 枚举列表
     */
    List<BaseSystemEnum> listByType(String type);

    /**
     * 获取所有的枚举类型
     *
     * @return 所有的枚举类型 和类型名称
     */
    List<Map<String, String>> listAllTypes();
}
