package app.util2

import java.util.AbstractSet

/** A set whose size is supplied by subclasses through [count]. */
abstract class CountedSet<E> : AbstractSet<E>(), kotlin.jvm.internal.markers.KMappedMarker {
	/**
	 * Final, so size always comes from count(), called on every read.
	 */
	final override val size: Int
		get() = count()

	abstract fun count(): Int
}
