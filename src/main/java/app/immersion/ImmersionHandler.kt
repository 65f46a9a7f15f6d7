/*
 * Contract for a screen's immersive bars: title bar layout and id, enable flag, bar color and
 * ImmersionBar.
 */
package app.immersion

import androidx.annotation.LayoutRes
import com.gyf.immersionbar.ImmersionBar

interface ImmersionHandler {
    @LayoutRes
    fun getTitleBarLayout(): Int

    fun setTitleBarId(titleBarId: Int)

    fun isImmersionEnabled(): Boolean

    fun setBarColor(color: Int)

    fun setImmersionBar(immersionBar: ImmersionBar)

}
