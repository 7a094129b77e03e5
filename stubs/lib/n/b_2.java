// Stand-in for the shrinker-renamed androidx.browser.customtabs.CustomTabsIntent (its (Intent, Bundle) ctor is not public): a = intent, b = startAnimationBundle.
package n;

import android.content.Intent;
import android.os.Bundle;

public final class b_2 {
    /** CustomTabsIntent.intent. */
    public final Intent a;
    /** CustomTabsIntent.startAnimationBundle. */
    public final Bundle b;

    public b_2(Intent intent, Bundle startAnimationBundle) {
        a = intent;
        b = startAnimationBundle;
    }
}
