/*
 * Keeps one lazily created instance of the message resources. getInstance builds it on the first
 * call and tries to load its bundle from the resource path, ignoring any failure.
 */
package com.brinovik.ftpos.tef.util;

import java.util.ResourceBundle;

public class CoreRes extends AbstractMessageResources implements InterfaceMessageResources {	
	public final static String FILE_NOT_FOUND = "core.fileNotFound";
	public static CoreRes coreResources = null;

	private CoreRes() {
	};
	
	public static CoreRes getInstance() {
		if (coreResources == null) {
			coreResources = new CoreRes();
			try {
				coreResources.setResourceBundle(ResourceBundle.getBundle(coreResources.getResourcePath()));
				
			} catch (Exception e) {
			}
		}
		return coreResources;
	};

}
