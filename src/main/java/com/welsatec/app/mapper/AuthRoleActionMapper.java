/*
 * MyBatis-Plus mapper over AuthRoleAction. It also reads menu actions and buildings for a manager,
 * and deletes, saves and lists role-module links.
 */
package com.welsatec.app.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welsatec.app.pojos.dao.AuthMenuAction;
import com.welsatec.app.pojos.dao.AuthRoleAction;
import com.welsatec.app.pojos.dao.DmModeDormLou;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * Mapper 接口
 * </p>
 *
 */
public interface AuthRoleActionMapper extends BaseMapper<AuthRoleAction> {

    /**
     * The Java argument id reaches the statement as managerId.
     */
    List<AuthMenuAction> getAction(@Param("modeId")String modeId,@Param("managerId")String id);

    List<DmModeDormLou> getLou(@Param("managerId")String id);

    /**
     * roleId reaches the statement under the name id.
     */
    void delRoleModule(@Param("id") String roleId);

    /**
     * Void return, so the affected row count is not reported.
     */
    void saveRoleModule(@Param("roleId") Integer roleId,@Param("id") String module);

    List<String> roleModuleList( @Param("roleId") String roleId);

    List<Map<String,Object>> getModuleTwoByRoleGroup(@Param("id")Integer id,@Param("moduleId")String moduleOne);

    /**
     * A single unannotated argument, so any placeholder name binds it.
     */
    void delOne(String id);

    /**
     * The Java argument module reaches the statement as moduleId.
     */
    void delTwo(@Param("id")String id, @Param("moduleId")String module);

    List<String> moduleSub( String id);
}
