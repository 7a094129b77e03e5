// Stands in for Remote Config's shrunk internal ConfigContainer.
package com.google.firebase.remoteconfig.internal;

public class b_2 {
}
