package app.content2

import app.messages.WebServiceRepository

/**
 * Calendar data of the signed-in user, kept for the calendar screens.
 */
class CalendarCache(val restApiHelper: WebServiceRepository)
