/*
 * Contract for objects that expose a label and accept a Callback.
 */
package app.labels;

public interface Labeled {
    void setCallback(Callback callback);
    String getLabel();
}
