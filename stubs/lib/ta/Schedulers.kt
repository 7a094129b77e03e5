// Stand-in for the plain names left in shrunk package ta: Schedulers (io.reactivex.schedulers.Schedulers) and a (= ta.a_2).
package ta

typealias Schedulers = io.reactivex.schedulers.Schedulers
typealias a = a_2
