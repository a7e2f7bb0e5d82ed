package com.brinovik.ftpos.commons.osep.model;

import java.util.List;

/**
 * Parsed response of header, items and footer. isError is false here and true in RespuestaError,
 * so callers can branch without instanceof.
 */
public class Respuesta {

	HeaderRta header;
	/**
	 * Stays null until setItems is called.
	 */
	List<ItemsDataRta> items;
	FooterRta footer;

	public boolean isError() {
		return false;
	}

	/**
	 * @return the header
	 */
	public HeaderRta getHeader() {
		return header;
	}

	/**
	 * @return the items
	 */
	public List<ItemsDataRta> getItems() {
		return items;
	}

	/**
	 * @return the footer
	 */
	public FooterRta getFooter() {
		return footer;
	}

	/**
	 * @param header the header to set
	 */
	public void setHeader(HeaderRta header) {
		this.header = header;
	}

	/**
	 * @param items the items to set
	 */
	public void setItems(List<ItemsDataRta> items) {
		this.items = items;
	}

	/**
	 * @param footer the footer to set
	 */
	public void setFooter(FooterRta footer) {
		this.footer = footer;
	}


}
