// Stand-in for shaohui BottomDialog (not served): the bottom dialog the app's dialogs extend (they give the layout and bind the view).
package me.shaohui.bottomdialog;

public abstract class BottomDialog extends BaseBottomDialog {
}
