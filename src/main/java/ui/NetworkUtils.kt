package ui

/** The network check under the name the support screen uses. */
typealias NetworkUtils = app.ui.adapter.HtmlUtils
