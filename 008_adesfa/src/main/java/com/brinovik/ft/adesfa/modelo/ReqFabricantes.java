/*
 * Carries a result code and a requirement text, bound to Codigo and Requerimiento elements; two
 * codes are defined, one for a missing mandatory parameter and one reporting enabled drugstores.
 */
package com.brinovik.ft.adesfa.modelo;

import javax.xml.bind.annotation.XmlElement;

public class ReqFabricantes {

	/**
	 * Significa que no vino algun parametro necesario
	 */
	public static final String ERROR_FALTA_CAMPO_OBLIGATORIO="101";

	/**
	 * Informa las droguerias habilitadas
	 */
	public static final String INFO_DROGUERIAS_HABILITADAS="201";

	private String Codigo;
	private String Requerimiento;

	/**
	 * The empty constructor lets JAXB instantiate the class when unmarshalling.
	 */
	public ReqFabricantes(){
	}

	/**
	 * The second argument, though named mensaje, is stored in Requerimiento, as is the parameter
	 * of setRequerimiento.
	 */
	public ReqFabricantes(String codigo,String mensaje){
		this.Codigo=codigo;
		this.Requerimiento=mensaje;
	}

	@XmlElement(name="Codigo",namespace="validartarjetans")
	public String getCodigo() {
		return Codigo;
	}

	/**
	 * @param codigo
	 * @see #ERROR_FALTA_CAMPO_OBLIGATORIO
	 * @see #INFO_DROGUERIAS_HABILITADAS
	 */
	public void setCodigo(String codigo) {
		Codigo = codigo;
	}

	@XmlElement(name="Requerimiento",namespace="validartarjetans")
	public String getRequerimiento() {
		return Requerimiento;
	}

	public void setRequerimiento(String mensaje) {
		Requerimiento = mensaje;

	}

}
