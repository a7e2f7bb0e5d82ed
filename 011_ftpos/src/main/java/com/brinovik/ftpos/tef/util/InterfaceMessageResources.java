/*
 * Contract for looking up messages by key in a ResourceBundle, with optional MessageFormat
 * parameters, plus access to the bundle and its path.
 */
package com.brinovik.ftpos.tef.util;

import java.util.ResourceBundle;

public interface InterfaceMessageResources {

	public ResourceBundle getResourceBundle();

	public String getResourcePath();

	public String getString(String resId);

	public String getString(String resId, Object... parametros);

	public String getStringParamArr(String resId, Object[] parametros);

	public void setResourceBundle(ResourceBundle resourceBundle);

	public void setResourcePath(String resourcePath);

	public String macroProcess(String resId);

}
