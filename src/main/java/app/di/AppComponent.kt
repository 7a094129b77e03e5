/*
 * Wires the app's shared objects. The application context feeds the session store, which feeds the
 * web service, and both feed the WebServiceRepository. The content caches and repositories get
 * that repository's provider as their dependency. Every object except the context is created on
 * its first get and then reused, so each alias property and getter yields the same instance. The
 * remaining members are alias names, getters, and inject methods that copy those instances into
 * activity, fragment and view fields.
 */
package app.di

import android.content.Context
import app.Provider
import app.analytics.SessionStore
import app.content2.AssignmentCache
import app.content2.CalendarCache
import app.content2.CalendarEventCache
import app.content2.ContentQuizRepository
import app.content2.ConversationsHolder
import app.content2.CourseContentLoader
import app.content2.CourseListLoader
import app.content2.ForumDataCache
import app.content2.ForumRepository
import app.content2.GlossaryRepository
import app.content2.GradesRepository
import app.content2.LessonCache
import app.content2.QuestionnaireRepository
import app.content2.RecentlyAccessedList
import app.geometry.ShapeBase
import app.messages.MoodleWebService
import app.messages.WebServiceRepository
import com.ixletix.online.campus.OnlineCampusApplication
import com.squareup.picasso.Picasso

/**
 * The application's object graph: each object is built once, on first use, by [SwitchingProvider]
 * and then handed out under every name its callers use.
 */
class AppComponent(application: OnlineCampusApplication) {

    /**
     * Passed to every SwitchingProvider call, together with the dependency provider and the switch
     * id.
     */
    private val module = ShapeBase(0)
    private val appModule = AppModule(application)
    /**
     * Not wrapped in single: each get reads appModule.application again, which is a stored
     * constructor property.
     */
    private val contextProvider = Provider<Context> { appModule.application }

    /**
     * The dependency passed to single is read when this line runs. A provider must therefore be
     * declared above every provider that names it as a dependency; declared below, it would still
     * be null at this point.
     */
    val sessionStoreProvider: Provider<SessionStore> = single(contextProvider, 12)
    /**
     * The switch ids 0 to 16 each appear exactly once in this class; this one pairs id 16 with the
     * session store provider.
     */
    private val apiProvider: Provider<MoodleWebService> = single(sessionStoreProvider, 16)
    /**
     * Built directly rather than through SwitchingProvider. The lambda reads apiProvider and
     * sessionStoreProvider only on the first get, so both exist before the repository does, and
     * every later get returns that same repository.
     */
    val restApiHelperProvider: Provider<WebServiceRepository> =
        single { WebServiceRepository(apiProvider.get(), sessionStoreProvider.get()) }
    val picassoProvider: Provider<Picasso> = single(contextProvider, 14)
    /**
     * The providers with ids 0 to 11, 13 and 15 all receive the same restApiHelperProvider object
     * as their dependency.
     */
    val calendarEventsRepositoryProvider: Provider<CalendarEventCache> = single(restApiHelperProvider, 0)
    val calendarCache: Provider<CalendarCache> = single(restApiHelperProvider, 1)
    val assignmentCache: Provider<AssignmentCache> = single(restApiHelperProvider, 2)
    val forumDataCacheProvider: Provider<ForumDataCache> = single(restApiHelperProvider, 3)
    val contentForumRepositoryProvider: Provider<ForumRepository> = single(restApiHelperProvider, 4)
    internal val glossaryRepositoryProvider: Provider<GlossaryRepository> = single(restApiHelperProvider, 5)
    val lessonCacheProvider: Provider<LessonCache> = single(restApiHelperProvider, 6)
    val questionnaireRepositoryProvider: Provider<QuestionnaireRepository> = single(restApiHelperProvider, 7)
    val contentQuizRepositoryProvider: Provider<ContentQuizRepository> = single(restApiHelperProvider, 8)
    val conversationsRepositoryProvider: Provider<ConversationsHolder> = single(restApiHelperProvider, 9)
    val courseContentLoaderProvider: Provider<CourseContentLoader> = single(restApiHelperProvider, 10)
    val courseListLoaderProvider: Provider<CourseListLoader> = single(restApiHelperProvider, 11)
    val gradesRepositoryProvider: Provider<GradesRepository> = single(restApiHelperProvider, 13)
    val recentlyAccessedRepositoryProvider: Provider<RecentlyAccessedList> = single(restApiHelperProvider, 15)

    /**
     * These aliases return Provider objects, not instances, so callers still call get. Because
     * each provider is backed by one lazy value, every alias yields the same object.
     */
    val webServiceRepositoryProvider get() = restApiHelperProvider
    val webServiceRepository get() = restApiHelperProvider
    val dataStorageHelperProvider get() = sessionStoreProvider
    val dataStorageProvider get() = sessionStoreProvider
    val sessionStore get() = sessionStoreProvider
    val picasso get() = picassoProvider
    val sessionManagerProvider get() = sessionStoreProvider
    val courseModulesRepositoryProvider get() = courseContentLoaderProvider
    val coursesRepositoryProvider get() = courseListLoaderProvider
    val courseContentLoader get() = courseContentLoaderProvider
    val courseListLoader get() = courseListLoaderProvider
    fun provideGradesRepositoryImpl(): GradesRepository = gradesRepositoryProvider.get()
    fun provideSessionStore(): SessionStore = sessionStoreProvider.get()
    val lazyPicasso get() = picassoProvider
    val lazySessionStore get() = sessionStoreProvider
    val dataStorageHelper get() = sessionStoreProvider
    val contentForum2RepositoryProvider get() = forumDataCacheProvider

    /**
     * These call get, so the first call can trigger the lazy construction of the object and of
     * everything its creation reads.
     */
    fun getRestApiHelper(): WebServiceRepository = restApiHelperProvider.get()
    fun getSessionStore(): SessionStore = sessionStoreProvider.get()
    fun provideRestApiHelper(): MoodleWebService = apiProvider.get()
    fun provideQuizRepositoryImpl(): ContentQuizRepository = contentQuizRepositoryProvider.get()
    /**
     * Injection by hand: each listed field is set from the shared instances, so the caller must
     * run inject before those fields are used.
     */
    fun inject(activity: com.ixletix.online.campus.activity.WebViewActivity) { activity.mDataStorageHelper = sessionStoreProvider.get(); activity.mRestApiHelper = restApiHelperProvider.get() }
    fun inject(activity: com.ixletix.online.campus.activity.ContentQuizAttemptActivity) {}
    fun inject(fragment: app.content.FolderContentFragment) { fragment.mDataStorageHelper = sessionStoreProvider.get() }
    val questionnaireRepo get() = questionnaireRepositoryProvider
    val postExtensionsProvider get() = sessionStoreProvider
    fun inject(view: com.ixletix.online.campus.view.DropDownView) { view.mDataStorageHelper = sessionStoreProvider.get() }

    /** Builds through [SwitchingProvider] with the given id, once. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> single(dependency: Provider<*>, switchId: Int): Provider<T> =
        single { SwitchingProvider(module, dependency, switchId).get() as T }

    /**
     * by lazy uses Kotlin's default synchronized mode, so create runs at most once even if two
     * threads call get together. If create throws, it is tried again on the next get.
     */
    private fun <T> single(create: () -> T): Provider<T> {
        val value by lazy(create)
        return Provider { value }
    }
    /**
     * Another alias; it returns the same provider object as lessonCacheProvider.
     */
    val contentLessonRepositoryProvider get() = lessonCacheProvider
    fun inject(activity: com.ixletix.online.campus.activity.ContentDiscussion2Activity) {
        activity.mPicasso = picassoProvider.get(); activity.mDataStorageHelper = sessionStoreProvider.get(); activity.mContentForum2Repository = forumDataCacheProvider.get()
    }
    val calendarRepositoryProvider get() = calendarCache
    /**
     * Like the other getters, this builds CalendarCache on its first call and returns that
     * instance afterwards.
     */
    fun getCalendarCache(): CalendarCache = calendarCache.get()
    fun getCourseListLoader(): CourseListLoader = courseListLoaderProvider.get()
}
