package app.content

import android.os.Bundle
import androidx.fragment.app.Fragment

/** Builds the intro card's arguments: [value] must be present (reported as [name]), then key/value pairs. */
object ContentArgs {
    fun build(value: Any?, name: String, vararg keyValues: String): Bundle {
        requireNotNull(value) { "$name must not be null" }
        return Bundle().apply {
            for (i in 0 until keyValues.size - 1 step 2) putString(keyValues[i], keyValues[i + 1])
        }
    }
}

/** Makes a module's intro card ([ShowMoreFragment]) for a component. */
object Componentable {
    /** Puts [component] under [key] in [target], then returns the card given [args]. */
    fun createFragment(target: Bundle, key: String, component: String, args: Bundle): Fragment {
        target.putString(key, component)
        return ComponentFragmentFactory.newInstance(args)
    }
}
