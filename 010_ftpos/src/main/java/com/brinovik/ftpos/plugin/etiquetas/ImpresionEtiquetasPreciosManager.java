package com.brinovik.ftpos.plugin.etiquetas;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.spool.fiscal.util.TemplateUtil;
import com.brinovik.ftpos.spool.fiscal.util.TemplateUtilVersion5Pdf;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.contrato.promocion.IPromoUsoElemento;
import com.brinovik.ftweb.contrato.promocion.PromocionPrioridad;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoFiltroConsultaMultiple;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;
import com.brinovik.ftweb.spool.ImpresionRaw;
import com.brinovik.ftweb.spool.Plantilla;
import com.brinovik.ftweb.spool.TipoImpresion;
import com.brinovik.ftweb.valores.receta.modelo.Clasificacion;
import com.brinovik.ftweb.valores.receta.modelo.ClasificacionGrupo;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/*
 * Manager para Impresion de precios de Etiquetas
 */
public class ImpresionEtiquetasPreciosManager implements IImpresionEtiquetasPreciosManager {

	/* Log */
	private final Logger logger = Logger.getLogger(this.getClass());

	/* Core Manager */
	@Autowired
	private ICoreManager coreManager;

	@Autowired
	private IImpresionManager impresionManager;

	@Autowired
    protected ILocalSession localSession;

	/*Plantilla Manager*/
	@Autowired
    private IBasicReadOnlyManager<Plantilla> plantillaManager;

	/*Clasificacion Manager*/
	@Autowired
    private IBasicManager<Clasificacion> clasificacionManager;

	/** Promoción → Etiqueta. */
	private PrecioPromoEtiquetaManager precioPromoEtiquetaManager;

	/**
	 * Impresión de precios de etiquetas.
	 */
	public void imprimirEtiquetasDePrecios(){

		//Obtenemos el Manager de Productos
		if(this.getProductoManager() == null || this.getProductoManager().getNodoPorProductoManager() == null){
			logger.warn("No existe un manager para Nodo por Producto ");
			return;
		}

		//Obtenemos el Tipo de Operacion
		TipoOperacion tipoOperacion = (TipoOperacion)this.coreManager.getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_VENTA_CON_TICKET_POS);


		//Obtenemos el Tipo de Impresion
		TipoImpresion tipoImpresion = this.obtenerTipoDeImpresionEtiquetas();
		if(tipoImpresion == null){
			logger.warn("No existe un tipo de impresión configurado para Impresión de Etiquetas.");
			return;
		}

		//Obtenemos el Puesto de Venta
		PuestoVentaThin puestoVenta = this.getLocalSession().getPuestoVenta();

		//Obtenemos el Dispositivo de Impresion
		Dispositivo dispositivo = this.obtenerDispositivoImpresionEtiquetas(puestoVenta, tipoImpresion);
		if(dispositivo == null){
			logger.warn("No existe un dispositivo de impresión configurado para Impresión de Etiquetas.");
			return;
		}

		//Obtenemos la Plantilla de Impresion.
		Plantilla plantilla = this.obtenerPlantillaImpresionEtiquetas();
		if(plantilla == null){
			logger.warn("No existe una plantilla para la Impresión de Etiquetas.");
			return;
		}

		//La cantidad de copias de etiquetas de precios es 1.
		int cantidadDeCopias = 1;

		//Obtenemos la fecha de la ultima impresion de etiquetas
		Calendar fechaPrecioDesde = this.obtenerFechaDesde();
		// Snapshot of the range start, compared per product against each price update time in
		// emitirEtiquetasDePrecios.
		Date fecDesde = fechaPrecioDesde.getTime();
		Calendar fechaPrecioHasta = Calendar.getInstance();

		Nodo nodo = this.coreManager.getNodoManager().getNodoSesion();

		//Si hay un clasificador, obtuve los ids de los grupos contenidos en él
		List<Long> idsGrupos = this.obtenerIdsGruposClasificador();

		//Seteamos el rango de Fecha Precio
		boolean setRange = true;

		//Seteamos el rango de Stock
		BigDecimal stockDesde = BigDecimal.ONE;
		BigDecimal stockHasta = null;

		// Only products with a price change between the last print (or today's midnight) and now,
		// and with stock from 1 upward, are requested.
		ProductoFiltroConsultaMultiple filtro = ProductoFiltroConsultaMultiple.crear()
										.conTextoBusqueda("%%%")
										.conNodo(nodo)
										.conIdsGrupos(idsGrupos)
										.conTipoBusquedaCompra()
										.conRangoStock(stockDesde, stockHasta)
										.conRangoFechaPrecio(fechaPrecioDesde, fechaPrecioHasta);

		ProductoResultado resultado = ProductoResultado.crear().conPrecios().conGrupos().conStock();

		List<Producto> listaProductos = this.getProductoManager().
					findEnabledByNameExpressionConsultaMultipleProducto(
							filtro,
							IProductoManager.SimilaritySearch.ASK,
							resultado,
							setRange);

		// With no products nothing is emitted and the stored last-print date is left unchanged, so
		// the next run reuses the same start of the price-date range.
		if(CollectionUtils.isNotEmpty(listaProductos)){
			boolean emitidas = false;
			try{
				// Only when every label was emitted is the last-print date advanced just after; if
				// this returns false or throws, the next run's price-date range starts as this one.
				emitidas = emitirEtiquetasDePrecios(puestoVenta, tipoOperacion, tipoImpresion, dispositivo, plantilla, fecDesde, listaProductos, cantidadDeCopias, nodo, fechaPrecioHasta);
			}
			catch(Exception e){
				System.out.println("Falló la Impresión de Etiquetas de Precios de Productos.");
				logger.error(e.getMessage());
			}

			//Si se imprimieron los productos, actualizamos la fecha.
			if (emitidas) {
				Parametro.getManagerInstance().setUltimaFechaImpresionEtiquetasPrecios(Calendar.getInstance());
			}
		}

	}

	/*
	 * Obtiene si existe un clasificador con nombre similar al parametro "clasificador etiqueta del producto".
	 */
	private List<Long> obtenerIdsGruposClasificador(){

		String clasificador =Parametro.getManagerInstance().getClasificadorEtiquetasPrecios();

		//Si el valor para clasificador es blanck, no hay de donde buscar
		if(StringUtils.isBlank(clasificador) || clasificacionManager == null){
			// A blank parameter or a missing classification manager gives the same empty list as a
			// name that matches nothing.
			return Collections.emptyList();
		}

		List<Long> idsGrupos = new ArrayList<>();

		//Primero buscamos entre los clasificadores
		List<Clasificacion> clasificaciones = clasificacionManager.findByName(clasificador);

		//Si no hay clasificadores con ese nombre,
		//buscamos entre los grupos de productos.
		if(CollectionUtils.isEmpty(clasificaciones)){
			// Product groups are searched only when no classification matches. A matching
			// classification with no groups still yields an empty list without falling back.
			List<Grupo> grupos = this.getProductoManager().getGrupoDeProductosManager().findByName(clasificador);

			if(CollectionUtils.isNotEmpty(grupos)){
				idsGrupos = this.getProductoManager().getGrupoDeProductosManager().getIds(grupos);
			}
			return idsGrupos;
		}

		for(Clasificacion clasificacion : clasificaciones){
			Set<ClasificacionGrupo> clasificacionesGrupo = clasificacion.getClasificacionesGrupo();
			if(CollectionUtils.isEmpty(clasificacionesGrupo)){
				continue;
			}

			for(ClasificacionGrupo clasificacionGrupo : clasificacionesGrupo){
				GrupoBase grupo = clasificacionGrupo.getGrupo();
				if(grupo == null){
					continue;
				}
				// Not deduplicated: a group linked from two matching classifications is added
				// twice.
				idsGrupos.add(grupo.getId());
			}
		}
		return idsGrupos;
	}

	/*
	 * Obtiene el tipo de impresion para Impresion de Etiquetas
	 */
	private TipoImpresion obtenerTipoDeImpresionEtiquetas(){

		//Obtenemos el Tipo de Impresion
		ImpresionRaw impresionRaw = this.impresionManager.getImpresionRaw(Acciones.RPT_GENERAR_ETIQUETAS_PRODUCTO.toString());

		if(impresionRaw == null){
			return null;
		}

		TipoImpresion tipoImpresion = impresionRaw.getTipoImpresion();
		if(tipoImpresion == null){
			return null;
		}

		return tipoImpresion;
	}

	/*
	 * Obtiene el dispositivo de impresion para Impresion de Etiquetas
	 */
	private Dispositivo obtenerDispositivoImpresionEtiquetas(PuestoVentaThin puestoVenta, TipoImpresion tipoImpresion){

		//Obtenemos el Dispositivo de Impresion
		Dispositivo dispositivo;
		try{
			dispositivo = this.impresionManager.getDispositivo(puestoVenta, tipoImpresion);
		}
		catch(Exception e){
			// Any failure looking up the device is reported as no device, so the caller logs it
			// and stops the run.
			return null;
		}
		return dispositivo;
	}

	/*
	 * Obtiene la plantilla de impresion para Impresion de Etiquetas
	 */
	private Plantilla obtenerPlantillaImpresionEtiquetas(){

		String nombrePlantilla = Parametro.getManagerInstance().getNombrePlantillaEtiquetasPrecios();

		//Si no hay un nombre de plantilla para etiquetas de impresion,
		//El nombre de la plantilla sera 'ETIQUETAS'
		if(StringUtils.isBlank(nombrePlantilla)){
			// Default template name when the parameter is blank.
			nombrePlantilla = "ETIQUETAS";
		}

		List<Plantilla> listaPlantillas = this.plantillaManager.findByName(nombrePlantilla);
		if(CollectionUtils.isEmpty(listaPlantillas)){
			return null;
		}

		// When several templates share the name, the first one returned is used.
		return listaPlantillas.get(0);
	}

	/*
	 * Obtiene la fecha desde
	 * El sistema guarda la fecha de la ultima impresion de Etiquetas de Precios.
	 */
	private Calendar obtenerFechaDesde(){

		Calendar fechaPrecioDesde = Parametro.getManagerInstance().getUltimaFechaImpresionEtiquetasPrecios();
		//Si nunca se hizo una impresion, se setea el rango.
		//Desde es el inicio del dia de hoy.(Yyyy-MM-DD - 00:00:00.00)
		if(fechaPrecioDesde == null){
			// First run ever: the range starts at midnight today, local time, e.g. a run at 15:40
			// starts from 00:00:00.000 of the same day.
			fechaPrecioDesde = Calendar.getInstance();
			if(fechaPrecioDesde != null){
				fechaPrecioDesde.set(Calendar.HOUR, 0);
				// Set after HOUR so the final hour of day is 0 regardless of AM/PM.
				fechaPrecioDesde.set(Calendar.HOUR_OF_DAY, 0);
				fechaPrecioDesde.set(Calendar.MINUTE, 0);
				fechaPrecioDesde.set(Calendar.SECOND, 0);
				fechaPrecioDesde.set(Calendar.MILLISECOND, 0);
			}
		}

		return fechaPrecioDesde;
	}

	/*
	 * Emite las Etiquetas de precio
	 */
	private boolean emitirEtiquetasDePrecios(PuestoVentaThin puestoVenta, TipoOperacion tipoOperacion, TipoImpresion tipoImpresion, Dispositivo dispositivo, Plantilla plantilla, Date fecDesde, List<Producto> listaProductos, int copias, Nodo nodo, Calendar fechaReferencia) {

		// Resolución de promociones vigentes para la fecha de referencia.
		List<PromocionPrioridad> promosVigentes = null;
		Map<Long, List<IPromoUsoElemento<? extends Basic>>> elementosPromos = null;
		// Without a promo manager both promo structures stay null and labels carry only the base
		// price.
		if (precioPromoEtiquetaManager != null) {
			// Promotions are loaded once per run, valid at fechaReferencia (the range end), and
			// shared by every product.
			promosVigentes = precioPromoEtiquetaManager.cargarPromosVigentes(nodo, fechaReferencia);
			elementosPromos = precioPromoEtiquetaManager.cargarElementosPromos(promosVigentes, nodo);
		}

		SegUsuario usuarioCreacion = null;

		// Each product gets its own operation, template render and print job.
		for(Producto producto : listaProductos) {

			//Si la fecha de actualizacion del precio es anterior a la fecha desde, no se imprime
			if (producto.getNodoPorProductoPrecio() != null && producto.getNodoPorProductoPrecio().getFechaActualizacion() != null) {

				Calendar fechaActualizacion = producto.getNodoPorProductoPrecio().getFechaActualizacion();
				Date fechaAct = fechaActualizacion.getTime();
				logger.info("[DEBUG fechas] fecDesde=" + fecDesde + " | fechaAct=" + fechaAct + " | fecDesde.after(fechaAct)=" + fecDesde.after(fechaAct));

				// Si la fecha de referencia es posterior a la última actualización, omitir
				if (fecDesde.after(fechaAct)) {
				    continue;
				}

				String texto = ("Desde " + fecDesde + " - Hasta " + fechaAct);

				if (fecDesde.after(fechaAct)) {
				    System.out.println(texto + " -> Rechazada");
				    continue;
				}


			}
			TipoValor tipoValor = (TipoValor)this.coreManager.getValorManager().getTipoValorManager().findById(TipoValorBase.ID_IMPRESION_DE_ETIQUETAS);

			//Es necesario el Usuario de Creacion
            // para mostrarlo en la plantilla
            if(producto.getObjUsuarioCreacion() != null){
            	// Declared outside the loop, so a product with no creation user reuses the last
            	// non-null one seen; before any is found it stays null.
            	usuarioCreacion = producto.getObjUsuarioCreacion();
            }

            //Creo la operacion de ticket POS de Impresion de etiquetas
			Operacion operacion = new Operacion();
			operacion.setTipoOperacion(tipoOperacion);

			//Creo el valor comprobante de Impresion de etiquetas
			Valor valor = new Valor();
			valor.setTipoValor(tipoValor);

			//Seteo el valor como comprobante, para que luego se lo pueda imprimir
			operacion.addOperacionValor(valor, true);

			//Obtengo la operacion valor comprobante
			Valor comp = operacion.getComprobante();
			comp.setOrden("1");

            //Creo la linea con el precio unitario,
            //será leido por la plantilla
            ItemValor iv = new ItemValor();
            iv.setProducto(producto);

            // Resolver promo y poblar atributos del ItemValor.
            BigDecimal precioBase = producto.getNodoPorProductoPrecio().getPrecioVenta();
            // The base price is always set; promo fields are added only when a promo resolves for
            // the product.
            iv.setPrecioUnitario(precioBase);

            if (precioPromoEtiquetaManager != null) {
                PromoEtiquetaResultado promo = precioPromoEtiquetaManager.resolverPromoParaEtiqueta(
                        producto, precioBase, promosVigentes, elementosPromos);
                if (promo != null) {
                    iv.setPrecioPromoEtiqueta(promo.getPrecioConDescuento());
                    iv.setTextoOfertaEtiqueta(promo.getObservacion());
                    iv.setPorcentajeDescuentoEtiqueta(promo.getPorcentajeDescuento());
                    // NxM promo
                    iv.setCantidadPackEtiqueta(promo.getCantidadPack());
                    iv.setPrecioPackEtiqueta(promo.getPrecioPackEtiqueta());
                    // Vigencia
                    iv.setVigenciaHastaPromoEtiqueta(promo.getVigenciaHasta());

                    // Detalle de la promo resuelta
                    logger.info("[#254657] Promo resuelta para producto id=" + producto.getId()
                            + " nombre=" + producto.getNombre()
                            + " | precioBase=" + precioBase
                            + " | tipoAplicacion=" + promo.getTipoAplicacion()
                            + " | precioConDescuento=" + promo.getPrecioConDescuento()
                            + " | porcentajeDescuento=" + promo.getPorcentajeDescuento()
                            + " | observacion=" + promo.getObservacion()
                            + " | cantidadPack=" + promo.getCantidadPack()
                            + " | precioPackEtiqueta=" + promo.getPrecioPackEtiqueta()
                            + " | vigenciaHasta=" + (promo.getVigenciaHasta() != null
                                ? new SimpleDateFormat("yyyy-MM-dd").format(promo.getVigenciaHasta().getTime())
                                : "null"));
                } else {
                    logger.info("[#254657] Sin promo para producto id=" + producto.getId()
                            + " nombre=" + producto.getNombre());
                }
            }

            comp.addItemValor(iv);

            String textoAImprimir = null;
            try {
            	textoAImprimir = this.ejecutarPlantilla(operacion, plantilla, dispositivo, usuarioCreacion);

			} catch (Exception e) {
				logger.error(e.getMessage());
				// Stops the whole run at the first failing product; labels already sent for
				// earlier products stay printed.
				return false;
			}

			// A template with no version is printed as version 0.
			Integer versionPlantilla = plantilla.getVersion() == null? 0 : plantilla.getVersion().intValue();

			// Version 5 templates have their PDF markers stripped before the text goes to the
			// printer.
			if (plantilla.getVersion() != null && plantilla.getVersion().intValue() == 5) {
			    textoAImprimir = TemplateUtilVersion5Pdf.eliminaMarcadoresPdf(textoAImprimir);
			}

			try {
				// With cantidadDeCopias fixed at 1 the value passed here is 0.
				this.impresionManager.imprimir(puestoVenta, tipoImpresion, textoAImprimir, (short)(copias - 1), versionPlantilla.shortValue());

			} catch (Exception e) {
				System.out.println("Error al crear la Impresión de Etiquetas.");
				logger.warn("Error al crear la Impresión de Etiquetas.");
				// Same as a render failure: the remaining products are not printed.
				return false;
			}
		}

		return true;
	}


	/**
	 * Ejecuta la plantilla para una operacion valor recibida.
	 */
	private String ejecutarPlantilla(Operacion operacion, Plantilla plantilla, Dispositivo dispositivo, SegUsuario usuarioCreacion){

		//Inicializo las variables
		StringBuffer sb = new StringBuffer();
		OperacionAdapter operacionAdapter = new OperacionAdapter(operacion, this.coreManager);
		OperacionValorAdapter ova = operacionAdapter.getOperacionValorComprobante();

		//Para cada operacion valor, inicializo la entidad y el nodo de creacion
		for(OperacionValorAdapter ov : operacionAdapter.getOperacionesValor()) {
			// Entity and creation node of every operation value are initialized before rendering
			// so the template can read them.
			this.coreManager.getGenericEntidadManager().initializeAll(ov.getEntidad(), true, true);
			this.coreManager.getGenericEntidadManager().initializeAll(ov.getPrimerValor().getNodoCreacion(), true, true);
		}

		//Ejecuto la plantilla y Seteo los parametros
		String rta = "";
		try {
			// A render error is thrown on to the caller, which stops the run instead of printing
			// an empty label.
			rta = TemplateUtil.render(plantilla, ova, dispositivo, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		sb.append(rta);

		return sb.toString();
	}

	/**
	 * Setter para inyección del PrecioPromoEtiquetaManager.
	 */
	public void setPrecioPromoEtiquetaManager(PrecioPromoEtiquetaManager precioPromoEtiquetaManager) {
		this.precioPromoEtiquetaManager = precioPromoEtiquetaManager;
	}

	public ILocalSession getLocalSession() {
		return localSession;
	}

	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}

	@SuppressWarnings("unchecked")
	public IProductoManager<Producto, Grupo> getProductoManager() {
		// Unchecked cast; the manager returned by the item-value manager must handle Producto and
		// Grupo.
		return (IProductoManager<Producto,Grupo>)this.coreManager.getItemValorManager().getProductoManager();
	}
}
