// Stands in for androidx.webkit's BoundaryInterfaceReflectionUtil (delegates to the real one in webkit 1.4.0).
package app.boundary;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

public final class BoundaryInterfaces {
    private BoundaryInterfaces() {
    }

    public static <T> T castTo(Class<T> clazz, InvocationHandler handler) {
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(clazz, handler);
    }
}
