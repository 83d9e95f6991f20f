/*
 * Supplies two MyBatis-Plus beans: a pagination interceptor and a fill handler for the create and
 * update timestamps.
 */
package com.welsatec.app.config.mybatis;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;

import java.util.Date;

import org.apache.ibatis.reflection.MetaObject;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MybatisPlusConfig {

    /** Pages a mapper method whose first parameter is a Page. */
    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // The MySQL dialect pages with LIMIT and runs a separate count query for the total; a Page
        // of negative size, as PageDTO builds for length -1, is neither limited nor counted.
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.MYSQL));
        return interceptor;
    }

    /** Fills the times that an entity marks with @TableField(fill = ...) when the caller leaves them empty. */
    @Bean
    public MetaObjectHandler metaObjectHandler() {
        return new MetaObjectHandler() {
            @Override
            public void insertFill(MetaObject metaObject) {
                // createTime and updateTime each take their own new Date() at fill time.
                strictInsertFill(metaObject, "createTime", Date.class, new Date());
                strictInsertFill(metaObject, "updateTime", Date.class, new Date());
            }

            @Override
            public void updateFill(MetaObject metaObject) {
                // Only updateTime moves on update; createTime keeps its stored value.
                strictUpdateFill(metaObject, "updateTime", Date.class, new Date());
            }
        };
    }
}
