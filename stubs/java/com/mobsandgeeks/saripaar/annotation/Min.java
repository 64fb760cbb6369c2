// Stand-in for the Saripaar 2.0 annotation (2.0 is not served on Maven Central; the served 1.0.3
// lacks it): marks a field whose value must be at least the given minimum.
package com.mobsandgeeks.saripaar.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Min {
    int value();

    int messageResId() default -1;
}
