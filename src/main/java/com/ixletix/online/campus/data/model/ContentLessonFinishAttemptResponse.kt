/*
 * Wraps a list of LessonFinishAttemptDataItem entries as a BaseResponse subtype.
 */
package com.ixletix.online.campus.data.model

data class ContentLessonFinishAttemptResponse(
    val data: List<LessonFinishAttemptDataItem>
) : BaseResponse()
