package viewmodel

/** The rubric screen's name for the score view model (same members: scoreResult, assignFilter). */
typealias AssignGradeViewModel = ContentAssignScoreViewModel
