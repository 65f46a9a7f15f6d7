// Stand-in for sephiroth xtooltip (not served): a text popup shown next to an anchor view, closed by a tap or after showDuration.
package it.sephiroth.android.library.xtooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class Tooltip {

    public enum Gravity {
        LEFT, RIGHT, TOP, BOTTOM, CENTER
    }

    public static class Animation {
        public static final Animation DEFAULT = new Animation(8, 0, 400L);
        public static final Animation SLOW = new Animation(4, 0, 600L);

        public final int radius;
        public final int direction;
        public final long duration;

        public Animation(int radius, int direction, long duration) {
            this.radius = radius;
            this.direction = direction;
            this.duration = duration;
        }
    }

    private final Context context;
    private final View anchor;
    private final int xoff;
    private final int yoff;
    private final CharSequence text;
    private final long showDuration;
    private final PopupWindow popup;

    private Tooltip(Builder builder) {
        context = builder.context;
        anchor = builder.anchor;
        xoff = builder.xoff;
        yoff = builder.yoff;
        text = builder.text;
        showDuration = builder.showDuration;
        TextView view = new TextView(context);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setBackgroundColor(0xE6333333);
        view.setTextColor(Color.WHITE);
        view.setText(text);
        view.setOnClickListener(v -> dismiss());
        popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
    }

    public CharSequence getText() {
        return text;
    }

    public View getContentView() {
        return popup.getContentView();
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    /** Shows the tooltip on the given side of the anchor (the parent is the anchor's view when no anchor was set). */
    public void show(View parent, Gravity gravity, boolean fitToScreen) {
        View target = anchor != null ? anchor : parent;
        View content = popup.getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = content.getMeasuredWidth();
        int h = content.getMeasuredHeight();
        int[] at = new int[2];
        target.getLocationInWindow(at);
        int x = at[0] + (target.getWidth() - w) / 2;
        int y = at[1] + (target.getHeight() - h) / 2;
        switch (gravity) {
            case LEFT: x = at[0] - w; break;
            case RIGHT: x = at[0] + target.getWidth(); break;
            case TOP: y = at[1] - h; break;
            case BOTTOM: y = at[1] + target.getHeight(); break;
            default: break;
        }
        // The fitToScreen argument is never read, so the popup can end up partly off screen; the
        // library uses it to keep the tooltip within the screen.
        popup.showAtLocation(target, android.view.Gravity.NO_GRAVITY, x + xoff, y + yoff);
        if (showDuration > 0) content.postDelayed(this::dismiss, showDuration);
    }

    public void dismiss() {
        if (popup.isShowing()) popup.dismiss();
    }

    public static class Builder {
        private final Context context;
        private View anchor;
        private int xoff;
        private int yoff;
        private CharSequence text;
        /**
         * The style, arrow, floating animation, fade duration and overlay settings are kept by the
         * builder but never passed to Tooltip, so this stub shows a plain text box with no arrow,
         * motion, fade or overlay, whereas the library draws an arrow by default and applies the
         * others.
         */
        private Integer styleId;
        private boolean showArrow = true;
        private Animation floatingAnimation;
        private long showDuration;
        private long fadeDuration = 100L;
        private boolean overlay = true;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The follow flag is ignored, so the popup stays where show() placed it; in the library,
         * follow makes the tooltip move along with its anchor.
         */
        public Builder anchor(View view, int xoff, int yoff, boolean follow) {
            anchor = view;
            this.xoff = xoff;
            this.yoff = yoff;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder styleId(Integer styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder arrow(boolean value) {
            showArrow = value;
            return this;
        }

        public Builder floatingAnimation(Animation animation) {
            floatingAnimation = animation;
            return this;
        }

        public Builder showDuration(long duration) {
            showDuration = duration;
            return this;
        }

        public Builder fadeDuration(long duration) {
            fadeDuration = duration;
            return this;
        }

        public Builder overlay(boolean value) {
            overlay = value;
            return this;
        }

        public Tooltip create() {
            if (text == null) throw new IllegalArgumentException("missing text");
            return new Tooltip(this);
        }
    }
}
