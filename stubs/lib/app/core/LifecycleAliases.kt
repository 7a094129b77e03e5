// Stand-in for the shrinker-renamed lifecycle names under app.core: o_2 / MutableLiveData (= s0.o_2, MutableLiveData) and p_2 (= s0.p_2, Observer).
package app.core

typealias o_2<T> = s0.o_2<T>
typealias MutableLiveData<T> = s0.o_2<T>
typealias p_2<T> = s0.p_2<T>
