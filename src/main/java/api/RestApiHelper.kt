package api

/** The web-service repository under the name WebViewActivity injects. */
typealias RestApiHelper = app.messages.WebServiceRepository
