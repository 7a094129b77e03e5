// Stand-in for the shrinker-renamed kotlin.jvm.internal.markers.KMappedMarker: a marker interface extending the real one.
package kb;

public interface a_2 extends kotlin.jvm.internal.markers.KMappedMarker {
}
