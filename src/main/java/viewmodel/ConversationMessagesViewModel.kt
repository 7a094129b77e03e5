package viewmodel

/** The chat screen's view model: ConversationViewModel holds one conversation and its messages. */
typealias ConversationMessagesViewModel = ConversationViewModel
