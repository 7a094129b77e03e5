// Stands in for a Bugfender shrunk internal result that wraps an unexpected exception.
package com.bugfender.sdk.a.a.d.b;

public class e_2 extends b_2 {
    public final Exception exception;

    public e_2(Exception exception) {
        this.exception = exception;
    }
}
