/*
 * Holds the state of one convenio validation run and drives its steps. execute creates a fresh
 * Respuesta, installs PasoPrimero, then runs steps one at a time. Each step picks its successor
 * through setSiguientePaso, and the run ends when a step sets none. Steps share their findings
 * through this object: the convenios added, which of them are forms of payment, the contracts and
 * ContratoConvenio lists per convenio, the treatments per Convenio, and the products and groups
 * each convenio covers. execute clears none of these collections, so a second call starts a new
 * Respuesta but keeps the earlier data.
 */
package com.brinovik.ftpos.convenio.manager.validacion;

import com.brinovik.ftpos.convenio.manager.IConvenioManager;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.promocion.manager.IPromocionManager;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.receta.modelo.Tratamiento;
import com.brinovik.ftweb.contrato.modelo.Contrato;
import com.brinovik.ftweb.contrato.modelo.ContratoConvenio;
import com.brinovik.ftweb.domain.gestion.INodoPorEntidadManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.TarjetaCuota;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Contexto {
	private final IConvenioManager manager;
	private final IBasicReadOnlyManager<TarjetaCuota> tarjetaCuotaManager;
	private final OperacionAdapter request;
	/**
	 * Replaced by execute on each run, and null until execute is first called.
	 */
	private Respuesta response;

	private final List<OperacionValorAdapterConvenio> convenios = new ArrayList<OperacionValorAdapterConvenio>();
	/**
	 * Subset of convenios whose valor unico is an AbstractFormaDePago, filled only through
	 * addConvenio.
	 */
	private final List<OperacionValorAdapterConvenio> formasDePago = new ArrayList<OperacionValorAdapterConvenio>();
	private final List<Contrato> contratos = new ArrayList<Contrato>();
	private final Map<OperacionValorAdapterConvenio, List<ContratoConvenio>> contratoConvenio = new HashMap<OperacionValorAdapterConvenio, List<ContratoConvenio>>();
	private final Map<Convenio, List<Tratamiento>> tratamientos = new HashMap<Convenio, List<Tratamiento>>();
	/**
	 * For each convenio, each product to cover maps to a list of Short item numbers;
	 * getProductoItems creates the inner maps on first access.
	 */
	private final Map<OperacionValorAdapterConvenio, Map<Producto, List<Short>>> itemsACubrir = new HashMap<OperacionValorAdapterConvenio, Map<Producto, List<Short>>>();
	private final Map<OperacionValorAdapterConvenio, Map<Grupo, List<Short>>> grupoItems = new HashMap<OperacionValorAdapterConvenio, Map<Grupo, List<Short>>>();
	
	/**
	 * The step to run next; null means the chain has finished.
	 */
	private PasoAbstracto next;

	public Contexto(IConvenioManager manager, IBasicReadOnlyManager<TarjetaCuota> tarjetaCuotaManager,
			OperacionAdapter request) {
		this.manager = manager;
		this.tarjetaCuotaManager = tarjetaCuotaManager;
		this.request = request;
	}

	public Respuesta execute() {
		response = new Respuesta();
		setSiguientePaso(new PasoPrimero());
		while (next != null) {
			execute_impl();
		}

		return response;
	}

	private void execute_impl() {
		PasoAbstracto curr;
		curr = next;
		// Cleared before the step runs, so a step that does not call setSiguientePaso ends the
		// loop; if it stayed set, the same step would run forever.
		next = null;
		curr.execute();
	}

	public void setSiguientePaso(PasoAbstracto next) {
		this.next = next;
		// Binding the context here lets each step reach the request, response and managers;
		// passing null simply stops the chain.
		if (this.next != null) {
			this.next.setContext(this);
		}
	}

	public IConvenioManager getManager() {
		return manager;
	}

	public IBasicReadOnlyManager<TarjetaCuota> getTarjetaCuotaManager() {
		return tarjetaCuotaManager;
	}

	public INodoPorEntidadManager getNodoPorEntidadManager() {
		return getManager().getCoreManager().getNodoManager().getNodoPorEntidadManager();
	}

	public IPromocionManager getPromocionManager() {
		return getManager().getPromocionManager();
	}

	public Nodo getNodoSesion() {
		return getManager().getCoreManager().getNodoManager().getNodoSesion();
	}

	public OperacionAdapter getRequest() {
		return request;
	}

	public Respuesta getResponse() {
		return response;
	}

	public List<OperacionValorAdapterConvenio> getConvenios() {
		return convenios;
	}

	public List<OperacionValorAdapterConvenio> getFormasDePago() {
		return formasDePago;
	}

	public void addConvenio(OperacionValorAdapterConvenio convenio) {
		convenios.add(convenio);
		// A convenio always lands in convenios; one whose valor unico is an AbstractFormaDePago is
		// also added to formasDePago, so it appears in both lists.
		if (convenio.getValorUnico() instanceof AbstractFormaDePago) {
			formasDePago.add(convenio);
		}
	}

	public List<ContratoConvenio> getContratoConvenios(OperacionValorAdapterConvenio convenio) {
		// Returns null when addContratoConvenio was never called for this convenio.
		return contratoConvenio.get(convenio);
	}

	public void addContratoConvenio(OperacionValorAdapterConvenio convenio, List<ContratoConvenio> contratoConvenios) {
		// The map entry is replaced, but contratos only grows: calling this twice for one convenio
		// leaves the contracts of both lists in contratos.
		contratoConvenio.put(convenio, contratoConvenios);
		for(ContratoConvenio cc: contratoConvenios) {
			contratos.add(cc.getContrato());
		}
	}

	public List<Contrato> getContratos() {
		return contratos;
	}

	public Map<Producto, List<Short>> getProductoItems(OperacionValorAdapterConvenio convenio) {
		Map<Producto, List<Short>> r = itemsACubrir.get(convenio);
		if (r == null) {
			// Creates and stores an empty map on first access, so callers can add to the result
			// directly.
			itemsACubrir.put(convenio, r = new HashMap<Producto, List<Short>>());
		}
		return r;
	}

	public Map<Grupo, List<Short>> getGrupoItems(OperacionValorAdapterConvenio convenio) {
		Map<Grupo, List<Short>> r = grupoItems.get(convenio);
		if (r == null) {
			grupoItems.put(convenio, r = new HashMap<Grupo, List<Short>>());
		}
		return r;
	}

	public Set<Grupo> getGrupos(OperacionValorAdapterConvenio convenio) {
		// Unlike getGrupoItems this creates nothing, so getGrupoItems must have run for the
		// convenio first. Otherwise get returns null and keySet throws NullPointerException.
		return grupoItems.get(convenio).keySet();
	}

	public List<Tratamiento> getTratamientos(Convenio convenio) {
		return tratamientos.get(convenio);
	}

	public void addTratamientos(Convenio convenio, List<Tratamiento> tratamientos) {
		this.tratamientos.put(convenio, tratamientos);
	}

	/**
	 * Views one item of a convenio, identified by its item number, and forwards each accessor to
	 * the convenio along with that number. equals and hashCode use both the convenio and the
	 * number, so two adapters for the same item match as map keys or set entries.
	 */
	static class ItemConvenioAdapter {
		private final OperacionValorAdapterConvenio ovaConvenio;
		private final Short nroItemConvenio;

		ItemConvenioAdapter(OperacionValorAdapterConvenio ovaConvenio, Short nroItemConvenio) {
			this.ovaConvenio = ovaConvenio;
			this.nroItemConvenio = nroItemConvenio;
		}

		OperacionValorAdapterConvenio getConvenio() {
			return ovaConvenio;
		}

		boolean isFormaDePago() {
			return ovaConvenio.isFormaDePago();
		}

		BigDecimal getCantidad() {
			return ovaConvenio.getCantidad(nroItemConvenio);
		}

		void setCantidad(BigDecimal cantidad) {
			ovaConvenio.setCantidad(nroItemConvenio, cantidad);
		}

		Producto getProducto() {
			return ovaConvenio.getProducto(nroItemConvenio);
		}

		ItemConvenio getItemConvenio() {
			return ovaConvenio.getItemConvenioPrimerValor(nroItemConvenio);
		}

		BigDecimal getMontoTotalCubierto() {
			return ovaConvenio.getMontoTotalCubierto(nroItemConvenio);
		}

		BigDecimal getDescuentoGeneral() {
			return ovaConvenio.getDescuentoGeneral(nroItemConvenio);
		}

		BigDecimal getDescuentoAfiliado() {
			return ovaConvenio.getDescuentoAfiliado(nroItemConvenio);
		}

		BigDecimal getPorcentajeCubertura() {
			return ovaConvenio.getPorcentajeCobertura(nroItemConvenio);
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((nroItemConvenio == null) ? 0 : nroItemConvenio.hashCode());
			result = prime * result + ((ovaConvenio == null) ? 0 : ovaConvenio.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			final ItemConvenioAdapter other = (ItemConvenioAdapter) obj;
			if (nroItemConvenio == null) {
				if (other.nroItemConvenio != null) {
					return false;
				}
			} else if (!nroItemConvenio.equals(other.nroItemConvenio)) {
				return false;
			}
			if (ovaConvenio == null) {
				if (other.ovaConvenio != null) {
					return false;
				}
			} else if (!ovaConvenio.equals(other.ovaConvenio)) {
				return false;
			}
			return true;
		}
	}
}
