package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.BaseSystemEnum;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 枚举表 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface BaseSystemEnumMapper extends BaseMapper<BaseSystemEnum> {

}
