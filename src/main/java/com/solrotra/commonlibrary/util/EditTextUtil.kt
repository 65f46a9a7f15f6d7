/*
 * Turns off text selection on an EditText by blocking long press and refusing to start the
 * selection action mode.
 */
package com.solrotra.commonlibrary.util

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText

/**
 * 输入框工具
 */
class EditTextUtil {
    companion object {

        /**
         * 禁止长按选择、复制与粘贴
         */
        fun disableCopyAndPaste(editText: EditText) {
            editText.isLongClickable = false
            editText.setTextIsSelectable(false)
            editText.customSelectionActionModeCallback = object : ActionMode.Callback {
                // Returning false stops the action mode from being created, so no copy, cut or
                // paste menu appears even if selection is triggered another way.
                override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean = false
                override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false
                override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean = false
                override fun onDestroyActionMode(mode: ActionMode) {}
            }
        }
    }
}
