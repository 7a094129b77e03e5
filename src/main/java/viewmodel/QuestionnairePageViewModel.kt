package viewmodel

/** The questionnaire screen's name for its pages' view model. */
typealias QuestionnairePageViewModel = QuestionnaireViewModel
