/*
 * Shows a prompt whose trailing create-account phrase opens the sign-up screen when tapped. After
 * inflation the two resource strings are joined with a space, and a clickable span covers only the
 * second one. LinkMovementMethod is set so touches reach the span, which is drawn in the action
 * bar colour without underline and starts SignUpActivity from the view's context.
 */
package com.obrotia.android.app.view.widget.custom;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.connect.SignUpActivity;

public class CreateAnAccountTextView extends TextView {

    public CreateAnAccountTextView(Context context) {
        super(context);
    }

    public CreateAnAccountTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateAnAccountTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Preview mode in the layout editor stops here, leaving the layout's own text in place.
        if (isInEditMode())
            return;

        String out = getResources().getString(R.string.sign_in_new_to_obrotia) + " ";
        String createAcc = getResources().getString(R.string.sign_in_create_account);

        StringBuffer sb = new StringBuffer(out);
        sb.append(createAcc);
        SpannableString span = new SpannableString(sb.toString());
        // The span starts at the length of the first string including its space, so with "New? "
        // (5 chars) and "Create" the link covers characters 5 to 11.
        span.setSpan(new CreateAccountSpan(), out.length(), sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        setText(span);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    private class CreateAccountSpan extends ClickableSpan {

        @Override
        public void updateDrawState(final TextPaint textPaint) {
            super.updateDrawState(textPaint);
            textPaint.setUnderlineText(false);
            textPaint.setColor(getResources().getColor(R.color.actionbar_color));
        }

        @Override
        public void onClick(final View widget) {
            getContext().startActivity(new Intent(getContext(), SignUpActivity.class));
        }
    }
}
