package com.google.android.gms.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the play-services keep annotation: a marker for shrinking rules, with no
 * behaviour.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface KeepForSdk {
}
