/*
 * Implements ISymmetricManager by passing every query to an ISymmetricDAO, which must be set
 * through setDao before any call. The node identity must come back as exactly one row. It maps to
 * an internal id that fixes the block of sequence values this server may use.
 * validarSecuenciadores ties these together: it reads the identity, then the internal id, then the
 * range from getMinSeqId, and checks that range against the sequence's current settings. Lookups
 * that find no row return 0 or an empty string instead of failing.
 */
package com.brinovik.symmetric.manager.impl;

import com.ia.wf.forms.ValidationException;
import com.brinovik.domain.dao.symmetric.ISymmetricDAO;
import com.brinovik.symmetric.manager.ISymmetricManager;

import java.math.BigInteger;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Transactional;

public class SymmetricManager implements ISymmetricManager {
	
	private ISymmetricDAO dao;

	private final Logger logger;

	public SymmetricManager() {
		super();
		this.logger = Logger.getLogger(this.getClass());
	}

	private ISymmetricDAO getDao() {
		return dao;
	}

	public void setDao(ISymmetricDAO dao) {
		this.dao = dao;
	}

	@Override
	@Transactional
	public List<Object[]> findOutgoingBatchs() {
		return getDao().findOutgoingBatchs();
	}

	@Override
	@Transactional
	public List<Object[]> findIncomingBatchs() {
		return getDao().findIncomingBatchs();
	}

	@Override
	@Transactional
	public String getNodeIdentity() throws ValidationException {
		String symNodeIdentity;
		List<Object> nodeIdentity = getDao().getNodeIdentity();
		// Zero rows and several rows both mean the node is not set up, so both throw.
		if(nodeIdentity.size()==1) {
			symNodeIdentity = (String) nodeIdentity.get(0);
			logger.info("Symmetric Identity of current server: " + symNodeIdentity);
		} else
			throw new ValidationException("Symmetric no inicializado, verifique la instalaci\u00f3n");
		return symNodeIdentity;
	}

	@Transactional
	@Override
	public void validarSecuenciadores() throws ValidationException {
		try { 
			//Averiguo valor interno para verificar que cuadre el MARGEN solo si no soy el server central (array_id = 1)
			Integer idInterno = getIdInterno();
			//verifico que los secuenciadores hayan sido reseteados correctamente
			long min = getMinSeqId(idInterno);
			// For idInterno 2, min is 10002 × 10^13 = 100020000000000000 and max is
			// 100029999999999999. That is one below the min of id 3, so the blocks of different
			// ids do not overlap.
			long max = min + 9999999999999L; //Margen reservado para cada servidor
			
			logger.info("Rango v\u00e1lido para los secuenciadores de este servidor: "+min+" - "+max);
						
			List<Object[]> sequence = getDao().getSequence();
			// Only the first row is read. Its values are last_value, start_value, min_value and
			// max_value, as logged below. An empty result throws inside the try and is wrapped as
			// a ValidationException.
			Object[] sequenceValues = sequence.get(0);
			
			logger.info("Estado del secuenciador operacion_sq: last_value="+sequenceValues[0]+"; start_value="+sequenceValues[1]+"; min_value="+sequenceValues[2]+"; max_value="+sequenceValues[3] );
			if (idInterno>1) {
				// last_value comes first, so only that value being out of range throws; the other
				// three only log a warning.
				boolean lastValueChecked = false;
				//Si es otro server que no sea el central, debo verificar minimo y maximo tmb
				for (Object object : sequenceValues) {
					BigInteger num = (BigInteger) object;
					if (num.longValue()<min || num.longValue()>max) {
						if (!lastValueChecked)
							throwInvalidSymStateException();
						else
							logger.warn("Los secuenciadores no tienen los l\u00edmites o el valor inicial dentro de los rangos para este nodo.");
					}
					if (!lastValueChecked)
						lastValueChecked=true;
				}
			}
			else {
				//Si es el central, solo verifico que ningun valor pase el maximo
				for (int i=0; i<3; i++) {
					BigInteger num = (BigInteger) sequenceValues[i];
					if (num.longValue()>max)
						throwInvalidSymStateException();
				}	
			}
		} catch (Throwable t) {
			// ValidationExceptions pass through unchanged. Anything else, including cast and index
			// errors, is wrapped together with its cause.
			if (t instanceof ValidationException)
				throw (ValidationException) t;
			else
				throw new ValidationException("Error al validar secuenciadores, verifique la instalaci\u00f3n", t);
		}
	}

	@Override
	public long getMinSeqId(Integer idInterno) {
	  	// Id 0 or null yields the block starting at 0. The product stays within long only while
	  	// idInterno is at most 912337.
	  	if (idInterno==null || idInterno.equals(0))
			return 0L;
	  	return ((idInterno.longValue()+10000L) * 10000000000000L);
	}

	@Transactional
	@Override
	public Integer getIdInterno() throws ValidationException {
		String nodeId = getNodeIdentity();
		return getIdInterno(nodeId);
	}

	@Transactional
	@Override
	public Integer getIdInterno(String nodeId) throws ValidationException {
		List<Object> nodeInterno = getDao().getNodeInterno(nodeId);
		// A missing row or a null value maps to 0, which validarSecuenciadores checks like the
		// central server.
		Integer idInterno = !nodeInterno.isEmpty() && nodeInterno.get(0)!=null ? ((Integer)nodeInterno.get(0)) : 0;
		logger.info("Id interno asignado a este servidor (usado para resetear los secuenciadores): "+idInterno);
		return idInterno;
	}
	
	private void throwInvalidSymStateException() throws ValidationException {
		throw new ValidationException("Secuenciadores no reseteados o con valores de rango inv\u00E1lido para este nodo. Es posible que no se haya terminado de instalar Symmetric correctamente. Verifique la instalaci\u00F3n.");
	}

	@Override
	@Transactional
	public String getCodigoJerarquicoServerActual() throws ValidationException {
		List<Object> codJerarquico = getDao().getCodigoJerarquicoServerActual();
		return !codJerarquico.isEmpty() && codJerarquico.get(0)!=null ? codJerarquico.get(0).toString() : "";
	}

	@Override
	@Transactional
	public List<Object[]> getHijosCodigoJerarquico(String codigoJerarquico) throws ValidationException {
		return getDao().geHijosCodigoJerarquico(codigoJerarquico);
	}
	
	@Override
	@Transactional
	public String getByteaOutput() throws ValidationException {
		List<Object> list = getDao().getByteaOutput();
		return !list.isEmpty() && list.get(0)!=null ? list.get(0).toString() : "";
	}
	
	@Override
	@Transactional
	public Boolean isPos() {
		List<Object> list = getDao().getNodeGroupId();
		String nodeGroupId = !list.isEmpty() && list.get(0)!=null ? list.get(0).toString() : "";
		logger.debug("nodeGroupId: " + nodeGroupId);
		// An empty or null group id becomes the empty string and so gives false.
		if (nodeGroupId.startsWith("POS"))
			return true;
		return false;
	}
	
}
