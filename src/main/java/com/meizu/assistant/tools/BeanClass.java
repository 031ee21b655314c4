/*
 * Marker annotation for types; CLASS retention keeps it in class files but not for runtime
 * reflection.
 */
package com.meizu.assistant.tools;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface BeanClass {

}
