package com.brinovik.ftpos.convenio.manager.validacion;

import com.brinovik.ftpos.conceptos.manager.IConceptoManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Paso final de la validacion: anula la cantidad de los items sin cobertura
 * y recalcula los valores-concepto del comprobante.
 */
public class PasoFinal extends PasoAbstracto {
	
	private void eliminarItemConvenio(final Set<ItemConvenio> icAEliminar, final ItemConvenio itemConvenio) {
		itemConvenio.setCantidad(BigDecimal.ZERO);
	}
	
	@Override
	public void execute() {
		
		// Convenios validated online or with forced coverage keep their quantities untouched.
		for (OperacionValorAdapterConvenio ovaConvenio: super.getRequest().getConvenios()){
			//Los convenios validados online o con cobertura forzada se omiten
			if ( ovaConvenio.isValidadoOnline() )
				continue;
			
			if ( ovaConvenio.isCoberturaForzada() )
				continue;
			
			final Map<Producto, List<Short>> productoItem = this.getContext().getProductoItems(ovaConvenio);
			
			for (Short idIC: super.getRequest().getNumerosDeOcurrencia()) {
				//Para planes de obra social, los items cuyo producto esta indexado se anulan
				if (ovaConvenio.getEntidad() instanceof PlanObraSocial && productoItem.containsKey(ovaConvenio.getProducto(idIC))) {
					ovaConvenio.setCantidad(idIC, BigDecimal.ZERO);
					continue;
				}
				BigDecimal cubierto = ovaConvenio.getMontoTotalCubierto(idIC);
				BigDecimal descAf = ovaConvenio.getDescuentoAfiliado(idIC);
				//Los items sin monto cubierto ni descuento al afiliado se anulan
				if ( (cubierto == null || BigDecimal.ZERO.compareTo(cubierto) == 0) &&
					 (descAf == null || BigDecimal.ZERO.compareTo(descAf) == 0) )
				{					
					ovaConvenio.setCantidad(idIC, BigDecimal.ZERO);
				}
			}
		}
		
		//Recalculo completo de valores-concepto
		IConceptoManager conceptoManager = this.getContext().getManager().getCoreManager().getConceptoManager();
		// Filled first, then recalculated for the comprobante, then for its convenios (the promotions, added before their
		// discounts, keep them as their concepts) and for the operation against that comprobante.
		conceptoManager.fillValoresConcepto(getRequest().getComprobante());
		conceptoManager.recalcularValoresConcepto(getRequest().getComprobante());
		getRequest().calcularValoresConcepto();
	}
}
