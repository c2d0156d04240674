/*
 * Declares a runtime-retained javax.inject qualifier for fields, parameters and methods, so
 * injection can tell this binding apart from others of its type.
 */
package com.amazon.avod.config.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

@Qualifier
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface PrefsEditorForUserConfig { }
