/*
 * Wraps the plugin's JFace preference store so that each setting is read and written through a
 * typed getter or setter keyed by a PreferenceKey constant. Every read first registers that key's
 * default in the store, so an unset key returns the enum's default. Writes also publish the value
 * as a Java system property before storing it, and boolean keys are published only when set to
 * true. Many flags are stored inverted under DISABLE_ or NO_ names, and their public accessors
 * negate them. Changes reach disk only through save().
 */
package com.brinovik.ftpos.commons;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 *         Objetivo: Manejo de las preferencias del sistema
 *         Aspectos Relevantes: Cada acceso a las preferencias debe hacerse a
 *         través de esta clase Principales Métodos: getters y setters
 */
public class PreferencesManager {

	public static final String KEY_TEST_VALUE = "TEST";

	public enum Beep {
		SOUNDCARD, BIOS, NO
	};

	public enum BrowserType {
		NONE, MOZILLA, WEBKIT
	};

	/**
	 * Each constant pairs a store key name with a default, and the default's runtime type (String,
	 * Integer, Float or Boolean) picks the setDefault overload in ensureDefault. The optional
	 * third argument is the system property value used when the boolean is set to true. Setting
	 * FACTULOG true publishes factulog=true, and setting DISABLE_FE true publishes disableFE with
	 * an empty value. Two-argument constants such as BROWSER carry null, so setting them true
	 * publishes nothing.
	 */
	public enum PreferenceKey {
		DB_HOST("db.host", "dbhost.example"), //
		DB_PORT("db.port", 5432), //
		DB_NAME("db.name", "demo"), //
		NODO("nodo", "YUNOW"), //
		CODIGO_PUESTO("codigoPuesto", ""), //
		/**
		 * With a null default, ensureDefault falls through to String.valueOf, which registers the
		 * text "null" as the default.
		 */
		KEY("key", null), //
		FONT_SIZE_FACTOR("fontSizeFactor", 1f), //
		BEEP("beep", Beep.NO.name()), //
		BROWSER("browser", true), //
		BROWSER_TYPE("browserType", BrowserType.NONE.name()), //
		DISABLE_FE("disableFE", true, ""), //
		DISABLE_CUPON_PREPARACION("disableCuponPreparacion", true, ""), //
		DISABLE_IMPRESION_ETIQUETAS("disableImpresionEtiquetas", true, ""), //
		DISABLE_ENVIO_MAIL_CLIENTE("disableEnvioMailCliente", true, ""), //
		DISABLE_GOIS("disableGOIS", false, ""), //
		DISABLE_INTERFACE_ROBOT("disableInterfaceRobot", false, ""), //
		DISABLE_ROWA("disableRowa", false, ""), //
		DISABLE_CLOCK("disableClock", false, ""), //
		DISABLE_MAIL_UPDATE("disableMailUpdate", false, ""), //
		DISABLE_REFRESH_PRINTERS("disableRefreshPrinters", false, ""), //
		NO_CONTROLAR_SERVIDOR_CERCANO("noControlarServidorCercano", false, ""), //
		SHOW_SQL("showSQL", false, ""), //
		SQL_STATISTICS("sqlStatistics", false, ""), //
		FACTULOG("factulog", false, "true"), //
		IMPRESORA_VIRTUAL("impresoravirtual", false, "true"); //

		private final String key;
		private final Object defaultValue;
		private final String propertyValueWhenTrue;

		private PreferenceKey(String key, Object defaultValue, String propValueWhenTrue) {
			this.key = key;
			this.defaultValue = defaultValue;
			this.propertyValueWhenTrue = propValueWhenTrue;
		}

		private PreferenceKey(String key, Object defaultValue) {
			this(key, defaultValue, null);
		}

		String key() {
			return key;
		}

		Object defaultValue() {
			return defaultValue;
		}

		String getPropertyValueWhenTrue() {
			return propertyValueWhenTrue;
		}

		/**
		 * This turns true once setProperty has published a non-null value for the key, including
		 * the empty string used by most DISABLE_ flags.
		 */
		public boolean existsInProperties() {
			return System.getProperties().containsKey(key);
		}

		public String getSystemProperty() {
			return System.getProperty(key);
		}
	}

	private final IPreferenceStore preferenceStore;

	/**
	 * The manager holds no settings itself: all state lives in the shared store and in the system
	 * properties.
	 */
	private PreferencesManager(IPreferenceStore ps) {
		preferenceStore = ps;
	}

	/**
	 * Each call builds a new instance, but instances made from the same plugin share its
	 * preference store.
	 */
	public static PreferencesManager getInstance(AbstractUIPlugin plugin) {
		return new PreferencesManager(plugin.getPreferenceStore());
	}

	public String getDbHost() {
		return getString(PreferenceKey.DB_HOST);
	}

	public void setDbHost(String dbHost) {
		setValue(PreferenceKey.DB_HOST, dbHost);
	}

	public int getDbPort() {
		return getInt(PreferenceKey.DB_PORT);
	}

	public void setDbPort(int dbPort) {
		setValue(PreferenceKey.DB_PORT, dbPort);
	}

	public String getDbName() {
		return getString(PreferenceKey.DB_NAME);
	}

	public void setDbName(String dbName) {
		setValue(PreferenceKey.DB_NAME, dbName);
	}

	public String getNodo() {
		return getString(PreferenceKey.NODO);
	}

	public void setNodo(String nodo) {
		// The node is stored upper-cased, so "abc" is saved as "ABC". A null node is stored as an
		// empty string and publishes no property.
		setValue(PreferenceKey.NODO, (nodo != null) ? nodo.toUpperCase() : null);
	}

	public String getCodigoPuesto() {
		return getString(PreferenceKey.CODIGO_PUESTO);
	}

	public void setCodigoPuesto(String codigoPuesto) {
		setValue(PreferenceKey.CODIGO_PUESTO, codigoPuesto);
	}

	/**
	 * The key is only published as a system property and never written to the store, so save()
	 * does not persist it.
	 */
	public void setKey(String key) {
		setProperty(PreferenceKey.KEY, key);
	}

	public float getFontSizeFactor() {
		return getFloat(PreferenceKey.FONT_SIZE_FACTOR);
	}

	public void setFontSizeFactor(float fontSizeFactor) {
		setValue(PreferenceKey.FONT_SIZE_FACTOR, fontSizeFactor);
	}

	public Beep getBeep() {
		// Beep.valueOf throws IllegalArgumentException if the stored text is not an enum name.
		// setBeep maps null to NO, so values written through this class stay valid.
		return Beep.valueOf(getString(PreferenceKey.BEEP));
	}

	public void setBeep(Beep beep) {
		setValue(PreferenceKey.BEEP, (beep != null) ? beep.name() : Beep.NO.name());
	}

	public boolean isBrowser() {
		return getBoolean(PreferenceKey.BROWSER);
	}

	public void setBrowser(boolean browser) {
		// The boolean setValue publishes only true values, so false is published here explicitly.
		// BROWSER has no value for true, so setting it to true publishes nothing.
		if (!browser)
			setProperty(PreferenceKey.BROWSER, "false");

		setValue(PreferenceKey.BROWSER, browser);
	}

	public BrowserType getBrowserType() {
		return BrowserType.valueOf(getString(PreferenceKey.BROWSER_TYPE));
	}

	public void setBrowserType(BrowserType browserType) {
		setValue(PreferenceKey.BROWSER_TYPE, (browserType != null) ? browserType.name() : BrowserType.NONE.name());
	}

	/**
	 * The stored flag means "disabled", so the result is its negation. DISABLE_FE defaults to
	 * true, so isFE() returns false until setFE(true) stores disableFE=false.
	 */
	public boolean isFE() {
		return !getBoolean(PreferenceKey.DISABLE_FE);
	}

	public void setFE(boolean fe) {
		setValue(PreferenceKey.DISABLE_FE, !fe);
	}

	public boolean isCuponPreparacion() {
		return !getBoolean(PreferenceKey.DISABLE_CUPON_PREPARACION);
	}

	public void setCuponPreparacion(boolean cuponPreparacion) {
		setValue(PreferenceKey.DISABLE_CUPON_PREPARACION, !cuponPreparacion);
	}

	public boolean isGOIS() {
		return !getBoolean(PreferenceKey.DISABLE_GOIS);
	}

	public void setGOIS(boolean gois) {
		setValue(PreferenceKey.DISABLE_GOIS, !gois);
	}

	public boolean isImpresionEtiquetas() {
		return !getBoolean(PreferenceKey.DISABLE_IMPRESION_ETIQUETAS);
	}

	public void setImpresionEtiquetas(boolean impresionEtiquetas) {
		setValue(PreferenceKey.DISABLE_IMPRESION_ETIQUETAS, !impresionEtiquetas);
	}

	public boolean isEnvioMailCliente() {
		return !getBoolean(PreferenceKey.DISABLE_ENVIO_MAIL_CLIENTE);
	}

	public void setEnvioMailCliente(boolean envioMailCliente) {
		setValue(PreferenceKey.DISABLE_ENVIO_MAIL_CLIENTE, !envioMailCliente);
	}

	public boolean isInterfaceRobot() {
		return !getBoolean(PreferenceKey.DISABLE_INTERFACE_ROBOT);
	}

	public void setInterfaceRobot(boolean interfaceRobot) {
		setValue(PreferenceKey.DISABLE_INTERFACE_ROBOT, !interfaceRobot);
	}

	public boolean isRowa() {
		return !getBoolean(PreferenceKey.DISABLE_ROWA);
	}

	public void setRowa(boolean rowa) {
		setValue(PreferenceKey.DISABLE_ROWA, !rowa);
	}

	public boolean isClock() {
		return !getBoolean(PreferenceKey.DISABLE_CLOCK);
	}

	public void setClock(boolean clock) {
		setValue(PreferenceKey.DISABLE_CLOCK, !clock);
	}

	public boolean isMailUpdate() {
		return !getBoolean(PreferenceKey.DISABLE_MAIL_UPDATE);
	}

	public void setMailUpdate(boolean mailUpdate) {
		setValue(PreferenceKey.DISABLE_MAIL_UPDATE, !mailUpdate);
	}

	public boolean isRefreshPrinters() {
		return !getBoolean(PreferenceKey.DISABLE_REFRESH_PRINTERS);
	}

	public void setRefreshPrinters(boolean refreshPrinters) {
		setValue(PreferenceKey.DISABLE_REFRESH_PRINTERS, !refreshPrinters);
	}

	public boolean isShowSQL() {
		return getBoolean(PreferenceKey.SHOW_SQL);
	}

	public void setShowSQL(boolean showSQL) {
		setValue(PreferenceKey.SHOW_SQL, showSQL);
	}

	public boolean isSqlStatistics() {
		return getBoolean(PreferenceKey.SQL_STATISTICS);
	}

	public void setSqlStatistics(boolean sqlStatistics) {
		setValue(PreferenceKey.SQL_STATISTICS, sqlStatistics);
	}

	/**
	 * The stored flag defaults to false, so this returns true until it is turned off.
	 */
	public boolean isControlarServidorCercano() {
		return !getBoolean(PreferenceKey.NO_CONTROLAR_SERVIDOR_CERCANO);
	}

	public void setControlarServidorCercano(boolean controlarServidorCercano) {
		setValue(PreferenceKey.NO_CONTROLAR_SERVIDOR_CERCANO, !controlarServidorCercano);
	}

	public boolean isFactulog() {
		return getBoolean(PreferenceKey.FACTULOG);
	}

	public void setFactulog(boolean factulog) {
		setValue(PreferenceKey.FACTULOG, factulog);
	}

	public boolean isImpresoraVirtual() {
		return getBoolean(PreferenceKey.IMPRESORA_VIRTUAL);
	}

	public void setImpresoraVirtual(boolean impresoraVirtual) {
		setValue(PreferenceKey.IMPRESORA_VIRTUAL, impresoraVirtual);
	}

	public void save() {
		// A store that is not persistent keeps changes in memory only. An IOException is printed
		// and not rethrown, so callers cannot detect a failed save.
		if (preferenceStore instanceof IPersistentPreferenceStore) {
			// Si tiene capacidad de guardado, lo guarda
			try {
				((IPersistentPreferenceStore) preferenceStore).save();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The default is registered lazily before every read, not at construction. This lets each
	 * getter return the enum default for keys never written.
	 */
	private void ensureDefault(PreferenceKey key) {
		Object def = key.defaultValue();
		if (def instanceof String)
			preferenceStore.setDefault(key.key(), (String) def);
		else if (def instanceof Integer)
			preferenceStore.setDefault(key.key(), (Integer) def);
		else if (def instanceof Float)
			preferenceStore.setDefault(key.key(), (Float) def);
		else if (def instanceof Boolean)
			preferenceStore.setDefault(key.key(), (Boolean) def);
		else
			preferenceStore.setDefault(key.key(), String.valueOf(def));
	}

	private String getString(PreferenceKey key) {
		ensureDefault(key);
		return preferenceStore.getString(key.key());
	}

	private float getFloat(PreferenceKey key) {
		ensureDefault(key);
		return preferenceStore.getFloat(key.key());
	}

	private int getInt(PreferenceKey key) {
		ensureDefault(key);
		return preferenceStore.getInt(key.key());
	}

	private boolean getBoolean(PreferenceKey key) {
		ensureDefault(key);
		return preferenceStore.getBoolean(key.key());
	}

	/**
	 * A null value is stored as an empty string, and setProperty skips it, so no system property
	 * is set.
	 */
	private void setValue(PreferenceKey key, String value) {
		setProperty(key, value);
		preferenceStore.setValue(key.key(), (value != null) ? value : "");
	}

	private void setValue(PreferenceKey key, int value) {
		setProperty(key, Integer.toString(value));
		preferenceStore.setValue(key.key(), value);
	}

	private void setValue(PreferenceKey key, float value) {
		setProperty(key, Float.toString(value));
		preferenceStore.setValue(key.key(), value);
	}

	/**
	 * A false value leaves any previously published property unchanged. A true value with no
	 * propertyValueWhenTrue is logged but not set.
	 */
	private void setValue(PreferenceKey key, boolean value) {
		// solo se publica como propiedad del sistema cuando el valor es true
		if (value)
			setProperty(key, key.getPropertyValueWhenTrue());
		preferenceStore.setValue(key.key(), value);
	}

	private void setProperty(PreferenceKey key, String value) {
		String property = key.key();
		// The property is always logged to standard output, with "=value" only when the value is
		// not blank. An empty or null value prints just the key name.
		System.out.println("Property " + property + (StringUtils.isNotBlank(value) ? ("=" + value) : ""));
		if (value != null)
			System.setProperty(property, value);
	}
}
