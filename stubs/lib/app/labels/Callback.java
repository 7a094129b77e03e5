// Stands in for the library callback type that Labeled accepts (no members used).
package app.labels;

public interface Callback {
}
