/*
 * Defines the contract shared by the supplier order exporters: building the order file, reading
 * the response lines back into ItemValor items and backing up files. It also holds an enum that
 * maps numeric format ids to exporter classes. Two static factories work together.
 * getCompositeExportParaPedido bundles an order with its supplier node and validating-entity node
 * into a CompositeExport. getInstance then reads the format id from that validating node and
 * returns a new exporter for it.
 */
package com.brinovik.ftpos.compras.pedidos.exportadores;

import com.brinovik.ftpos.convenio.manager.IConvenioManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.domain.gestion.INodoPorEntidadManager;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorProveedor;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public interface IExportador {

	enum Exportador {
		/**
		 * Every constant has a distinct id. Each class must have an accessible no-argument
		 * constructor, because instances are created by reflection.
		 */
		GENERICO (2, "GENERICO", "Exportador Generico", ExportGenerico.class), DROGUERIA_SUIZO_ARGENTINA (3, "DZA", "Drogueria Suizo-Argentina", ExportSuizoBarracas.class),
		COFALOZA (4, "Cofaloza", "Cofaloza", ExportCofaloza.class),
		DISVAL (5,"Disval", "Disval", ExportDisval.class),
		COFARMEN (6,"Cofarmen", "Cofarmen", ExportCofarmen.class),
		DELSUD (7,"DelSud", "DelSud", ExportDelSud.class),
		MONROE (8,"Monroe", "Monroe", ExportMonroeAmericana.class),
		MEDIVEN (31, "Drogueria", "Drogueria",  ExportDrogueria.class),
		SUIZA (18, "Suiza", "Suiza",  ExportSuiza.class),
		CEO_GESTION (19, "CEO", "CEO Gestion", ExportCEOGestion.class),
		LUMARLE (32, "LUMARLE", "LUMARLE", ExportLumarle.class),
		ASOPROFARMA (38, "ASOPROFARMA", "ASOPROFARMA", ExportAsoproFarma.class),
		CARENA (46, "CARENA", "CARENA", ExportCarena.class),
		BRINOVIK (61, "BRINOVIK", "BRINOVIK", ExportBrinovik.class),
		JUFEC (63, "Jufec", "Jufec", ExportJufec.class),
		SPEEDMED (72, "SPEEDMED", "Speedmed", ExportSpeedmed.class);
		
		private final short id;
		private final String codigo;
		private final String descripcion;
		private final Class<? extends IExportador> clazz;
		
		public short getId() {
			return id;
		}

		public String getDescripcion() {
			return descripcion;
		}

		public String getCodigo() {
			return codigo;
		}
		
		public IExportador getInstance() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
			// Each call creates a new exporter. Reflection failures reach the caller as the
			// declared exceptions.
			return clazz.newInstance();
		}

		Exportador (int id, String codigo, String descripcion, Class<? extends IExportador> clazz) {
			this.id = (short) id;
			this.codigo = codigo;
			this.descripcion = descripcion;
			this.clazz = clazz;
		}
		
		public static String getDescripcionById(short id) {
			for (IExportador.Exportador e : IExportador.Exportador.values()) {
				if (e.getId() == id) return e.getDescripcion();
			}
			// An unknown id gets an empty description.
			return "";
		}
		
		public static IExportador.Exportador getById(short id) {
			for(IExportador.Exportador e : IExportador.Exportador.values()) {
				if (e.getId() == id) return e;
			}
			// An unknown id, such as 99, falls back to the generic exporter instead of failing.
			return IExportador.Exportador.GENERICO;
		}
	};
	
	short LINEA_OK = 0;
	short ARTICULO_EN_FALTA = 13;
	/**
	 * The response codes "F", "R" and "E" are what getCodigoRespuesta returns for each response
	 * line; for example, one exporter returns "R" only for a normal status and "F" for every
	 * other.
	 */
	String CODIGO_DE_RESPUESTA_FALTA = "F";
	String CODIGO_DE_RESPUESTA_OK = "R";
	String CODIGO_DE_RESPUESTA_ERR = "E";
	String EXPORT_ENCODING_FILE = "UTF-8";
	
	
	/**
	 * Implementations shown build the content with generarContenidoArchivo, passing the same
	 * errors builder, and then write it with createTextFile.
	 */
	boolean generarArchivo(CompositeExport data, StringBuilder errors);
	String generarContenidoArchivo(CompositeExport data, StringBuilder errors);
	
	List<ItemValor> extractData(CompositeExport data);
	List<ItemValor> extractData(List<String> lineas, CompositeExport data);
	void ajustarItemOriginal(ItemPedido itemPedido, ItemValor itemValor);
	boolean backupArchivos(CompositeExport data);
	boolean isRespuestaFull();
	
	static IExportador getInstance(CompositeExport ce) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		NodoPorEntidad npe = ce.getNodoPorEntidadValidadora();
		// Both missing-configuration cases log an error and return null, so callers must check for
		// null.
		if (npe == null) {
			Logger.getLogger(IExportador.class).error("IExportador.getInstance(ce): Se esperaba un NodoPorEntidad de una Entidad Validadora"); 
			return null;
		}
		if (npe.getTipoFormato() == null) {
			Logger.getLogger(IExportador.class).error("IExportador.getInstance(ce): El NodoPorEntidad del EV " + npe.getIdEntidad() + " no tiene TipoFormato. "
					+ "O es un error de configuración o es un uso incorrecto de este método.");
			return null;
		}
		// The validating entity's format id selects the enum constant, and any id that is not
		// registered yields the generic exporter.
		short idExportador = npe.getTipoFormato().getId().shortValue();
		return IExportador.Exportador.getById(idExportador).getInstance();
	}
	
	static CompositeExport getCompositeExportParaPedido(Pedido pedido, ICoreManager coreManager, StringBuffer errores) {
		// Passes no injected validating entity, so the one configured through the agreement is
		// used.
		return getCompositeExportParaPedido(pedido, coreManager, errores, null);
	}
	
	/**
	 * Factory de CompositeExport. Hay pedidos que no tienen configurado su Entidad Validadora, por lo cual, este m&eacute;todo
	 * recibe la posibilidad de inyectar un extremo de entidad validadora distinto al obtenido a travez del nodo por convenio 
	 * a traves del core. 
	 * 
	 * @param pedido pedido a exportar.
	 * @param coreManager.
	 * @param errores.
	 * @param nxEnteValidador extremo de entidad validadora con el cual se desea trabajar.
	 */
	static CompositeExport getCompositeExportParaPedido(Pedido pedido, ICoreManager coreManager, StringBuffer errores, NodoPorEntidad nxEnteValidador) {
		EntidadThin proveedor = pedido.getEntidad();
		Nodo nodoSesion = coreManager.getNodoManager().getNodoSesion();
		INodoPorEntidadManager nodoPorEntidadManager = coreManager.getNodoManager().getNodoPorEntidadManager();
		IConvenioManager convenioManager = coreManager.getOperacionManager().getConvenioManager();
		
		//Cargar el Nodo por proveedor.
		nodoPorEntidadManager.fillNodoPorEntidad(Arrays.asList(proveedor), nodoSesion);
		NodoPorProveedor nxeProv = (NodoPorProveedor) proveedor.getNodoPorEntidad(); 
		
		//Cargar el EV real.
		NodoPorEntidad nxeEV = nxEnteValidador;
		// An injected validating-entity node takes precedence. Only when none is given does the
		// lookup go through the agreement manager.
		if (nxeEV == null) {
			nxeEV = convenioManager.getNodoPorEntidadValidadora(proveedor);
		}
		if (nxeEV == null) {
			// Without a validating entity, the supplier's name goes into errores and no composite
			// is built.
			errores.append("El Proveedor " + proveedor.getNombre() + " no tiene configurada una Entidad Validadora");
			return null;
		}
		
		CompositeExport ce = new CompositeExport();
		ce.setNodoPorEntidadValidadora(nxeEV);
		ce.setPedido(pedido);
		ce.setNodoPorProveedor(nxeProv);
		return ce;
	}
	/**
	 * Es el valor que aparecerá como nombre del archivo txt por ejemplo
	 * en una descarga.
	 * default: pedido-(codificación)
	 */
	default String getNombreArchivoParaDescarga(CompositeExport ce) {
		// An order coded "A-15", for example, downloads as "pedido-A-15".
		return "pedido-"+ce.getPedido().getCodificacion();
	}
}
