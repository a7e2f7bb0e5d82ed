/*
 * Builds one row of the sales totals grid from a payment or agreement value of the current
 * operation. Each getter marked with GridColumn becomes a column, and the nested checker,
 * validator, tooltip, colour and click classes that the annotations name decide editing, input
 * checks, hints and button actions. A row stores only the order key of its value and looks the
 * adapter up on every access through the static model, so setModel must run before any row is
 * read. Amounts are derived on each call as saldoFinal = inicial − cargoEntidad − dtoAutMonto −
 * dtoGralMonto. Validation-button clicks are not run here; they are published as events through
 * Publisher.
 */
package com.brinovik.ftpos.plugin.ventas.totales;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.config.grid.DefaultFTPosConfiguredGridRow;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.views.ValidacionOnlineType;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.grid.CellColor;
import com.brinovik.ftpos.grid.DataValidator;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.IButtonClick;
import com.brinovik.ftpos.grid.ToolTipTextAdapter;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterPreciosPatagonicos;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.totales.event.ExecutionIconChangedEvent;
import com.brinovik.ftpos.plugin.ventas.totales.event.OperacionValorGridRowAdd;
import com.brinovik.ftpos.plugin.ventas.totales.event.ValidacionOnlineRequest;
import com.brinovik.ftpos.plugin.ventas.validaciononline.event.SkipExecution;
import com.brinovik.ftpos.plugin.ventas.validaciononline.event.ValidacionLocalRequest;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.formaPago.modelo.Billete;
import com.brinovik.ftpos.valores.formaPago.modelo.Bono;
import com.brinovik.ftpos.valores.formaPago.modelo.CardData;
import com.brinovik.ftpos.valores.formaPago.modelo.CuotaTarjeta;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;
import com.brinovik.ftweb.valores.modelo.EstadoValidacionOnline;

import java.math.BigDecimal;
import java.util.Formatter;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Each listed key matches the bean property of an annotated getter, for example COL_FINAL
 * "saldoFinal" for getSaldoFinal, and the list order sets the left-to-right column order.
 */
@GridColumnOrder(order={
	OperacionValorGridRow.COL_INICIAL,
	OperacionValorGridRow.COL_CONCEPTO,
	OperacionValorGridRow.COL_BASE,
	OperacionValorGridRow.COL_A_CARGO_ENTIDAD,
	OperacionValorGridRow.COL_DTO_AUT_POR,
	OperacionValorGridRow.COL_DTO_AUT_MON,
	OperacionValorGridRow.COL_SUBTOTAL,
	OperacionValorGridRow.COL_DTO_GRAL_POR,
	OperacionValorGridRow.COL_DTO_GRAL_MON,
	OperacionValorGridRow.COL_FINAL,
	OperacionValorGridRow.COL_VALIDAR,
	OperacionValorGridRow.COL_DECLARAR,
	OperacionValorGridRow.COL_CONSULTAR,
	OperacionValorGridRow.COL_REVERTIR,
	OperacionValorGridRow.COL_AUTOCALCULADA})
public class OperacionValorGridRow implements DefaultFTPosConfiguredGridRow { 
	public static final String COL_INICIAL="inicial";
	public static final String COL_CONCEPTO="concepto";
	public static final String COL_BASE="base";
	public static final String COL_A_CARGO_ENTIDAD="cargoEntidad";
	public static final String COL_DTO_AUT_POR="dtoAutPorcentaje";
	public static final String COL_DTO_AUT_MON="dtoAutMonto";
	public static final String COL_SUBTOTAL="subtotal";
	public static final String COL_DTO_GRAL_POR="dtoGralPorcentaje";
	public static final String COL_DTO_GRAL_MON="dtoGralMonto";
	public static final String COL_FINAL="saldoFinal";
	public static final String COL_VALIDAR="validar";
	public static final String COL_DECLARAR="declarar";
	public static final String COL_CONSULTAR="consultar";
	public static final String COL_REVERTIR="revertir";
	public static final String COL_AUTOCALCULADA="autocalculada";
	
	// Reads the shared static model, so it fails if setModel has not been called. Example: with a
	// convenio adapter, the row is editable only if the general rule holds, the adapter is a forma
	// de pago and its entity is not a client card.
	public static class AutocalculadaEditableChecker implements EditableChecker<OperacionValorGridRow>{
		@Override
		public boolean check(OperacionValorGridRow row) {
			OperacionValorAdapter ova=row.getOperacionValor();
			// General rule: items may be edited, the operation has not been validated online, and
			// the row is not an initial (comprobante) row.
			boolean res=model.permiteEditarItems() && !model.getOperacion().isValidadaOnline() && !(row instanceof OperacionValorInicialGridRow);
			if(ova instanceof OperacionValorAdapterConvenio){
				if(res && ((OperacionValorAdapterConvenio)ova).isFormaDePago() && !ova.getEntidad().isTipoEntidadTarjetaCliente()){
					return true;
				}else{
					return false;					
				}
				
			}else{
				return res;
			}
		}	
	}
	
	// Checks run cheapest-first, and any one of them forbids editing. An existing validation locks
	// the amount because changing it would no longer match what was validated.
	public static class CargoEntidadEditableChecker implements EditableChecker<OperacionValorGridRow>{
		@Override
		public boolean check(OperacionValorGridRow row) {
			OperacionValorAdapter ova=row.getOperacionValor();
			if(!row.isEditable())return false;
			//Si es el Row de Forma de Pago Final o subtotal, no permito editar.
			if(row.isFormaDePagoFinalNoEditable() || row instanceof OperacionValorConvenioGridRow || row instanceof OperacionValorInicialGridRow)return false;
			if(!model.isEditavel())return false;
			//si tiene validación, no es editable
			if(ova!=null && ova.hasValidation()){
				return false;
			}
			if(ova!=null){
				return true;
			}else{
				return false;
			}
		}	
	}
	
	// Uses the fixed-width font because the tooltip text is built as padded columns.
	public static class CargoEntidadToolTipText extends ToolTipTextAdapter<OperacionValorGridRow>{
		public String getText(OperacionValorGridRow row) {return row.getCargoEntidadToolTipText();}
		public Font getFont(){return getFixedFont();}
	}
	
	public static class ConceptoEditableChecker implements EditableChecker<OperacionValorGridRow>{
		@Override
		public boolean check(OperacionValorGridRow row) {
			return row.isConceptoEditable();
		}	
	}
	
	public static class ConceptoToolTipText extends ToolTipTextAdapter<OperacionValorGridRow>{
		public String getText(OperacionValorGridRow row) {return row.getConceptoToolTipText();}
	}
	
	// Empty or null values are accepted so the concept can be cleared. Any other value is cast to
	// String. Example: "%ab%" is reduced to "ab" (2 characters) and is rejected, while "%abc"
	// gives "abc" and is accepted.
	public static class ConceptoValidator implements DataValidator<OperacionValorGridRow>{
		@Override
		public boolean validate(Object newValue, OperacionValorGridRow row) {
			if(newValue==null || newValue.toString().isEmpty()){
				return true;
			}
			// Sin contar los '%', debe tener al menos 3 caracteres
			return ((String)newValue).replaceAll("%", "").trim().length()>=3;
		}
	}
	
	public static class ConsultarToolTipText extends ToolTipTextAdapter<OperacionValorGridRow>{
		public String getText(OperacionValorGridRow row) {return row.getQueryExecutionStatus().getToolTipText();}
	}
	
	public static class DeclararToolTipText extends ToolTipTextAdapter<OperacionValorGridRow>{
		public String getText(OperacionValorGridRow row) {return row.getDeclareExecutionStatus().getToolTipText();}
	}
	
	// Only the AUTORIZAR and ERROR states react. The click publishes a request with DECLARAR, and
	// the subscriber to ValidacionOnlineRequest does the work.
	public static class DeclareClick implements IButtonClick<OperacionValorGridRow>{
		@Override
		public void run(OperacionValorGridRow row, MouseEvent event) {
			EstadoValidacionOnline estado= row.getEstadoValidacionOnline();
			if(estado.isAutorizar() || estado.isError()){
				Publisher.pushEvent(new ValidacionOnlineRequest(row, EstadoValidacionOnline.DECLARAR));
			}
		}
	}
	
	public static class DtoAutMontoToolTipText extends ToolTipTextAdapter<OperacionValorGridRow>{
		public String getText(OperacionValorGridRow row) {return row.getDtoAutMontoToolTipText();}
		public Font getFont(){return getFixedFont();}
	}
	
	
	public static class DtoGeneralEditableChecker implements EditableChecker<OperacionValorGridRow>{
		@Override
		public boolean check(OperacionValorGridRow row) {
			if(!model.isEditavel())return false;
			return row.isEditable() && row.getOperacionValor()!=null;
		}	
	}
	
	// The condition (value >= 0 && brasil || !brasil) only forbids negative values when the Brazil
	// parameter is on. The upper bound depends on the row mode and matches how setDtoGralMonto
	// rebalances the principal amount.
	public static class DtoGralMontoValidator implements DataValidator<OperacionValorGridRow>{
		@Override
		public boolean validate(Object newValue, OperacionValorGridRow row) {
			if(newValue==null || !(newValue instanceof BigDecimal))return false;
	        boolean brasil = Parametro.getManagerInstance().getUsaTouchAndSaleBrasil();			
			// In autocalculated or zero-balance mode, raising the discount lowers the principal by
			// the same amount, so the cap is the current principal plus the current discount.
			// Example: cargo 90 and discount 10 allow up to 100.
			if(row.isFormaDePagoFinalNoEditable() || BigDecimalUtils.zero(row.getSaldoFinal())){
				return  (BigDecimalUtils.biggerOrEquals((BigDecimal) newValue, BigDecimal.ZERO) && brasil || !brasil)  &&
						BigDecimalUtils.notBiggerThan((BigDecimal)newValue, row.getCargoEntidad().add(row.getDtoGralMonto()));
			}else{
				// Otherwise the discount comes out of the balance, so it may not exceed the
				// subtotal.
				return  (BigDecimalUtils.biggerOrEquals((BigDecimal) newValue, BigDecimal.ZERO) && brasil || !brasil)  &&
						BigDecimalUtils.notBiggerThan((BigDecimal)newValue, row.getSubtotal());
			}	
			
		}
	}
	
	// Unlike declare and query, this click also accepts AUTORIZANDO, so an authorization that is
	// in progress can be requested again.
	public static class ExecuteClick implements IButtonClick<OperacionValorGridRow>{
		@Override
		public void run(OperacionValorGridRow row, MouseEvent event) {
			EstadoValidacionOnline estado= row.getEstadoValidacionOnline();
			if(estado.isAutorizar() || estado.isError() || estado.isAutorizando()){
				Publisher.pushEvent(new ValidacionOnlineRequest(row, EstadoValidacionOnline.AUTORIZAR));
			}
		}
	}
	
	// The background depends on the entity type of the row's value. A null colour leaves the grid
	// default, which applies to rows without an entity type, rows with an empty concept and entity
	// types not listed below.
	public static class FormaDePagoColor implements CellColor<OperacionValorGridRow>{
		@Override
		public Color getBackgroundColor(OperacionValorGridRow row) {
			Long tipoEntidad=null;
			// The chained lookup is wrapped so that a failure only prints the trace and leaves the
			// cell uncoloured instead of breaking the repaint.
			try{
				if(row.getOperacionValor()!=null && row.getOperacionValor().getEntidad()!=null &&
					row.getOperacionValor().getEntidad().getTipoEntidad()!=null){
					tipoEntidad=row.getOperacionValor().getEntidad().getIdTipoEntidad();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			Color color=null;
			if(tipoEntidad!=null && !row.getConcepto().isEmpty()){
				if(tipoEntidad.equals(TipoEntidad.ID_EFECTIVO)){
					color=GUIHelper.COLOR_LIGHT_YELLOW;
				}else if(tipoEntidad.equals(TipoEntidad.ID_CLIENTES) || tipoEntidad.equals(TipoEntidad.ID_TARJETA_CLIENTE)){
					color=GUIHelper.COLOR_BLUE_CLIENTES;
				}else if(tipoEntidad.equals(TipoEntidad.ID_PLANES_OBRAS_SOCIALES) || tipoEntidad.equals(TipoEntidad.ID_NODOS)){
					color=GUIHelper.COLOR_BLUE_CONVENIOS;
				}else if(tipoEntidad.equals(TipoEntidad.ID_TARJETAS_CREDITOS_DEBITOS)){
					color=GUIHelper.COLOR_VIOLETA_TARJETAS;
				}else if(tipoEntidad.equals(TipoEntidad.ID_PROMOCION)){
					color=GUIHelper.COLOR_BROWN_PROMOCION;
				}
			}else{
				color=null;
			}

			return color;
		}
		
		@Override
		public Color getForegroundColor(OperacionValorGridRow row) {
			return null;
		}
	}

	
	// Percentage check: at most 100, and negative values are rejected only when the Brazil
	// parameter is on.
	public static class MaximoCienValidator implements DataValidator<OperacionValorGridRow>{
		@Override
		public boolean validate(Object newValue, OperacionValorGridRow row) {
			if(newValue==null ||  !(newValue instanceof BigDecimal))return false;
	        boolean brasil = Parametro.getManagerInstance().getUsaTouchAndSaleBrasil();			
			return   (BigDecimalUtils.biggerOrEquals((BigDecimal) newValue, BigDecimal.ZERO) && brasil || !brasil)  &&
					 BigDecimalUtils.notBiggerThan((BigDecimal)newValue, CIEN);
		}
	}
	
	// Rejects null and non-BigDecimal input; everything else is decided by
	// BigDecimalUtils.positive.
	public static class MayorACeroValidator implements DataValidator<OperacionValorGridRow>{
		@Override
		public boolean validate(Object newValue, OperacionValorGridRow row) {
			if(newValue==null ||  !(newValue instanceof BigDecimal))return false;
			return BigDecimalUtils.positive((BigDecimal)newValue);
		}
	}
	
	// Blocks the autocalculated row, whose amount is derived, and any row while the model forbids
	// editing items.
	public static class MontoEditableChecker implements EditableChecker<OperacionValorGridRow>{
		@Override
		public boolean check(OperacionValorGridRow row) {
			if(row.isFormaDePagoFinalNoEditable() || !model.permiteEditarItems()){
				return false;
			}
			return true;
		}	
	}
	
	// Same state gate as DeclareClick, but requests CONSULTAR.
	public static class QueryClick implements IButtonClick<OperacionValorGridRow>{
		@Override
		public void run(OperacionValorGridRow row, MouseEvent event) {
			EstadoValidacionOnline estado= row.getEstadoValidacionOnline();
			if(estado.isAutorizar() || estado.isError()){
				Publisher.pushEvent(new ValidacionOnlineRequest(row, EstadoValidacionOnline.CONSULTAR));
			}
		}
	}
	
	// Acts on the state that getEstadoRevertir derives. NO_VALIDAR publishes a SkipExecution for
	// the row. REVERTIR either asks for an online reversal or, when the validation was only
	// ignored or forced locally, undoes that locally without any online call.
	public static class RevertClick implements IButtonClick<OperacionValorGridRow>{
		@Override
		public void run(OperacionValorGridRow row, MouseEvent event) {
			EstadoValidacionOnline estadoValidacion= row.getEstadoValidacionOnline();
			EstadoValidacionOnline estadoRevertir = row.getEstadoRevertir();
			if(estadoRevertir.isNoValidar()){
				Publisher.pushEvent(new SkipExecution(row));
			}else if(estadoRevertir.isRevertir()){
				// A real authorization needs an online reversal. Ignored or forced states were
				// never sent, so they are reset here.
				if(!estadoValidacion.isIgnorado() && !estadoValidacion.isForzado()){
					Publisher.pushEvent(new ValidacionOnlineRequest(row, EstadoValidacionOnline.REVERTIR));
				}else{
					// A row still needing execution goes back to AUTORIZAR so it can be validated
					// again. Otherwise it becomes INDEFINIDO and a local validation of the whole
					// model is requested.
					if(row.isNeedExecution()){
						row.setEstadoValidacionOnline(EstadoValidacionOnline.AUTORIZAR);
					}else{
						row.setEstadoValidacionOnline(EstadoValidacionOnline.INDEFINIDO);
						Publisher.pushEvent(new ValidacionLocalRequest(null, model));
					}
					// getEstadoRevertir returns REVERTIR only for convenio adapters, so the cast
					// holds in this branch. Clearing both flags drops the forced coverage and the
					// skip mark.
					OperacionValorAdapterConvenio ovaC=(OperacionValorAdapterConvenio)row.getOperacionValor();
					ovaC.setCoberturaForzada(false);
					ovaC.setSkipExecution(false);
				}
			}
		}
	}
	
	public static class RevertirToolTipText extends ToolTipTextAdapter<OperacionValorGridRow>{
		public String getText(OperacionValorGridRow row) {return row.getRevert().getToolTipText();}
	}
	
	public static class SaldoFinalToolTipText extends ToolTipTextAdapter<OperacionValorGridRow>{
		public String getText(OperacionValorGridRow row) {return row.getSaldoFinalToolTipText();}
		public Font getFont(){return getFixedFont();}
	}
	
	public static class SubtotalToolTipText extends ToolTipTextAdapter<OperacionValorGridRow>{
		public String getText(OperacionValorGridRow row) {return row.getSubtotalToolTipText();}
		public Font getFont(){return getFixedFont();}
	}
	
	public static class ValidarToolTipText extends ToolTipTextAdapter<OperacionValorGridRow>{ 
		public String getText(OperacionValorGridRow row) {return row.getExecutionStatus().getToolTipText();}
	}

	// Shared 100 constant used as the percentage base by the validators and the discount
	// calculations.
	static BigDecimal CIEN=BigDecimalUtils.BD_100;
	// The row's starting amount. It is set from outside and not taken from the adapter, and it is
	// the base for every derived column and percentage.
	BigDecimal inicial=BigDecimal.ZERO;
	BigDecimal dtoGralPorcentaje=BigDecimal.ZERO;
	
	// Static and therefore shared by every row and by the nested checkers and click handlers. It
	// holds the operation whose adapters the rows read.
	private static OperacionModel model;
	
	// Order key of the adapter's first value. Only this key is kept, and getOperacionValor
	// resolves it on each call, so rows always reflect the model's current adapters.
	protected String nroValor;
	// Only shown when the row has no adapter. With an adapter, getConcepto returns the adapter's
	// description instead.
	private String concepto;
	// Marks the row whose amount is derived (shown as the autocalculada column). Together with a
	// zero balance, it switches the general discount base from subtotal to inicial.
	private boolean formaDePagoFinalNoEditable=false;
	private boolean formaDePagoSaldoCeroMontoAutocalculado=false;
	protected boolean mostrarDeclararConsultar=true;
	protected boolean mostrarRevertir=true;
	
	
	// Read once per instance from the presence of the system property. When set, getBase prints a
	// trace line to standard output on every call.
	private final boolean mostrarPrecioBase= System.getProperties().containsKey("mostrarPrecioBase");
	
	/**
	 * Necesita ejecutarse la validacionOnline asociada a este valor
	 */
	private boolean needExecution=false;
	
	private EntidadRelacion entidadRelacion;
	
	// Transient, so the card data is left out of Java serialization of the row.
	private transient CardData cardData;
	
	public OperacionValorGridRow() {
	}
	public OperacionValorGridRow(OperacionValorAdapter operacionValor, boolean formaDePagoFinalNoEditable) {
		setOperacionValorAdapter(operacionValor, formaDePagoFinalNoEditable);
	}
	
	// Picks the row class by value type: forma de pago types get this class, comprobantes get an
	// initial row, and everything else gets a convenio row. The last branch casts, so an adapter
	// that is not a convenio throws ClassCastException there.
	public static OperacionValorGridRow create(
			OperacionValorAdapter operacionValor,
			boolean formaDePagoFinalNoEditable) {

		if(AbstractFormaDePago.TIPOS_VALOR.contains(operacionValor.getOperacionValorUnico().getValor().getTipoValor().getId())){
			return new OperacionValorGridRow(operacionValor, formaDePagoFinalNoEditable);
		}else if(operacionValor.isComprobante()){
			return new OperacionValorInicialGridRow(operacionValor);
		}else{
			return new OperacionValorConvenioGridRow((OperacionValorAdapterConvenio)operacionValor, formaDePagoFinalNoEditable);
		}
	}

	// nroValor must be set first because every later step looks the adapter up through it.
	// setDatosAdicionales only acts when entidadRelacion is already set, which it is not during
	// construction.
	public void setOperacionValorAdapter(OperacionValorAdapter operacionValor, boolean formaDePagoFinalNoEditable) {
		this.nroValor=operacionValor.getPrimerValor().getOrden();
		setFormaDePagoFinalNoEditable(formaDePagoFinalNoEditable);
		setFormaDePagoSaldoCeroMontoAutocalculado(operacionValor.isFormaDePagoSaldoCeroMontoAutocalculado());
		Publisher.pushEvent(new OperacionValorGridRowAdd(this));
		setDatosAdicionales();
	}

	public static void setModel(OperacionModel model) {
		OperacionValorGridRow.model = model;
	}

	// Returns null when the model has no operation adapter or no value with this order. If
	// setModel was never called, it throws NullPointerException.
	public OperacionValorAdapter getOperacionValor(){
		return model.getOperacionAdapter()!=null?model.getOperacionAdapter().findByOrden(nroValor):null;
	}

	private void setFormaDePagoFinalNoEditable(boolean formaDePagoFinalNoEditable) {
		this.formaDePagoFinalNoEditable = formaDePagoFinalNoEditable;
	}
	public boolean isFormaDePagoFinalNoEditable() {
		return formaDePagoFinalNoEditable;
	}
	private void setFormaDePagoSaldoCeroMontoAutocalculado(boolean formaDePagoSaldoCeroMontoAutocalculado) {
		this.formaDePagoSaldoCeroMontoAutocalculado = formaDePagoSaldoCeroMontoAutocalculado;
	}
	public boolean isFormaDePagoSaldoCeroMontoAutocalculado() {
		return formaDePagoSaldoCeroMontoAutocalculado;
	}

	// Cash is recognised by a Billete value. The caller must make sure an adapter exists.
	protected boolean isEfectivo() {
		return getOperacionValor().getOperacionValorUnico().getValor() instanceof Billete;
	}
	// Always null, so no entity-type column value is produced.
	public TipoEntidad getTipoEntidad(){
		//  Esta columna no se muestra en la grilla.
		return null;
	}
	
	@GridColumn(label="@@com.brinovik.ftpos.plugin.ventas.totales.InicialLabel",toolTipText="@@com.brinovik.ftpos.plugin.ventas.totales.Inicial",width=80)
	public BigDecimal getInicial() {
		return inicial;
	}
	public void setInicial(BigDecimal inicial) {
		this.inicial = inicial;
	}

	@GridColumn(label="@@concepto",width=160,editableChecker=ConceptoEditableChecker.class,dataValidator=ConceptoValidator.class,cellToolTipText=ConceptoToolTipText.class,cellColor=FormaDePagoColor.class)
	public String getConcepto(){
		return getOperacionValor() !=null? getOperacionValor().getDescripcionConcepto():this.concepto;
	}
	// Returns null without an adapter or for cash. Otherwise it lists the receipt number and, if
	// present, the number of the annulled value on a second line. It can return an empty string
	// when neither has a code.
	protected String getConceptoToolTipText() {
		StringBuffer text=new StringBuffer();
		OperacionValorAdapter ova=getOperacionValor();
		if(ova==null){
			return null;
		}
		Valor valor=ova.getValorUnico();
		if(valor instanceof Billete){
			return null;
		}
		String codificacion=valor.getCodificacion();
		if(valor.hasCodificacion()){
			text.append(MessagesManager.tra("@@NumeroComprobante")).append(": ").append(codificacion);
		}
		OperacionValorAdapter ovaAnulado=getOperacionValor().getOperacionValorAdapterAnulado();
		if(ovaAnulado!=null){
			codificacion=ovaAnulado.getValorUnico().getCodificacion();
			if(ovaAnulado.getValorUnico().hasCodificacion()){
				if(text.length()>0){
					text.append('\n');
				}
				text.append(MessagesManager.tra("@@NumeroComprobante")).append(" Anulado: ").append(codificacion);
			}
		}
		return text.toString();
	}

	// Only free rows without an adapter let the user type a concept.
	protected boolean isConceptoEditable() {
		if(getOperacionValor()==null){
			return true;
		}else{
			return false;
		}
	}

	public void setConcepto(String concepto) {
		this.concepto = concepto;
	}

	@GridColumn(label="@@com.brinovik.ftpos.plugin.ventas.totales.BaseLabel",toolTipText="@@com.brinovik.ftpos.plugin.ventas.totales.Base",width=80)
	public BigDecimal getBase(){
		BigDecimal base=BigDecimal.ZERO;
		if(		getOperacionValor()!=null && 
				getOperacionValor().getPercepcionesIIBB()!=null &&
				getOperacionValor().getPercepcionesIVA()!=null && 
				getCargoEntidad()!=null && 
				getDtoAutMonto()!=null && 
				getDtoGralMonto()!=null){
			
			BigDecimal percepcionesIIBBeIVA= getOperacionValor().getPercepcionesIIBB().add(getOperacionValor().getPercepcionesIVA());

			BigDecimal cargoEntidad= getCargoEntidad();
			BigDecimal dtoAutMonto= getDtoAutMonto();
			BigDecimal dtoGralMonto= getDtoGralMonto();
			
			base=(cargoEntidad).add(dtoAutMonto).add(dtoGralMonto).subtract(percepcionesIIBBeIVA);
		}
		if(mostrarPrecioBase){
			StringBuilder texto= new StringBuilder();
			texto.append("OVGridRow().getBase()= ");
			if(getConcepto()!=null){
				texto.append(getConcepto());
			}
			texto.append(new StringBuilder("=").append(base).toString());
			
			
			System.out.println(texto.toString());
		}
		return base;
	}
	
	@GridColumn(label="@@com.brinovik.ftpos.plugin.ventas.totales.ACEntidadLabel",toolTipText="@@com.brinovik.ftpos.plugin.ventas.totales.ACEntidad",width=80,dataValidator=MayorACeroValidator.class,editableChecker=CargoEntidadEditableChecker.class,cellToolTipText=CargoEntidadToolTipText.class)
	public BigDecimal getCargoEntidad() {
		 OperacionValorAdapter operacionValor=getOperacionValor();
		 return operacionValor!=null?operacionValor.getMontoPrincipal():BigDecimal.ZERO;
	}
	/**
	 * Modifica el monto principal y recalcula el descuento general
	 * manteniendo el porcentaje de descuento general que tenía.
	 * 
	 * @param montoPrincipal
	 */
	public void setCargoEntidad(BigDecimal montoPrincipal) {
		// The percentage is read before the principal changes because getDtoGralPorcentaje derives
		// it from the current amounts. Afterwards the amount is marked as user-forced, the
		// autocalculated flag is cleared on both adapter and row, and the same percentage is
		// reapplied through the Impl method, which does not ask for authorization.
		BigDecimal dtoGralPorcentaje=getDtoGralPorcentaje();
		getOperacionValor().setMontoPrincipal(montoPrincipal);
		getOperacionValor().setMontoForzadoPorUsuario(true);
		getOperacionValor().setFormaDePagoSaldoCeroMontoAutocalculado(false);
		setFormaDePagoSaldoCeroMontoAutocalculado(false);
		setDtoGralPorcentajeImpl(dtoGralPorcentaje);
	}

	
	// With more than one installment, prepends a sum of the installment amounts, labelled by
	// installment name, above the coverage detail.
	protected String getCargoEntidadToolTipText() {
		String toolTipText=getToolTipDetalleCoberturas();
		OperacionValorAdapter ova=getOperacionValor();
		if(ova!=null && ova.getMontosCuotas().size()>1){
			return getSumatoria(getCargoEntidad()
					,ova.getMontosCuotas().toArray(new BigDecimal[0])
					,ova.getNombresCuotas().toArray(new String[0]))+"\n\n"+toolTipText;
		}else{
			return toolTipText;
		}
	}

	// For PreciosPatagonicos adapters that carry a base-price prescription, shows the billed
	// prescription and the base-price prescription as two labelled sections.
	protected String getToolTipDetalleCoberturas() {
		OperacionValorAdapter ova=getOperacionValor();
		String toolTip=getToolTipDetalleCoberturas(ova);
		if(ova instanceof OperacionValorAdapterPreciosPatagonicos){
			OperacionValorAdapterPreciosPatagonicos ovaPP=(OperacionValorAdapterPreciosPatagonicos)ova;
			if(ovaPP.getOVARecetaPrecioBase()!=null){
				String toolTipRPB= getToolTipDetalleCoberturas(ovaPP.getOVARecetaPrecioBase());
				toolTip= "Receta facturada:\n"+toolTip+"\n\nReceta a Precio Base:\n"+toolTipRPB;
			}
		}
		return toolTip;
	}
	// Builds a fixed-width table for convenio adapters, with one line per occurrence whose covered
	// amount passes BigDecimalUtils.positive. The header is written before the first such line,
	// and later lines are separated by newlines. Non-convenio adapters give "".
	private String getToolTipDetalleCoberturas(OperacionValorAdapter ova) {
		if(ova instanceof OperacionValorAdapterConvenio){
			OperacionValorAdapterConvenio ovaC=(OperacionValorAdapterConvenio)ova;
			boolean formaDePago=ovaC.isFormaDePago();
			StringBuffer tt=new StringBuffer();
			Formatter printf=new Formatter(tt);
			BigDecimal baseDtoTotal=BigDecimal.ZERO;
			BigDecimal cantTotal=BigDecimal.ZERO;
			BigDecimal cobTotal=BigDecimal.ZERO;
			BigDecimal dtoAfilTotal=BigDecimal.ZERO;
			BigDecimal dtoGralTotal=BigDecimal.ZERO;
			BigDecimal saldoTotal=BigDecimal.ZERO;
			List<Short> numerosDeOcurrencia=ovaC.getOperacionAdapter().getNumerosDeOcurrencia();
			int items=0;
			for(Short nroItem:numerosDeOcurrencia){
				BigDecimal montoTotalCubierto=ovaC.getMontoTotalCubierto(nroItem);
				if(BigDecimalUtils.positive(montoTotalCubierto)){
					items++;
					if(tt.toString().isEmpty()){
						// Forma de pago layout shows discount-base, coverage, discount and general
						// discount. The other layout shows coverage base and coverage percentage
						// instead.
						if(formaDePago){
							printf.format("%1$-30s%2$10s%3$10s%4$10s%5$10s%6$10s%7$10s%8$10s\n"
									, "Producto"
									, "Cantidad"
									, "Base"
									, "Cobertura"
									, "%Dto/Rec"
									, "Dto/Rec"
									, "Dto Gral"
									, "Saldo" );
						}else{
							printf.format("%1$-30s%2$10s%3$10s%4$10s%5$10s%6$10s%7$10s%8$10s\n"
									, "Producto"
									, "Cantidad"
									, "Base"
									, "%Cobert"
									, "Cobertura"
									, "%Dto/Rec"
									, "Dto/Rec"
									, "Saldo" );
						}

					}else{
						tt.append('\n');
					}
					BigDecimal cantidad=ovaC.getCantidad(nroItem);
					BigDecimal baseCob=ovaC.getBaseCobertura(nroItem);
					BigDecimal baseDto=ovaC.getBaseDescuento(nroItem);
					BigDecimal porcCob=ovaC.getPorcentajeCobertura(nroItem);
					BigDecimal porcDto=ovaC.getPorcentajeDescuento(nroItem);
					BigDecimal dtoAfil=ovaC.getDescuentoAfiliado(nroItem);
					BigDecimal dtoGral=ovaC.getDescuentoGeneral(nroItem);
					if(formaDePago){
						// Example: baseDto 100, covered 40, dtoAfil 10, dtoGral 5 give saldo 45.
						BigDecimal saldo=baseDto.subtract(montoTotalCubierto).subtract(dtoAfil).subtract(dtoGral);
						printf.format("%1$-30s%2$10.2f%3$10.2f%4$10.2f%5$10.2f%6$10.2f%7$10.2f%8$10.2f"
								, ovaC.getProducto(nroItem).getNombre()
								, cantidad.doubleValue()
								, baseDto.doubleValue()
								, montoTotalCubierto.doubleValue()
								, porcDto.doubleValue()
								, dtoAfil.doubleValue()
								, dtoGral.doubleValue()
								, saldo.doubleValue() );
						saldoTotal=saldoTotal.add(saldo);
					}else{
						// Here the general discount is not subtracted. Example: baseCob 100,
						// covered 70, dtoAfil 5 give saldo 25.
						BigDecimal saldo=baseCob.subtract(montoTotalCubierto).subtract(dtoAfil);
						printf.format("%1$-30s%2$10.2f%3$10.2f%4$10.2f%5$10.2f%6$10.2f%7$10.2f%8$10.2f"
								, ovaC.getProducto(nroItem).getNombre()
								, cantidad
								, baseCob.doubleValue()
								, porcCob.doubleValue()
								, montoTotalCubierto.doubleValue()
								, porcDto.doubleValue()
								, dtoAfil.doubleValue()
								, saldo.doubleValue() );
						saldoTotal=saldoTotal.add(saldo);
					}
					cantTotal=cantTotal.add(cantidad);
					baseDtoTotal=baseDtoTotal.add(baseDto);
					cobTotal=cobTotal.add(montoTotalCubierto);
					dtoAfilTotal=dtoAfilTotal.add(dtoAfil);
					dtoGralTotal=dtoGralTotal.add(dtoGral);
				}
			}
			// A totals line appears only in the forma de pago layout and only with two or more
			// item lines.
			if(formaDePago && items>1){
				// línea separadora de guiones
				tt.append(String.format("\n%030d %09d %09d %09d %09d %09d %09d %09d\n"
						, 0
						, 0
						, 0
						, 0
						, 0
						, 0
						, 0
						, 0
						).replace("0","-"));
				printf.format("%1$-30s%2$10.2f%3$10.2f%4$10.2f%5$10s%6$10.2f%7$10.2f%8$10.2f"
						, "TOTAL"
						, cantTotal.doubleValue()

						, baseDtoTotal.doubleValue()
						, cobTotal.doubleValue()
						, ""
						, dtoAfilTotal.doubleValue()
						, dtoGralTotal.doubleValue()
						, saldoTotal.doubleValue() );
			}

			String text=tt.toString();
			// Text is read before the Formatter is closed because closing also closes the buffer
			// it writes to.
			printf.close();
			return text.isEmpty()?"":text;
		}else{
			return "";		
		}
	}
	@GridColumn(label="@@com.brinovik.ftpos.plugin.ventas.totales.DescuentosAutomaticosPercentLabel",toolTipText="@@com.brinovik.ftpos.plugin.ventas.totales.DescuentosAutomaticosPercent",width=80)
	public BigDecimal getDtoAutPorcentaje(){
		BigDecimal inicial=getInicial();
		if(BigDecimalUtils.zero(inicial)){
			return BigDecimal.ZERO;
		}
		try{
			BigDecimal dtoMonto=getDtoAutMonto();
			if(BigDecimalUtils.zero(dtoMonto)){
				return BigDecimal.ZERO;
			}else{
				// Si es 1/3 y si es 2/3, debería mostrar 33,33 y 66,67%
				return dtoMonto.multiply(CIEN).divide(inicial,2,BigDecimal.ROUND_HALF_UP);
			}
		}catch(Exception e){
			return BigDecimal.ZERO;
		}
	}
	
	@GridColumn(label="@@com.brinovik.ftpos.plugin.ventas.totales.DescuentosAutomaticosDineroLabel",toolTipText="@@com.brinovik.ftpos.plugin.ventas.totales.DescuentosAutomaticosDinero",width=80,cellToolTipText=DtoAutMontoToolTipText.class)
	public BigDecimal getDtoAutMonto(){
		BigDecimal dtoMonto=BigDecimal.ZERO;
		if(getOperacionValor()!=null && getOperacionValor() instanceof OperacionValorAdapterConvenio){
			OperacionValorAdapterConvenio ovaConvenio=(OperacionValorAdapterConvenio)getOperacionValor();
			for(Short numeroOcurrencia:getOperacionValor().getOperacionAdapter().getNumerosDeOcurrencia()){
				dtoMonto=dtoMonto.add(ovaConvenio.getDescuentoAfiliado(numeroOcurrencia));
			}
			return dtoMonto;
		}else{
			return dtoMonto;
		}
		
	}
	// Lists only occurrences with a non-zero affiliate discount. The last column is base minus
	// that discount. It returns "" when there are none.
	protected String getDtoAutMontoToolTipText() {
		StringBuffer sb=new StringBuffer();
		Formatter printf=new Formatter(sb);
		if(getOperacionValor()!=null && getOperacionValor() instanceof OperacionValorAdapterConvenio){
			OperacionValorAdapterConvenio ovaConvenio=(OperacionValorAdapterConvenio)getOperacionValor();
			for(Short numeroOcurrencia:getOperacionValor().getOperacionAdapter().getNumerosDeOcurrencia()){
				BigDecimal descuentoAfiliado=ovaConvenio.getDescuentoAfiliado(numeroOcurrencia);
				if(BigDecimalUtils.zero(descuentoAfiliado)){
					continue;
				}
				BigDecimal baseDto, porcDto;
				if(sb.toString().isEmpty()){
					printf.format("%1$-30s%2$10s%3$10s%4$10s%5$10s%6$10s\n"
							, MessagesManager.tra("@@Producto")
							, "Cantidad"
							, "Base"
							, "%Dto/Rec"
							, "Dto/Rec"
							, "Saldo" );
				}else{
					sb.append('\n');
				}
				baseDto=ovaConvenio.getBaseDescuento(numeroOcurrencia);
				porcDto=ovaConvenio.getPorcentajeDescuento(numeroOcurrencia);
				printf.format("%1$-30s%2$10.2f%3$10.2f%4$10.2f%5$10.2f%6$10.2f"
						, ovaConvenio.getProducto(numeroOcurrencia).getNombre()
						, ovaConvenio.getCantidad(numeroOcurrencia).doubleValue()
						, baseDto.doubleValue()
						, porcDto.doubleValue()
						, descuentoAfiliado.doubleValue()
						, baseDto.subtract(descuentoAfiliado).doubleValue() );
			}
		}
		printf.close();
		return sb.toString();
	} 
	
	@GridColumn(label="@@com.brinovik.ftpos.plugin.ventas.totales.Subtotal",width=80,cellToolTipText=SubtotalToolTipText.class)
	public BigDecimal getSubtotal(){
		return getInicial().subtract(getCargoEntidad()).subtract(getDtoAutMonto());
	}
	protected String getSubtotalToolTipText() {
		return getSumatoria(getSubtotal(), getInicial(), getCargoEntidad().negate(), getDtoAutMonto().negate());
	}
	
	// Fixed-width font so the padded tooltip tables line up.
	public static Font getFixedFont(){
		return ApplicationConfigurations.FIXED_FONT_LARGE;
	}
	
	@GridColumn(label="@@com.brinovik.ftpos.plugin.ventas.totales.DescuentoGeneralPercentLabel",dataValidator=MaximoCienValidator.class,toolTipText="@@com.brinovik.ftpos.plugin.ventas.totales.DescuentoGeneralPercent",width=80,editableChecker=DtoGeneralEditableChecker.class)
	public BigDecimal getDtoGralPorcentaje(){
		BigDecimal dtoGral=null;
		if(isFormaDePagoFinalNoEditable() || BigDecimalUtils.zero(getSaldoFinal())){
			if(BigDecimalUtils.nonZero(getInicial())){
				dtoGral=getDtoGralMonto().multiply(CIEN).divide(getInicial(),2,BigDecimal.ROUND_HALF_UP);
			}else{
				dtoGral=BigDecimal.ZERO;
			}
		}else{
			if(BigDecimalUtils.nonZero(getSubtotal())){
				dtoGral=getDtoGralMonto().multiply(CIEN).divide(getSubtotal(),2,BigDecimal.ROUND_HALF_UP);
			}else{
				dtoGral=BigDecimal.ZERO;
			}
		}
		return dtoGral;
	}
	// Asks for DESCUENTOSGENERALES authorization on the active shell and silently ignores the edit
	// if it is refused. Display.getCurrent() is null outside the SWT UI thread, so this must run
	// on that thread.
	public void setDtoGralPorcentaje(BigDecimal dtoGralPorcentaje){
		if(IdentifyController.isAuthorized(
				Display.getCurrent().getActiveShell(),
				"Descuento General",
				Acciones.DESCUENTOSGENERALES.toString())){
			setDtoGralPorcentajeImpl(dtoGralPorcentaje);
		}
	}
	
	
	private void setDtoGralPorcentajeImpl(BigDecimal dtoGralPorcentaje){
		OperacionValorAdapter operacionValor=getOperacionValor();
		// The inicial base also applies to rows flagged as saldo-zero autocalculated. In that mode
		// the principal absorbs the discount. Example: inicial 150 at 10% gives 0.1000 × 150 =
		// 15.00 and a principal of 135.00.
		if(isFormaDePagoFinalNoEditable() || isFormaDePagoSaldoCeroMontoAutocalculado() || BigDecimalUtils.zero(getSaldoFinal())){
			operacionValor.setDescuentoGeneral(
					getInicial()
					.multiply(
							dtoGralPorcentaje
							.divide(CIEN, 4, BigDecimal.ROUND_HALF_UP))
							.setScale(2, BigDecimal.ROUND_HALF_UP));
			operacionValor.setMontoPrincipal(getInicial().subtract(operacionValor.getDescuentoGeneral()));
		}else{
			// Otherwise it divides after multiplying, at 10 decimals, then rounds to cents.
			// Example: subtotal 80 at 12.5% gives 10.00, and the principal is unchanged.
			operacionValor.setDescuentoGeneral(
					getSubtotal()
					.multiply(dtoGralPorcentaje)
					.divide(CIEN, 10, BigDecimal.ROUND_HALF_UP)
					.setScale(2, BigDecimal.ROUND_HALF_UP));
		}
	}
	
	@GridColumn(label="@@com.brinovik.ftpos.plugin.ventas.totales.DescuentoGeneralDineroLabel",dataValidator=DtoGralMontoValidator.class,toolTipText="@@com.brinovik.ftpos.plugin.ventas.totales.DescuentoGeneralDinero",width=80,editableChecker=DtoGeneralEditableChecker.class)
	public BigDecimal getDtoGralMonto(){
		OperacionValorAdapter operacionValor=getOperacionValor();
		return operacionValor!=null?operacionValor.getDescuentoGeneral():BigDecimal.ZERO;
	}
	
	// saldoFinal is read before the discount is stored because storing it changes the balance. In
	// autocalculated or zero-balance mode the principal becomes inicial minus the discount.
	// Example: inicial 100 and discount 10 give 90. Refused authorization leaves everything
	// unchanged.
	public void setDtoGralMonto(BigDecimal dtoGralMonto){
		if(IdentifyController.isAuthorized(
				Display.getCurrent().getActiveShell(),
				"Descuento General",
				Acciones.DESCUENTOSGENERALES.toString())){
			OperacionValorAdapter operacionValor=getOperacionValor();
			BigDecimal saldoFinal=getSaldoFinal();
			operacionValor.setDescuentoGeneral(dtoGralMonto);
			if(isFormaDePagoFinalNoEditable() || BigDecimalUtils.zero(saldoFinal)){
				operacionValor.setMontoPrincipal(getInicial().subtract(dtoGralMonto));
			}
		}
	}

	@GridColumn(label="@@Final",toolTipText="@@com.brinovik.ftpos.plugin.ventas.totales.SaldoFinal",width=80,cellToolTipText=SaldoFinalToolTipText.class)
	public BigDecimal getSaldoFinal(){
		return getInicial()
				.subtract(getCargoEntidad())
				.subtract(getDtoAutMonto())
				.subtract(getDtoGralMonto());
	}

	@GridColumn(label="@@com.brinovik.ftpos.plugin.ventas.totales.autocalculada",editableChecker=AutocalculadaEditableChecker.class,width=90)
	public boolean isAutocalculada() {
		return isFormaDePagoFinalNoEditable();
	}
	// Updates both the row flag and the adapter, so an adapter must exist.
	public void setAutocalculada(boolean autocalculada) {
		setFormaDePagoFinalNoEditable(autocalculada);
		getOperacionValor().setFormaDePagoFinalNoEditable(autocalculada);
	}
	protected String getSaldoFinalToolTipText() {
		return getSumatoria(getSaldoFinal(), getInicial(), getCargoEntidad().negate(), getDtoAutMonto().negate(), getDtoGralMonto().negate());
	}
	
	// Overload without labels for each addend.
	protected static String getSumatoria(BigDecimal resultado,BigDecimal ...sumandos) {
		return getSumatoria(resultado,sumandos, null);
	}
	
	// Lays out a column sum. The width is that of the widest absolute formatted value. The first
	// addend gets two spaces and later ones get "+ " or "- " by sign. An underscore rule two
	// characters wider than that follows, then the result. Example: 100 and −60 give "  100", "-
	// 60", the rule and "   40" in formatted form. Labels are used only when the names array has
	// the same length as the addends.
	protected static String getSumatoria(BigDecimal resultado,BigDecimal[] sumandos, String[] nombres) {
		// calcula el máximo
		int maxLength=ApplicationConfigurationsFormatters.formatDecimal(resultado.abs()).length();
		for(BigDecimal n:sumandos){
			int length1=ApplicationConfigurationsFormatters.formatDecimal(n.abs()).length();
			if(length1>maxLength){
				maxLength=length1;
			}
		}
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<sumandos.length;i++){
			BigDecimal s=sumandos[i];
			String n=null;
			if(nombres!=null && nombres.length==sumandos.length){
				n=nombres[i];
			}
			if(sb.toString().isEmpty()){
				sb.append("  ");
			}else{
				sb.append(BigDecimalUtils.biggerOrEquals(s, BigDecimal.ZERO)?"+ ":"- ");
			}
			sb.append(StringUtils.leftPad(ApplicationConfigurationsFormatters.formatDecimal(s.abs()), maxLength));
			if(n!=null){
				sb.append(" ").append(n);
			}
			sb.append('\n');
		}
		sb.append(StringUtils.leftPad("", maxLength+2,"_"));
		sb.append('\n');
		sb.append(BigDecimalUtils.biggerOrEquals(resultado, BigDecimal.ZERO)?"  ":"- ");
		sb.append(StringUtils.leftPad(ApplicationConfigurationsFormatters.formatDecimal(resultado.abs()), maxLength));
		return sb.toString();
	}

	
	// The state lives on the adapter's first value. It is INDEFINIDO when there is no adapter.
	public EstadoValidacionOnline getEstadoValidacionOnline() {
		return getOperacionValor()!=null?
				getOperacionValor().getPrimerValor().getEstadoValidacionOnline():
					EstadoValidacionOnline.INDEFINIDO;
	}
	
	private ValidacionOnlineType getExecutionStatus(){
		return ValidacionOnlineType.fromEstado(this.getEstadoValidacionOnline());
	}
	
	// A no-op without an adapter or first value. Publishing the event lets the grid redraw the
	// button icons.
	public void setEstadoValidacionOnline(EstadoValidacionOnline estado){
		if(getOperacionValor()==null || getOperacionValor().getPrimerValor()==null){
			return;
		}
		getOperacionValor().getPrimerValor().setEstadoValidacionOnline(estado);
		Publisher.pushEvent(new ExecutionIconChangedEvent<OperacionValorGridRow>(this));
	}
	
	// Declare and query buttons show only in AUTORIZAR and when they are enabled for this row;
	// otherwise UNDEFINED gives their image.
	private ValidacionOnlineType getDeclareExecutionStatus(){
		return this.getEstadoValidacionOnline().isAutorizar() && mostrarDeclararConsultar?
				ValidacionOnlineType.DECLARE:
				ValidacionOnlineType.UNDEFINED;
	}
	private ValidacionOnlineType getQueryExecutionStatus(){
		return this.getEstadoValidacionOnline().isAutorizar() && mostrarDeclararConsultar?
				ValidacionOnlineType.QUERY:
				ValidacionOnlineType.UNDEFINED;
	}
	// The validate button's icon and tooltip both come from the ValidacionOnlineType of the
	// current state.
	@GridColumn(label="...",width=85,buttonClick=ExecuteClick.class,cellToolTipText=ValidarToolTipText.class)
	public Image getValidar() {
		return this.getExecutionStatus().getImage();
	}
	@GridColumn(label="...",width=85,buttonClick=DeclareClick.class,cellToolTipText=DeclararToolTipText.class)
	public Image getDeclarar() {
		return this.getDeclareExecutionStatus().getImage();
	}
	@GridColumn(label="...",width=85,buttonClick=QueryClick.class,cellToolTipText=ConsultarToolTipText.class)
	public Image getConsultar() {
		return this.getQueryExecutionStatus().getImage();
	}
	
	private ValidacionOnlineType getRevert() {
		return  ValidacionOnlineType.fromEstado(this.getEstadoRevertir());
	}
	// Maps the validation state to what the revert button offers. It is INDEFINIDO when hidden,
	// for non-convenio adapters, and for forma de pago convenios that have no local validation and
	// no existing validation and are not forced.
	public EstadoValidacionOnline getEstadoRevertir() {
		if(!mostrarRevertir || !(getOperacionValor() instanceof OperacionValorAdapterConvenio)){
			return EstadoValidacionOnline.INDEFINIDO;
		}
		EstadoValidacionOnline estado=getEstadoValidacionOnline();
		OperacionValorAdapterConvenio ovac=(OperacionValorAdapterConvenio)(getOperacionValor());
		if(ovac!=null && !ovac.isPuedeValidarLocal() && ovac.isFormaDePago() && !ovac.existsValidation() && !estado.isForzado()){
			return EstadoValidacionOnline.INDEFINIDO;
		}else{
			// Pending or failed states offer NO_VALIDAR (skip). Ignored or forced ones offer a
			// local revert. Authorized ones offer REVERTIR unless the operation annuls another.
			if(estado.isAutorizar() || estado.isError())return EstadoValidacionOnline.NO_VALIDAR; 
			if(estado.isIgnorado() || estado.isForzado())return EstadoValidacionOnline.REVERTIR;
			if(estado.isAutorizado()){
				return (getOperacionValor()==null || getOperacionValor().isOperacionAnuladora())?
						EstadoValidacionOnline.INDEFINIDO:EstadoValidacionOnline.REVERTIR;
			}
			return EstadoValidacionOnline.INDEFINIDO;
		}

	}
	@GridColumn(label="...",width=85,buttonClick=RevertClick.class,cellToolTipText=RevertirToolTipText.class)
	public Image getRevertir(){
		return getRevert().getImage();
	}


	public String toString() {
		return getConcepto()+": "+ApplicationConfigurationsFormatters.formatDecimal(getCargoEntidad());
	}

	// A row counts as valid only while its value still exists in the model.
	public boolean isValid() {
		if(getOperacionValor()!=null){
			return true;
		}else{
			return false;
		}
	}
	
	// Cash rows cannot be deleted, and rows without an adapter can.
	public boolean isDeletable() {
		if(getOperacionValor()!=null && isEfectivo()){
			return false;
		}else{
			return true;
		}
	}
	
	// Rows without an adapter count as editable. Otherwise the adapter decides.
	protected boolean isEditable() {
		OperacionValorAdapter operacionValor = getOperacionValor();
		if(operacionValor!=null && !operacionValor.isEditable()){
			return false;
		}else{
			return true;
		}
	}

	// Read by RevertClick to decide whether an undone row returns to AUTORIZAR.
	public void setNeedExecution(boolean needExecution) {
		this.needExecution = needExecution;
	}
	public boolean isNeedExecution() {
		return needExecution;
	}
	public void setEntidadRelacion(EntidadRelacion entidadRelacion) {
		this.entidadRelacion = entidadRelacion;
	}
	public EntidadRelacion getEntidadRelacion() {
		return entidadRelacion;
	}
	
	// Only card installments and bonos take the relation code as their codification. Nothing
	// happens without a relation or an adapter.
	private void setDatosAdicionales() {
		OperacionValorAdapter ova=getOperacionValor();
		if(entidadRelacion!=null && ova!=null && (ova.getValorUnico() instanceof CuotaTarjeta || ova.getValorUnico() instanceof Bono)){
			ova.setCodificacion(entidadRelacion.getCodigo());
			entidadRelacion.getNombre();
		}
	}
	/**
	 * @param cardData the cardData to set
	 */
	public void setCardData(CardData cardData) {
		this.cardData = cardData;
	}
	/**
	 * @return the cardData
	 */
	public CardData getCardData() {
		return cardData;
	}
	// When false, the declare and query columns show the UNDEFINED image whatever the state is.
	public void setMostrarDeclararConsultar(boolean mostrarDeclararConsultar) {
		this.mostrarDeclararConsultar = mostrarDeclararConsultar;
	}
	// When false, getEstadoRevertir returns INDEFINIDO, which hides the revert action.
	public void setMostrarRevertir(boolean mostrarRevertir) {
		this.mostrarRevertir = mostrarRevertir;
	}
}
