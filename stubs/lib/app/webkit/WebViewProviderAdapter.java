// Stands in for androidx.webkit's internal WebViewProviderFactory.
package app.webkit;

import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

public interface WebViewProviderAdapter {
    WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter();

    String[] supportedFeatures();
}
