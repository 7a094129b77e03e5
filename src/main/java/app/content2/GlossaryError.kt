/*
 * Forwards a glossary fetch failure to the GlossarySource emitter, then calls onComplete on it.
 */
package app.content2

import io.reactivex.functions.Consumer

class GlossaryError constructor(private val parent: GlossarySource) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        parent.emitter.onError(error)
        parent.emitter.onComplete()
    }
}
