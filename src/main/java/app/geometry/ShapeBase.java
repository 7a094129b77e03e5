/*
 * Base for path-drawing shapes, told apart by an integer kind code. Subclasses override
 * appendPoints or appendArc to add segments to a PathBuilder. It also holds static null-check and
 * exception helpers, a converter that depends on kind, logging hooks that only emit debug
 * messages, endpoint configuration and reading lines from files. Every null-check helper passes
 * its exception through trimStackTrace, so the reported trace begins at the caller rather than
 * inside this class.
 */
package app.geometry;

import analytics.EventLogger;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import api.ApiConfig;
import app.util.Dispatcher;
import breadcrumbs.BreadcrumbSource;
import conversion.Converter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import kotlin.KotlinNullPointerException;
import kotlin.UninitializedPropertyAccessException;

public class ShapeBase implements Converter, EventLogger, BreadcrumbSource {

    public final int kind;
    public static ShapeBase sharedInstance;

    /**
     * By default adds a single line segment to (y, 0).
     */
    public void appendPoints(float y, float value, float x, PathBuilder path) {
        path.lineTo(y, 0f);
    }

    /**
     * Has no default drawing: on a shape that does not override it, the call throws
     * NullPointerException.
     */
    public void appendArc(PathBuilder path, float value, float radius, float r) {
        throw new NullPointerException();
    }

    /**
     * True only for TriangleShape instances, whatever kind holds.
     */
    public boolean isScatterType() {
        return this instanceof TriangleShape;
    }

    public ShapeBase(int kind) {
        this.kind = kind;
    }

    public static boolean equalsNullSafe(Object lhs, Object rhs) {
        return lhs == null ? rhs == null : lhs.equals(rhs);
    }

    public static String concatValue(String prefix, Object value) {
        return prefix + value;
    }

    /**
     * Branches on the error's code. -1007 and -1004 each give a result built from the message, and
     * any other code wraps the error itself. An exception raised inside the try is wrapped instead
     * of thrown, but the cast comes before the try, so an argument of another type throws
     * ClassCastException.
     */
    public com.bugfender.sdk.a.a.d.b.b_2 mapException(Object e) {
        com.bugfender.sdk.a.a.i.c.a.a_2 error = (com.bugfender.sdk.a.a.i.c.a.a_2) e;
        try {
            int i = error.e;
            if (i == -1007) {
                return new com.bugfender.sdk.a.a.d.b.c_2(error.getMessage());
            }
            if (i != -1004) {
                return new com.bugfender.sdk.a.a.d.b.d_2(error);
            }
            return new com.bugfender.sdk.a.a.d.b.a_2(error.getMessage());
        } catch (Exception ex) {
            return new com.bugfender.sdk.a.a.d.b.e_2(ex);
        }
    }

    public static void throwKotlinNullPointer() {
        KotlinNullPointerException e = new KotlinNullPointerException();
        throw ((KotlinNullPointerException) trimStackTrace(e, ShapeBase.class.getName()));
    }

    /**
     * Drops the stack frames up to and including the last one of the given class.
     */
    public static <T extends Throwable> T trimStackTrace(T throwable, String className) {
        StackTraceElement[] st = throwable.getStackTrace();
        int ev = -1;
        int n = st.length;
        for (int i = 0; i < n; i++) {
            if (className.equals(st[i].getClassName())) {
                ev = i;
            }
        }
        // Example: for the trace [ShapeBase.requireNonNullPlain, Caller.run, …] the last match is
        // 0, so the copy starts at 1 and the trace begins at Caller.run. With no match, ev becomes
        // 0 and the whole trace is kept.
        ev++;
        throwable.setStackTrace((StackTraceElement[]) Arrays.copyOfRange(st, ev, n));
        return throwable;
    }

    public static void throwUninitialized(String propertyName) {
        // The message names the property, for example "lateinit property adapter has not been
        // initialized".
        String message = new StringBuilder("lateinit property ").append(propertyName).append(" has not been initialized").toString();
        UninitializedPropertyAccessException e = new UninitializedPropertyAccessException(message);
        throw ((UninitializedPropertyAccessException) trimStackTrace(e, ShapeBase.class.getName()));
    }


    public static int compareInts(int x, int y) {
        // Compares without subtracting, so MIN_VALUE against 1 gives -1 rather than an overflowed
        // difference.
        return x < y ? -1 : x == y ? 0 : 1;
    }


    /**
     * The three requireNonNull variants differ only in the exception type and its message. None of
     * them does anything for a non-null object.
     */
    public static void requireNonNullState(Object object, String message) {
        if (object == null) {
            IllegalStateException ex = new IllegalStateException(message + " must not be null");
            throw ((IllegalStateException) trimStackTrace(ex, ShapeBase.class.getName()));
        }
    }

    public static void requireNonNullPlain(Object object) {
        if (object == null) {
            NullPointerException ex = new NullPointerException();
            throw ((NullPointerException) trimStackTrace(ex, ShapeBase.class.getName()));
        }
    }

    public static void requireNonNullWithMessage(Object object, String message) {
        if (object == null) {
            NullPointerException ex = new NullPointerException(message + " must not be null");
            throw ((NullPointerException) trimStackTrace(ex, ShapeBase.class.getName()));
        }
    }

    public static String nullParamMessage(String paramName) {
        // Takes the class and method name from a fixed depth of the current thread's stack. The
        // result therefore depends on how many frames lie between this call and the method being
        // named.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        return "Parameter specified as non-null is null: method " + caller.getClassName() + "." + caller.getMethodName() + ", parameter " + paramName;
    }

    public static void requireNonNullParam(Object value, String paramName) {
        if (value == null) {
            NullPointerException ex = new NullPointerException(nullParamMessage(paramName));
            throw ((NullPointerException) trimStackTrace(ex, ShapeBase.class.getName()));
        }
    }

    /**
     * Same check as requireNonNullParam, but throws IllegalArgumentException.
     */
    public static void requireNonNullArg(Object value, String paramName) {
        if (value == null) {
            IllegalArgumentException ex = new IllegalArgumentException(nullParamMessage(paramName));
            throw ((IllegalArgumentException) trimStackTrace(ex, ShapeBase.class.getName()));
        }
    }


    @Override
    public Object from(Object path) {
        // Kind 1 refuses to convert from a list. Any other kind expects a String and returns it
        // unchanged, so a value of another type throws ClassCastException.
        switch (kind) {
            case 1: {
                List list = (List) path;
                throw new UnsupportedOperationException("from(List<String> value) not supported");
            }
        }
        return (String) path;
    }

    @Override
    public Object to(Object value) {
        switch (kind) {
            case 1: {
                File file = (File) value;
                try {
                    // Any IOException, including a missing file, gives an empty list instead of
                    // propagating.
                    return readNonEmptyLines((File) file);
                } catch (IOException ignore) {
                    return Collections.emptyList();
                }
            }
        }
        return (String) value;
    }


    @Override
    public void logEvent(String name, Bundle params) {
        // Level 3 is Log.DEBUG. The event itself is dropped, and a message is written only when
        // the tag is loggable at that level.
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Skipping logging Crashlytics event to Firebase, no Firebase Analytics", null);
        }
    }

    @Override
    public void registerBreadcrumbHandler(Dispatcher breadcrumbHandler) {
        // Registers nothing; it only reports at debug level that the handler could not be
        // registered.
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Could not register handler for breadcrumbs events.", null);
        }
    }

    public ApiConfig createUrlInfo(String endpoint, String apiKey, String appKey) {
        try {
            // An empty or null endpoint falls back to the built-in base URL. A malformed endpoint
            // surfaces as IllegalArgumentException.
            URL url = new URL(TextUtils.isEmpty(endpoint) ? "https://api.bugfender.com/" : endpoint);
            return new ApiConfig(url, apiKey, appKey);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Illegal URL");
        }
    }


    /**
     * Keeps lines in file order and drops only zero-length ones, so a line of spaces is kept. If
     * opening the file fails, scanner is still null and the finally block has nothing to close.
     */
    public List<String> readNonEmptyLines(File file) throws IOException {
        Scanner scanner = null;
        try {
            scanner = new Scanner(new BufferedReader(new FileReader(file)));
            List<String> data = new ArrayList<String>();
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                if (line != null && !line.isEmpty()) {
                    data.add(line);
                }
            }
            return data;
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
    }

}
