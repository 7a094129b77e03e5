// Stand-in for cropiwa's CropIwaImageViewConfig: b min scale, c translation enabled, d scale enabled; a() applies.
package com.steelkiwi.cropiwa

class CropIwaImageViewConfig(private val view: CropIwaView) {
    @JvmField var b = 0.3f
    @JvmField var c = true
    @JvmField var d = true

    fun a() {
        view.e.requestLayout()
        view.e.invalidate()
    }
}
