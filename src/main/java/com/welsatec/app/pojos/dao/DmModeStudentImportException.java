package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.BaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 学生导入失败表 (dm_mode_student_import_exception)。
 * 只有 Mapper 用到它，没有代码读写它的字段，这里只有公共列。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_mode_student_import_exception")
public class DmModeStudentImportException extends BaseDAO {
}
