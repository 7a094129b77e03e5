/*
 * Exception that carries an integer error code alongside its message.
 */
package com.ixletix.online.campus.utils.exception

class BaseException(val errorCode: Int, val errorMessage: String) : Exception(errorMessage)
