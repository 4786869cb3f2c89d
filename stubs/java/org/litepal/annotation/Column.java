/*
 * LitePal-style ORM over android.database.sqlite: a small replacement written for this project.
 */
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段对应列的设置：defaultValue 是字段从未赋值时保存的值
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    /**
     * Only defaultValue exists here; LitePal's Column also has nullable, unique and ignore.
     */
    String defaultValue() default "";
}
