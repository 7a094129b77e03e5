package viewmodel

/** The grades tab's view model: the course list with each course's grade. */
typealias GradesViewModel = CoursesViewModel
