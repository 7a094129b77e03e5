package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

/**
 * Reports a site info failure by putting an ERROR state that carries the throwable's message on
 * siteInfoLiveData.
 */
class SiteInfoErrorConsumer<T>(val owner: ConversationMemberViewModel): Consumer<T>{
    override fun accept(throwable: T) {
        // setValue, unlike postValue, must be called on the main thread.
        owner.siteInfoLiveData.setValue(
            ViewModelActionState(
                status = LoadState.ERROR,
                message = (throwable as Throwable).message
            )
        )

    }

}
