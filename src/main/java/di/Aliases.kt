package di

/** Other names under which callers reach the one component, [app.di.AppComponent]. */
typealias AppComponent = app.di.AppComponent
typealias ApplicationComponent = app.di.AppComponent
typealias DaggerAppComponent = app.di.AppComponent
