/*
 * Declares the operations for reading this server's Symmetric replication state: batches, node
 * identity and internal id, sequence range checks, hierarchy code and its children, the bytea
 * output setting and whether the node is a POS.
 */
package com.brinovik.symmetric.manager;

import com.ia.wf.forms.ValidationException;

import java.util.List;

public interface ISymmetricManager {
	
	List<Object[]> findOutgoingBatchs();
	
	List<Object[]> findIncomingBatchs();
	
	String getNodeIdentity() throws ValidationException;
	
	Integer getIdInterno() throws ValidationException;
	
	Integer getIdInterno(String nodeId) throws ValidationException;

	long getMinSeqId(Integer idInterno);

	void validarSecuenciadores() throws ValidationException;

	String getCodigoJerarquicoServerActual() throws ValidationException;

	List<Object[]> getHijosCodigoJerarquico(String codigoJerarquico) throws ValidationException;

	String getByteaOutput() throws ValidationException;

	Boolean isPos();
	
}
