// Stands in for DataTransport's shrunk AutoValue_SchedulerConfig_ConfigValue (b_3 = its Builder).
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import java.util.Set;

public final class b_2 extends c_2.a_2 {
    public final long delta;
    public final long maxAllowedDelay;
    public final Set<c_2.b_2> flags;

    b_2(long delta, long maxAllowedDelay, Set<c_2.b_2> flags) {
        this.delta = delta;
        this.maxAllowedDelay = maxAllowedDelay;
        this.flags = flags;
    }

    public static final class b_3 extends c_2.a_2.a_3 {
        public Long a;
        public Long b;
        public Set c;

        @Override
        public c_2.a_2.a_3 b(long delta) {
            this.a = delta;
            return this;
        }

        @Override
        public c_2.a_2.a_3 c(long maxAllowedDelay) {
            this.b = maxAllowedDelay;
            return this;
        }

        @Override
        @SuppressWarnings("unchecked")
        public c_2.a_2 a() {
            if (a == null || b == null || c == null) {
                // This stub's message names no property, unlike the AutoValue builder, which lists
                // each one that is missing.
                throw new IllegalStateException("Missing required properties");
            }
            return new b_2(a, b, (Set<c_2.b_2>) c);
        }
    }
}
