package app.questionnaire

import com.ixletix.online.campus.data.model.LessonCoursePageData

/** A lesson page view: shows one page and hands its answer back as the form's data[n] fields. */
interface AnswerProvider {
    fun bindPage(pageData: LessonCoursePageData, pageId: Long)

    fun collectAnswers(callback: AnswerCallback?)
}
