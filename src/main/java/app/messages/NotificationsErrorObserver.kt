/*
 * Casts a failure from the notifications request to Throwable and sends it as an error to the
 * owning subscriber's emitter, then calls onComplete on that emitter.
 */
package app.messages

import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer
import com.ixletix.online.campus.data.model.NotificationsResponse

class NotificationsErrorObserver<T>(
    private val owner: PopupNotificationsSource<*>.NotificationsSubscriber
) : Consumer<T> {

    override fun accept(t: T) {
        owner.getEmitter().onError(t as Throwable)
        owner.getEmitter().onComplete()
    }
}
