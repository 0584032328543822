/*
 * Type-level annotation holding a string array; runtime retention keeps it readable by reflection.
 */
package com.caldabex.permissiongen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AllowPermissions {
    String[] value();
}
