/*
 * Marker annotation for fields, with no elements, kept at runtime and readable through reflection.
 */
package com.quatatra.jti.app.census.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface Null {
}
