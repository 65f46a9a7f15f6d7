// Stand-in for com.alex LinkTextView (not served): a TextView that makes web addresses, phone numbers and @mentions in its text clickable and reports the clicks.
package com.alex.textview.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkTextView extends TextView {

    /** Told which link was clicked: a web address, a @mention (name without the @) or a phone number. */
    public interface OnLinkClickListener {
        void onWebUrlClick(String url);

        void onMentionClick(String name);

        void onPhoneClick(String phone);
    }

    private static final Pattern PHONE = Pattern.compile("\\+?\\d[\\d-]{5,}\\d");
    private static final Pattern MENTION = Pattern.compile("@[\\w\\u4e00-\\u9fa5]+");

    private OnLinkClickListener listener;

    public LinkTextView(Context context) {
        super(context);
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null || text.length() == 0) {
            super.setText(text, type);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        link(spannable, Patterns.WEB_URL, 0);
        link(spannable, PHONE, 2);
        link(spannable, MENTION, 1);
        setMovementMethod(LinkMovementMethod.getInstance());
        super.setText(spannable, BufferType.SPANNABLE);
    }

    /** Adds a click span over each match not already inside one; kind 0 = web, 1 = mention, 2 = phone. */
    private void link(SpannableString text, Pattern pattern, final int kind) {
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            if (text.getSpans(m.start(), m.end(), LinkSpan.class).length > 0) continue;
            text.setSpan(new LinkSpan(m.group(), kind), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private class LinkSpan extends ClickableSpan {
        private final String link;
        private final int kind;

        LinkSpan(String link, int kind) {
            this.link = link;
            this.kind = kind;
        }

        @Override
        public void onClick(View widget) {
            if (listener == null) return;
            if (kind == 0) listener.onWebUrlClick(link);
            else if (kind == 1) listener.onMentionClick(link.substring(1));
            else listener.onPhoneClick(link);
        }
    }
}
