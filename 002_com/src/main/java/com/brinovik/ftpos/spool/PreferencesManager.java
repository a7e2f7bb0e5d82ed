/*
 * Keeps the spool's settings in an Eclipse instance-scope preference node and also copies each
 * write into JVM system properties. Getters read only the node and fall back to the per-key
 * defaults held in the PreferenceKey enum. Setters go through the overloaded setValue methods,
 * which call setProperty first and then put the value into the node. Writes stay in memory until
 * save() flushes the node.
 */
package com.brinovik.ftpos.spool;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

public class PreferencesManager {
    /**
     * Each constant pairs a preference name with a default whose runtime type must match the
     * reader used on it, because getString, getInt and getBoolean cast it to String, Integer and
     * Boolean. DB_PORT's 5432 is boxed to Integer when passed to the constructor.
     */
    public static enum PreferenceKey {
        DB_HOST("db.host", "dbserver.example"),
        DB_PORT("db.port", 5432),
        DB_NAME("db.name", "demo"),
        NODO("nodo", "YUNOW"),
        KEY("key", null),
        USER("com.brinovik.ftpos.spool.username", "5757"),
        DISPOSITIVO("com.brinovik.ftpos.spool.dispositivo", "100990000000004563"),
        SPOOL_SERVICE("com.brinovik.ftpos.spool.service", true, "true"),
        SHOW_SQL("showSQL", false, ""),
        SQL_STATISTICS("sqlStatistics", false, ""),
        FACTULOG("factulog", false, "true"),
        IMPRESORA_VIRTUAL("impresoravirtual", false, "true");

        private final String key;
        private final Object defaultValue;
        /**
         * Only the boolean setValue uses this: setting a flag to true makes this string the system
         * property value, and with null setProperty prints the name but sets nothing.
         */
        private final String propertyValueWhenTrue;

        private PreferenceKey(String key, Object defaultValue, String propertyValueWhenTrue) {
            this.key = key;
            this.defaultValue = defaultValue;
            this.propertyValueWhenTrue = propertyValueWhenTrue;
        }

        PreferenceKey(String key, Object defaultValue) {
            this(key, defaultValue, null);
        }

        String key() {
            return this.key;
        }

        Object defaultValue() {
            return this.defaultValue;
        }

        String getPropertyValueWhenTrue() {
            return propertyValueWhenTrue;
        }

        /**
         * Reads the live JVM system properties, which setProperty updates, not the preference
         * node.
         */
        public boolean existsInProperties() {
            return (System.getProperties().containsKey(this.key));
        }

        public String getSystemProperty() {
            return System.getProperty(this.key);
        }
    }

    private final IEclipsePreferences preferenceStore;

    private PreferencesManager(IEclipsePreferences preferenceStore) {
        this.preferenceStore = preferenceStore;
    }

    public static PreferencesManager getInstance(String pluginId) {
        IEclipsePreferences node = InstanceScope.INSTANCE.getNode(pluginId);
        return new PreferencesManager(node);
    }

    public String getDbHost() {
        return getString(PreferenceKey.DB_HOST);
    }

    public void setDbHost(String value) {
        setValue(PreferenceKey.DB_HOST, value);
    }

    public int getDbPort() {
        return getInt(PreferenceKey.DB_PORT);
    }

    public void setDbPort(int value) {
        setValue(PreferenceKey.DB_PORT, value);
    }

    public String getDbName() {
        return getString(PreferenceKey.DB_NAME);
    }

    public void setDbName(String value) {
        setValue(PreferenceKey.DB_NAME, value);
    }

    public String getNodo() {
        return getString(PreferenceKey.NODO);
    }

    public void setNodo(String value) {
        // Upper-cases before storing, so "abc" is kept as "ABC"; null stores an empty string in
        // the node and leaves the system property untouched.
        setValue(PreferenceKey.NODO, value != null ? value.toUpperCase() : null);
    }

    /**
     * Sets only the system property; the key is never written to the preference node, so save()
     * does not persist it.
     */
    public void setKey(String value) {
        setProperty(PreferenceKey.KEY, value);
    }

    public String getUser() {
        return getString(PreferenceKey.USER);
    }

    public void setUser(String value) {
        setValue(PreferenceKey.USER, value);
    }

    public String getDispositivo() {
        return getString(PreferenceKey.DISPOSITIVO);
    }

    public void setDispositivo(String value) {
        setValue(PreferenceKey.DISPOSITIVO, value);
        // Assigning a device also turns the spool service flag on, which sets its system property
        // to "true".
        setSpoolService();
    }

    public void setSpoolService() {
        setValue(PreferenceKey.SPOOL_SERVICE, true);
    }

    public boolean isShowSQL() {
        return getBoolean(PreferenceKey.SHOW_SQL);
    }

    public void setShowSQL(boolean value) {
        setValue(PreferenceKey.SHOW_SQL, value);
    }

    public boolean isSqlStatistics() {
        return getBoolean(PreferenceKey.SQL_STATISTICS);
    }

    public void setSqlStatistics(boolean value) {
        setValue(PreferenceKey.SQL_STATISTICS, value);
    }

    public boolean isFactulog() {
        return getBoolean(PreferenceKey.FACTULOG);
    }

    public void setFactulog(boolean value) {
        setValue(PreferenceKey.FACTULOG, value);
    }

    public boolean isImpresoraVirtual() {
        return getBoolean(PreferenceKey.IMPRESORA_VIRTUAL);
    }

    public void setImpresoraVirtual(boolean value) {
        setValue(PreferenceKey.IMPRESORA_VIRTUAL, value);
    }

    /**
     * Flushes pending puts to the backing store; a BackingStoreException is only printed, so
     * callers cannot tell the write failed.
     */
    public void save() {
        try {
            this.preferenceStore.flush();
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }
    }

    private String getString(PreferenceKey key) {
        return this.preferenceStore.get(key.key(), (String) key.defaultValue());
    }

    private int getInt(PreferenceKey key) {
        return this.preferenceStore.getInt(key.key(), (Integer) key.defaultValue());
    }

    private boolean getBoolean(PreferenceKey key) {
        return this.preferenceStore.getBoolean(key.key(), (Boolean) key.defaultValue());
    }

    private void setValue(PreferenceKey key, String value) {
        setProperty(key, value);
        // The node receives "" for a null value, and setProperty has already skipped the system
        // property in that case.
        this.preferenceStore.put(key.key(), value != null ? value : "");
    }

    private void setValue(PreferenceKey key, int value) {
        setProperty(key, Integer.toString(value));
        this.preferenceStore.putInt(key.key(), value);
    }

    private void setValue(PreferenceKey key, boolean value) {
        // Only a true value touches the system property, so setting false updates the node but
        // leaves any earlier property value in place. For SHOW_SQL, true sets the property to an
        // empty string.
        if (value) {
            setProperty(key, key.getPropertyValueWhenTrue());
        }
        this.preferenceStore.putBoolean(key.key(), value);
    }

    private void setProperty(PreferenceKey key, String value) {
        String property = key.key();
        // The "=value" suffix is printed only for non-blank values, so an empty string prints as
        // just "Property showSQL" but is still set below.
        System.out.println("Property " + property + (StringUtils.isNotBlank(value) ? ("=" + value) : ""));
        if (value != null) {
            System.setProperty(property, value);
        }
    }
}
