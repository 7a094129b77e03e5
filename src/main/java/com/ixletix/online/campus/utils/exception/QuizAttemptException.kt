/*
 * Exception that requires a non-null message, passed straight to Exception.
 */
package com.ixletix.online.campus.utils.exception

class QuizAttemptException(message: String) : Exception(message)
