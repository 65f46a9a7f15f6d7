// Stand-in for lygttpod SuperTextView (not served): a row with a left and a right text, taken from the layout's sLeftTextString / sRightTextString.
package com.allen.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SuperTextView extends RelativeLayout {

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int padding = (int) (15 * getResources().getDisplayMetrics().density);
        // Only the left and right texts are read in this stub; other SuperTextView attributes,
        // such as icons or a centre text, are ignored.
        addText(context, RelativeLayout.ALIGN_PARENT_LEFT, padding, attr(context, attrs, "sLeftTextString"));
        addText(context, RelativeLayout.ALIGN_PARENT_RIGHT, padding, attr(context, attrs, "sRightTextString"));
    }

    private void addText(Context context, int side, int padding, CharSequence text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(padding, 0, padding, 0);
        view.setText(text);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(side);
        addView(view, params);
    }

    /** A string attribute of the layout, looked up by name among the app's declared attributes. */
    private static CharSequence attr(Context context, AttributeSet attrs, String name) {
        int id = attrs == null ? 0 : context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (id == 0) return null;
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{id});
        CharSequence text = a.getText(0);
        a.recycle();
        return text;
    }
}
