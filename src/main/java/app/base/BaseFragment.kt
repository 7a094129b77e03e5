package app.base

/** The LTI screen names the fragment base of app.content from here. */
typealias BaseFragment = app.content.BaseFragment
