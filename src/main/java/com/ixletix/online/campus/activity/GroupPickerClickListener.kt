/*
 * On click, opens an alert dialog listing the activity's group adapter. Choosing an entry passes
 * its position to updateGroupLabel on the activity.
 */
package com.ixletix.online.campus.activity

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog

class GroupPickerClickListener(private val activityAddDiscussionComment: ContentAddDiscussionCommentActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // Marks the view model's stored group index as selected before the dialog opens; skipped
        // when the adapter is null.
        activityAddDiscussionComment.groupAdapter?.selectedIndex = activityAddDiscussionComment.mAddCommentViewModel.groupIndex
        activityAddDiscussionComment.let {
            AlertDialog.Builder(it)
                    .setAdapter(activityAddDiscussionComment.groupAdapter, DialogInterface.OnClickListener { _, i ->
                        activityAddDiscussionComment.updateGroupLabel(i)
                    }).show()
        }
    }
}
