/*
 * Grid row for the sale's initial payment line, built on OperacionValorGridRow with false as the
 * second constructor argument. Deleting the row and editing its concept are refused, and base and
 * entity charge always read zero. The automatic discount is the sum of the non-zero discounts of
 * the invoice items in the single operation value, and its tooltip lists those same items as a
 * table. The general discount percentage is derived from the stored general discount amount and
 * the initial amount. Setting a percentage first asks for authorization, then writes it back as an
 * amount.
 */
package com.brinovik.ftpos.plugin.ventas.totales;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.grid.TrueEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFacturaVenta;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.valores.modelo.EstadoValidacionOnline;

import java.math.BigDecimal;
import java.util.Formatter;

import org.eclipse.swt.widgets.Display;

public class OperacionValorInicialGridRow extends OperacionValorGridRow {

	OperacionValorInicialGridRow(OperacionValorAdapter operacionValor) {
		super(operacionValor,false);
	}

	@Override
	public String getConcepto(){
		return super.getConcepto();
	}
	
	@Override
	protected String getConceptoToolTipText(){
		
		StringBuffer text = new StringBuffer(super.getConceptoToolTipText());
				
		// Adds one line for each operation value of the same operation where isComprobante is
		// false and the value is not an OperacionValorAdapterConvenio. A newline is added only
		// when text is already present, so an empty base tooltip does not start with a blank line.
		for(OperacionValorAdapter ovaCompOrigen: getOperacionValor().getOperacionAdapter().getOperacionesValor()){
			if(!ovaCompOrigen.isComprobante() && !(ovaCompOrigen instanceof OperacionValorAdapterConvenio)){
				if(text.length() > 0){
					text.append('\n');
				}
				text.append(MessagesManager.tra("@@NumeroComprobante")).append(" Origen: ")
					.append(ovaCompOrigen.getValor().getTipoValor() .getDescripcion()).append(" ")
					.append(ovaCompOrigen.getDescripcionConcepto());
			}
		}		
		
		return text.toString();
	}
	
	@Override
	public boolean isDeletable() {
		return false;
	}

	@Override
	protected boolean isConceptoEditable() {
		return false;
	}
	
	@Override
	@GridColumn(label="Base", toolTipText="Monto Base", width=80)
	public BigDecimal getBase() {
		return BigDecimal.ZERO;
	}
	
	@Override
	public BigDecimal getCargoEntidad() {
		return BigDecimal.ZERO;
	}

	@Override
	public BigDecimal getDtoAutMonto() {
		
		// Without an operation value the row shows zero instead of failing on the call chain
		// below.
		if(getOperacionValor() == null){
			return BigDecimal.ZERO;
		}		
		
		BigDecimal dtoMonto = BigDecimal.ZERO;
		
		for (ItemValor iv : getOperacionValor().getOperacionValorUnico().getValor().getItemsValor()) {
			if(iv instanceof ItemFacturaVenta){
				ItemFacturaVenta ifv = (ItemFacturaVenta)iv;
				// Null and zero discounts are skipped. For example, items with discounts 5.00,
				// null and 2.50 give 7.50.
				if(ifv.getDescuento() != null && BigDecimal.ZERO.compareTo(ifv.getDescuento()) != 0){
					dtoMonto = dtoMonto.add(ifv.getDescuento());
				}
			}
		}
		
		return dtoMonto;
	}

	@Override
	protected String getDtoAutMontoToolTipText(){
		StringBuffer sb = new StringBuffer();
		Formatter printf = new Formatter(sb);
		
		for (ItemValor iv : getOperacionValor().getOperacionValorUnico().getValor().getItemsValor()) {
			if(iv instanceof ItemFacturaVenta){
				ItemFacturaVenta ifv = (ItemFacturaVenta)iv;
				if(ifv.getDescuento() != null && BigDecimal.ZERO.compareTo(ifv.getDescuento()) != 0){
					
					// The header is written only before the first listed item, detected by the
					// buffer still being empty. Later items get a leading newline, so the text
					// never ends with one. The columns are the name left-aligned in 30 characters,
					// then the percentage and the discount, each 10 wide with two decimals.
					if(sb.toString().isEmpty()){
						printf.format("%1$-30s%2$10s%3$10s\n", 
										MessagesManager.tra("@@Producto"),"% Dto/Rec",MessagesManager.tra("@@Descuento"));	
					}else{
						sb.append('\n');
					}
					printf.format("%1$-30s%2$10.2f%3$10.2f",ifv.getProducto().getNombre(),ifv.getUnitarioGentilezaPorc(),ifv.getDescuento());
				}
			}
		}
		
		printf.close();
		return sb.toString();
	}
	
	@Override
	@GridColumn(label="Dto Gral %", toolTipText="Descuento General (%)", width=80,editableChecker=TrueEditable.class)
	public BigDecimal getDtoGralPorcentaje() {
		
		// A zero initial amount returns zero before the division below could divide by zero.
		if(BigDecimalUtils.zero(getInicial())){
			return BigDecimal.ZERO;
		}
		
		// The percentage is general discount amount times CIEN divided by the initial amount,
		// rounded half up to two decimals. The amount is the stored value and the percentage is
		// always recomputed from it.
		return getDtoGralMonto().multiply(CIEN).divide(getInicial(), 2, BigDecimal.ROUND_HALF_UP);
	}	
	
	@Override
	public void setDtoGralPorcentaje(BigDecimal dtoGralPorcentaje){
		// The new value is applied only when IdentifyController authorizes the DESCUENTOSGENERALES
		// action from the active shell. Otherwise the input is dropped and the column keeps
		// showing the percentage derived from the unchanged amount.
		if(IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(),"Descuento General",Acciones.DESCUENTOSGENERALES.toString())){
			// The percentage is converted back to an amount: initial times percentage divided by
			// CIEN at four decimals, then rounded half up to two. getDtoGralPorcentaje later
			// derives the shown percentage from this amount.
			getOperacionValor().setDescuentoGeneral(getInicial().multiply(dtoGralPorcentaje).divide(CIEN,4,BigDecimal.ROUND_HALF_UP).setScale(2, BigDecimal.ROUND_HALF_UP));
		}
	}
	
	/**
	 * Only receipts to a client whose validation was ignored, forced or authorized can be
	 * reverted. Every other case is INDEFINIDO, a row whose valor is no longer in the model's operation (painted
	 * once more after a concomitant sale's reset) too.
	 */
	@Override
	public EstadoValidacionOnline getEstadoRevertir(){
		EstadoValidacionOnline estado = getEstadoValidacionOnline();
		
		if (getOperacionValor() != null && getOperacionValor().getOperacion().getOperacion().isReciboACliente() && (estado.isIgnorado() || estado.isForzado() || estado.isAutorizado())) {
			return EstadoValidacionOnline.REVERTIR;
		}
		
		return EstadoValidacionOnline.INDEFINIDO;
	}
}
