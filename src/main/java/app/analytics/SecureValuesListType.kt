package app.analytics

import com.google.gson.reflect.TypeToken
import com.ixletix.online.campus.data.model.SecureValuesItem

/**
 * Gson TypeToken helper for parsing [SecureValuesItem] lists.
 */
class SecureValuesListType : TypeToken<List<SecureValuesItem>>()
