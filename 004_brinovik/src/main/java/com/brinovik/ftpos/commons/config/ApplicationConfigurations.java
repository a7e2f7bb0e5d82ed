/*
 * Holds process-wide UI settings: a static, mutable application mode, the closing type derived
 * from it, and SWT fonts in plain, italic, bold and bold-italic styles whose sizes are scaled by a
 * factor read from a preference's system property. Every field is static, so the first access to
 * any member, even getModo, runs class initialization, which parses the factor and creates every
 * font through GUIHelper.getFont. It extends the formatters class, so the formatter constants it
 * inherits can also be reached through this class.
 */
package com.brinovik.ftpos.commons.config;

import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.PreferencesManager;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

public class ApplicationConfigurations extends ApplicationConfigurationsFormatters {

	public static enum Modo {VENTA, CAJERO, CONSULTA, TEMPORAL, BLOQUEADO}
	
	/**
	 * Shared by every caller; it stays null until setModo is first called.
	 */
	private static Modo modo;
	
	public static Modo getModo() {
		return modo;
	}

	public static void setModo(Modo modo) {
		ApplicationConfigurations.modo = modo;
	}
	
	
	/**
	 * Only TEMPORAL mode gives a TEMPORAL closing. Any other mode gives DEFINITIVA, and so does a
	 * null mode before setModo runs, because Modo.TEMPORAL.equals(null) is false.
	 */
	public static TipoOperacion.FormaCierre getFormaCierre(){
		if (Modo.TEMPORAL.equals(getModo())){
			return TipoOperacion.FormaCierre.TEMPORAL;
		}
		return TipoOperacion.FormaCierre.DEFINITIVA;
	}

	public static final String FONT_NAME = "Arial";
	public static final String FIXED_FONT_NAME = "Courier New";

	/**
	 * Static initializers run top to bottom, so the property text and the factor must stay above
	 * the sizes and fonts that use them.
	 */
	final static String sfsf = PreferencesManager.PreferenceKey.FONT_SIZE_FACTOR.getSystemProperty();
	/**
	 * A missing property means a factor of 1. A non-numeric value makes parseFloat throw during
	 * class initialization, so the class fails to load.
	 */
	final static float FONT_SIZE_FACTOR = Float.parseFloat(sfsf != null? sfsf: "1");
	/**
	 * The int cast truncates toward zero. A factor of 1.5 gives 18, 15, 12 and 9 for xlarge,
	 * large, medium and small, and a factor of 1.25 gives 15, 12, 10 and 7.
	 */
	public static final int FONT_SIZE_XLARGE = (int) (12*FONT_SIZE_FACTOR);
	public static final int FONT_SIZE_LARGE = (int) (10*FONT_SIZE_FACTOR);
	public static final int FONT_SIZE_MEDIUM = (int) (8*FONT_SIZE_FACTOR);
	public static final int FONT_SIZE_SMALL = (int) (6*FONT_SIZE_FACTOR);
	/**
	 * Button text uses the same base of 8 as the medium size, so it scales with it.
	 */
	public static final int FONT_SIZE_BUTTON = (int) (8*FONT_SIZE_FACTOR);
	public static final int FONT_STYLE = SWT.NORMAL;
	public static final int FONT_BOLD = SWT.BOLD;
	public static final int FONT_ITALIC = SWT.ITALIC;

	/**
	 * The button font is bold and the disabled-button font is plain, so the two differ only in
	 * weight.
	 */
	public static final Font FONT_BUTTON = GUIHelper.getFont(new FontData(FONT_NAME, FONT_SIZE_BUTTON, FONT_BOLD));
	public static final Font FONT_BUTTON_DISABLE = GUIHelper.getFont(new FontData(FONT_NAME, FONT_SIZE_BUTTON, FONT_STYLE));

	public static final Font FONT_XLARGE = GUIHelper.getFont(new FontData(FONT_NAME, FONT_SIZE_XLARGE, FONT_STYLE));
	public static final Font FONT_LARGE = GUIHelper.getFont(new FontData(FONT_NAME, FONT_SIZE_LARGE, FONT_STYLE));
	public static final Font FONT_MEDIUM = GUIHelper.getFont(new FontData(FONT_NAME, FONT_SIZE_MEDIUM, FONT_STYLE));
	public static final Font FONT_SMALL = GUIHelper.getFont(new FontData(FONT_NAME, FONT_SIZE_SMALL, FONT_STYLE));

	public static final Font FONT_XLARGE_I = GUIHelper.getFont(new FontData(FONT_NAME, FONT_SIZE_XLARGE, FONT_ITALIC));
	public static final Font FONT_LARGE_I = GUIHelper.getFont(new FontData(FONT_NAME, FONT_SIZE_LARGE, FONT_ITALIC));
	public static final Font FONT_MEDIUM_I = GUIHelper.getFont(new FontData(FONT_NAME, FONT_SIZE_MEDIUM, FONT_ITALIC));
	public static final Font FONT_SMALL_I = GUIHelper.getFont(new FontData(FONT_NAME, FONT_SIZE_SMALL, FONT_ITALIC));

	public static final Font FONT_XLARGE_B = GUIHelper.getFont(new FontData(FONT_NAME, FONT_SIZE_XLARGE, FONT_BOLD));
	public static final Font FONT_LARGE_B = GUIHelper.getFont(new FontData(FONT_NAME, FONT_SIZE_LARGE, FONT_BOLD));
	public static final Font FONT_MEDIUM_B = GUIHelper.getFont(new FontData(FONT_NAME, FONT_SIZE_MEDIUM, FONT_BOLD));
	public static final Font FONT_SMALL_B = GUIHelper.getFont(new FontData(FONT_NAME, FONT_SIZE_SMALL, FONT_BOLD));

	public static final Font FONT_XLARGE_IB = GUIHelper.getFont(new FontData(FONT_NAME, FONT_SIZE_XLARGE, SWT.BOLD | SWT.ITALIC));
	public static final Font FONT_LARGE_IB = GUIHelper.getFont(new FontData(FONT_NAME, FONT_SIZE_LARGE, SWT.BOLD | SWT.ITALIC));
	public static final Font FONT_MEDIUM_IB = GUIHelper.getFont(new FontData(FONT_NAME, FONT_SIZE_MEDIUM, SWT.BOLD | SWT.ITALIC));
	public static final Font FONT_SMALL_IB = GUIHelper.getFont(new FontData(FONT_NAME, FONT_SIZE_SMALL, SWT.BOLD | SWT.ITALIC));

	/**
	 * Fixed-width fonts exist only in the small, medium and large sizes, and only in plain style.
	 */
	public static final Font FIXED_FONT_SMALL = GUIHelper.getFont(new FontData(FIXED_FONT_NAME, FONT_SIZE_SMALL, FONT_STYLE));
	public static final Font FIXED_FONT_MEDIUM = GUIHelper.getFont(new FontData(FIXED_FONT_NAME, FONT_SIZE_MEDIUM, FONT_STYLE));
	public static final Font FIXED_FONT_LARGE = GUIHelper.getFont(new FontData(FIXED_FONT_NAME, FONT_SIZE_LARGE, FONT_STYLE));
}
