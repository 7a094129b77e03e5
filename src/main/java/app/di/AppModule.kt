package app.di

import com.ixletix.online.campus.OnlineCampusApplication

/**
 * Provides the application to the objects the component builds.
 */
class AppModule(val application: OnlineCampusApplication)
