/*
 * Wraps a ResourceBundle so that message strings can be looked up by key, with optional
 * MessageFormat placeholders filled in. Subclasses store the bundle and its path through the
 * setters before any lookup, and the getters return them as stored. Of the lookup methods, only
 * the single-argument getString tolerates a missing key.
 */
package com.brinovik.ftpos.tef.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class AbstractMessageResources implements InterfaceMessageResources {
	private ResourceBundle resourceBundle;
	/**
	 * MessageFormat pattern used when a key is absent from the bundle; the key goes in place of
	 * {0}.
	 */
	private final String _CHAVE_NAO_LOCALIZADA = "*** ERRO: CHAVE NAO FOI LOCALIZADA NOS RECURSOS [{0}] ***";
	private String resourcePath;
	
	/*
	 * (non-Javadoc)
	 * @see com.brinovik.ftpos.tef.util.InterfaceMessageResources#getResourceBundle()
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.brinovik.ftpos.tef.util.InterfaceMessageResources#getResourcePath()
	 */
	public String getResourcePath() {
		return resourcePath;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.brinovik.ftpos.tef.util.InterfaceMessageResources#getString(java.lang.String)
	 */
	public String getString(String resId) {	
		String ret;
		try {
			ret = resourceBundle.getString(resId);
		} catch (MissingResourceException e) {
			// The exception becomes null so that the branch below builds readable fallback text
			// instead of propagating.
			ret = null;
		}
		
		if(ret != null) {
			return ret;
		}
		else {
			// For example, an absent key core.fileNotFound yields the error line with
			// [core.fileNotFound] in place of {0}.
			ret = MessageFormat.format(_CHAVE_NAO_LOCALIZADA, new Object[]{resId});
		}
		
		return ret;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.brinovik.ftpos.tef.util.InterfaceMessageResources#getString(java.lang.String, java.lang.Object)
	 */	
	public String getString(String resId, Object... parametros) {
		// Unlike getString(resId), a missing key here lets MissingResourceException propagate; the
		// parameters fill {0}, {1} and so on, in order.
		return MessageFormat.format(resourceBundle.getString(resId), parametros);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.brinovik.ftpos.tef.util.InterfaceMessageResources#getStringParamArr(java.lang.String, java.lang.Object[])
	 */		
	public String getStringParamArr(String resId, Object[] parametros) {
		return MessageFormat.format(resourceBundle.getString(resId), parametros);
	}

	/*
	 * (non-Javadoc)
	 * @see com.brinovik.ftpos.tef.util.InterfaceMessageResources#setResourceBundle(java.util.ResourceBundle)
	 */		
	public void setResourceBundle(ResourceBundle resourceBundle) {
		this.resourceBundle = resourceBundle;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.brinovik.ftpos.tef.util.InterfaceMessageResources#setResourcePath(java.lang.String)
	 */		
	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.brinovik.ftpos.tef.util.InterfaceMessageResources#macroProcess(java.lang.String)
	 */		
	public String macroProcess(String resId) {
		// Returns the key unchanged, with no expansion.
		return resId;
	}

}
