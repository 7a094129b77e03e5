/*
 * Observable source for popup notifications. On subscribe it fetches cached site info, and
 * NotificationsSubscriber then requests that user's notifications for the source's offset and
 * limit. The request is wrapped in AuthRetryRequest, run on the io scheduler and observed on the
 * Android main thread. Its result or error is pushed onto the emitter from the original
 * subscription. If site info cannot be loaded, the error goes straight to the emitter through
 * ErrorForwarder.
 */
package app.messages

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import com.ixletix.online.campus.data.model.NotificationsResponse
import com.ixletix.online.campus.data.model.SiteInfoResponse

import app.analytics.AuthRetryRequest

class PopupNotificationsSource<T> (
    private val api: WebServiceRepository,
    private val offset: Int,
    private val limit: Int
) : ObservableOnSubscribe<NotificationsResponse> {

    override fun subscribe(emitter: ObservableEmitter<NotificationsResponse>) {
        // This call does not wait for the result. The emitter is finished later by one of the
        // callbacks, and each downstream subscription makes its own getSiteInfoCached call.
        api.getSiteInfoCached()
            .subscribe(NotificationsSubscriber(emitter), ErrorForwarder<Throwable>(emitter))
    }

    /**
     * Expects a Throwable. It calls onError and then onComplete on the emitter.
     */
    class ErrorForwarder<T>(private val emitter: ObservableEmitter<*>) : Consumer<T> {
        override fun accept(t: T) {
            emitter.onError(t as Throwable)
            emitter.onComplete()
        }
    }

    // Loads the popup notifications for the signed-in user and forwards the result to the emitter.
    inner class NotificationsSubscriber(
        private val emitter: ObservableEmitter<NotificationsResponse>
    ) : Consumer<SiteInfoResponse> {

        /**
         * Exposes the emitter to the success and error observers, which hold only this subscriber.
         */
        fun getEmitter(): ObservableEmitter<NotificationsResponse> = emitter

        override fun accept(t: SiteInfoResponse) {
            val moodleApi = api.api
            // The site-info user id selects whose notifications are fetched. Offset and limit come
            // from the enclosing source, because this is an inner class.
            val userId = t.getUserId()
            val call = moodleApi.getNotifications(
                userId,
                offset,
                limit,
                "",
                1,
                "json",
                "message_popup_get_popup_notifications"
            )
            val request = AuthRetryRequest(call, api.sessionStore, api.api)
            // Both observers end by calling onComplete on this subscriber's emitter.
            Observable.create(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    NotificationsSuccessObserver(this),
                    NotificationsErrorObserver(this)
                )
        }
    }
}
