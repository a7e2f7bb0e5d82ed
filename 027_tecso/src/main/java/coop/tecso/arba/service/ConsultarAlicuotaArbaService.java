package coop.tecso.arba.service;

import coop.tecso.arba.model.Contribuyente;
import coop.tecso.arba.service.factory.ArbaEnvironmentEnum;

import java.util.Calendar;

import org.w3c.dom.Document;

/**
 * Interfaz para Consulta de Contribuyente en ARBA
 */
public interface ConsultarAlicuotaArbaService{

	/**
	 * Consulta la Alicuota del CUIT indicado para el período del mes de la fecha dada.
	 * @return Contribuyente
	 * @throws ConsultaArbaException
	 */
	public Contribuyente consultarAlicuotaByCuit(Calendar fechaEmision, String cuit) throws ConsultaArbaException;
	
	/**
	 * Consulta la Alicuota del CUIT indicado para el período del mes de la fecha dada.
	 * @return Document XML ARBA
	 * @throws ConsultaArbaException
	 */
	public Document consultarAlicuotaXMLByCuit(Calendar fechaEmision, String cuit) throws ConsultaArbaException;

	/**
	 * Retorna el entorno ARBA
	 */
	public ArbaEnvironmentEnum getEnvironment();

	/**
	 * Setea el entorno ARBA
	 * @param environment
	 */
	public void setEnvironment(ArbaEnvironmentEnum environment);
}
