// Stands in for a shrunk library callback interface that Dispatcher implements (no members used).
package app.function;

public interface Operation {
}
