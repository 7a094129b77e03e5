// Stands in for Bugfender's shrunk internal error that carries an int code (field e).
package com.bugfender.sdk.a.a.i.c.a;

public class a_2 extends Exception {
    public final int e;

    public a_2(String message, int code) {
        super(message);
        this.e = code;
    }
}
