/*
 * Builds a maximized filter form for supplier claims and, on OK, turns the chosen values into
 * plain filter arguments for the controller's devoluciones helper. createDialogAreaControls lays
 * out one fixed-width row per filter: suppliers, an update date range, products, an "informado"
 * combo, value states, a claim-type combo and a record limit. One subtype list, fetched for five
 * value types, feeds both the state box and the claim-type combo. That list is kept in subtipos so
 * okPressed can map a combo position back to its subtype. okPressed collects ids, trims the dates
 * to midnight, moves the upper date to the next day and calls filterByThisParameters before the
 * dialog closes.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.controls.FTPosDate;
import com.brinovik.ftpos.commons.controls.FTPosFreeTextFormatted;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;
import com.brinovik.ftpos.commons.search.MultipleSearchBox;
import com.brinovik.ftpos.commons.search.producto.multiple.ProductoMultipleSearchBox;
import com.brinovik.ftpos.commons.search.producto.multiple.ProductoMultipleSearchGridRow;
import com.brinovik.ftpos.commons.search.proveedor.multiple.ProveedorMultipleSearchBox;
import com.brinovik.ftpos.commons.search.proveedor.multiple.ProveedorMultipleSearchGridRow;
import com.brinovik.ftpos.commons.search.tipo.valor.EstadoValorMultipleSearchBox;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.eclipse.nebula.widgets.formattedtext.IntegerFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ConsultaReclamosDialog extends AbstractOkCancelOnlyFTPosDialog{

	private ProveedorMultipleSearchBox proveedor;
	private EstadoValorMultipleSearchBox estado;
	private Combo subtipoValor;
	private List<SubTipoValor> subtipos;
	private MultipleSearchBox pp;
	private ProductoMultipleSearchBox producto;
	
	private FTPosDate fActualizacionDesde;
	private FTPosDate fActualizacionHasta;
	private FTPosFreeTextFormatted inRegistros;
	
	private Combo informado;

	private final ItemValorComprasController controller;
	
	/**
	 * Initial text of the record-count field; the user can overwrite it before pressing OK.
	 */
	private final static String CANT_REGISTROS = "100";
	/**
	 * Width hint in pixels given to every filter row's composite, so all rows share one width.
	 */
	private final int anchoCampo = 520;
	
	
	public ConsultaReclamosDialog(Shell parentShell, ItemValorComprasController controller) {
		super(parentShell);
		setForceMaximizedWindow(true);
		this.controller= controller;
	}
	
	@Override
	protected void createDialogAreaControls(Composite parent) {
		getShell().setText(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.titulo.filtrar_reclamo"));
		parent.setLayout(new GridLayout(1,false));
		
		// Proveedores
		{
			Composite composite_prov = new Composite(parent, SWT.NONE);
			GridData gd_prov = new GridData(SWT.LEFT, SWT.TOP, false, false);
			gd_prov.widthHint = anchoCampo;
			composite_prov.setLayoutData(gd_prov);
			composite_prov.setLayout(new GridLayout(1,false));
			proveedor = new ProveedorMultipleSearchBox(composite_prov, SWT.NONE, controller.getProveedorManager());
			proveedor.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			// strFormat left-pads the label to 27 characters: "Proveedor   " has 12, so it gains
			// 15 leading spaces and lines up with the other labels.
			proveedor.setLabel(strFormat("Proveedor   ", 27));
		}
		
		// Fechas de Actualizacion
		{
			Composite composite_FGen = new Composite(parent, SWT.NONE);
			GridData gd_FGen = new GridData(SWT.LEFT, SWT.TOP, false, false);
			gd_FGen.widthHint = anchoCampo;
			composite_FGen.setLayoutData(gd_FGen);
			composite_FGen.setLayout(new GridLayout(3,false));
			Label lblFechaActualizacion = new Label(composite_FGen, SWT.NONE);
			lblFechaActualizacion.setText(MessagesManager.tra("@@FechaActualizacion"));
			lblFechaActualizacion.setFont(ApplicationConfigurations.FONT_MEDIUM);
			GridData gd_lblFecha = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			gd_lblFecha.widthHint = 100;
			lblFechaActualizacion.setLayoutData(gd_lblFecha);
			// Both pickers are optional; okPressed passes null for any bound whose selection is
			// null.
			fActualizacionDesde = new FTPosDate(composite_FGen);
			fActualizacionDesde.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			fActualizacionHasta = new FTPosDate(composite_FGen);
			fActualizacionHasta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		}
		
		// Productos
		{
			Composite composite_prod = new Composite(parent, SWT.NONE);
			GridData gd_prod = new GridData(SWT.LEFT, SWT.TOP, false, false);
			gd_prod.widthHint = anchoCampo;
			composite_prod.setLayoutData(gd_prod);
			composite_prod.setLayout(new GridLayout(1,false));
			producto = new ProductoMultipleSearchBox(composite_prod, SWT.NONE, controller.getProductoManager(), controller.getNodoManager(), controller.getGrupoManager());
			producto.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			producto.setLabel(strFormat("Productos   ", 27));
		}
		
		// Informados
		{
			Composite composite_Inf = new Composite(parent, SWT.NONE);
			GridData gd_Inf = new GridData(SWT.LEFT, SWT.TOP, false, false);
			gd_Inf.widthHint = anchoCampo;
			composite_Inf.setLayoutData(gd_Inf);
			composite_Inf.setLayout(new GridLayout(2,false));
			Label lblInf = new Label(composite_Inf, SWT.NONE);
			lblInf.setText(strFormat(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.informado"), 25));
			lblInf.setFont(ApplicationConfigurations.FONT_MEDIUM);
			GridData gd_lblInf = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			gd_lblInf.widthHint = 100;
			lblInf.setLayoutData(gd_lblInf);
			informado = new Combo(composite_Inf, SWT.NONE);
			informado.setFont(ApplicationConfigurations.FONT_MEDIUM);
			informado.add("Todos");		
			informado.setData("Todos", null);
			informado.add(MessagesManager.tra("@@Si"));		
			informado.setData(MessagesManager.tra("@@Si"), true);
			informado.add(MessagesManager.tra("@@No"));		
			informado.setData(MessagesManager.tra("@@No"), false);
			informado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			informado.select(0);
		}
		
		// Subtipos de Valor
		Map<String, Object> map = new HashMap<>();
		// Query map for the subtypes whose tipoValor.id is any of these five value types.
		map.put("tipoValor.id", Arrays.asList(
				TipoValor.ID_RECLAMO_A_PROVEEDOR,
				TipoValor.ID_DEVOLUCION_A_PROVEEDOR,
				TipoValor.ID_RETIRO_DE_PROVEEDOR, 
				TipoValor.ID_SOLICITUD_NOTA_DE_CREDITO,
				TipoValor.ID_SOLICITUD_FACTURA_DE_COMPRA));
		
		// Read before both the state box and the claim-type combo are built, because both are
		// derived from this one list.
		List<SubTipoValor> stvs = controller.getCoreManager().getValorManager().getSubTipoValorManager().find(map, "nombre");
		
		// Estados de los Valores
		{
			Composite composite_est = new Composite(parent, SWT.NONE);
			GridData gd_est = new GridData(SWT.LEFT, SWT.TOP, false, false);
			gd_est.widthHint = anchoCampo;
			composite_est.setLayoutData(gd_est);
			composite_est.setLayout(new GridLayout(1,false));
			// Only the states returned for these subtypes are offered in the Estado box.
			List<EstadoValor> estados = controller.getCoreManager().getCircuitoEstadoManager().buscarEstadosParaSubtiposValor(stvs);
			estado = new EstadoValorMultipleSearchBox(composite_est, SWT.NONE, estados);
			estado.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			estado.setLabel(strFormat("Estado Valor ", 26));
			
		}
		// Tipos de Reclamos
		{	
			Composite composite_stv = new Composite(parent, SWT.NONE);
			GridData gd_stv = new GridData(SWT.LEFT, SWT.TOP, false, false);
			gd_stv.widthHint = anchoCampo;
			composite_stv.setLayoutData(gd_stv);
			composite_stv.setLayout(new GridLayout(2,false));
			Label lblStv = new Label(composite_stv, SWT.NONE);
			lblStv.setText(strFormat(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.tipo_reclamo"),21));
			lblStv.setFont(ApplicationConfigurations.FONT_MEDIUM);
			GridData gd_lblStv = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			gd_lblStv.widthHint = 100;
			lblStv.setLayoutData(gd_lblStv);
			subtipoValor = new Combo(composite_stv, SWT.NONE);
			subtipoValor.setFont(ApplicationConfigurations.FONT_MEDIUM);
			subtipoValor.add("Todos");		
			subtipoValor.setData("Todos", null);
			// Values are also keyed by subtype name for typed text. A selected item is resolved by
			// its position, so subtypes that share a name stay distinct.
			subtipos = stvs;
			for (SubTipoValor stv : stvs) {
				subtipoValor.add(stv.getNombre());
				subtipoValor.setData(stv.getNombre(), stv);
			}
			subtipoValor.select(0);	
			subtipoValor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			
		}
		
		// Registros
		{
			Composite composite_registros = new Composite(parent, SWT.NONE);
			GridData gd_registros = new GridData(SWT.LEFT, SWT.TOP, false, false);
			gd_registros.widthHint = anchoCampo;
			composite_registros.setLayoutData(gd_registros);
			composite_registros.setLayout(new GridLayout(2,false));
			
			// The leading spaces align this label with the others. The 12-digit IntegerFormatter
			// makes the field yield an Integer, which okPressed checks for.
			inRegistros = new FTPosFreeTextFormatted(composite_registros, "                  Registros ", null, new IntegerFormatter("############"));
			inRegistros.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			inRegistros.setText(CANT_REGISTROS);
		}
	}
	
	/**
	 * Converts every widget value into an id list, a date or a nullable filter value. It then
	 * hands them to the devoluciones helper and only afterwards lets the base class close the
	 * dialog.
	 */
	public void okPressed() {
		/* Proveedor */
		List<ProveedorMultipleSearchGridRow> provRows = proveedor.getValues();
		List<Long> proveedores = new ArrayList<Long> (); 
		// A null or empty selection leaves the list empty rather than null.
		if (provRows != null && provRows.size() > 0){
			for (ProveedorMultipleSearchGridRow p : provRows) {
				proveedores.add(p.getBaseEntity().getId());
			};
		}
		
		/* Productos */
		List<ProductoMultipleSearchGridRow> prodRows = producto.getValues();
		List<Long> productos = new ArrayList<Long>();
		if (prodRows != null && prodRows.size() > 0){
			for (ProductoMultipleSearchGridRow p : prodRows) {
				productos.add(p.getBaseEntity().getId());
			};
		}
		
		List<Long> estadosValor = new ArrayList<Long> ();
		for (EstadoValor ev : estado.getTipos()) {
			estadosValor.add(ev.getId());
		}
		
		Date fActualizacionD = fActualizacionDesde.getSelection();
		Date fActualizacionH = fActualizacionHasta.getSelection();
		
		try {
			// If trimming throws, the exception is only printed and the bound keeps its time of
			// day.
			if (fActualizacionD !=null){
				fActualizacionD = obtFechaSinHoras(fActualizacionD);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		try {
			if (fActualizacionH != null) {
				// Example: an until date of day D at 15:30 becomes D+1 at 15:30, then D+1 at
				// 00:00, so the upper bound covers the whole of day D.
				Date fMañana = new Date(fActualizacionH.getTime() + TimeUnit.DAYS.toMillis(1));
				fActualizacionH = obtFechaSinHoras(fMañana);
			}				
		} catch (Exception e) {
			e.printStackTrace();
		}

		Boolean inf = (Boolean) informado.getData(informado.getText());
		int idxStv = subtipoValor.getSelectionIndex();
		SubTipoValor stv = (idxStv > 0 && subtipoValor.getText().equals(subtipoValor.getItem(idxStv)))
				? subtipos.get(idxStv - 1)
				: (SubTipoValor) subtipoValor.getData(subtipoValor.getText());
		
		Integer cantRegistros = null;
		// An empty or non-Integer value leaves the limit null.
		if (inRegistros.getValue() != null && inRegistros.getValue() instanceof Integer) {
			cantRegistros = ((Integer)inRegistros.getValue());
		}
		
		controller.getDevolucionesHelper().filterByThisParameters(proveedores, productos, estadosValor, fActualizacionD, fActualizacionH, inf, stv, cantRegistros);
		super.okPressed();
	}
	

	/**
	 * Right-aligns texto in a field of ancho characters with %Ns; longer text is not cut. Null,
	 * blank text, a null width or a width of zero or less returns texto unchanged.
	 */
	private String strFormat(String texto, Integer ancho){
		if(texto != null && StringUtils.isNotBlank(texto) && ancho != null && ancho >0){
			return String.format("%"+ancho.toString()+"s", texto);
		}
		return texto;
	}
	
	/**
	 * Formats the date as yyyy-MM-dd and parses it back, dropping the time of day. Both formatters
	 * use the default time zone, so the result is local midnight of the same day.
	 */
	public Date obtFechaSinHoras(Date dFecha) throws Exception{
		java.text.Format formatter = new SimpleDateFormat("yyyy-MM-dd");
		String fecha = formatter.format(dFecha);
		DateFormat fechaHora = new SimpleDateFormat("yyyy-MM-dd");
		dFecha = fechaHora.parse(fecha);
		return dFecha;
	}
	
}
