package ui.empty

/**
 * des：空界面、错误界面的view动作
 */
interface ViewActionListener {
    /**
     * 空界面动作
     */
    fun onAction()

    /**
     * 空布局消失
     */
     fun onDismiss()
}
