// Stands in for Bugfender's internal API URL/key holder.
package api;

import java.net.URL;

public class ApiConfig {
    public final URL url;
    public final String apiKey;
    public final String appKey;

    public ApiConfig(URL url, String apiKey, String appKey) {
        this.url = url;
        this.apiKey = apiKey;
        this.appKey = appKey;
    }
}
