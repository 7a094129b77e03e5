// Stand-in for the plain name Observable left in shrunk package oa: io.reactivex.Observable.
package oa

typealias Observable<T> = io.reactivex.Observable<T>
