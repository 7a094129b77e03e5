// Stand-in for the plain names left in shrunk package ka: Functions (io.reactivex.internal.functions.Functions) and a (= ka.a_2).
package ka

typealias Functions = io.reactivex.internal.functions.Functions
typealias a = a_2
