/*
 * Stand-in for dev.b3nedikt.restring.Restring (Restring library, not served by any registry): holds
 * the strings the app sets at run time (its translations), per locale, and wraps a Context so that
 * its Resources answer getText/getString with those strings, for the locale in use, in place of the
 * string resources of the same name. Views inflated from layouts get them through Reword.
 */
package dev.b3nedikt.restring;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class Restring {
    private static final Map<Locale, Map<String, CharSequence>> strings = new HashMap<>();

    private Restring() {
    }

    /** Nothing to set up: the strings are held here and read through wrapped contexts. */
    public static void init(Context context) {
    }

    /** The locale whose strings are used: the default locale. */
    public static Locale getLocale() {
        return Locale.getDefault();
    }

    /** Sets (adds or replaces) strings for a locale, keyed by the string resource's name. */
    public static synchronized void putStrings(Locale forLocale, Map<String, ? extends CharSequence> values) {
        Map<String, CharSequence> m = strings.get(forLocale);
        if (m == null) {
            m = new HashMap<>();
            strings.put(forLocale, m);
        }
        m.putAll(values);
    }

    /** Drops every string set for every locale. */
    public static synchronized void clear() {
        strings.clear();
    }

    /**
     * The string set for a resource name in the locale in use (or, failing that, in another locale
     * of the same language); null when the app set none.
     */
    public static synchronized CharSequence getString(String key) {
        Locale l = getLocale();
        Map<String, CharSequence> m = strings.get(l);
        if (m != null && m.containsKey(key)) return m.get(key);
        for (Map.Entry<Locale, Map<String, CharSequence>> e : strings.entrySet()) {
            if (e.getKey().getLanguage().equals(l.getLanguage()) && e.getValue().containsKey(key)) return e.getValue().get(key);
        }
        return null;
    }

    /** A context whose resources give the app's strings in place of the resource texts. */
    public static Context wrapContext(Context base) {
        if (base == null || base.getResources() instanceof RestringResources) return base;
        return new RestringContextWrapper(base);
    }

    private static final class RestringContextWrapper extends ContextWrapper {
        private Resources resources;

        RestringContextWrapper(Context base) {
            super(base);
        }

        @Override
        public Resources getResources() {
            if (resources == null)
                resources = new RestringResources(getBaseContext().getResources());
            return resources;
        }
    }

    static final class RestringResources extends Resources {
        private final Resources base;

        @SuppressWarnings("deprecation")
        RestringResources(Resources base) {
            super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
            this.base = base;
        }

        private CharSequence set(int id) {
            try {
                if (!"string".equals(base.getResourceTypeName(id))) return null;
                return Restring.getString(base.getResourceEntryName(id));
            } catch (Resources.NotFoundException e) {
                return null;
            }
        }

        @Override
        public CharSequence getText(int id) throws NotFoundException {
            CharSequence s = set(id);
            return s != null ? s : base.getText(id);
        }

        @Override
        public CharSequence getText(int id, CharSequence def) {
            CharSequence s = set(id);
            return s != null ? s : base.getText(id, def);
        }

        @Override
        public String getString(int id) throws NotFoundException {
            return getText(id).toString();
        }

        @Override
        public String getString(int id, Object... formatArgs) throws NotFoundException {
            return String.format(getConfiguration().getLocales().get(0), getString(id), formatArgs);
        }
    }
}
