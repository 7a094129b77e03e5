package com.ixletix.online.campus.utils

/** The load status of a ViewModelActionState. */
typealias Status = LoadState
