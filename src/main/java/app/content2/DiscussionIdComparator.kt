/*
 * Orders discussion items by ascending id; ForumPostsLoader uses it to sort replies before
 * emitting them.
 */
package app.content2

import com.ixletix.online.campus.data.model.ContentDiscussion2Item

class DiscussionIdComparator : Comparator<ContentDiscussion2Item> {
    override fun compare(first: ContentDiscussion2Item, second: ContentDiscussion2Item): Int {
        return compareValues(first.id, second.id)
    }
}
