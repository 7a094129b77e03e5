// Stand-in for the learning site's web services: an error answered in Moodle's shape
// {"exception","errorcode","message"[,"debuginfo"]}, with the cases the stand-in server raises.
package campus.stub.server;

import com.google.gson.JsonObject;

/**
 * Holds one web-service error as its exception class, error code, message and optional debug text;
 * toJson gives the error object that callers receive, and the static builders make each error case
 * the server raises.
 */
final class MoodleException extends Exception {
    final String exception;
    final String errorcode;
    final String debuginfo;

    MoodleException(String exception, String errorcode, String message, String debuginfo) {
        super(message);
        this.exception = exception;
        this.errorcode = errorcode;
        this.debuginfo = debuginfo;
    }

    JsonObject toJson() {
        return Json.obj("exception", exception, "errorcode", errorcode, "message", getMessage(), "debuginfo", debuginfo);
    }

    static MoodleException invalidToken() {
        return new MoodleException("moodle_exception", "invalidtoken", "Invalid token - token not found", null);
    }

    static MoodleException invalidParameter(String debug) {
        return new MoodleException("invalid_parameter_exception", "invalidparameter", "Invalid parameter value detected", debug);
    }

    static MoodleException missingRecord(String table) {
        return new MoodleException("dml_missing_record_exception", "invalidrecord",
                "Can't find data record in database table " + table + ".", null);
    }

    static MoodleException notEnrolled() {
        return new MoodleException("require_login_exception", "requireloginerror",
                "Course or activity not accessible. (Not enrolled)", null);
    }

    static MoodleException notAvailable() {
        return new MoodleException("require_login_exception", "requireloginerror",
                "Course or activity not accessible. (Activity is hidden or not available)", null);
    }

    static MoodleException noPermission(String capability) {
        return new MoodleException("required_capability_exception", "nopermissions",
                "Sorry, but you do not currently have permissions to do that (" + capability + ").", null);
    }
}
