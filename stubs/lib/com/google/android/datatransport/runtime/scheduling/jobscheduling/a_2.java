// Stands in for DataTransport's shrunk AutoValue_SchedulerConfig (clock + per-priority config values).
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import app.time.Clock;
import app.transport.Priority;

import java.util.Map;

/**
 * Unlike AutoValue's class, it has no equals or hashCode, so equality is identity.
 */
public final class a_2 extends c_2 {
    public final Clock clock;
    public final Map<Priority, c_2.a_2> values;

    public a_2(Clock clock, Map<Priority, c_2.a_2> values) {
        if (clock == null) {
            throw new NullPointerException("Null clock");
        }
        if (values == null) {
            throw new NullPointerException("Null values");
        }
        this.clock = clock;
        this.values = values;
    }
}
