/*
 * Shared store for the assignment fetchers: course id to assignment response, assignment id to
 * submission status, plus the service used for network calls.
 */
package app.content2

import app.messages.WebServiceRepository
import com.ixletix.online.campus.data.model.ContentAssignResponse
import com.ixletix.online.campus.data.model.ContentAssignSubmissionStatusResponse

class AssignmentCache(
    val service: WebServiceRepository
) {
    var assignmentResponses = mutableMapOf<Long, ContentAssignResponse>()
    
    var submissionStatuses = mutableMapOf<Long, ContentAssignSubmissionStatusResponse>()
}
