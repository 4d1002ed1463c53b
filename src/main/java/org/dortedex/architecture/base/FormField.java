/*
 * Marks fields with an array of string values, kept at runtime so reflection can read them.
 */
package org.dortedex.architecture.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@SuppressWarnings("JavaDoc")
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface FormField {
    String[] value();
}
