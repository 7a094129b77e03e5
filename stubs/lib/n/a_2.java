// Stand-in for the shrinker-renamed androidx.browser.customtabs.CustomTabsIntent.Builder (final, so held, not extended).
package n;

import androidx.browser.customtabs.CustomTabsIntent;

public final class a_2 {
    /** The real builder. */
    public final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
}
