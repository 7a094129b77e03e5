package viewmodel


/** The forum post screen's view model under the name the screen and its listeners use. */
typealias ContentDiscussion2ViewModel = ForumViewModel

/**
 * After a lock, pin or star change: reloads the discussion for the header, and the forum's cached
 * discussions with it, which DiscussionLoadCallback reads when the screen resumes.
 */
fun ContentDiscussion2ViewModel.reloadDiscussion() {
    disposables.add(mRestApiHelper.getForumDiscussions(forumId, 5)
        .doOnNext { mContentForum2Repository.discussionsByForum[forumId] = it.discussions }
        .subscribe(DiscussionFinder<Any>(this), DiscussionErrorHandler<Any>(this)))
}
