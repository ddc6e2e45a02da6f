/*
 * Builds a one-line prompt in which only the trailing sign-in phrase is a styled link. After
 * inflation it joins two string resources with a space. It spans the clickable part from the end
 * of the first string to the end of the text, and sets LinkMovementMethod so taps reach the span.
 * The span draws the link in the action bar colour with no underline, and its click handler does
 * nothing.
 */
package com.obrotia.android.app.view.widget.custom;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.obrotia.android.app.R;

public class AlreadyMemberTextView extends TextView {

    public AlreadyMemberTextView(Context context) {
        super(context);
    }

    public AlreadyMemberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlreadyMemberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor preview, resource lookups are skipped and the view keeps whatever
        // text the layout declares.
        if (isInEditMode())
            return;
        String alreadyMemberStr = getContext().getString(R.string.sign_in_already_member) + " ";
        String signInStr = getContext().getString(R.string.sign_in_sign_in);
        SpannableString clickSpan = new SpannableString(alreadyMemberStr + signInStr);
        clickSpan.setSpan(new AlreadyMemberSpan(), alreadyMemberStr.length(), clickSpan.length(), 33);
        setText(clickSpan);
        setMovementMethod(LinkMovementMethod.getInstance());

    }

    private class AlreadyMemberSpan extends ClickableSpan {

        @Override
        public void updateDrawState(final TextPaint textPaint) {
            super.updateDrawState(textPaint);
            textPaint.setUnderlineText(false);
            textPaint.setColor(getResources().getColor(R.color.actionbar_color));
        }

        @Override
        public void onClick(final View widget) {
        }
    }
}
