/*
 * Stand-in for dev.b3nedikt.reword.Reword (Reword library, not served by any registry): puts the
 * strings the app set in Restring, for the locale in use, into views that show string resources
 * (text and hint of TextViews and their subclasses, e.g. buttons and edit boxes). Which resource a
 * view shows is noted when it is inflated, by RewordInterceptor (registered with ViewPump).
 */
package dev.b3nedikt.reword;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dev.b3nedikt.restring.Restring;

public final class Reword {
    /** View tag keys under which the text and hint resource ids are kept. */
    static final int TAG_TEXT = 0x7e0e0001;
    static final int TAG_HINT = 0x7e0e0002;

    private Reword() {
    }

    /** Sets again, in this view and all views under it, the texts of the resources they show. */
    public static void reword(View view) {
        if (view == null) return;
        rewordView(view);
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) reword(g.getChildAt(i));
        }
    }

    static void rewordView(View view) {
        if (!(view instanceof TextView)) return;
        TextView tv = (TextView) view;
        Object text = tv.getTag(TAG_TEXT);
        if (text instanceof Integer) {
            CharSequence s = textOf(tv, (Integer) text);
            if (s != null) tv.setText(s);
        }
        Object hint = tv.getTag(TAG_HINT);
        if (hint instanceof Integer) {
            CharSequence s = textOf(tv, (Integer) hint);
            if (s != null) tv.setHint(s);
        }
    }

    private static CharSequence textOf(View v, int id) {
        try {
            CharSequence set = Restring.getString(v.getResources().getResourceEntryName(id));
            return set != null ? set : v.getResources().getText(id);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
