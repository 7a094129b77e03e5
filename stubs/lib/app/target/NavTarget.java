// Stands in for the library's generic target type that TargetRef refers to (no members used).
package app.target;

public interface NavTarget<T> {
}
