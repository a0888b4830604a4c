/*
 * Declares a field annotation kept at runtime, carrying an optional name string and two boolean
 * flags that reflection can read.
 */
package ad.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Field {
    String name() default "";
    boolean required() default true;
    boolean appendSlotParams() default false;
}
