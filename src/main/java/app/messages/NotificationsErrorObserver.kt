package app.messages

import com.ixletix.online.campus.data.model.NotificationsResponse

class NotificationsErrorObserver<T>(
    private val owner: PopupNotificationsSource<*>.NotificationsSubscriber
) : ia.b_2<T> {

    /**
     * Only Throwable input is accepted. f is never called, only d and then c.
     */
    override fun a(t: T) {
        (owner.getEmitter() as oa.b_2.a_2<NotificationsResponse>).d(t as Throwable)
        (owner.getEmitter() as oa.b_2.a_2<NotificationsResponse>).c()
    }
}
