package com.welsatec.app.pojos.base;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.util.Date;

import lombok.Data;

/**
 * The columns every table has: an auto-increment id, a soft-delete flag (0 live, 1 deleted) and
 * the create and update times.
 */
@Data
public class BaseDAO {

    /**
     * Left null on insert. The database assigns it and the key is written back to this field.
     */
    @TableId(type = IdType.AUTO)
    private Integer id;

    private Integer isDeleted;

    private Date createTime;

    private Date updateTime;
}
