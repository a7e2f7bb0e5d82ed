/*
 * Holds one ticket state as raw strings: number, change date, creation date and origin.
 */
package com.brinovik.ftpos.plugin.ventas.turnero;

public class Estado {
	private String number;
	/**
	 * Dates stay unparsed text; the mock writes placeholder words into them.
	 */
	private String date_changed;
	private String date_added;
	private String from;

	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getDate_changed() {
		return date_changed;
	}
	public void setDate_changed(String dateChanged) {
		this.date_changed = dateChanged;
	}
	public String getDate_added() {
		return date_added;
	}
	public void setDate_added(String dateAdded) {
		this.date_added = dateAdded;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	
}
