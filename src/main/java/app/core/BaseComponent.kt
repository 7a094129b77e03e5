/*
 * An abstract Observable base with no members of its own.
 */
package app.core

import common.Observable

abstract class BaseComponent : Observable
