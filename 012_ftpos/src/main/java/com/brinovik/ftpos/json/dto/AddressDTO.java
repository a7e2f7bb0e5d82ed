/*
 * Copies a Direccion into an address value: the id through IdDTO, then street, number, floor,
 * observation, zip code and city as strings, and province and country as nested DTOs. The setters
 * are protected, so outside code gets an instance only through the converting constructor.
 */
package com.brinovik.ftpos.json.dto;

import com.brinovik.ftweb.gestion.modelo.Direccion;

public class AddressDTO
	extends IdDTO
{

	String street;
	
	String number;
	
	String floor;
	
	String observation;
	
	String zipCode;
	
	String city;
	
	ProvinceDTO province;
	
	CountryDTO country;
	
	/**
	 * Leaves every field null; only subclasses and code in this package can call it.
	 */
	protected AddressDTO()
	{

	}
	
	public AddressDTO( Direccion address )
	{
		super( address.getId() );
		this.street = address.getCalle();
		this.number = address.getNumero();
		this.floor = address.getPiso();
		this.observation = address.getObservacion();
		this.zipCode = address.getCodigoPostal();
		this.city = address.getLocalidad();
		// Province and country are wrapped only when present, so a missing one gives null rather
		// than an empty nested object; each getter is called twice, once for the check and once
		// for the wrap.
		this.province = address.getProvincia() != null ? new ProvinceDTO( address.getProvincia() ) : null;
		this.country = address.getPais() != null ? new CountryDTO( address.getPais() ) : null;
	}

	public String getStreet()
	{
		return street;
	}

	protected void setStreet( String street )
	{
		this.street = street;
	}

	public String getNumber()
	{
		return number;
	}

	protected void setNumber( String number )
	{
		this.number = number;
	}

	public String getFloor()
	{
		return floor;
	}

	protected void setFloor( String floor )
	{
		this.floor = floor;
	}

	public String getObservation()
	{
		return observation;
	}

	protected void setObservation( String observation )
	{
		this.observation = observation;
	}

	public String getZipCode()
	{
		return zipCode;
	}

	protected void setZipCode( String zipCode )
	{
		this.zipCode = zipCode;
	}

	public String getCity()
	{
		return city;
	}

	protected void setCity( String city )
	{
		this.city = city;
	}

	public ProvinceDTO getProvince()
	{
		return province;
	}

	protected void setProvince( ProvinceDTO province )
	{
		this.province = province;
	}

	public CountryDTO getCountry()
	{
		return country;
	}

	protected void setCountry( CountryDTO country )
	{
		this.country = country;
	}

}
