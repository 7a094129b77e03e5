package viewmodel

import com.google.gson.reflect.TypeToken

/**
 * Subclass that captures ArrayList<String> so Gson keeps the element type.
 */
class StringListTypeToken : TypeToken<ArrayList<String>>() {

}
