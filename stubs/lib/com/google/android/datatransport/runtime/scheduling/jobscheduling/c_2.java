// Stands in for DataTransport's shrunk jobscheduling.SchedulerConfig (a_2 = ConfigValue, a_2.a_3 = its Builder, b_2 = Flag).
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

/**
 * Unlike the library's SchedulerConfig, this stub declares no methods, such as the one giving the
 * schedule delay.
 */
public abstract class c_2 {

    public static abstract class a_2 {
        public static a_3 a() {
            com.google.android.datatransport.runtime.scheduling.jobscheduling.b_2.b_3 builder =
                    new com.google.android.datatransport.runtime.scheduling.jobscheduling.b_2.b_3();
            builder.c = java.util.Collections.emptySet();
            return builder;
        }

        public static abstract class a_3 {
            public abstract a_3 b(long delta);

            public abstract a_3 c(long maxAllowedDelay);

            public abstract a_2 a();
        }
    }

    public enum b_2 {
        NETWORK_UNMETERED,
        DEVICE_IDLE,
        DEVICE_CHARGING
    }
}
