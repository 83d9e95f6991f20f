/*
 * Starts Spring Boot, scanning components and MyBatis mappers in both com.welsatec.app and
 * com.kepai.base so the shared handler, interceptor and services load, with @Scheduled tasks
 * enabled.
 */
package com.welsatec.app;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication(scanBasePackages = {"com.welsatec.app", "com.kepai.base"})
@MapperScan({"com.welsatec.app.mapper", "com.kepai.base.mapper"})
@EnableScheduling
public class Application {

    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }
}
