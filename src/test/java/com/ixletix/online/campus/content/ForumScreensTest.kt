/*
 * Drives the course forum screens under Robolectric and checks both what the screens show and what
 * the server state from CampusTest stores afterwards. Two forum kinds are covered. Unit 222 lists
 * discussions that open ContentDiscussion2Activity and are edited in
 * ContentAddDiscussionComment2Activity. Advanced unit 229 uses ContentDiscussionActivity and
 * ContentAddDiscussionCommentActivity. Each flow hosts a list fragment, taps a row or button,
 * reads the started intent through nextStarted, and builds the next activity from that same intent
 * so the real extras are used. Every save goes through the editor WebView's "android" JavaScript
 * bridge, after which the stored post is read back from the server's JSON tree.
 */
package com.ixletix.online.campus.content

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.MimeTypeMap
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import app.content.ContentForumDiscussionsFragment
import app.content.ForumDiscussionsFragment
import com.getsmarter.onlinecampus.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.JsonObject
import com.ixletix.online.campus.CampusTest
import com.ixletix.online.campus.activity.ContentAddDiscussionComment2Activity
import com.ixletix.online.campus.activity.ContentAddDiscussionCommentActivity
import com.ixletix.online.campus.activity.ContentDiscussion2Activity
import com.ixletix.online.campus.activity.ContentDiscussionActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class ForumScreensTest : CampusTest() {

    /**
     * Runs before each test: picks the school, then signs in as the student account, so every
     * screen below starts with a session token; a test may sign in again as another account
     * afterwards.
     */
    @Before
    fun signedIn() {
        chooseSchool()
        signIn("student")
    }

    /** The seed's module with this cmid, as the stand-in site keeps it. */
    private fun module(cmId: Long): JsonObject = server.state().root().getAsJsonArray("courses")
        .flatMap { it.asJsonObject.getAsJsonArray("sections") }
        .flatMap { it.asJsonObject.getAsJsonArray("modules") }
        .map { it.asJsonObject }.first { it.get("id").asLong == cmId }

    /** The text of the view with this id in each row, laid out as on a 1080 × 1920 screen. */
    private fun RecyclerView.texts(id: Int): List<String> {
        // The list fills asynchronously, so this waits for an adapter before measuring; without
        // one the layout would produce no rows.
        waitUntil { adapter != null }
        // Robolectric lays nothing out on its own, so the list is measured at exactly 1080 wide
        // and at most 1920 tall; only rows that fit become children, so a longer list would yield
        // fewer texts than items.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
        // Reads the laid-out children, not adapter positions; each row must hold a text view with
        // this id, or findViewById returns null and the call throws.
        return (0 until childCount).map { getChildAt(it).findViewById<AppCompatTextView>(id).text.toString() }
    }

    /** The forum unit's list, as ContentActivity shows it. */
    private fun openForum(): Activity {
        // Course 2 and content 222 select the forum unit in the seeded courses.
        val fragment = ForumDiscussionsFragment().apply { arguments = bundleOf("ARG_COURSE_ID" to 2L, "ARG_CONTENT_ID" to 222L) }
        val activity = hostFragment(fragment)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The seed holds two discussions in this forum, so a count of 2 marks the load as done;
        // tests that add a discussion later wait for 3.
        waitUntil { list.adapter?.itemCount == 2 }
        return activity
    }

    /** Picks the row of the list dialog the screen shows. */
    private fun pickInDialog(position: Int) {
        // The dialog is shown from a click handler, so this polls until the latest dialog is a
        // showing AlertDialog before clicking a row of its list view.
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, position, position.toLong())
    }

    /** Types the subject and the text into the editor screen and saves, as the editor's page answers. */
    private fun ContentAddDiscussionComment2Activity.post(subject: String, html: String) {
        // Only the subject is typed into a view; the body arrives later through the bridge, as the
        // editor page would hand it over.
        findViewById<AppCompatEditText>(R.id.subjectEditText).setText(subject)
        // Save asks the page for its text; the activity goes on only when onGetText receives it,
        // so the click must come before the invoke below.
        findViewById<MaterialButton>(R.id.saveButton).performClick()
        // The editor WebView is added at runtime as the container's first child, so it is found by
        // position, not by id.
        val editor = findViewById<FrameLayout>(R.id.webViewContainer).getChildAt(0) as WebView
        // The bridge object is registered under the name "android" and comes back typed as Object,
        // hence the reflective call to onGetText.
        val bridge = shadowOf(editor).getJavascriptInterface("android")
        bridge.javaClass.getMethod("onGetText", String::class.java).invoke(bridge, html)
        // The editor finishes itself once the post is stored; RESULT_OK then tells a successful
        // save from a cancel.
        waitUntil { isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
    }

    @Test
    fun theForumListsItsDiscussionsAndARowOpensItsPosts() {
        val activity = openForum()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The subjects come in adapter order: "Introduce your team" first, then "A team that
        // worked".
        assertEquals(listOf("Introduce your team", "A team that worked"), list.texts(R.id.subjectTextView))

        // The click goes to dataLayout inside the second row, the view that carries the row's
        // click listener.
        list.getChildAt(1).findViewById<View>(R.id.dataLayout).performClick()
        val next = nextStarted(activity)
        assertEquals(ContentDiscussion2Activity::class.java.name, next.component!!.className)
        // The second discussion has id 12 and its first post id 22; the forum id is 2, and the
        // category list holds the unit's name.
        assertEquals(12L, next.getLongExtra("INTENT_DISCUSSION_ID", -1))
        assertEquals(22L, next.getLongExtra("INTENT_PARENT_ID", -1))
        assertEquals(2L, next.getLongExtra("INTENT_FORUM_ID", -1))
        assertEquals("A team that worked", next.getStringExtra("INTENT_TITLE"))
        assertEquals(listOf("Unit 2 discussion"), next.getStringArrayListExtra("INTENT_CATEGORY_LIST"))

        // The started intent is replayed into a real activity, so the posts screen runs with
        // exactly the extras the list produced.
        val posts = Robolectric.buildActivity(ContentDiscussion2Activity::class.java, next).setup().get()
        // firstPostLayout turns visible once the discussion has loaded, which is the cue that the
        // texts below are filled.
        waitUntil { posts.findViewById<View>(R.id.firstPostLayout).visibility == View.VISIBLE }
        assertEquals("A team that worked", posts.findViewById<AppCompatTextView>(R.id.subjectTextView).text.toString())
        // A single reply gives the singular "1 reply", and the reply list shows that one post's
        // subject.
        assertEquals("1 reply", posts.findViewById<AppCompatTextView>(R.id.replyCountText).text.toString())
        val replies = posts.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("Re: A team that worked"), replies.texts(R.id.subjectTextView))
    }

    @Test
    fun aReplyFromThePostScreenIsStoredUnderThePost() {
        openForum()
        // Builds the posts screen with the same ids the row for "A team that worked" passes in the
        // first test: course 2, content 222, discussion 12, post 22, forum 2.
        val intent = ContentDiscussion2Activity.createIntent(app, 2, 222, 12, 22, 2, "A team that worked", listOf("Unit 2 discussion"))
        val posts = Robolectric.buildActivity(ContentDiscussion2Activity::class.java, intent).setup().get()
        // replyLayout appears only after loading, so the tap waits for it.
        waitUntil { posts.findViewById<View>(R.id.replyLayout).visibility == View.VISIBLE }
        posts.findViewById<View>(R.id.replyTextView).performClick()
        val next = nextStarted(posts)
        assertEquals(ContentAddDiscussionComment2Activity::class.java.name, next.component!!.className)
        // A reply targets post 22, the discussion's first post, with type 1; a new discussion
        // instead passes the forum id with type 0.
        assertEquals(22L, next.getLongExtra("INTENT_ITEM_ID", -1))
        assertEquals(1, next.getIntExtra("INTENT_TYPE", -1))

        Robolectric.buildActivity(ContentAddDiscussionComment2Activity::class.java, next).setup().get()
            .post("Re: A team that worked", "<p>Ours met on Fridays.</p>")
        // The second discussion of module 222 (index 1, id 12) must end with the new post,
        // parented to 22 and holding the exact HTML.
        val stored = module(222).getAsJsonArray("discussions")[1].asJsonObject.getAsJsonArray("posts").last().asJsonObject
        assertEquals(22L, stored.get("parent").asLong)
        assertEquals("<p>Ours met on Fridays.</p>", stored.get("message").asString)
    }

    @Test
    fun afterUnlockUnstarAndAReplyTheHeaderShowsTheSitesState() {
        // Signs in again as the teacher account, replacing the student session from setup, so this
        // screen runs under that account.
        signIn("teacher")
        openForum()
        val intent = ContentDiscussion2Activity.createIntent(app, 2, 222, 11, 21, 2, "Introduce your team", listOf("Unit 2 discussion"))
        // The controller is kept, not just the activity, so the screen can be paused and resumed
        // later.
        val screen = Robolectric.buildActivity(ContentDiscussion2Activity::class.java, intent).setup()
        val posts = screen.get()
        val lock = posts.findViewById<View>(R.id.lockImageView)
        val star = posts.findViewById<View>(R.id.starImageView)
        // Discussion 11 starts locked and starred, so both icons must show before the menu actions
        // can hide them.
        waitUntil { lock.visibility == View.VISIBLE && star.visibility == View.VISIBLE }
        // Menu item 0 is paired with the lock icon and item 2 with the star; each pass opens the
        // overflow popup, calls the item through the shadow's listener and waits for that icon to
        // go.
        for ((item, icon) in listOf(0 to lock, 2 to star)) {
            posts.findViewById<View>(R.id.moreImageView).performClick()
            val menu = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(item))
            waitUntil { icon.visibility == View.GONE }
        }
        // With the discussion unlocked, the reply link opens the editor, which posts a reply to
        // discussion 11.
        posts.findViewById<View>(R.id.replyTextView).performClick()
        Robolectric.buildActivity(ContentAddDiscussionComment2Activity::class.java, nextStarted(posts)).setup().get()
            .post("Re: Introduce your team", "<p>Team Alpha.</p>")

        // Pausing and resuming the same controller makes the screen reload, so the final check
        // reflects what the server stored, not the icons toggled locally.
        screen.pause().resume()
        // Runs the main-looper tasks queued by resume, so the reload has started before the
        // progress bar wait.
        ShadowLooper.idleMainLooper()
        waitUntil { posts.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        // Expected after the reload: lock and star gone and the reply area visible, i.e. unlocked,
        // unstarred and open for replies.
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE),
            listOf(lock, star, posts.findViewById<View>(R.id.replyLayout)).map { it.visibility })
    }

    @Test
    fun aNewDiscussionFromTheListIsStoredInTheForum() {
        val activity = openForum()
        activity.findViewById<FloatingActionButton>(R.id.addFab).performClick()
        val next = nextStarted(activity)
        // For a new discussion the item id is the forum id 2 and the type is 0.
        assertEquals(2L, next.getLongExtra("INTENT_ITEM_ID", -1))
        assertEquals(0, next.getIntExtra("INTENT_TYPE", -1))

        Robolectric.buildActivity(ContentAddDiscussionComment2Activity::class.java, next).setup().get()
            .post("Study hours", "<p>When do you meet?</p>")
        // The new discussion is appended last to module 222; its first post carries the subject
        // and HTML exactly as sent.
        val first = module(222).getAsJsonArray("discussions").last().asJsonObject.getAsJsonArray("posts")[0].asJsonObject
        assertEquals("Study hours", first.get("subject").asString)
        assertEquals("<p>When do you meet?</p>", first.get("message").asString)
    }

    @Test
    fun aNewDiscussionWithTwoFilesListsBothAndATapFetchesTheUploadedFile() {
        // Grants the media permission so tapping add-file goes straight to the picker instead of a
        // permission request.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES")
        // Maps the txt extension to text/plain so the picked files resolve to a MIME type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain")
        val activity = openForum()
        activity.findViewById<FloatingActionButton>(R.id.addFab).performClick()
        val request = nextStarted(activity)
        val editor = Robolectric.buildActivity(ContentAddDiscussionComment2Activity::class.java, request).setup().get()
        // For each file: write it into the cache directory, tap add-file, then answer the picker
        // request with the file's Uri as if the user had chosen it.
        for ((name, text) in listOf("a.txt" to "first file body", "b.txt" to "second file body")) {
            val file = File(app.cacheDir, name).apply { writeText(text) }
            editor.findViewById<View>(R.id.addFileLayout).performClick()
            val picker = shadowOf(editor).nextStartedActivityForResult
            shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        // File rows show a date built from the current time, so only the current year is checked,
        // not an exact string.
        val year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR).toString()
        assertTrue(editor.findViewById<RecyclerView>(R.id.fileRecyclerView).texts(R.id.dateTextView).all { it.contains(year) })
        editor.post("Our files", "<p>Both are attached.</p>")

        // Back on the forum's list, which reloads for the editor's result, the new discussion's row opens it.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent())
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Two seeded discussions plus the new one make 3 rows.
        waitUntil { list.adapter?.itemCount == 3 }
        // The row is found by subject, since the test does not fix where the new discussion sorts.
        list.getChildAt(list.texts(R.id.subjectTextView).indexOf("Our files")).findViewById<View>(R.id.dataLayout).performClick()
        val posts = Robolectric.buildActivity(ContentDiscussion2Activity::class.java, nextStarted(activity)).setup().get()
        val files = posts.findViewById<RecyclerView>(R.id.firstPostRecyclerView)
        // Both attachments of the first post must be bound before their names are read.
        waitUntil { files.adapter?.itemCount == 2 }
        assertEquals(listOf("a.txt", "b.txt"), files.texts(R.id.nameTextView))
        // Taps the second file, b.txt.
        files.getChildAt(1).findViewById<View>(R.id.itemCardView).performClick()
        val downloads = shadowOf(posts.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // The tap queues a DownloadManager request rather than opening the file, so the shadow's
        // request count is polled.
        waitUntil { downloads.requestCount == 1 }
        val uri = shadowOf(downloads.getRequest(0)).uri.toString()
        // The download URI must carry the session token, and the body fetched from it must be
        // b.txt's contents, which shows the upload stored the right file.
        assertTrue(uri, uri.contains("token=${store.getToken()}"))
        assertEquals("second file body", java.net.URL(uri).readText())
    }

    @Test
    fun theAdvancedForumListsItsDiscussionsAndARowOpensTheDiscussion() {
        // Content 229 is the advanced forum of course 2.
        val fragment = ContentForumDiscussionsFragment().apply { arguments = bundleOf("ARG_COURSE_ID" to 2L, "ARG_CONTENT_ID" to 229L) }
        val activity = hostFragment(fragment)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter?.itemCount == 2 }
        assertEquals(listOf("Welcome", "Our hackathon team"), list.texts(R.id.subjectTextView))

        list.getChildAt(1).findViewById<View>(R.id.dataLayout).performClick()
        val next = nextStarted(activity)
        assertEquals(ContentDiscussionActivity::class.java.name, next.component!!.className)
        // Here the discussion id travels as the String "31", and content id 229 is passed in place
        // of a forum id.
        assertEquals("31", next.getStringExtra("INTENT_DISCUSSION_ID"))
        assertEquals(229L, next.getLongExtra("INTENT_CONTENT_ID", -1))
        assertEquals(listOf("Team stories (advanced forum)"), next.getStringArrayListExtra("INTENT_CATEGORY_LIST"))

        // The course's groups filter the list: a group shows its discussions and those of all participants.
        activity.findViewById<View>(R.id.filterLayout).performClick()
        // Picks the dialog's third entry; the list then shrinks to the one matching discussion,
        // and the filter label shows the group's name.
        pickInDialog(2)
        waitUntil { list.adapter?.itemCount == 1 }
        assertEquals(listOf("Welcome"), list.texts(R.id.subjectTextView))
        assertEquals("Team Beta", activity.findViewById<AppCompatTextView>(R.id.filterTypeTextView).text.toString())
    }

    /** The advanced forum's discussion "Our hackathon team" (31), as a list row opens it. */
    private fun openAdvancedDiscussion(): ContentDiscussionActivity {
        // Course 2, two empty strings, content 229, discussion "31" and its title, the same values
        // a list row passes.
        val intent = ContentDiscussionActivity.createIntent(app, 2, "", "", 229, "31", "Our hackathon team")
        val posts = Robolectric.buildActivity(ContentDiscussionActivity::class.java, intent).setup().get()
        // firstPostLayout turns visible once the discussion has loaded; callers rely on that.
        waitUntil { posts.findViewById<View>(R.id.firstPostLayout).visibility == View.VISIBLE }
        return posts
    }

    @Test
    fun theAdvancedDiscussionShowsItsFirstPostAndReplies() {
        val posts = openAdvancedDiscussion()
        assertEquals("Our hackathon team", posts.findViewById<AppCompatTextView>(R.id.subjectTextView).text.toString())
        // The first post has one like, and two distinct authors give "2 contributors".
        assertEquals("1", posts.findViewById<AppCompatTextView>(R.id.likeTextView).text.toString())
        assertEquals("2 contributors", posts.findViewById<AppCompatTextView>(R.id.contributorsCountText).text.toString())
        val replies = posts.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { replies.adapter?.itemCount == 2 }
        // Message texts are trimmed, since the rendered HTML can leave surrounding whitespace.
        assertEquals(listOf("Good idea.", "It kept us fast."), replies.texts(R.id.messageTextView).map { it.trim() })
    }

    @Test
    fun aReplySortAndAFilterEachChangeTheRepliesShown() {
        val posts = openAdvancedDiscussion()
        val replies = posts.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { replies.adapter?.itemCount == 2 }
        // Sort entry 2 reverses the two replies, and filter entry 0 then leaves only "Good idea.";
        // each wait polls the laid-out rows, since every change rebinds the list.
        posts.findViewById<View>(R.id.sortLayout).performClick()
        pickInDialog(2)
        waitUntil { replies.texts(R.id.messageTextView).map { it.trim() } == listOf("It kept us fast.", "Good idea.") }
        posts.findViewById<View>(R.id.filterLayout).performClick()
        pickInDialog(0)
        waitUntil { replies.texts(R.id.messageTextView).map { it.trim() } == listOf("Good idea.") }
    }

    @Test
    fun anAdvancedReplyIsStoredUnderThePost() {
        val posts = openAdvancedDiscussion()
        posts.findViewById<View>(R.id.replyTextView).performClick()
        val next = nextStarted(posts)
        assertEquals(ContentAddDiscussionCommentActivity::class.java.name, next.component!!.className)
        // A reply targets the first post, id 41, passed as a String, with type 1.
        assertEquals("41", next.getStringExtra("INTENT_ITEM_ID"))
        assertEquals(1, next.getIntExtra("INTENT_TYPE", -1))

        val editor = Robolectric.buildActivity(ContentAddDiscussionCommentActivity::class.java, next).setup().get()
        val container = editor.findViewById<FrameLayout>(R.id.webViewContainer)
        // The editor WebView is added after setup, so this waits for the container's first child.
        waitUntil { container.childCount > 0 }
        val page = container.getChildAt(0) as WebView
        // The editor page offers the site's people of the course for mentions; the page's pick is a link to the profile.
        assertTrue(page.loadedHtml, page.loadedHtml.contains("{ 'userId': '5', 'userName': 'Tess Okafor'"))
        // The body holds the mention markup the editor produces, a span wrapping a profile link
        // with the user id; the message must be stored unchanged, as the last assertion checks.
        val text = "<p><span class=\"fr-deletable fr-tribute\"><a href=\"http://localhost:8765/user/view.php?id=5&amp;course=2\" " +
            "target=\"_blank\" userid=\"5\">@Tess Okafor</a></span> We did the same.</p>"
        // Same order as post(): the save click first, then the text through the bridge.
        editor.findViewById<MaterialButton>(R.id.saveButton).performClick()
        val bridge = shadowOf(page).getJavascriptInterface("android")
        bridge.javaClass.getMethod("onGetText", String::class.java).invoke(bridge, text)
        waitUntil { editor.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        // Discussion 31 is the first of module 229's discussions; the reply must be its last post,
        // parented to 41.
        val stored = module(229).getAsJsonArray("discussions")[0].asJsonObject.getAsJsonArray("posts").last().asJsonObject
        assertEquals(41L, stored.get("parent").asLong)
        assertEquals(text, stored.get("message").asString)
    }
}
