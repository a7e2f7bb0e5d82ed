package com.ia.wf.forms;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Translates the texts shown to the user. A text that begins with "@@" is a key of the bundle
 * chosen by initialize; any other text comes back unchanged. A key that the bundle lacks, or any
 * key before initialize, gives the key itself without "@@". The forms with arguments fill the
 * {0}, {1}... placeholders of the resulting text.
 */
public class MessagesManager {

    private static final String KEY_PREFIX = "@@";

    private static ResourceBundle bundle;

    /**
     * Loads base + suffix, e.g. "com.brinovik.lang.ft.lang_" + "brinovik_es_AR", from the
     * properties file of that name in the loader, and throws MissingResourceException when there
     * is none, so that the caller can try another language.
     */
    public static void initialize(String base, String suffix, ClassLoader loader) {
        bundle = ResourceBundle.getBundle(base + suffix, Locale.ROOT, loader,
                ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
    }

    public static String tra(String text) {
        if (text == null || !text.startsWith(KEY_PREFIX)) {
            return text;
        }
        String key = text.substring(KEY_PREFIX.length());
        if (bundle != null) {
            try {
                return bundle.getString(key);
            } catch (MissingResourceException e) {
                // the key itself is shown
            }
        }
        return key;
    }

    public static String tra(String text, String[] args) {
        String translated = tra(text);
        if (translated == null || args == null || args.length == 0) {
            return translated;
        }
        return MessageFormat.format(translated, (Object[]) args);
    }

    public static String tra(String text, String arg) {
        return tra(text, new String[] { arg });
    }

    public static String tra(String text, String arg0, String arg1) {
        return tra(text, new String[] { arg0, arg1 });
    }

}
