// Stands in for DataTransport's CctTransportBackend (with its HttpRequest / HttpResponse holders).
package app.backend;

import app.encoding.Encoder;
import app.payload.LogBatch;

import java.net.URL;

public class TransportBackend {
    public final Encoder encoder;
    public final int readTimeout;

    public TransportBackend(Encoder encoder, int readTimeout) {
        this.encoder = encoder;
        this.readTimeout = readTimeout;
    }

    public static final class Request {
        public final URL url;
        public final LogBatch body;
        public final String apiKey;

        public Request(URL url, LogBatch body, String apiKey) {
            this.url = url;
            this.body = body;
            this.apiKey = apiKey;
        }
    }

    public static final class Response {
        public final int code;
        public final URL redirectUrl;
        public final long nextRequestMillis;

        public Response(int code, URL redirectUrl, long nextRequestMillis) {
            this.code = code;
            this.redirectUrl = redirectUrl;
            this.nextRequestMillis = nextRequestMillis;
        }
    }
}
