// Stands in for kotlin.jvm.internal.DefaultConstructorMarker.
package jb

typealias f_2 = kotlin.jvm.internal.DefaultConstructorMarker
