/*
 * Marks a method, kept at runtime for reflection, to run when a task of one of the listed classes
 * fails.
 */
package com.peltadex.groundy.annotations;

import com.peltadex.groundy.GroundyTask;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotate your method to run on failure
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnFailure {
    /**
     * One or more task classes whose failure this method handles.
     */
    Class<? extends GroundyTask>[] value();
}
