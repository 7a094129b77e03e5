package viewmodel

/** The lesson screens' name for the pages view model: one class, shared by the lesson fragment and its page. */
typealias LessonPagesViewModel = LessonPageViewModel
