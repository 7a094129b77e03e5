// Stands in for Firebase's AutoValue_LibraryVersion.
package app.util;

public final class NamedValue extends DataStorageHelper {
    public final String libraryName;
    public final String version;

    /**
     * Accepts nulls, unlike AutoValue_LibraryVersion, which throws NullPointerException.
     */
    public NamedValue(String libraryName, String version) {
        this.libraryName = libraryName;
        this.version = version;
    }
}
