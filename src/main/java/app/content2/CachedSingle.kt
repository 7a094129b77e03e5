package app.content2

import io.reactivex.Observable

/**
 * Serves a value already held in one of the in-memory caches as a stream, so callers can use it
 * where they would otherwise use a request. Callers check the key first; a missing key fails the
 * stream.
 */
object CachedSingle {

    fun <K, V> get(key: K, cache: Map<K, V>): Observable<V> {
        val value = cache[key] ?: return Observable.error(NoSuchElementException("Nothing cached for $key"))
        return Observable.just(value)
    }

    fun <K, V> create(key: K, cache: Map<K, V>): Observable<V> = get(key, cache)

    fun <K, V> of(key: K, cache: Map<K, V>): Observable<V> = get(key, cache)
}
