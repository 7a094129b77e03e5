package viewmodel

/** The attempt screen's view model is the quiz attempt view model. */
typealias ContentQuizAttemptViewModel = ContentQuizViewModel

/** The attempt summary's view model is the attempt results view model. */
typealias QuizAttemptSummaryViewModel = QuizAttemptViewModel
