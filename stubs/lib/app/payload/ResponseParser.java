// Stands in for DataTransport CCT's LogResponse.fromJson (reads "nextRequestWaitMillis").
package app.payload;

import java.io.IOException;
import java.io.Reader;

import android.util.JsonReader;

public final class ResponseParser {
    private ResponseParser() {
    }

    public static Object parse(Reader reader) throws IOException {
        long wait = 0L;
        try (JsonReader json = new JsonReader(reader)) {
            json.beginObject();
            while (json.hasNext()) {
                if ("nextRequestWaitMillis".equals(json.nextName())) {
                    wait = json.nextLong();
                } else {
                    json.skipValue();
                }
            }
            json.endObject();
        }
        // A missing nextRequestWaitMillis gives 0 here; DataTransport's fromJson throws an
        // IOException.
        return new LogResponse(wait);
    }
}
