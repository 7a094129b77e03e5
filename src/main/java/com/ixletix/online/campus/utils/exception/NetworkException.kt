/*
 * Network failure with an optional message and detail; the secondary constructors take a
 * throwable's message only, or leave both null.
 */
package com.ixletix.online.campus.utils.exception

class NetworkException(message: String?, val detail: String?) : Exception(message) {
    constructor(throwable: Throwable) : this(throwable.message, null)
    constructor() : this(null, null)
}
