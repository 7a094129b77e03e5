// Stand-in for the plain names left in shrunk package ga: AndroidSchedulers (rxandroid) and a (= ga.a_2).
package ga

typealias AndroidSchedulers = io.reactivex.android.schedulers.AndroidSchedulers
typealias a = a_2
