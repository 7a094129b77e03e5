// Stands in for Remote Config's shrunk internal ConfigFetchHandler (k = backoff minutes, a_2 = FetchResponse).
package com.google.firebase.remoteconfig.internal;

public class c_2 {
    public static final int[] k = {2, 4, 8, 16, 32, 64, 128, 256};

    public static class a_2 {
    }
}
