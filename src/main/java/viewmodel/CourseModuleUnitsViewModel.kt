package viewmodel

/** The section-units screen's name for the course view model. */
typealias CourseModuleUnitsViewModel = CourseViewModel
