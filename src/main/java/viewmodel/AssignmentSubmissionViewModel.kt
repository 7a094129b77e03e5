/*
 * Holds the state for viewing and submitting one assignment. loadAssignment reads the assignment's
 * submission settings from the cached course list and then always requests the submission status.
 * That status request may also fetch the grader's profile. Results reach observers through three
 * LiveData holders, each carrying a ViewModelActionState with a LoadState. Submitting goes through
 * uploadFiles, which uploads files one at a time, passes the draft item id returned by each upload
 * to the next, and finally calls saveOnlineText with that id. All subscriptions are kept in the
 * disposables container, which loadAssignment clears before it starts.
 */
package viewmodel

import io.reactivex.Observable
import androidx.lifecycle.MutableLiveData
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.annotation.SuppressLint
import app.analytics.ViewModelActionState
import app.content2.AssignmentCache
import app.content2.AssignmentsFetcher
import app.content2.SubmissionStatusFetcher
import app.di.AppComponent
import app.messages.WebServiceRepository
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ContentAssignSubmissionStatusResponse
import com.ixletix.online.campus.data.model.ContentFileItem
import com.ixletix.online.campus.data.model.UserResponse
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.LoadState

class AssignmentSubmissionViewModel : BaseViewModel() {
    /**
     * submissionStatus and saveResult move from LOADING to SUCCESS or ERROR. Their errors carry an
     * empty message, except in the upload path, which passes on the server's error text or the
     * exception message.
     */
    val submissionStatus = MutableLiveData<ViewModelActionState<ContentAssignSubmissionStatusResponse>>()
    val saveResult = MutableLiveData<ViewModelActionState<Boolean>>()
    val userProfile = MutableLiveData<ViewModelActionState<UserResponse>>()
    lateinit var restApiHelper: WebServiceRepository
    lateinit var repository: AssignmentCache
    /**
     * -1 marks an id as not yet set. loadAssignment uses assignmentId for exactly that check, so
     * it assigns these ids at most once per instance.
     */
    var courseId: Long = -1
    var assignmentId: Long = -1
    /**
     * Both limits stay at -1 when the assignment has no such setting or its value does not parse
     * as a number.
     */
    var maxFileSubmissions: Int = -1
    var maxSubmissionSizeBytes: Long = -1
    /**
     * Comma-separated extension list built by parseFileTypes; it stays empty if the assignment
     * gives no file type list.
     */
    var fileTypes: String = ""
    /**
     * These flags only ever turn on. A setting of "1" sets them, and nothing in this class sets
     * them back to false.
     */
    var onlineTextEnabled = false
    var wordLimit = 0
    var wordLimitEnabled: Boolean = false;
    var fileSubmissionEnabled: Boolean = false;
    /**
     * Dependencies come from the application component at construction, so the lateinit fields are
     * set before any method can run.
     */
    init {
        val campusApp = OnlineCampusApplication.getAppComponent()
        restApiHelper = campusApp.webServiceRepository.get()
        repository = campusApp.assignmentCache.get()
    }
    fun loadSubmissionStatus(assignmentId: Long) {
        disposables.addAll(
            Observable.create(SubmissionStatusFetcher(repository, assignmentId, true)).subscribe({
                if (it != null) {
                    val grader = it.feedback?.grade?.grader;
                    if (grader != null) {
                        userProfile.setValue(ViewModelActionState(LoadState.LOADING, null, null))
                        // courseId is the value stored by loadAssignment, so it is -1 if this runs
                        // before that. The profile request runs on the io scheduler, and its
                        // result is handled on the main thread.
                        disposables.add(restApiHelper.api.getCourseUserProfiles(grader, courseId, "", "json", "core_user_get_course_user_profiles")
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(UserResponseConsumer<Any>(this)));
                    }
                    // Success is posted whether or not a grader exists; the profile request runs
                    // alongside it.
                    submissionStatus.postValue(ViewModelActionState(LoadState.SUCCESS, it, null, null))
                } else {
                    submissionStatus.postValue(ViewModelActionState(LoadState.ERROR, null, ""))
                }
            }, {
                it.printStackTrace()
                submissionStatus.postValue(ViewModelActionState(LoadState.ERROR, null, ""))
            })
        )
    }
    /**
     * Example: ".PDF, x", where x is a key of extensionsByType, gives ".pdf" plus every extension
     * listed under x. Names missing from that map are dropped. The set removes duplicates while
     * keeping first-seen order, and the result is joined with ", ".
     */
    @SuppressLint("DefaultLocale")
    fun parseFileTypes(filetypeslist: String) {
        val set = LinkedHashSet<String>()
        val list = filetypeslist.split(",")
        for (item in list) {
            val type = item.trim().toLowerCase()
            if (type.startsWith(".")) {
                set.add(type)
                continue
            }
            // a group name stands for all of its extensions
            val types = CampusContentUtils.extensionsByType[type]
            if (types != null) {
                set.addAll(types);
            }
        }
        fileTypes = set.joinToString()
    }
    fun saveOnlineText(text: String, itemid: Long) {
        disposables.addAll(restApiHelper.api
            .submitAssignmentText(assignmentId, text, itemid, "", 1, 0, "json", "mod_assign_save_submission")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The save counts as successful only when the response is an empty list; any other
                // body is posted as an error.
                if (it is List<*> && it.isEmpty()) {
                    saveResult.postValue(ViewModelActionState(LoadState.SUCCESS, true, null, null))
                } else {
                    saveResult.postValue(ViewModelActionState(LoadState.ERROR, null, ""))
                }
            }, {
                it.printStackTrace()
                saveResult.postValue(ViewModelActionState(LoadState.ERROR, null, ""))
            }))
    }
    // Uploads the files one after another into the same draft area, then saves the submission.
    fun uploadFiles(submissionText: String, files: List<ContentFileItem>, index: Int, itemid: Long) {
        // Example with two files: index 0 uploads into itemid and the reply's first item gives id
        // N. Index 1 then uploads into N, and index 2 saves the text with N. An empty list saves
        // the text straight away with the given itemid.
        if (index < files.size) {
            disposables.addAll(restApiHelper.uploadDraftFile(files[index], itemid).subscribe({
                val fileData = it.getOrNull(0)
                val newItemid = fileData?.itemId
                // A missing first item or id stops the chain. Files already uploaded are not
                // removed, and the text is not saved.
                if (newItemid != null) {
                    uploadFiles(submissionText, files, index + 1, newItemid.toLong())
                } else {
                    val errorMessage = fileData?.error;
                    saveResult.postValue(ViewModelActionState(LoadState.ERROR, null, errorMessage))
                }
            }, {
                it.printStackTrace()
                saveResult.postValue(ViewModelActionState(LoadState.ERROR, null, it.message))
            }))
        } else {
            saveOnlineText(submissionText, itemid)
        }
    }
    fun loadAssignment(courseId: Long, assignmentId: Long) {
        // Any later call returns at once, so the settings and status are loaded once per view
        // model.
        if (this.assignmentId != -1L) {
            return
        }
        this.courseId = courseId
        this.assignmentId = assignmentId
        submissionStatus.postValue(ViewModelActionState(LoadState.LOADING, null, null))
        // Clearing first disposes any subscription still pending, such as a status or upload
        // request started earlier.
        disposables.clear()
        disposables.addAll(Observable.create(AssignmentsFetcher(repository, courseId, false)).subscribe({
            // The label lets the break below leave both loops as soon as the matching assignment
            // has been read.
            courses@ for (item in it.courses) {
                if (item.id == courseId) {
                    for (assignment in item.assignments) {
                        if (assignment.id != assignmentId) {
                            continue
                        }
                        val configs = assignment.configs;
                        if (configs != null) {
                            for (config in configs) {
                                // Only settings of the online text and file submission plugins are
                                // read; other plugins and setting names are ignored.
                                if (config.plugin == "onlinetext" && config.subType == "assignsubmission") {
                                    when (config.name) {
                                        "enabled" -> {
                                            if (config.value == "1") {
                                                onlineTextEnabled = true;
                                            }
                                        }
                                        "wordlimitenabled" -> if (config.value == "1"){
                                            wordLimitEnabled = true;
                                        }
                                        "wordlimit" -> {
                                            // A value that is not an integer leaves wordLimit at
                                            // its previous value.
                                            try {
                                                wordLimit = config.value.toInt()
                                            } catch (e: Exception) {
                                            }
                                        }
                                    }
                                } else if (config.plugin == "file" && config.subType == "assignsubmission") {
                                    when (config.name) {
                                        "enabled" -> if (config.value == "1") {
                                            fileSubmissionEnabled = true;
                                        }
                                        "maxfilesubmissions" -> {
                                            try {
                                                maxFileSubmissions = config.value.toInt()
                                            } catch (e: Exception) {
                                            }
                                        }
                                        "maxsubmissionsizebytes" -> {
                                            try {
                                                maxSubmissionSizeBytes = config.value.toLong()
                                            } catch (e: Exception) {
                                            }
                                        }
                                        "filetypeslist" -> {
                                            try {
                                                parseFileTypes(config.value)
                                            } catch (e: Exception) {
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Reached for the matching assignment even when it has no configs, so
                        // later courses are not searched.
                        break@courses
                    }
                }
            }
            // The status is requested whether or not the assignment was found, and also after a
            // fetch error.
            loadSubmissionStatus(assignmentId)
        }, {
            it.printStackTrace()
            loadSubmissionStatus(assignmentId)
        }))
    }
}
