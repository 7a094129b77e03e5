/*
 * Abstract base extending y0_2 with a no-argument constructor and one that takes a nullable
 * DefaultConstructorMarker.
 */
package app.dispatch

import kotlin.jvm.internal.DefaultConstructorMarker

import sb.y0_2

abstract class DispatcherBase : y0_2 {
    constructor()
    constructor(marker: DefaultConstructorMarker?)
}
