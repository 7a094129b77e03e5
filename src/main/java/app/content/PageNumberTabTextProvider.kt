/*
 * Tab labels for TabLayoutMediator, giving each tab its position plus one, so position 0 shows
 * "1".
 */
package app.content

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

object PageNumberTabTextProvider : TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(
        tab: TabLayout.Tab,
        position: Int
    ) {
        tab.text = "${position + 1}"
    }
}
