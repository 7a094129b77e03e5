// Stands in for firebase-encoders' DataEncoder as held by the CCT backend.
package app.encoding;

public interface Encoder {
}
