/*
 * Exception whose message is optional and null when omitted.
 */
package com.ixletix.online.campus.utils.exception

class NoConnectionException(message: String? = null) : Exception(message)
