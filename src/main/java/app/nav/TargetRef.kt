/*
 * Holds a NavTarget as a DataStorageHelper, built from a UUID and that target.
 */
package app.nav

import app.target.NavTarget
import java.util.UUID

class TargetRef(uuid: UUID, val target: NavTarget<*>) : DataStorageHelper
