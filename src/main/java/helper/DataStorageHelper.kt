package helper

/** The session store under the name WebViewActivity injects. */
typealias DataStorageHelper = app.analytics.SessionStore
