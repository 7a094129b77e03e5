/*
 * Three states of a load: finished, failed, or still in progress.
 */
package com.ixletix.online.campus.utils

enum class LoadState {
    SUCCESS, ERROR, LOADING
}
