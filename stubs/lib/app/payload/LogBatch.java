// Stands in for DataTransport CCT's BatchedLogRequest.
package app.payload;

public class LogBatch {
}
