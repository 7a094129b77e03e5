/*
 * Lifecycle observer that overrides nothing, so every DefaultLifecycleObserver default callback
 * applies.
 */
package com.ixletix.online.campus.utils.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver

class QuizLifecycleObserver : DefaultLifecycleObserver
