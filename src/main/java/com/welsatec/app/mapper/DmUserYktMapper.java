/*
 * Adds two SQL statements to the inherited DmUserYkt CRUD: one replaces a card row's id, and one
 * finds a student's newest card.
 */
package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.DmUserYkt;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DmUserYktMapper extends BaseMapper<DmUserYkt> {
    /**
     * Rewrites the primary key itself; if no row has cardNo, nothing changes and no error is
     * raised.
     */
    @Update("update dm_user_ykt set id =#{newCard},update_time=now() where id=#{cardNo}")
    void updateId(@Param("cardNo") String cardNo,@Param("newCard") String newCard);
    /**
     * Skips soft-deleted rows and returns null when none match.
     */
    @Select("select id from dm_user_ykt where student_code = #{userNo} and is_deleted=0 order by update_time desc limit 1")
    String getLatestCard(@Param("userNo") String userNo);
}
