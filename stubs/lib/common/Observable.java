// Stands in for the library's observable-component interface BaseComponent implements (no members used).
package common;

public interface Observable {
}
