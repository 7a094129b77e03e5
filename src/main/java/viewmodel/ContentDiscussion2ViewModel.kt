package viewmodel

/** The forum post screen's view model under the name the screen and its listeners use. */
typealias ContentDiscussion2ViewModel = ForumViewModel
