/* Stand-in for AutoConfig's ConfigEntry annotations. */
package me.shedaniel.autoconfig.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ConfigEntry {
    @Retention(RetentionPolicy.RUNTIME)
    @interface BoundedDiscrete {
        long min();

        long max();
    }

    interface Gui {
        /**
         * Unlike AutoConfig's Tooltip, this one has no count for tooltips of several lines.
         */
        @Retention(RetentionPolicy.RUNTIME)
        @interface Tooltip {}
    }
}
