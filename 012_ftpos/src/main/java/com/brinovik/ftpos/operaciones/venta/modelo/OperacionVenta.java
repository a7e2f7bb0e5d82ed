/*
 * Sale operation that meets the IIBB perception contract by passing itself to PercepcionHelper for
 * every provincial rate and amount. It also computes its own discount totals. Both discount
 * methods read the receipt (getComprobante) first and then walk the operation's values. They count
 * only entries not flagged as the receipt and whose value is not annulled. Sale subclasses inherit
 * all of this unchanged.
 */
package com.brinovik.ftpos.operaciones.venta.modelo;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.FacturaVenta;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.operaciones.tesoreria.pago.PercepcionHelper;
import com.brinovik.ftweb.operaciones.venta.modelo.IOperacionVentaPerceptibleDeIIBB;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OperacionVenta extends Operacion implements IOperacionVentaPerceptibleDeIIBB
{
	private static final long serialVersionUID = -8978717104215111272L;

	@Override 
	public BigDecimal getImportePercepcionIIBB()
	{
		// El importe de percepciones de IIBB no se calcula en esta operacion
		return null;
	}

	/** @deprecated */
	@Deprecated
	@Override
	public BigDecimal getAlicuotaIIBB() throws ValidationException
	{
		// Always null, like the IIBB amount above, so callers must handle a null rate.
		return null;
	}

	/**
	 * Each provincial rate getter passes this operation to the matching PercepcionHelper method
	 * and returns its result unchanged. Rate logic is therefore changed in the helper, not here.
	 */
	@Override
	public BigDecimal getAlicuotaPercepcionIIBBCaba() {
		return PercepcionHelper.getAlicuotaPercepcionIIBBCaba(this);
	}

	@Override
	public BigDecimal getAlicuotaPercepcionIIBBBsAs() {
		return PercepcionHelper.getAlicuotaPercepcionIIBBBsAs(this);
	}

	@Override
	public BigDecimal getAlicuotaPercepcionIIBBCatamarca() {
		return PercepcionHelper.getAlicuotaPercepcionIIBBCatamarca(this);
	}

	@Override
	public BigDecimal getAlicuotaPercepcionIIBBCordoba() {
		return PercepcionHelper.getAlicuotaPercepcionIIBBCordoba(this);
	}

	@Override
	public BigDecimal getAlicuotaPercepcionIIBBCorrientes() {
		return PercepcionHelper.getAlicuotaPercepcionIIBBCorrientes(this);
	}

	@Override
	public BigDecimal getAlicuotaPercepcionIIBBChaco() {
		return PercepcionHelper.getAlicuotaPercepcionIIBBChaco(this);
	}

	@Override
	public BigDecimal getAlicuotaPercepcionIIBBChubut() {
		return PercepcionHelper.getAlicuotaPercepcionIIBBChubut(this);
	}

	@Override
	public BigDecimal getAlicuotaPercepcionIIBBEntreRios() {
		return PercepcionHelper.getAlicuotaPercepcionIIBBEntreRios(this);
	}

	@Override
	public BigDecimal getAlicuotaPercepcionIIBBFormosa() {
		return PercepcionHelper.getAlicuotaPercepcionIIBBFormosa(this);
	}

	@Override
	public BigDecimal getAlicuotaPercepcionIIBBJujuy() {
		return PercepcionHelper.getAlicuotaPercepcionIIBBJujuy(this);
	}

	@Override
	public BigDecimal getAlicuotaPercepcionIIBBLaPampa() {
		return PercepcionHelper.getAlicuotaPercepcionIIBBLaPampa(this);
	}

	@Override
	public BigDecimal getAlicuotaPercepcionIIBBLaRioja() {
		return PercepcionHelper.getAlicuotaPercepcionIIBBLaRioja(this);
	}

	@Override
	public BigDecimal getAlicuotaPercepcionIIBBMendoza() {
		return PercepcionHelper.getAlicuotaPercepcionIIBBMendoza(this);
	}

	@Override
	public BigDecimal getAlicuotaPercepcionIIBBMisiones() {
		return PercepcionHelper.getAlicuotaPercepcionIIBBMisiones(this);
	}

	@Override
	public BigDecimal getAlicuotaPercepcionIIBBNeuquen() {
		return PercepcionHelper.getAlicuotaPercepcionIIBBNeuquen(this);
	}

	@Override
	public BigDecimal getAlicuotaPercepcionIIBBRioNegro() {
		return PercepcionHelper.getAlicuotaPercepcionIIBBRioNegro(this);
	}

	@Override
	public BigDecimal getAlicuotaPercepcionIIBBSalta() {
		return PercepcionHelper.getAlicuotaPercepcionIIBBSalta(this);
	}

	@Override
	public BigDecimal getAlicuotaPercepcionIIBBSanJuan() {
		return PercepcionHelper.getAlicuotaPercepcionIIBBSanJuan(this);
	}

	@Override
	public BigDecimal getAlicuotaPercepcionIIBBSanLuis() {
		return PercepcionHelper.getAlicuotaPercepcionIIBBSanLuis(this);
	}

	@Override
	public BigDecimal getAlicuotaPercepcionIIBBSantaCruz() {
		return PercepcionHelper.getAlicuotaPercepcionIIBBSantaCruz(this);
	}

	@Override
	public BigDecimal getAlicuotaPercepcionIIBBSantaFe() {
		return PercepcionHelper.getAlicuotaPercepcionIIBBSantaFe(this);
	}

	@Override
	public BigDecimal getAlicuotaPercepcionIIBBSgoDelEstero() {
		return PercepcionHelper.getAlicuotaPercepcionIIBBSgoDelEstero(this);
	}

	@Override
	public BigDecimal getAlicuotaPercepcionIIBBTierraDelFuego() {
		return PercepcionHelper.getAlicuotaPercepcionIIBBTierraDelFuego(this);
	}

	@Override
	public BigDecimal getAlicuotaPercepcionIIBBTucuman() {
		return PercepcionHelper.getAlicuotaPercepcionIIBBTucuman(this);
	}

	/**
	 * The amount getters follow the same pattern: one PercepcionHelper call per province, with
	 * this operation as the only input.
	 */
	@Override
	public BigDecimal getPercepcionIIBBCaba() {
		return PercepcionHelper.getPercepcionIIBBCaba(this);
	}

	@Override
	public BigDecimal getPercepcionIIBBBsAs() {
		return PercepcionHelper.getPercepcionIIBBBsAs(this);
	}

	@Override
	public BigDecimal getPercepcionIIBBCatamarca() {
		return PercepcionHelper.getPercepcionIIBBCatamarca(this);
	}

	@Override
	public BigDecimal getPercepcionIIBBCordoba() {
		return PercepcionHelper.getPercepcionIIBBCordoba(this);
	}

	@Override
	public BigDecimal getPercepcionIIBBCorrientes() {
		return PercepcionHelper.getPercepcionIIBBCorrientes(this);
	}

	@Override
	public BigDecimal getPercepcionIIBBChaco() {
		return PercepcionHelper.getPercepcionIIBBChaco(this);
	}

	@Override
	public BigDecimal getPercepcionIIBBChubut() {
		return PercepcionHelper.getPercepcionIIBBChubut(this);
	}

	@Override
	public BigDecimal getPercepcionIIBBEntreRios() {
		return PercepcionHelper.getPercepcionIIBBEntreRios(this);
	}

	@Override
	public BigDecimal getPercepcionIIBBFormosa() {
		return PercepcionHelper.getPercepcionIIBBFormosa(this);
	}

	@Override
	public BigDecimal getPercepcionIIBBJujuy() {
		return PercepcionHelper.getPercepcionIIBBJujuy(this);
	}

	@Override
	public BigDecimal getPercepcionIIBBLaPampa() {
		return PercepcionHelper.getPercepcionIIBBLaPampa(this);
	}

	@Override
	public BigDecimal getPercepcionIIBBLaRioja() {
		return PercepcionHelper.getPercepcionIIBBLaRioja(this);
	}

	@Override
	public BigDecimal getPercepcionIIBBMendoza() {
		return PercepcionHelper.getPercepcionIIBBMendoza(this);
	}

	@Override
	public BigDecimal getPercepcionIIBBMisiones() {
		return PercepcionHelper.getPercepcionIIBBMisiones(this);
	}

	@Override
	public BigDecimal getPercepcionIIBBNeuquen() {
		return PercepcionHelper.getPercepcionIIBBNeuquen(this);
	}

	@Override
	public BigDecimal getPercepcionIIBBRioNegro() {
		return PercepcionHelper.getPercepcionIIBBRioNegro(this);
	}

	@Override
	public BigDecimal getPercepcionIIBBSalta() {
		return PercepcionHelper.getPercepcionIIBBSalta(this);
	}

	@Override
	public BigDecimal getPercepcionIIBBSanJuan() {
		return PercepcionHelper.getPercepcionIIBBSanJuan(this);
	}

	@Override
	public BigDecimal getPercepcionIIBBSanLuis() {
		return PercepcionHelper.getPercepcionIIBBSanLuis(this);
	}

	@Override
	public BigDecimal getPercepcionIIBBSantaCruz() {
		return PercepcionHelper.getPercepcionIIBBSantaCruz(this);
	}

	@Override
	public BigDecimal getPercepcionIIBBSantaFe() {
		return PercepcionHelper.getPercepcionIIBBSantaFe(this);
	}

	@Override
	public BigDecimal getPercepcionIIBBSgoDelEstero() {
		return PercepcionHelper.getPercepcionIIBBSgoDelEstero(this);
	}

	@Override
	public BigDecimal getPercepcionIIBBTierraDelFuego() {
		return PercepcionHelper.getPercepcionIIBBTierraDelFuego(this);
	}

	@Override
	public BigDecimal getPercepcionIIBBTucuman() {
		return PercepcionHelper.getPercepcionIIBBTucuman(this);
	}
	
	/**
	 * Sums discounts without VAT: the receipt's line and general discounts, then the general
	 * discount of each counted value, plus the affiliate discount when that value is a Convenio.
	 * Example: a Factura with line discount 10 and general 5, plus one live Convenio with general
	 * 2 and affiliate 3, gives 10+5+2+3 = 20.
	 */
	@Override
	public BigDecimal getTotalDescuentosSinIva() {
		// The summing path starts at zero, so with no Factura receipt and no counted values the
		// result is 0.
		BigDecimal total=BigDecimal.ZERO;
		Valor comprobante = this.getComprobante();
		//Factura con descuento total persistido
		if(comprobante instanceof FacturaVenta &&  ((FacturaVenta)comprobante).isUsarDescuentoTotalPersistido()){
			FacturaVenta comprobanteFactura = (FacturaVenta)comprobante;
			total=comprobanteFactura.getDescuentoTotalSinIVA();
			return total;
		}
		// A null or non-Factura receipt fails instanceof, so no receipt discounts are added and
		// only the values below contribute.
		if(comprobante instanceof Factura){
			Factura fc=(Factura)comprobante;
			total=total.add(fc.getDescuentoSinIva());
			total=total.add(fc.getDescuentoGeneralSinIva());
		}
		Iterator<OperacionValor> operaciones=this.getOperacionesValor().iterator();
		while ( operaciones.hasNext()) {
			OperacionValor ov = operaciones.next();
			Valor v= ov.getValor();
			// Entries flagged as the receipt and annulled values are left out; every other value
			// adds its general discount.
			if(!ov.getComprobante() && !v.isAnulado()){
				total=total.add(v.getDescuentoGeneralSinIva());
				// Only Convenio values add an affiliate discount, on top of the general one.
				if(v instanceof Convenio){
					Convenio c=(Convenio)v;
					total=total.add(c.getDescuentoAfiliadoSinIva());
				}
			}
		}
		return total;
	}
	
	@Override
	public List<BigDecimal> calcularTotalDescGravados(){
		List<BigDecimal> totales= new ArrayList<BigDecimal>();
		BigDecimal totalBrutoSinIva= BigDecimal.ZERO;
		BigDecimal totalDescuentosSinIva=  BigDecimal.ZERO;
		//Items
		if (this.getComprobante() != null)
		for (ItemValor iv : this.getComprobante().getItemsValor()) {
			// A null VAT type skips the item rather than raising an error, and ids 1 and 5 are
			// excluded from both totals.
			if(iv.getTipoAlicuotaIva()!=null && !iv.getTipoAlicuotaIva().getId().equals(1l) && !iv.getTipoAlicuotaIva().getId().equals(5L)){
					totalBrutoSinIva = totalBrutoSinIva.add(iv.getTotalSinIva());					
					// Each counted receipt item adds both its own discount and its general
					// discount.
					totalDescuentosSinIva= totalDescuentosSinIva.add(iv.getDescuentoSinIva()).add(iv.getDescuentoGeneralSinIva());					
			}
		}
		//Valores y Descuentos
		Iterator<OperacionValor> operaciones=this.getOperacionesValor().iterator();
		while ( operaciones.hasNext()) {
			OperacionValor ov = operaciones.next();
			Valor v= ov.getValor();
			// Same filter as in getTotalDescuentosSinIva: receipt-flagged entries and annulled
			// values are skipped.
			if(!ov.getComprobante() && !v.isAnulado()){
				// Value items add only discounts, never gross, so index 0 reflects the receipt
				// alone.
				for (ItemValor iv : v.getItemsValor()) {
					if(iv.getTipoAlicuotaIva()!=null && !iv.getTipoAlicuotaIva().getId().equals(1l) && !iv.getTipoAlicuotaIva().getId().equals(5L)){
						totalDescuentosSinIva= totalDescuentosSinIva.add(iv.getDescuentoGeneralSinIva());
						if(iv instanceof ItemConvenio){
							ItemConvenio ic=(ItemConvenio) iv;
							// The affiliate discount is added only when getDescuentoAfiliado is
							// present, checked before reading the without-VAT figure.
							if(ic.getDescuentoAfiliado()!=null)
								totalDescuentosSinIva= totalDescuentosSinIva.add(ic.getDescuentoAfiliadoSinIva());
						}
					}
				}
			}
		}
		
		// Gross goes first and discounts second; this position order is the only thing that tells
		// the two apart.
		totales.add(totalBrutoSinIva);
		totales.add(totalDescuentosSinIva);
		
		return totales;
	}
}
