// Stands in for a Bugfender shrunk internal result that wraps the whole API error.
package com.bugfender.sdk.a.a.d.b;

public class d_2 extends b_2 {
    public final com.bugfender.sdk.a.a.i.c.a.a_2 error;

    public d_2(com.bugfender.sdk.a.a.i.c.a.a_2 error) {
        this.error = error;
    }
}
