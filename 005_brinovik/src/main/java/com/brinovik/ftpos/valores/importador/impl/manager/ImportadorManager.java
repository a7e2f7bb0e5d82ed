/*
 * Holds the Spring-injected managers that importer formatters use, and runs an import for a given
 * format type. obtenerValoresPorTipoFormato asks FormateadorFactory for a formatter by the
 * format's id, passing itself so the formatter can reach the nodo, entidad, moneda and valor
 * managers through the getters. It then has the formatter parse the stream and convert the parsed
 * records into valor models. Callers can get three kinds of result: null, an empty map, or a
 * filled map.
 */
package com.brinovik.ftpos.valores.importador.impl.manager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.conceptos.manager.IConceptoManager;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.importador.FormateadorFactory;
import com.brinovik.ftpos.valores.importador.FormateadorValorGenerico;
import com.brinovik.ftpos.valores.importador.manager.IImportadorManager;
import com.brinovik.ftpos.valores.importador.modelo.ValorGenerico;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.contabilidad.modelo.Moneda;
import com.brinovik.ftweb.domain.gestion.ICentroEmisionManager;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Proveedor;
import com.brinovik.ftweb.gestion.entidad.modelo.TipoRelacion;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.valores.modelo.SituacionIVA;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementacion de la interfaz IImportadorManager.
 */
public class ImportadorManager implements IImportadorManager {

	/**
	 * Field-injected by Spring; every manager field stays null until the container wires the bean.
	 */
	@Autowired
	private INodoManager nodoManager;
	@Autowired
	private IGenericEntidadManager genericEntidadManager;
	@Autowired
	private ITipoBasicManager<Moneda> monedaManager;
	@Autowired
	private IValorManager valorManager;
	@Autowired
	private IConceptoManager conceptoManager;
	@Autowired
	private IProductoManager<Producto, Grupo> productoManager;
	@Autowired
	private IBasicReadOnlyManager<SituacionIVA> situacionIvaManager;
	@Autowired
	private IBasicManager<EntidadRelacion> entidadRelacionManager;
	@Autowired
	private ITipoBasicManager<TipoRelacion> tipoRelacionManager;
	@Autowired 
	private ICentroEmisionManager centroEmisionManager;
	/**
	 * The qualifier selects the bean named proveedorFullManager among the IEntidadManager
	 * candidates.
	 */
	@Autowired
	@Qualifier("proveedorFullManager")
	private IEntidadManager<Proveedor, EntidadRelacion> proveedorFullManager;
	@Autowired
	protected ObjectMapper objectMapper;
	
	@Override
	public ITipoBasicManager<TipoRelacion> getTipoRelacionManager() {
		return tipoRelacionManager;
	}
	
	@Override
	public IEntidadManager<Proveedor, EntidadRelacion> getProveedorFullManager() {
		return proveedorFullManager;
	}
	
	@Override
	public IBasicManager<EntidadRelacion> getEntidadRelacionManager() {
		return entidadRelacionManager;
	}
	
	@Override
	public IGenericEntidadManager getGenericEntidadManager() {
		return genericEntidadManager;
	}
	
	@Override
	public IBasicReadOnlyManager<SituacionIVA> getSituacionIvaManager() {
		return situacionIvaManager;
	}
	
	/**
	 * SUPPORTS joins a running transaction if there is one and otherwise runs without one. This
	 * applies only when the call goes through a Spring proxy.
	 */
	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public IConceptoManager getConceptoManager() {
		return conceptoManager;
	}
	
	@Override
	public IProductoManager<Producto, Grupo> getProductoManager() {
		return productoManager;
	}
	
	@Override
	public IValorManager getValorManager() {
		return valorManager;
	}

	@Override
	public INodoManager getNodoManager() {
		return nodoManager;
	}

	@Override
	public ITipoBasicManager<Moneda> getMonedaManager() {
		return monedaManager;
	}

	@Override
	public ObjectMapper getObjectMapper() {
		return objectMapper;
	}
	
	public ICentroEmisionManager getCentroEmisionManager() {
		return centroEmisionManager;
	}
	
	/**
	 * Shared by the import error paths below.
	 */
	protected final Logger logger = Logger.getLogger(ImportadorManager.class);

	@Override
	public Map<Valor, List<String>> obtenerValoresPorTipoFormato(
			InputStream inputStream, TipoFormato formatType) {
		Map<Valor, List<String>> valoresModelo = new HashMap<>();
		// The factory receives this manager, which formatters such as FormatoPresentacionCafabo
		// keep for their lookups.
		FormateadorValorGenerico formato = FormateadorFactory.getFormateador(formatType.getId(), inputStream, this);
		if(formato == null) {
			logger.error(MessagesManager.tra("@@brinovik.api.validation.unsupported.format", new String[]{formatType.getNombre()}));
			// An unsupported format returns null after logging a translated message with the
			// format's name; this differs from the empty map returned for an unreadable file.
			return null;
		} 
		List<? extends ValorGenerico> valoresFormateados = formato.procesarArchivo();
		// A null result from procesarArchivo is treated as an invalid file, and the empty map
		// created above is returned.
		if(valoresFormateados == null) {
			logger.error(MessagesManager.tra("@@brinovik.api.validation.invalid.file.format"));
			return valoresModelo;
		}
		// Replaces the empty map with the formatter's own map of valores to string lists.
		valoresModelo = formato.obtenerValoresModelo(valoresFormateados);
		return valoresModelo;
	}

}
