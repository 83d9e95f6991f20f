package com.welsatec.app.pojos.dao;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.welsatec.app.pojos.base.NewBaseDAO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 一卡通 (dm_user_ykt)：一张校园卡一行。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dm_user_ykt")
public class DmUserYkt extends NewBaseDAO {

    /**
     * 物理卡号。卡号就是主键，由调用方给出（不是自增），所以插入时要写入这一列。
     */
    @TableId(type = IdType.INPUT)
    private String id;

    /** 学工号 */
    @TableField("student_code")
    private String studentCode;

    /** 姓名 */
    @TableField("`name`")
    private String name;

    /** 一卡通账号 */
    @TableField("account_no")
    private String accountNo;
}
