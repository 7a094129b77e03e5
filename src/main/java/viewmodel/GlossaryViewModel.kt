/*
 * Drives a glossary screen: it loads a module's entries and creates new entries, optionally after
 * uploading attachment files. loadEntries reports through entriesState, and entry creation reports
 * through addEntryState. uploadAttachments sends the files one at a time and passes each upload's
 * returned item id into the next upload. Once no files remain, it calls addEntry, which builds the
 * indexed options map and sends the request wrapped in AuthRetryRequest.
 */
package viewmodel

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import androidx.lifecycle.MutableLiveData
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import app.analytics.AnalyticsTracker
import app.analytics.AuthRetryRequest
import app.analytics.ViewModelActionState
import app.content2.GlossaryForModuleFetcher
import app.content2.GlossaryRepository
import app.di.AppComponentImpl
import app.messages.WebServiceRepository
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ContentFileItem
import com.ixletix.online.campus.data.model.ContentGlossaryAddEntryResponse
import com.ixletix.online.campus.data.model.ContentGlossaryEntriesResponse
import com.ixletix.online.campus.data.model.GlossaryEntryData
import com.ixletix.online.campus.data.model.UploadFileData
import com.ixletix.online.campus.utils.CampusContentUtils.ModuleType
import com.ixletix.online.campus.utils.LoadState
import java.util.LinkedHashMap

class GlossaryViewModel : BaseViewModel() {
    /**
     * Supplies the API, its session store and the draft file upload used below.
     */
    lateinit var mRestApiHelper: WebServiceRepository
    internal lateinit var mContentGlossaryRepositoryImpl: GlossaryRepository

    val entriesState = MutableLiveData<ViewModelActionState<ContentGlossaryEntriesResponse>>()
    val entryState = MutableLiveData<ViewModelActionState<GlossaryEntryData>>()
    val entryIdState = MutableLiveData<ViewModelActionState<Long>>()
    val entryListState = MutableLiveData<ViewModelActionState<List<GlossaryEntryData>>>()
    /**
     * Receives both the upload failures from uploadAttachments and the outcome of addEntry.
     */
    val addEntryState = MutableLiveData<ViewModelActionState<ContentGlossaryAddEntryResponse>>()

    init {

        val component = OnlineCampusApplication.getAppComponent()
        mRestApiHelper = component.restApiHelperProvider.get()
        mContentGlossaryRepositoryImpl = component.glossaryRepositoryProvider.get()
    }

    fun loadEntries(courseId: Long, courseModuleId: Long) {
        // LOADING is set before subscribing. The callbacks below also use setValue and so must run
        // on the main thread.
        entriesState.setValue(ViewModelActionState(status = LoadState.LOADING))
        disposables.add(
                Observable.create(GlossaryForModuleFetcher<Any>(mContentGlossaryRepositoryImpl, courseId, courseModuleId))
                        .subscribe(Consumer<ContentGlossaryEntriesResponse> {
                            // On success, the state carries the response together with the
                            // GLOSSARY content type.
                            entriesState.setValue(ViewModelActionState(status = LoadState.SUCCESS, data = it, contentType = ModuleType.GLOSSARY))
                        }, Consumer<Throwable> {
                            it.printStackTrace()
                            // Any failure becomes ERROR with an empty message; the throwable is
                            // only printed.
                            entriesState.setValue(ViewModelActionState(status = LoadState.ERROR, message = ""))
                        }))
    }

    fun addEntry(courseId: Long, concept: String, definition: String, alias: String?, usedynalink: Int,
                 casesensitive: Int, fullmatch: Int, attachmentsId: Long?) {
        val restApiHelper = mRestApiHelper
        // Entry options are sent as indexed name/value pairs
        val options: MutableMap<String, String> = LinkedHashMap()
        // Options are numbered from 0 without gaps. The optional alias shifts the later slots, and
        // the optional attachment id adds one at the end.
        var index = 0
        // Example: with alias "a" and attachmentsId 7, the slots run aliases 0, usedynalink 1,
        // casesensitive 2, fullmatch 3, attachmentsid 4. With no alias, usedynalink takes slot 0.
        if (!alias.isNullOrEmpty()) {
            options["options[0][name]"] = "aliases"
            // Every slash-n pair in the alias becomes %0A, the URL-encoded newline.
            options["options[0][value]"] = alias.replace("/n", "%0A")
            index = 1
        }
        options["options[$index][name]"] = "usedynalink"
        options["options[$index][value]"] = usedynalink.toString()
        index++
        options["options[$index][name]"] = "casesensitive"
        options["options[$index][value]"] = casesensitive.toString()
        index++
        options["options[$index][name]"] = "fullmatch"
        options["options[$index][value]"] = fullmatch.toString()
        // Advancing past fullmatch lets attachmentsid take the next free slot.
        index++
        if (attachmentsId != null) {
            options["options[$index][name]"] = "attachmentsid"
            options["options[$index][value]"] = attachmentsId.toString()
        }
        val request = restApiHelper.api.addGlossaryEntry(courseId, concept, definition, "", options, 1,
                "json", true, true, "mod_glossary_add_entry")

        // The call runs on the io scheduler and results are observed on the main thread, which the
        // setValue calls below require.
        disposables.add(Observable.create(AuthRetryRequest(request, restApiHelper.sessionStore, restApiHelper.api))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<ContentGlossaryAddEntryResponse> {
                    //ANALYTICS ---->
                    AnalyticsTracker.firebaseAnalytics.a.zzg("glossary_entry_created", AnalyticsTracker.createItemBundle())
                    addEntryState.setValue(ViewModelActionState(status = LoadState.SUCCESS, data = it))
                }, Consumer<Throwable> {
                    // The throwable is dropped, and ERROR carries an empty message.
                    addEntryState.setValue(ViewModelActionState(status = LoadState.ERROR, message = ""))
                }))
    }

    /**
     * Recursive. uploadindex picks the file to send and attachmentsId is the draft item to upload
     * into. Each success calls again with the next index and the item id returned by the server.
     */
    fun uploadAttachments(courseId: Long, concept: String, definition: String, alias: String?, files: MutableList<ContentFileItem>, usedynalink: Int,
                          casesensitive: Int, fullmatch: Int, uploadindex: Int, attachmentsId: Long) {
        // Example with two files starting at index 0: upload file 0, recurse with 1, upload file
        // 1, recurse with 2, and then 2 >= 2 creates the entry. An empty list creates the entry at
        // once with the given attachmentsId.
        if (uploadindex >= files.size) {
            addEntry(courseId, concept, definition, alias, usedynalink, casesensitive, fullmatch, attachmentsId)
        } else {
            disposables.addAll(mRestApiHelper.uploadDraftFile(files[uploadindex], attachmentsId)
                    .subscribe(Consumer<List<UploadFileData>> { result ->
                        result.getOrNull(0)?.itemId?.let {
                            uploadAttachments(courseId, concept, definition, alias,
                                    files, usedynalink, casesensitive, fullmatch, uploadindex + 1, it.toLong())
                        } ?: run {
                            // A missing first result or item id stops the chain and creates no
                            // entry. The ERROR carries the first result's error text, or null when
                            // there is no result.
                            addEntryState.postValue(ViewModelActionState(LoadState.ERROR, message = result.getOrNull(0)?.error))
                        }
                    }, Consumer<Throwable> {
                        it.printStackTrace()
                        // Uses postValue, which works from any thread, unlike the setValue calls
                        // in addEntry.
                        addEntryState.postValue(ViewModelActionState(LoadState.ERROR, message = ""))
                    }))
        }
    }
}
