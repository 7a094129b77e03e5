package app.analytics

/** Open [ProgressCallback] with no behaviour of its own. */
open class EmptyCallbackStub : ProgressCallback
