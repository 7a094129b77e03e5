// Stands in for a Bugfender shrunk internal result that carries only a message.
package com.bugfender.sdk.a.a.d.b;

public class c_2 extends b_2 {
    public final String message;

    public c_2(String message) {
        this.message = message;
    }
}
