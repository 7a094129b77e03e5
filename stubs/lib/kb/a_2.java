// Stands in for kotlin.jvm.internal.markers.KMappedMarker.
package kb;

public interface a_2 {
}
