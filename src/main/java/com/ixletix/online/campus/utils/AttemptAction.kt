/*
 * Named outcomes for what can be done with an attempt; they hold no data or logic.
 */
package com.ixletix.online.campus.utils

enum class AttemptAction {
    START_NEW_ATTEMPT, REATTEMPT_QUIZ, CONTINUE_ATTEMPT, NO_ATTEMPTS, REVIEW
}
