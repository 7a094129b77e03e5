/*
 * Holds in-memory caches of lesson, access-info and pages responses, each keyed by a Long id. The
 * lesson sources fetch through the repository kept alongside them.
 */
package app.content2

import com.ixletix.online.campus.data.model.ContentLessonAccessInfoResponse
import com.ixletix.online.campus.data.model.ContentLessonPagesResponse
import com.ixletix.online.campus.data.model.ContentLessonResponse
import app.messages.WebServiceRepository

class LessonCache(val repository: WebServiceRepository) {
    var lessonCache: MutableMap<Long, ContentLessonResponse> = mutableMapOf()
    var accessInfoCache: MutableMap<Long, ContentLessonAccessInfoResponse> = mutableMapOf()
    var pagesCache: MutableMap<Long, ContentLessonPagesResponse> = mutableMapOf()
}
