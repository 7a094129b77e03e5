/*
 * Tests the chat screen of one conversation, signed in as the student before each test. Each test
 * opens the screen through createIntent and waits on the message list or the empty state. After a
 * send, it reads the server's JSON state to confirm what the screen wrote there. In that state the
 * signed-in user appears as id 3, both in the lastread map and in the member set of a new
 * conversation.
 */
package com.ixletix.online.campus

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.getsmarter.onlinecampus.R
import com.google.android.material.textview.MaterialTextView
import com.google.gson.JsonObject
import com.ixletix.online.campus.activity.ConversationMessagesActivity
import com.ixletix.online.campus.view.ResponseTextView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConversationMessagesTest : CampusTest() {

    @Before
    fun signedIn() {
        chooseSchool()
        signIn("student")
    }

    private fun open(conversationId: Long, memberId: Long, title: String): ConversationMessagesActivity =
        Robolectric.buildActivity(ConversationMessagesActivity::class.java,
            ConversationMessagesActivity.createIntent(app, conversationId, memberId, title)).setup().get()

    /**
     * Counts adapter items rather than laid-out rows, so no layout pass is needed.
     */
    private fun ConversationMessagesActivity.messageCount() = findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount

    private fun ConversationMessagesActivity.send(text: String) {
        findViewById<ResponseTextView>(R.id.messageTextView).getEditText().setText(text)
        findViewById<View>(R.id.sendImageView).performClick()
    }

    /**
     * Looks the conversation up by id in the server's stored JSON. first throws
     * NoSuchElementException if no conversation has that id.
     */
    private fun conversation(id: Long): JsonObject =
        server.state().root().getAsJsonArray("conversations").map { it.asJsonObject }.first { it.get("id").asLong == id }

    @Test
    fun opensAConversationMarksItReadAndSendsAMessage() {
        val activity = open(1, 5, "Tess")
        waitUntil { activity.messageCount() == 2 }
        // the title is the member's name as the site gives it
        assertEquals("Tess Okafor", activity.findViewById<MaterialTextView>(R.id.titleTextView).text.toString())
        // opening marks the teacher's message read
        waitUntil { conversation(1).getAsJsonObject("lastread").get("3").asLong == 2L }

        // The padded text checks that leading and trailing spaces are trimmed before sending, as
        // the stored text below shows.
        activity.send("  See you on Friday ")
        waitUntil { activity.messageCount() == 3 }
        val sent = conversation(1).getAsJsonArray("messages").last().asJsonObject
        assertEquals("See you on Friday", sent.get("text").asString)
        // A successful send clears the input field.
        assertEquals("", activity.findViewById<ResponseTextView>(R.id.messageTextView).text)
    }

    @Test
    fun aFirstMessageToAMemberStartsTheirConversation() {
        val activity = open(-1, 4, "Nina")
        // no conversation with Nina yet: the empty chat names her
        waitUntil { activity.findViewById<View>(R.id.emptyStateLayout).visibility == View.VISIBLE }
        assertEquals("No messages with Nina Newman yet",
            activity.findViewById<MaterialTextView>(R.id.emptyStateTitleTextView).text.toString())

        activity.send("Hello Nina")
        waitUntil { activity.messageCount() == 1 }
        // Matching on the member set makes the order in which the server stores members
        // irrelevant.
        val created = server.state().root().getAsJsonArray("conversations").map { it.asJsonObject }
            .first { c -> c.getAsJsonArray("members").map { it.asLong }.toSet() == setOf(3L, 4L) }
        assertEquals("Hello Nina", created.getAsJsonArray("messages")[0].asJsonObject.get("text").asString)
    }

    @Test
    fun aConversationTheUserIsNotInShowsTheErrorState() {
        // Conversation 99 does not include the student, so loading fails and the error title shows
        // instead of messages.
        val activity = open(99, 5, "Nobody")
        waitUntil { activity.findViewById<View>(R.id.emptyStateLayout).visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.error_title),
            activity.findViewById<MaterialTextView>(R.id.emptyStateTitleTextView).text.toString())
    }
}
