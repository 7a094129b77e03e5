// Stands in for Bugfender's internal file-backed value converter (load from file / write value).
package app.convert;

public interface Converter {
    Object apply(Object value);

    Object load(Object source);
}
