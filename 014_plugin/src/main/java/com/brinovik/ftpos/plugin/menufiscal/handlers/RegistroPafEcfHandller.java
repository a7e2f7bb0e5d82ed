/*
 * Handler that, when executed, passes the start date, end date and product list set through its
 * setters to ECFController's PAF-ECF record generation. Fields never set stay null and are passed
 * on as null.
 */
package com.brinovik.ftpos.plugin.menufiscal.handlers;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.spool.impl.pafecf.ECFController;

import java.util.Calendar;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Generates the 'Registros PAF-ECF' file for the period and products set on it.
 */
public class RegistroPafEcfHandller extends FTPosAbstractHandler {

	private Calendar dataInicial;
	private Calendar dataFinal;
	private List<Producto> listaProd;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		try {
			ECFController.getInstance().gerarRegistrosPAFECF(dataInicial, dataFinal, listaProd);
		} catch (Exception e) {
			// Any failure during generation, checked or not, reaches the caller as an
			// ExecutionException with this message and its cause.
			throw new ExecutionException("Erro ao gerar arquivo 'Registros Paf-Ecf'", e);
		}
		return null;
	}

	public void setDataInicial(Calendar dataInicial) {
		this.dataInicial = dataInicial;
	}

	public void setDataFinal(Calendar dataFinal) {
		this.dataFinal = dataFinal;
	}

	public void setListaProd(List<Producto> listaProd) {
		this.listaProd = listaProd;
	}
}
