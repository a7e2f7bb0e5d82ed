package com.brinovik.ftpos.commons.views;

/**
 * Supplies the fields used to map a screen to the wiki. ControlledView fills only the perspective
 * entry and returns null for the rest.
 */
public interface IUrlWikiProvider {
	/**
	 * Valor del campo URL_SERVICIO o ¬0000 para mapear el ftwiki
	 * */
	public String getWikiPerspectiveUrl();
	
	/**
	 * Valor del campo URL_SERVICIO para mapear el ftwiki
	 * */
	public String getWikiOperationUrl();
	/**
	 * Valor del campo URL_VISTA para mapear el ftwiki
	 * */
	public String getWikiViewUrl();
	/**
	 * Valor del campo URL_GRILLA para mapear el ftwiki
	 * */
	public String getWikiGridUrl();
	/**
	 * Valor del campo URL_COLUMNA para mapear el ftwiki
	 * */
	public String getWikiGridColumnUrl();
}
