// Stand-in for the shrinker-renamed kotlin.jvm.internal.Ref.BooleanRef (final, so an alias; field e = element, see app/quiz).
package jb

typealias r_2 = kotlin.jvm.internal.Ref.BooleanRef
