package app.util2

import java.util.AbstractSet

/** A set whose size is supplied by subclasses through [count]. */
abstract class CountedSet<E> : AbstractSet<E>(), kb.a_2 {
	/**
	 * Final, so size always comes from count(), called on every read.
	 */
	final override val size: Int
		get() = count()

	abstract fun count(): Int
}
