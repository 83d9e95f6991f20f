package com.welsatec.app.pojos.base;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.util.Date;

import lombok.Data;

/**
 * Base of the newer tables: the same common columns as BaseDAO, but the id is read and passed on
 * as a string.
 */
@Data
public class NewBaseDAO {

    /**
     * Database-generated like BaseDAO, but held as text. Subclasses may override it, as
     * AsDeviceUser does.
     */
    @TableId(type = IdType.AUTO)
    private String id;

    private Integer isDeleted;

    private Date createTime;

    private Date updateTime;
}
