/*
 * Only renames classes of this package: an alias adds no behaviour, so changing a target changes
 * every name for it, and non-generic aliases fix the type argument to Any.
 */
package viewmodel

// The names ProfileActivity gives the profile view model's consumers and holders.
typealias UserListSuccessCallback<T> = ListSuccessCallback<T>
typealias ContactRequestErrorConsumer<T> = ProfileErrorCallback<T>
typealias ContactAcceptErrorConsumer = RetryOnErrorConsumer2<Any>
typealias DeclineContactConsumer<T> = RemoveContactCallback<T>
typealias DeclineContactErrorConsumer = RetryAfterErrorHandler<Any>
typealias DeviceTokenRemovedConsumer = ResetMessageHandler<Any>
/**
 * Internal, so these two names are visible only inside this module.
 */
internal typealias SurveyConfigCompleteListener = StringResultConsumer<Any>
internal typealias SurveyConfigErrorListener = MessageErrorHandler<Any>
typealias ContactViewModel = ConversationMemberViewModel
typealias ViewModelHolder = ConversationMemberViewModel
