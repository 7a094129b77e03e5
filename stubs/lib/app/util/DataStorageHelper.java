// Stands in for Firebase's platforminfo.LibraryVersion (a library name and version).
package app.util;

public abstract class DataStorageHelper {
}
