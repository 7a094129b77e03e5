// Stands in for the library supertype TargetRef implements (no members used).
package app.nav;

public interface DataStorageHelper {
}
