package com.callevel.locator.util.span;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

/**
 * 文字高亮
 */
public class SpanUtils {

    /**
     * 文字中每处出现的 part 以 color 显示
     */
    public static CharSequence highlight(String text, String part, int color) {
        SpannableString span = new SpannableString(text);
        if (TextUtils.isEmpty(part)) {
            return span;
        }
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + part.length())) {
            span.setSpan(new ForegroundColorSpan(color), i, i + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
