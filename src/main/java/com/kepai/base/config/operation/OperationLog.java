package com.kepai.base.config.operation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the operation of a write endpoint: its module (title), what it does (subject) and the key
 * of the request field that identifies a newly inserted row.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OperationLog {

    String title() default "";

    String subject() default "";

    /**
     * Key of the request field that holds the new row's id. Empty names none.
     */
    String insertKey() default "";
}
