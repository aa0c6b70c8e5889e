/*
 * Sets its text with the first word bold through a StyleSpan, and puts a drawable resource on the
 * left as a compound drawable.
 */
package com.meltarix.portal.trackandtrace.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text with an icon on its left, whose first word can be set in bold ("Estimated: Monday").
 */
public class IconAppCompatTextView extends AppCompatTextView {

    public IconAppCompatTextView(@NonNull Context context) {
        super(context);
    }

    public IconAppCompatTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public IconAppCompatTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Leading whitespace is kept but skipped: for "  Estimated: Monday", start is 2 and the space
     * sits at 10 in the trimmed text, so characters 2 to 12 ("Estimated:") turn bold. Only a plain
     * space ends the word, and text without one is bold from its first to its last non-blank
     * character.
     */
    public void setTextWithFirstWordBold(@NonNull String text) {
        String trimmed = text.trim();
        int start = text.indexOf(trimmed);
        int space = trimmed.indexOf(' ');
        int end = start + (space < 0 ? trimmed.length() : space);
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spannable);
    }

    /**
     * The other sides get 0, which leaves them without a drawable.
     */
    public void setDrawableLeft(@DrawableRes int drawableRes) {
        setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
    }
}
