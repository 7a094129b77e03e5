package app.content2

import app.messages.WebServiceRepository

/**
 * Quiz data of the open course, kept for the quiz screens.
 */
class ContentQuizRepository(val restApiHelper: WebServiceRepository)
