/*
 * Forwards most ICuentasCorrientesTarjetaBrinovikWebService calls to a wrapped instance, so
 * subclasses can override single methods. Before autorizacion, reverso, cancelar,
 * fillEnteValidador and devolucion, it pushes the result of its own getWSImpl() into the wrapped
 * instance. A subclass that overrides getWSImpl therefore decides which client those calls use;
 * declaracion and consulta skip that step. formatInteger, getIdTipoFormatoSelected and
 * getNodoPorEntidadVersionesAdesfa return null instead of forwarding.
 */
package com.brinovik.ftpos.commons.validaciononline.ccorriente;

import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.ws.tarjeta.cliente.TarjetaBrinovikWebServiceClient;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Calendar;

public class CuentasCorrientesTarjetaBrinovikWebServiceDecorator implements
		ICuentasCorrientesTarjetaBrinovikWebService {

	/**
	 * The wrapped instance. It is package-visible, so subclasses such as
	 * MedioDePagoConnectOnEnabledDecorator read it directly, and setDecorated can replace it.
	 */
	ICuentasCorrientesTarjetaBrinovikWebService decorated;

	/**
	 * Package-private, so only classes in this package can construct it or call it as a super
	 * constructor.
	 */
	CuentasCorrientesTarjetaBrinovikWebServiceDecorator(
			ICuentasCorrientesTarjetaBrinovikWebService decorated) {
		this.decorated = decorated;
	}

	public ICuentasCorrientesTarjetaBrinovikWebService getDecorated() {
		return decorated;
	}

	public void setDecorated(ICuentasCorrientesTarjetaBrinovikWebService decorated) {
		this.decorated = decorated;
	}

	@Override
	public boolean isEnabled(OperacionValorAdapter operacionValorAdapter) {
		return decorated.isEnabled(operacionValorAdapter);
	}

	@Override
	public Mensaje autorizacion(OperacionValorAdapterConvenio convenio)
			throws Exception {
		// The client is set on the wrapped instance before it is asked to authorize. getWSImpl()
		// is called on this object, so a subclass override may wait here for a pending connection.
		decorated.setWSImpl(getWSImpl());
		return decorated.autorizacion(convenio);
	}

	@Override
	public Mensaje declaracion(OperacionValorAdapterConvenio convenio)
			throws Exception {
		return decorated.declaracion(convenio);
	}

	@Override
	public Mensaje consulta(OperacionValorAdapterConvenio convenio)
			throws Exception {
		return decorated.consulta(convenio);
	}

	@Override
	public Mensaje reverso(OperacionValorAdapterConvenio convenio)
			throws Exception {
		decorated.setWSImpl(getWSImpl());
		return decorated.reverso(convenio);
	}

	@Override
	public void cancelar(Valor valor) {
		decorated.setWSImpl(getWSImpl());
		decorated.cancelar(valor);
	}

	@Override
	public void fillEnteValidador(OperacionValorAdapterConvenio convenio,
			boolean delete) {
		decorated.setWSImpl(getWSImpl());
		decorated.fillEnteValidador(convenio, delete);
	}

	@Override
	public BigDecimal parseDecimal(String number) throws ParseException {
		return decorated.parseDecimal(number);
	}

	@Override
	public String formatDecimal(BigDecimal number) {
		return decorated.formatDecimal(number);
	}

	@Override
	public String formatInteger(BigDecimal number) {
		// Not forwarded: this always returns null, whatever the wrapped instance would format.
		return null;
	}

	@Override
	public String formatDate(Calendar date) {
		return decorated.formatDate(date);
	}

	@Override
	public String formatTime(Calendar time) {
		return decorated.formatTime(time);
	}

	@Override
	public boolean supportsDevolutions() {
		return decorated.supportsDevolutions();
	}

	@Override
	public Mensaje devolucion(OperacionValorAdapterConvenio ovaConvenioARevertir)
			throws Exception {
		decorated.setWSImpl(getWSImpl());
		return decorated.devolucion(ovaConvenioARevertir);
	}

	@Override
	public Entidad.PisarPrecioPorValidacion getPisarPreciosPorValidacion(
			OperacionValorAdapterConvenio convenio) {
		return decorated.getPisarPreciosPorValidacion(convenio);
	}

	@Override
	public TarjetaBrinovikWebServiceClient getWSImpl() {
		return decorated.getWSImpl();
	}

	public String getWSUrl(OperacionValorAdapter operacionValorAdapter) {
		return decorated.getWSUrl(operacionValorAdapter);
	}

	@Override
	public String getWSUrl(Entidad tarjeta) {
		return decorated.getWSUrl(tarjeta);
	}

	@Override
	public void setWSImpl(TarjetaBrinovikWebServiceClient ws) {
		decorated.setWSImpl(ws);
	}

    @Override
    public NodoPorEntidad getNodoPorEntidadAdesfa(Valor valor) {
        return decorated.getNodoPorEntidadAdesfa(valor);
    }

    /**
     * Not forwarded: like getNodoPorEntidadVersionesAdesfa below, this always returns null.
     */
    public Long getIdTipoFormatoSelected(OperacionValorAdapterConvenio convenio) {
        return  null;
    }

    public NodoPorEntidad getNodoPorEntidadVersionesAdesfa(Valor valor) {
        return null;
    }

    @Override
    public Long getIdTipoFormato() {
        return decorated.getIdTipoFormato();
    }
}
