package helper

/** WebViewActivity's name for the full-screen video chrome client. */
typealias ActivityWebChromeClient = app.analytics.FullscreenChromeClient
