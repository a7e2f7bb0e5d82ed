/*
 * Defines the contract that traceability validators implement: sending products or serial-numbered
 * products for validation, querying and confirming unconfirmed transactions, and full or partial
 * cancellation. Subclasses receive the service endpoint and credentials through the constructor
 * and use them in their own calls. Two methods have defaults: event reporting throws unless
 * overridden, and the ANMAT check answers false.
 */
package com.brinovik.ftpos.commons.trazabilidad;

import com.brinovik.ftpos.commons.trazabilidad.model.Medicamento;
import com.brinovik.ftpos.commons.trazabilidad.model.MedicamentoSerie;
import com.brinovik.ftpos.commons.trazabilidad.model.Result;
import com.brinovik.ftpos.commons.trazabilidad.model.ResultTransaccionesNoConfirmadas;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public abstract class AbstractValidator {

	/**
	 * Stored as given, with no null or format checks; subclasses read these fields directly.
	 */
	protected String wsdlUrl;
	protected String user;
	protected String password;
	
	/**
	 * Lists the validator kinds as enum constants; nothing in this class uses them.
	 */
	public static enum Validator {
		TCODE,
		ANMAT,
		ANVISA,
		TEST,
	}
	
	public AbstractValidator(String wsdlUrl, String user, String password) {
		this.wsdlUrl = wsdlUrl;
		this.user = user;
		this.password = password;
	}
	
    /**
     * Only the list overloads of send and sendSerial can carry several items per call.
     */
    public abstract Result send(List<Medicamento> medicamentos) throws Exception;

    public abstract Result send(Medicamento medicamentos) throws Exception;
    
    // Envía una serie para su validación
    public abstract Result sendSerial(List<MedicamentoSerie> medicamentos) throws Exception;
    public abstract Result sendSerial(MedicamentoSerie medicamentos) throws Exception;
    
    // Pide las transacciones no confirmadas
    public abstract ResultTransaccionesNoConfirmadas getTransaccionesNoConfirmadas() throws Exception;
    /**
     * Filtered variant of the query; the no-argument overload sets no filter values of its own.
     */
    public abstract ResultTransaccionesNoConfirmadas getTransaccionesNoConfirmadas(String desde, String hasta, Integer estado, String gtin, String lote) throws Exception;

    // Confirma que procesamos una o mas transacciones
    public abstract Result confirmarRecepcion(List<Long> idsValidacionPorConfirmar, Calendar fecha);

    // Cancela una transacción
    public abstract Result sendCancelacion(Long nroTransaccion);

	/**
	 * Unlike sendCancelacion, it also takes a date string and a product identifier to narrow the
	 * cancellation.
	 */
	public abstract Result sendCancelacionParcial(Long nroTransaccion, String fecha, String identificadorProducto);
    
    // informar eventos agrupados
    public Result informarEventos(String email, String pwd, Calendar dateFrom, Calendar dateTo, Map<Operacion, List<EventoTrazabilidad>> operaciones){
    	// Subclasses that do not override this raise an IllegalAccessError, which is an Error and
    	// escapes callers that only catch Exception.
    	throw new IllegalAccessError("Unimplemented method!");
    }
    
    // Evalua si la implementación actual (este objeto) implementa ANMAT
    public boolean isAnmat() {
    	// Subclasses that represent ANMAT override this to return true.
    	return false;
    }
    
}
