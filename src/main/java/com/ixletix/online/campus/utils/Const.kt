package com.ixletix.online.campus.utils

import com.getsmarter.onlinecampus.R

/**
 * Fixed values of the site's modules.
 */
object Const {

    object Quiz {

        /** The quiz's grademethod setting and the label shown for it. */
        enum class GradeMethods(val value: Int, val titleRes: Int) {
            HIGHEST_GRADE(1, R.string.quiz_grade_method_highest),
            AVERAGE_GRADE(2, R.string.quiz_grade_method_average),
            FIRST_ATTEMPT(3, R.string.quiz_grade_method_first),
            LAST_ATTEMPT(4, R.string.quiz_grade_method_last)
        }
    }
}
