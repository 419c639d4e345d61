/*
 * Stand-in for dev.b3nedikt.reword.RewordInterceptor (Reword library, not served by any registry): a
 * ViewPump interceptor that notes, for each inflated TextView, the string resources of its
 * android:text and android:hint, and sets the app's strings (Restring) in their place.
 * Register it once with ViewPump.init(RewordInterceptor.INSTANCE).
 */
package dev.b3nedikt.reword;

import android.util.AttributeSet;
import android.view.View;

import dev.b3nedikt.viewpump.InflateResult;
import dev.b3nedikt.viewpump.Interceptor;

public final class RewordInterceptor implements Interceptor {
    public static final RewordInterceptor INSTANCE = new RewordInterceptor();
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private RewordInterceptor() {
    }

    @Override
    public InflateResult intercept(Chain chain) {
        InflateResult result = chain.proceed(chain.request());
        View view = result.getView();
        AttributeSet attrs = result.getAttrs();
        if (view != null && attrs != null) {
            int text = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
            int hint = attrs.getAttributeResourceValue(ANDROID_NS, "hint", 0);
            if (text != 0) view.setTag(Reword.TAG_TEXT, text);
            if (hint != 0) view.setTag(Reword.TAG_HINT, hint);
            if (text != 0 || hint != 0) Reword.rewordView(view);
        }
        return result;
    }
}
