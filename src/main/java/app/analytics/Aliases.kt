package app.analytics

/** Other names of the school list, the analytics tracker and a unit's texts. */
typealias SchoolState = SchoolRepository
typealias SchoolPreferences = SchoolRepository
typealias AnalyticsHelper = AnalyticsTracker
typealias UnitText = TitleContainer
typealias DataStorageHelper = SessionStore
