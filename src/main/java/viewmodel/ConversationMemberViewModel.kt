/*
 * Loads a single conversation member for a user id and publishes LOADING, then SUCCESS or ERROR,
 * on memberLiveData. Site info from the session store is used to skip the signed-in user. The
 * request comes from the web-service repository and its subscription joins the shared disposables.
 * All dependencies are taken from the application component at construction.
 */
package viewmodel

import io.reactivex.functions.Consumer
import androidx.lifecycle.MutableLiveData
import app.analytics.SessionStore
import app.analytics.ViewModelActionState
import app.content2.CourseListLoader
import app.di.AppComponent
import app.messages.WebServiceRepository
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ConversationMemberItem
import com.ixletix.online.campus.data.model.Course
import com.ixletix.online.campus.data.model.SiteInfoResponse
import com.ixletix.online.campus.data.model.UserResponse
import com.ixletix.online.campus.utils.LoadState

class ConversationMemberViewModel : BaseViewModel() {
    lateinit var mDataStorageHelper: SessionStore

    lateinit var mRestApiHelper: WebServiceRepository

    lateinit var userRepository: CourseListLoader

    val siteInfoLiveData = MutableLiveData<ViewModelActionState<SiteInfoResponse>>()

    val usersLiveData = MutableLiveData<ViewModelActionState<List<UserResponse>>>()

    val coursesLiveData = MutableLiveData<ViewModelActionState<List<Course>>>()

    val stringLiveData = MutableLiveData<ViewModelActionState<String>>()

    val memberLiveData = MutableLiveData<ViewModelActionState<ConversationMemberItem>>()

    val flagLiveData = MutableLiveData<ViewModelActionState<Boolean>>()

    val idLiveData = MutableLiveData<ViewModelActionState<Long>>()

    val textLiveData = MutableLiveData<ViewModelActionState<String>>()

    fun loadMember(userId: Long) {
        val siteInfoResponse = mDataStorageHelper.getSiteInfo()
        // Only load when the member is not the signed-in user
        when {
            // When no site info is stored, userId is compared against null and the member is
            // loaded; when the ids match, nothing is posted and memberLiveData keeps its previous
            // state.
            userId != siteInfoResponse?.userId ?: null -> {
                // LiveData.setValue must run on the main thread, so loadMember and the callbacks
                // below rely on executing there.
                memberLiveData.setValue(ViewModelActionState(LoadState.LOADING, null, null))

                val compositeDisposable = disposables
                val disposable = mRestApiHelper.getConversationMembers(userId).subscribe(
                        Consumer<Any?> { response ->
                            when (response) {
                                is List<*> -> {
                                    // Only the first element is used; an empty list gives null and
                                    // is reported as ERROR, and a response that is not a List is
                                    // also reported as ERROR.
                                    val item = response.getOrNull(0) as ConversationMemberItem?
                                    when (item) {
                                        null -> memberLiveData.setValue(ViewModelActionState(LoadState.ERROR, null, null, exception = null))
                                        else -> memberLiveData.setValue(ViewModelActionState(LoadState.SUCCESS, item, null, null))
                                    }
                                }
                                else -> memberLiveData.setValue(ViewModelActionState(LoadState.ERROR, null, null, exception = null))
                            }
                        },
                        Consumer<Any?> { error ->
                            val throwable = error as Throwable
                            throwable.printStackTrace()
                            // Failures carry the throwable's message as the state's text.
                            memberLiveData.setValue(ViewModelActionState(LoadState.ERROR, null, throwable.message, exception = null))
                        })
                // Kept in the shared composite so the request is disposed whenever that composite
                // is cleared.
                compositeDisposable.add(disposable)
            }
        }
    }

    /**
     * Returns the same SessionStore that supplies the site info used in the signed-in user check.
     */
    fun getDataStorageHelper(): SessionStore = mDataStorageHelper

    init {
        // Provide component
        val appComponent = OnlineCampusApplication.getAppComponent()
        // All three dependencies are fetched from providers here, before any load can run.
        mDataStorageHelper = appComponent.dataStorageHelperProvider.get()
        mRestApiHelper = appComponent.restApiHelperProvider.get()
        userRepository = appComponent.courseListLoaderProvider.get()
    }
}
