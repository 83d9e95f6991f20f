/*
 * Reads system enum rows through the inherited ServiceImpl list() method. listByType returns the
 * enabled, non-deleted entries of one type in sort order. listAllTypes returns the distinct type
 * code and name pairs, each as a small map.
 */
package com.welsatec.app.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welsatec.app.mapper.BaseSystemEnumMapper;
import com.welsatec.app.pojos.dao.BaseSystemEnum;
import com.welsatec.app.service.BaseSystemEnumService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class BaseSystemEnumServiceImpl extends ServiceImpl<BaseSystemEnumMapper, BaseSystemEnum> implements BaseSystemEnumService {

    @Override
    public List<BaseSystemEnum> listByType(String typeCode) {
        // Both the enabled flag and the deleted flag must match exactly; an unknown type code
        // gives an empty list.
        return list(new LambdaQueryWrapper<BaseSystemEnum>()
                .eq(BaseSystemEnum::getTypeCode, typeCode)
                .eq(BaseSystemEnum::getIsEnabled, 1)
                .eq(BaseSystemEnum::getIsDeleted, 0)
                .orderByAsc(BaseSystemEnum::getSortOrder));
    }

    @Override
    public List<Map<String, String>> listAllTypes() {
        // Only the deleted flag is filtered here, so types whose entries are all disabled still
        // appear. A code stored with two different names yields two pairs.
        List<BaseSystemEnum> enums = list(new LambdaQueryWrapper<BaseSystemEnum>()
                .select(BaseSystemEnum::getTypeCode, BaseSystemEnum::getTypeName)
                .eq(BaseSystemEnum::getIsDeleted, 0)
                .groupBy(BaseSystemEnum::getTypeCode, BaseSystemEnum::getTypeName));
        
        // Each map has the keys "typeCode" and "typeName".
        return enums.stream().map(e -> {
            Map<String, String> map = new HashMap<>();
            map.put("typeCode", e.getTypeCode());
            map.put("typeName", e.getTypeName());
            return map;
        }).collect(Collectors.toList());
    }
}
