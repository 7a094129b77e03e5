// Stands in for Bugfender's internal two-way value converter.
package conversion;

public interface Converter {
    Object from(Object value);

    Object to(Object value);
}
