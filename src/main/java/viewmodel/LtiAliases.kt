package viewmodel

/** The LTI screen's names for the string view model and its launch-form and error consumers. */
typealias LTIViewModel = StringViewModel
typealias LtiToolLaunchConsumer = LtiLaunchFormHandler<Any>
typealias LtiToolErrorConsumer = ErrorToastObserver
