/*
 * Records label prints per product and node, and passes lookups through to the label-state DAO.
 * registrarImpresion loads the existing row, lets prepararEstado fill it or a new one, and saves
 * the result, so repeated prints of the same product and node keep updating one row. The read
 * methods delegate directly. actualizarPromoUsoImpresa changes only the promo link of a row the
 * caller already holds.
 */
package com.brinovik.ftpos.etiqueta.manager;

import com.brinovik.ftpos.dao.etiqueta.IEtiquetaEstadoDAO;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.valores.modelo.EtiquetaEstado;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.springframework.transaction.annotation.Transactional;

public class EtiquetaEstadoManager extends SimpleManager<EtiquetaEstado> implements IEtiquetaEstadoManager {

	public EtiquetaEstadoManager() {
		super(EtiquetaEstado.class);
	}

	@Override
	@Transactional
	public void registrarImpresion(Producto producto, Nodo nodo, BigDecimal precioLista, BigDecimal precioPromo,
			BigDecimal precioPack, String descripcion, Calendar vigenciaHasta, Long promoUsoImpresa) {
		IEtiquetaEstadoDAO dao = getEtiquetaEstadoDao();
		// La clave logica del registro es (producto, nodo): si ya existe actualizamos la fila,
		// si no la creamos.
		EtiquetaEstado existente = dao.findByProductoAndNodo(producto, nodo);
		EtiquetaEstado estado = prepararEstado(existente, producto, nodo, precioLista, precioPromo, precioPack,
				descripcion, vigenciaHasta, promoUsoImpresa);
		dao.save(estado);
	}

	/**
	 * Prepara la instancia {@link EtiquetaEstado} a persistir sobre la fila existente (update) o una nueva (insert).
	 * Helper puro: no toca BD, no usa Spring-proxies ni contextos transaccionales.
	 */
	public static EtiquetaEstado prepararEstado(EtiquetaEstado existente, Producto producto, Nodo nodo,
			BigDecimal precioLista, BigDecimal precioPromo, BigDecimal precioPack, String descripcion,
			Calendar vigenciaHasta, Long promoUsoImpresa) {
		// Product and node are set only on a new instance; an existing row keeps its key.
		EtiquetaEstado estado = existente != null ? existente : new EtiquetaEstado();
		if (existente == null) {
			estado.setProducto(producto);
			estado.setNodo(nodo);
		}
		estado.setPrecioListaImpreso(precioLista);
		estado.setPrecioPromoImpreso(precioPromo);
		estado.setPrecioPackImpreso(precioPack);
		// A null or zero-length description is stored as null, so both cases persist the same
		// value.
		estado.setDescripcionEtiquetaImpresa(descripcion != null && !descripcion.isEmpty() ? descripcion : null);
		estado.setVigenciaHastaImpresa(vigenciaHasta);
		estado.setPromoUsoImpresa(promoUsoImpresa);
		// Every print clears the pending flag and stamps the current time, overwriting earlier
		// values.
		estado.setEstadoPendiente(false);
		estado.setFechaUltimaImpresion(Calendar.getInstance());
		return estado;
	}

	@Override
	public EtiquetaEstado findByProductoAndNodo(Producto producto, Nodo nodo) {
		return getEtiquetaEstadoDao().findByProductoAndNodo(producto, nodo);
	}

	@Override
	public Map<Long, EtiquetaEstado> findByProductosAndNodo(Collection<Long> idsProductos, Nodo nodo) {
		return getEtiquetaEstadoDao().findByProductosAndNodo(idsProductos, nodo);
	}

	@Override
	public Set<Long> findProductIdsConPromoSinRespaldo(Nodo nodo, Collection<Nodo> nodos, Collection<Long> idsPromosVigentes) {
		return getEtiquetaEstadoDao().findProductIdsConPromoSinRespaldo(nodo, nodos, idsPromosVigentes);
	}

	@Override
	@Transactional
	public void actualizarPromoUsoImpresa(EtiquetaEstado estado, Long promoUsoImpresa) {
		// A null state is ignored and nothing is saved.
		if (estado == null) {
			return;
		}
		estado.setPromoUsoImpresa(promoUsoImpresa);
		this.getEtiquetaEstadoDao().save(estado);
	}

	private IEtiquetaEstadoDAO getEtiquetaEstadoDao() {
		// The cast relies on the configured DAO implementing IEtiquetaEstadoDAO; any other DAO
		// makes every call fail with ClassCastException.
		return (IEtiquetaEstadoDAO) super.getDao();
	}
}
