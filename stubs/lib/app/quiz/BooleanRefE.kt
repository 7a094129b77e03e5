// Stand-in for the shrunk field e of kotlin.jvm.internal.Ref.BooleanRef (jb.r_2): element, visible to package app.quiz without import.
package app.quiz

internal val kotlin.jvm.internal.Ref.BooleanRef.e: Boolean
    get() = element
