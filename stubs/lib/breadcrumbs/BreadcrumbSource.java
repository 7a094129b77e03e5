// Stands in for Crashlytics' BreadcrumbSource (the handler type is the inlined app.util.Dispatcher).
package breadcrumbs;

import app.util.Dispatcher;

public interface BreadcrumbSource {
    void registerBreadcrumbHandler(Dispatcher breadcrumbHandler);
}
