// Stands in for Bugfender's shrunk internal result base type.
package com.bugfender.sdk.a.a.d.b;

public abstract class b_2 {
}
