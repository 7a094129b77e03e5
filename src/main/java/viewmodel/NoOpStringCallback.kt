/*
 * Casts the value to String and does nothing else with it.
 */
package viewmodel

import io.reactivex.functions.Consumer

object NoOpStringCallback: Consumer<Any> {
    override fun accept(value: Any) {
        val s = value as String
    }
}
