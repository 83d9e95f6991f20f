package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.DmModeDocument;

/**
 * <p>
 * 文书填写类型表 Mapper 接口
 */
public interface DmModeDocumentMapper extends BaseMapper<DmModeDocument> {

}
