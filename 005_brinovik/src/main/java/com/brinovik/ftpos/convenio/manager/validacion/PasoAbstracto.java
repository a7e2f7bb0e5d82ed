/*
 * Base for the steps of a Contexto validation run. Contexto.setSiguientePaso calls setContext to
 * hand each step its Contexto. Through it the step reads the request and writes messages to the
 * shared Respuesta. execute does the step's work and picks the next step with setSiguientePaso.
 * The helpers wrap Respuesta's error, warning, info and modal methods.
 */
package com.brinovik.ftpos.convenio.manager.validacion;

import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;

import org.apache.log4j.Logger;

public abstract class PasoAbstracto {
	/**
	 * getClass returns the concrete step's class, so log lines carry the subclass name.
	 */
	protected final Logger logger = Logger.getLogger(getClass());

	private Contexto context;

	public void setContext(Contexto context) {
		this.context = context;
	}

	protected Contexto getContext() {
		return context;
	}
	
	protected OperacionAdapter getRequest() {
		return getContext().getRequest();
	}
	
	@Deprecated
	protected ItemConvenio getDescuentoFrom(ItemConvenio itemConvenio) {
		Respuesta respuesta = getContext().getResponse();
		ICoreManager coreManager = getContext().getManager().getCoreManager();

		Convenio convenio = respuesta.getConvenioDescuentoPerdida(itemConvenio.getValor().getEntidad());
		if (convenio == null) {
			convenio = (Convenio) coreManager.getValorManager().crearValor(Convenio.TIPO_VALOR_CONVENIO);
			coreManager.getOperacionManager().addOperacionValor(getRequest().getOperacionValorComprobante().getOperacionValorUnico().getOperacion(), convenio);
			respuesta.addConvenioDescuentoPerdida(convenio);
		}

		ItemConvenio item = null;
		for (ItemConvenio c : convenio.getItemsConvenio()) {
			// Compares shortValue because == on two Short objects would compare references, not
			// numbers.
			if (c.getNumeroOcurrencia().shortValue() == itemConvenio.getNumeroOcurrencia().shortValue()) {
				item = c;
				break;
			}
		}
		if (item == null) {
			item = (ItemConvenio) coreManager.getItemValorManager().crearItemValor(convenio.getTipoValor());
			convenio.addItemValor(item);
		}

		item.copyPropertiesFrom(itemConvenio);

		return item;
	}

	protected void addError(String error) {
		getContext().getResponse().addError(error, null);
	}

	protected void addError(String error, ItemConvenio itemConvenio) {
		getContext().getResponse().addError(error, itemConvenio);
	}

	protected void addWarning(String warning) {
		getContext().getResponse().addWarning(warning, null);
	}

	protected void addWarning(String warning, ItemConvenio itemConvenio) {
		getContext().getResponse().addWarning(warning, itemConvenio);
	}

	protected void addErrorOrWarning(String error, ItemConvenio itemConvenio) {
		Boolean soloCubierto = itemConvenio.getConvenio().getSoloCubierto();
		addErrorOrWarning(error, itemConvenio, soloCubierto);
	}

	protected void addErrorOrWarning(String error, Convenio convenio) {
		Boolean soloCubierto = convenio.getSoloCubierto();
		addErrorOrWarning(error, null, soloCubierto);
	}

	private void addErrorOrWarning(String error, ItemConvenio itemConvenio, Boolean soloCubierto) {
		// Only an explicit TRUE soloCubierto makes an error; null or false gives a warning.
		if (soloCubierto != null && soloCubierto.booleanValue()) {
			addError(error, itemConvenio);
		} else {
			addWarning(error, itemConvenio);
		}
	}

	protected void addInfo(String info) {
		getContext().getResponse().addInfo(info, null);
	}

	protected void addInfo(String info, ItemConvenio itemConvenio) {
		getContext().getResponse().addInfo(info, itemConvenio);
	}

	protected void addModal(String msjModal, ItemConvenio itemConvenio) {
		getContext().getResponse().addModal(msjModal, itemConvenio);
	}

	protected void setSiguientePaso(PasoAbstracto next) {
		getContext().setSiguientePaso(next);
	}

	public abstract void execute();
}
