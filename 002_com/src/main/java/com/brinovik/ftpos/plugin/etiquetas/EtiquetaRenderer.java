package com.brinovik.ftpos.plugin.etiquetas;

import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.spool.fiscal.util.TemplateUtil;
import com.brinovik.ftpos.spool.fiscal.util.TemplateUtilVersion5Pdf;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.spool.Plantilla;
import com.brinovik.ftweb.spool.TipoImpresion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Renders shelf labels with a template and sends them to the print queue. Each label is the
 * template run on a label-printing ticket operation holding one line with the product, its list
 * price and, when there is one, its promotion.
 */
public class EtiquetaRenderer {

	private static final int VERSION_PLANTILLA_PDF = 5;

	private final Logger logger = Logger.getLogger(getClass());

	@Autowired
	private ICoreManager coreManager;

	@Autowired
	private IImpresionManager impresionManager;

	/**
	 * One label to render: the product, the list price and the promotion (null when the label
	 * shows the list price only).
	 */
	public static class EtiquetaRenderItem {
		private final Producto producto;
		private final BigDecimal precioLista;
		private final PromoEtiquetaResultado promo;

		public EtiquetaRenderItem(Producto producto, BigDecimal precioLista, PromoEtiquetaResultado promo) {
			this.producto = producto;
			this.precioLista = precioLista;
			this.promo = promo;
		}
	}

	public boolean esPlantillaVersionPdf(Plantilla plantilla) {
		return plantilla.getVersion() != null && plantilla.getVersion().intValue() == VERSION_PLANTILLA_PDF;
	}

	/** A template with no version prints as version 0. */
	public Integer obtenerVersionPlantilla(Plantilla plantilla) {
		return plantilla.getVersion() == null ? 0 : plantilla.getVersion();
	}

	public long obtenerLongitudLoteEtiquetas() {
		return Parametro.getManagerInstance().getLongitudLoteEtiquetas();
	}

	/**
	 * How many labels of this template go in one print job: the batch length (in characters) over
	 * the length of the template, at least 1. A length of 0, the default, prints one label per job.
	 */
	public int obtenerCantidadEtiquetasLote(long longitudLote, Plantilla plantilla) {
		int longitudPlantilla = StringUtils.length(plantilla.getContenido());
		if (longitudLote <= 0 || longitudPlantilla == 0) {
			return 1;
		}
		return (int) Math.max(1L, Math.min(Integer.MAX_VALUE, longitudLote / longitudPlantilla));
	}

	/**
	 * The text of one label, or "" when the template cannot be run; such a label is not printed.
	 */
	public String generarTextoEtiqueta(Producto producto, TipoOperacion tipoOperacion, Plantilla plantilla,
			Dispositivo dispositivo, TipoValor tipoValor, BigDecimal precioBase, PromoEtiquetaResultado promo) {
		Operacion operacion = new Operacion();
		operacion.setTipoOperacion(tipoOperacion);
		Valor valor = new Valor();
		valor.setTipoValor(tipoValor);
		// The value is the voucher of the operation, so the template prints it.
		operacion.addOperacionValor(valor, true);
		Valor comp = operacion.getComprobante();
		comp.setOrden("1");

		ItemValor iv = new ItemValor();
		iv.setProducto(producto);
		iv.setPrecioUnitario(precioBase);
		if (promo != null) {
			iv.setPrecioPromoEtiqueta(promo.getPrecioConDescuento());
			iv.setTextoOfertaEtiqueta(promo.getObservacion());
			iv.setPorcentajeDescuentoEtiqueta(promo.getPorcentajeDescuento());
			iv.setCantidadPackEtiqueta(promo.getCantidadPack());
			iv.setPrecioPackEtiqueta(promo.getPrecioPackEtiqueta());
			iv.setVigenciaHastaPromoEtiqueta(promo.getVigenciaHasta());
		}
		comp.addItemValor(iv);

		try {
			OperacionAdapter operacionAdapter = new OperacionAdapter(operacion, coreManager);
			OperacionValorAdapter ova = operacionAdapter.getOperacionValorComprobante();
			// Entity and creation node are loaded before rendering so the template can read them.
			for (OperacionValorAdapter ov : operacionAdapter.getOperacionesValor()) {
				coreManager.getGenericEntidadManager().initializeAll(ov.getEntidad(), true, true);
				coreManager.getGenericEntidadManager().initializeAll(ov.getPrimerValor().getNodoCreacion(), true, true);
			}
			return TemplateUtil.render(plantilla, ova, dispositivo, null);
		} catch (Exception e) {
			logger.error("Error al generar la etiqueta del producto id=" + producto.getId(), e);
			return "";
		}
	}

	/**
	 * Queues each text as one print job. A failure is thrown to the caller, so it records no label
	 * of the batch as printed.
	 */
	public void imprimirEtiquetas(PuestoVentaThin puestoVenta, TipoImpresion tipoImpresion, List<String> etiquetas,
			int cantidadDeCopias, Integer versionPlantilla) {
		for (String etiqueta : etiquetas) {
			impresionManager.imprimir(puestoVenta, tipoImpresion, etiqueta, (short) (cantidadDeCopias - 1),
					versionPlantilla.shortValue());
		}
	}

	/**
	 * Renders and prints a batch of labels with one template and returns how many were printed.
	 * Labels of a continuous batch are joined in one job, opened by a line break and closed by the
	 * cut sequence; otherwise each label is its own job.
	 */
	public int emitirLote(PuestoVentaThin puestoVenta, TipoOperacion tipoOperacion, TipoImpresion tipoImpresion,
			TipoValor tipoValor, Dispositivo dispositivo, Plantilla plantilla, List<EtiquetaRenderItem> items,
			int copias, boolean etiquetaContinua) {
		boolean versionPdf = esPlantillaVersionPdf(plantilla);
		List<String> etiquetas = new ArrayList<>();
		StringBuilder continuo = new StringBuilder("\n");
		int cantidad = 0;
		for (EtiquetaRenderItem item : items) {
			String texto = generarTextoEtiqueta(item.producto, tipoOperacion, plantilla, dispositivo, tipoValor,
					item.precioLista, item.promo);
			if (StringUtils.isBlank(texto)) {
				continue;
			}
			if (versionPdf) {
				texto = TemplateUtilVersion5Pdf.eliminaMarcadoresPdf(texto);
			}
			if (etiquetaContinua) {
				continuo.append(texto);
			} else {
				etiquetas.add(texto);
			}
			cantidad++;
		}
		if (etiquetaContinua && cantidad > 0) {
			etiquetas.add(continuo.append("\n\n\n\u001Bm").toString());
		}
		imprimirEtiquetas(puestoVenta, tipoImpresion, etiquetas, copias, obtenerVersionPlantilla(plantilla));
		return cantidad;
	}
}
