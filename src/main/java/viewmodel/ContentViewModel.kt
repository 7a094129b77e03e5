package viewmodel

import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.functions.Consumer
import androidx.lifecycle.MutableLiveData
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import app.analytics.AuthRetryRequest
import app.analytics.ViewModelActionState
import app.content2.GlossaryForModuleFetcher
import app.content2.LessonCoursesSource
import app.messages.CourseModuleContentMapper
import app.messages.GroupSelectViewMapper
import app.messages.LtiViewMapper
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.Content
import com.ixletix.online.campus.data.model.ContentBookModel
import com.ixletix.online.campus.data.model.ContentOtherDataResponse
import com.ixletix.online.campus.data.model.CourseModule
import com.ixletix.online.campus.data.model.CourseModuleResponse
import com.ixletix.online.campus.data.model.CourseModuleUnit
import com.ixletix.online.campus.data.model.CourseModuleUnitContent
import com.ixletix.online.campus.data.model.SiteInfoResponse
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.CampusContentUtils.ModuleType
import com.ixletix.online.campus.utils.LoadState
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** The type screens' name for the content view model: the activity and its fragments share one instance. */
typealias CourseModuleViewModel = ContentViewModel

/**
 * Loads one course unit for ContentActivity: its course module (for the course id), the unit itself
 * (for its type and title), then the data the unit's type screen reads from statusLiveData, which
 * the result handlers of this package post.
 */
class ContentViewModel : BaseViewModel() {
    val statusLiveData = MutableLiveData<ViewModelActionState<Any?>>()
    val moduleLiveData = MutableLiveData<CourseModule>()
    val titleLiveData = MutableLiveData<String>()

    private val component = OnlineCampusApplication.getAppComponent()
    val restApiHelper = component.getRestApiHelper()
    val courseContentLoader = component.courseContentLoaderProvider.get()

    fun loadModule(courseId: Long, contentId: Long) {
        statusLiveData.setValue(ViewModelActionState(LoadState.LOADING))
        val api = restApiHelper.api
        val request = api.getCourseModule(contentId, "", "json", "core_course_get_course_module")
        disposables.add(Observable.create(AuthRetryRequest(request, restApiHelper.sessionStore, api))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<CourseModuleResponse> { response ->
                // The module's own course wins over the one the caller passed.
                val module = response.cm
                if (module != null) moduleLiveData.setValue(module)
                loadUnit(module?.course ?: courseId, contentId)
            }, Consumer<Throwable> { error ->
                statusLiveData.setValue(ViewModelActionState(LoadState.ERROR, null, error.message ?: "", exception = error))
            }))
    }

    private fun loadUnit(courseId: Long, contentId: Long) {
        disposables.add(courseContentLoader.findUnit(courseId, contentId)
            .subscribe(Consumer<CourseModuleUnit> { unit ->
                unit.name?.let { titleLiveData.setValue(it) }
                loadContent(courseId, contentId, unit)
            }, ContentUnitErrorCallback<Any>(this)))
    }

    private fun loadContent(courseId: Long, contentId: Long, unit: CourseModuleUnit) {
        val api = restApiHelper.api
        val session = restApiHelper.sessionStore
        when (CampusContentUtils.moduleTypeOf(unit.moduleTypeName ?: "")) {
            ModuleType.PAGE -> disposables.add(authorized(api.getPages(courseId, "", "json", "mod_page_get_pages_by_courses"))
                .subscribe(PageContentCallback<Any>(this, contentId), PageErrorCallback<Any>(this)))
            ModuleType.RESOURCE -> disposables.add(authorized(api.getResources(courseId, "", "json", "mod_resource_get_resources_by_courses"))
                .subscribe(ResourceLoadObserver(this, contentId), ContentErrorObserver(this)))
            ModuleType.CHOICE -> disposables.add(authorized(api.getChoicesByCourses(courseId, "", "json", "mod_choice_get_choices_by_courses"))
                .subscribe(ChoiceLookupCallback<Any>(this, contentId), ChoiceErrorCallback2<Any>(this)))
            ModuleType.ASSIGN -> disposables.add(authorized(api.getAssignments(courseId, 0, "", "json", "mod_assign_get_assignments"))
                .subscribe(AssignmentFinder<Any>(this, courseId, contentId), AssignErrorHandler<Any>(this)))
            ModuleType.LESSON -> disposables.add(Observable.create(LessonCoursesSource<Any>(component.lessonCacheProvider.get(), courseId, false, contentId))
                .subscribe(LessonConsumer(this), PrintErrorConsumer(this)))
            ModuleType.QUESTIONNAIRE -> disposables.add(component.questionnaireRepositoryProvider.get().loadQuestionnaire(contentId, false)
                .subscribe(QuestionnaireResultHandler<Any>(this), QuestionnaireErrorHandler<Any>(this)))
            ModuleType.GLOSSARY -> disposables.add(Observable.create(GlossaryForModuleFetcher<Any>(component.glossaryRepositoryProvider.get(), courseId, contentId))
                .subscribe(GlossaryResponseConsumer<Any>(this), GlossaryErrorConsumer<Any>(this)))
            ModuleType.FORUM -> disposables.add(component.forumDataCacheProvider.get().getForumItem(courseId, contentId, false)
                .subscribe(ForumItemSuccessCallback<Any>(this), ForumErrorCallback<Any>(this)))
            ModuleType.GROUP_SELECT -> disposables.add(restApiHelper.getSiteInfoCached()
                .flatMap(GroupSelectViewMapper(restApiHelper, contentId, courseId)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(OtherDataCallback(this), OtherDataErrorCallback(this)))
            ModuleType.WISTIA -> disposables.add(restApiHelper.getSiteInfoCached()
                .flatMap(CourseModuleContentMapper<Any, Observable<ContentOtherDataResponse>>(restApiHelper, courseId, contentId))
                .subscribe(ContentTemplateCallback<Any>(this), ContentErrorCallback2<Any>(this)))
            ModuleType.LTI_CUSTOM -> disposables.add(restApiHelper.getSiteInfoCached()
                .flatMap(LtiViewMapper(restApiHelper, contentId, courseId))
                .subscribe(LtiConfigConsumer<Any>(this), ContentErrorCallback2<Any>(this)))
            ModuleType.VIDEO -> disposables.add(restApiHelper.getSiteInfoCached()
                .flatMap(Function<SiteInfoResponse, Observable<ContentOtherDataResponse>> { info ->
                    // The same mobile view call as Wistia's, for the video module.
                    api.invokeComponentAction8(courseId, contentId, info.getUserId(), "", "json", "mod_video",
                        "mobile_course_view", "appcustomurlscheme", "moodlemobile", "appismobile", 1,
                        "appplatform", "android", "courseid", "cmid", "userid", "tool_mobile_get_content")
                })
                .subscribe(VideoContentObserver(this), EmptyErrorCallback(this)))
            // The LTI screen reads the tool (instance) id.
            ModuleType.LTI -> statusLiveData.setValue(ViewModelActionState(LoadState.SUCCESS, unit.instance ?: -1L, null, ModuleType.LTI))
            // A label has no screen of its own: it shows the empty state.
            ModuleType.LABEL -> statusLiveData.setValue(ViewModelActionState(LoadState.ERROR, unit, ""))
            ModuleType.UNSUPPORTED -> statusLiveData.setValue(
                ViewModelActionState(LoadState.ERROR, unit, "Unsupported content type: ${unit.moduleTypeName}")
            )
            // Folder, book, url, quiz and advanced forum screens read the unit itself.
            else -> ContentUnitLoadCallback<Any>(this).accept(unit)
        }
    }

    private fun <T> authorized(request: Observable<T>): Observable<T> =
        Observable.create(AuthRetryRequest(request, restApiHelper.sessionStore, restApiHelper.api)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /**
     * The book's chapters for ContentBookFragment, in the order of its table of contents (tocJson, the
     * JSON of the unit's first content; subchapters follow their chapter): each chapter's page is the
     * index.html in the chapter's folder (its href's first segment), its files are the others there.
     * Without a table of contents every index.html is a chapter, titled by its content.
     */
    fun collectContentBooks(instance: Long, contents: List<CourseModuleUnitContent>, tocJson: String?, out: ArrayList<ContentBookModel>) {
        fun addChapter(title: String?, folder: String) {
            val page = contents.firstOrNull { it.filepath == folder && it.filename == "index.html" } ?: return
            val files = contents.filter { it.filepath == folder && it !== page }
            out.add(ContentBookModel(title ?: page.content, instance, folder.trim('/'), page.type, page.filename, page.fileUrl, files))
        }
        fun addAll(items: List<Content>): Unit = items.forEach { item ->
            item.href?.let { addChapter(item.title, "/" + it.substringBefore('/') + "/") }
            addAll(item.subItems.orEmpty())
        }
        val toc: List<Content>? = tocJson?.let { Gson().fromJson(it, object : TypeToken<List<Content>>() {}.type) }
        if (toc != null) addAll(toc)
        else contents.filter { it.filename == "index.html" }.forEach { addChapter(it.content, it.filepath ?: "/") }
    }

    /** The discussion view model whose reply pages MentionsPageConsumer and MentionsErrorConsumer publish. */
    class MentionsHolder(val viewModel: DiscussionViewModel2)
}
