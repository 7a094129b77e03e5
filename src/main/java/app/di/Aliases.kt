package app.di

/** Other names under which callers reach the one component. */
typealias DaggerAppComponent = AppComponent
typealias AppComponentImpl = AppComponent
