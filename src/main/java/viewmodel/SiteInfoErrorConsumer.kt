package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class SiteInfoErrorConsumer<T>(val owner: ConversationMemberViewModel): ia.b_2<T>{
    override fun a(throwable: T) {
        // ERROR carries the throwable's message, which may be null. The stack trace is not printed
        // here.
        owner.siteInfoLiveData.setValue(
            ViewModelActionState(
                status = LoadState.ERROR,
                message = (throwable as Throwable).message
            )
        )

    }

}
