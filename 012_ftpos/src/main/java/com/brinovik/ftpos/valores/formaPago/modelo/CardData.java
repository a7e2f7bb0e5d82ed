/*
 * Holds the values a card track parser takes from one magnetic stripe read. These are the raw
 * input, each track with its own presence flag, the account number, the holder's name, the expiry
 * month and year, and a version. Every field starts null or false and is filled only through
 * setters. The class does no parsing or checking of its own.
 */
package com.brinovik.ftpos.valores.formaPago.modelo;

import java.io.Serializable;

/**
 * Datos leidos de la banda magnetica de una tarjeta, tal como los deja un
 * AbstractCardTrackParser. No se persisten.
 */
public class CardData implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable after compatible
	 * changes to the class.
	 */
	private static final long serialVersionUID = -2361862010339557414L;

	private String inputTrackData;
	/**
	 * Nothing ties these flags to track1 and track2. Setting one leaves the other as it was, so a
	 * reader must check both.
	 */
	private boolean hasTrack1;
	private boolean hasTrack2;
	private String track1;
	private String track2;
	private String account;
	private String accountName;
	private String surname;
	private String firstname;
	/**
	 * Expiry is kept as two separate strings, exactly as read, not as a date. No range of month or
	 * year is checked here.
	 */
	private String expMonth;
	private String expYear;
	private String version;
	private String securityCode;

	public String getInputTrackData() {
		return inputTrackData;
	}

	public void setInputTrackData(String inputTrackData) {
		this.inputTrackData = inputTrackData;
	}

	/**
	 * Boolean getters use the get prefix, which bean introspection still reads as the properties
	 * hasTrack1 and hasTrack2.
	 */
	public boolean getHasTrack1() {
		return hasTrack1;
	}

	public void setHasTrack1(boolean hasTrack1) {
		this.hasTrack1 = hasTrack1;
	}

	public boolean getHasTrack2() {
		return hasTrack2;
	}

	public void setHasTrack2(boolean hasTrack2) {
		this.hasTrack2 = hasTrack2;
	}

	public String getTrack1() {
		return track1;
	}

	public void setTrack1(String track1) {
		this.track1 = track1;
	}

	public String getTrack2() {
		return track2;
	}

	public void setTrack2(String track2) {
		this.track2 = track2;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getExpMonth() {
		return expMonth;
	}

	public void setExpMonth(String expMonth) {
		this.expMonth = expMonth;
	}

	public String getExpYear() {
		return expYear;
	}

	public void setExpYear(String expYear) {
		this.expYear = expYear;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * El codigo de seguridad no viene en la banda, por lo que ningun parser lo completa.
	 */
	public String getSecurityCode() {
		// This class has no setter for this field and never assigns it, so this returns the
		// field's default of null.
		return securityCode;
	}
}
