/*
 * Delivery note as a Valor subtype that stores the chosen delivery address as an id string and
 * holds optional extra document data. getDireccionSeleccionada resolves that id against the heavy
 * entity's addresses, and copyPropertiesFrom also passes delivery data through
 * EnvioDomicilioHelper. Package-private setters and getOrCreateDatosExtra let same-package code
 * fill the extra data lazily.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.app.manager.BasicNodo;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.modelo.Direccion;

import java.util.Collection;
import java.util.Iterator;

import org.hibernate.HibernateException;

/**
 * Modela un Remito a un cliente.
 * @see Nodo
 * @see Valor
 * @see ItemRemito
 * 
 *
 */
public class Remito extends Valor {
	

	private static final long serialVersionUID = 6597373376938834634L;

	
	/******************************************************************************************** 
	 **********VARIABLES SPRING**********/
	
	public static final Long TIPO_VALOR=27L;


	/**
	 * The id is kept as text and matched against each Direccion id's toString, so it must use that
	 * same textual form.
	 */
	private String idDireccion;
	
	
	private ComprobanteDatosExtra	datosExtra;

	
	public void setProveedor(EntidadComercial _proveedor){
		setEntidad(_proveedor);
	}
	
	@Override
	public void initialize() throws HibernateException {
		super.initialize();

		super.getTipoValor().initialize();
		return;
	}
	
	void setIdDireccion(String idDireccion) {
		this.idDireccion = idDireccion;
	}
	
	public String getIdDireccion() {
		return idDireccion;
	}
	
	/**
	 * Obtiene la direccion de entrega.
	 */
	public Direccion getDireccionSeleccionada() {
		// The cast assumes an EntidadComercial; another type throws ClassCastException, and a null
		// entity throws on getDirecciones.
		EntidadComercial entidad = (EntidadComercial) getEntidadHeavy();
		
		Direccion direccionEncontrada = null;
		for (Direccion direccion : entidad.getDirecciones()) {
			// With no id set, every address is skipped and null is returned; otherwise the first
			// address whose id matches is returned.
			if(getIdDireccion()==null){
				continue;
			}else{
				if(direccion.getId().toString().equals(getIdDireccion())){
					direccionEncontrada = direccion;
					break;
				}
			}
		}
		return direccionEncontrada;
	}

	@Override
	public Collection<String> copyPropertiesFrom(BasicNodo source) {
		Collection<String> notCopiedProperties = super.copyPropertiesFrom(source);
		
		if(source instanceof Valor){
			Valor sourceValor = (Valor) source;
			EnvioDomicilioHelper.copy(sourceValor, this);
		}
		
		return notCopiedProperties;
	}
	
	/*
	 * No se puede usar getDatosExtra, puede ser nulo
	 */
	ComprobanteDatosExtra getOrCreateDatosExtra() {
		if(datosExtra == null){
			datosExtra = new ComprobanteDatosExtra(); 
		}
		return datosExtra;
	}
	
	public ComprobanteDatosExtra getDatosExtra() {
		return datosExtra;
	}
	
	void setDatosExtra(ComprobanteDatosExtra _datosExtra){
		this.datosExtra = _datosExtra;
	}
}
