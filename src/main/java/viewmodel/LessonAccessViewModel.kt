/*
 * Loads a lesson's access info at most once per view model unless forced, and exposes it through
 * accessInfo as LOADING, then SUCCESS or ERROR.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import app.analytics.ViewModelActionState
import app.content2.LessonAccessInfoLoader
import app.content2.LessonCache
import app.di.AppComponent
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ContentLessonAccessInfoResponse
import com.ixletix.online.campus.data.model.LessonCourseData
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer
import io.reactivex.Observable

class LessonAccessViewModel: BaseViewModel() {
    lateinit var mContentLessonRepositoryImpl: LessonCache
    val accessInfo = MutableLiveData<ViewModelActionState<ContentLessonAccessInfoResponse?>>()
    var course: LessonCourseData? = null


    init {
        val appComponent = OnlineCampusApplication.getAppComponent()
        mContentLessonRepositoryImpl = appComponent.lessonCacheProvider.get()
    }

    fun loadAccessInfo(data: LessonCourseData, force: Boolean = false){
        // A stored course means a load has already started; only force=true loads again and
        // replaces the stored course.
        if(this.course != null && !force){
            //do nothing
            return
        }
        // Stored before the result arrives, so even a failed or null load blocks later unforced
        // calls.
        this.course = data
        accessInfo.setValue(ViewModelActionState(LoadState.LOADING, data = null, message = null))
        // The loader is given the repository, the course id and true, and its single subscription
        // is added to disposables.
        disposables.add(Observable.create(LessonAccessInfoLoader<Any>(mContentLessonRepositoryImpl,data.id,true)).subscribe(Consumer{ response ->
            if(response != null) {
                accessInfo.setValue(ViewModelActionState(LoadState.SUCCESS,data = response, message = null, contentType = null))
            }else{
                accessInfo.setValue(ViewModelActionState(LoadState.ERROR,data = null, message = "", exception = null))
            }
        },
            Consumer{ throwable ->
                throwable.printStackTrace()
                // The throwable's message may be null, so the ERROR message may be null too.
                accessInfo.setValue(ViewModelActionState(LoadState.ERROR,data = null, message = throwable.message, exception = null))
            }
            ))
    }

}
