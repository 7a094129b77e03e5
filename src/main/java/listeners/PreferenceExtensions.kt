package listeners

import app.campus.listeners.PreferenceHelper

/** Stores a string under the key. */
fun PreferenceHelper.save(key: String, value: String) = update(key, value)
