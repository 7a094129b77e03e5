// Stands in for Universal-Image-Loader's assist.FailReason.
package x8;

public class b_2 {
    public final Throwable cause;

    public b_2(Throwable cause) {
        this.cause = cause;
    }
}
