// Stands in for firebase-encoders-json's JSON DataEncoder.
package app.json;

import app.encoding.Encoder;

import java.io.IOException;
import java.io.Writer;

public interface JsonEncoder extends Encoder {
    void encode(Object value, Writer writer) throws IOException;
}
