package app.messages

import com.ixletix.online.campus.data.model.NotificationsResponse

class NotificationsSuccessObserver<T>(
    private val owner: PopupNotificationsSource<*>.NotificationsSubscriber
) : ia.b_2<T> {

    /**
     * Input that is not a NotificationsResponse throws at this cast before the owner's emitter
     * receives anything.
     */
    override fun a(t: T) {
        (owner.getEmitter() as oa.b_2.a_2<NotificationsResponse>).f(t as NotificationsResponse)
        (owner.getEmitter() as oa.b_2.a_2<NotificationsResponse>).c()
    }
}
