/*
 * Collects filters for pending traceability transactions: an origin address from the supplier's
 * set, a destination from the own set, an interval in days, and the letter and number of an
 * invoice and of a delivery note. createDialogAreaControls builds the inputs. okPressed copies the
 * typed values into fields, and the getters return those fields after the dialog closes. The
 * address getters read the search boxes directly instead. show opens the dialog blocking and
 * maximized, even though the constructor turns forced maximization off.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.controls.FTPosFreeText;
import com.brinovik.ftpos.commons.controls.FTPosLabel;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;
import com.brinovik.ftpos.commons.search.gln.GlnRow;
import com.brinovik.ftpos.commons.search.gln.GlnSearchBox;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftweb.gestion.modelo.Direccion;

import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.nebula.widgets.formattedtext.FormattedText;
import org.eclipse.nebula.widgets.formattedtext.IntegerFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class GlnDialog extends AbstractOkCancelOnlyFTPosDialog{
	private GlnSearchBox glnOrigen;
	private GlnSearchBox glnDestino;		
	private FormattedText cantDias;
	private final Set<Direccion> direccionesPropias;
	private final Set<Direccion> direccionesProveedor;
	/**
	 * Holds the caller's interval until OK replaces it with the typed value, or with null if the
	 * field is empty.
	 */
	private Integer dias;
	private FTPosFreeText inNroRemito;
	private FTPosFreeText inLetraRemito;
	private FTPosFreeText inNroFactura;
	private FTPosFreeText inLetraFactura;
	/**
	 * These four values stay null until okPressed fills them.
	 */
	private String nroRemito;
	private String letraRemito;
	private String nroFactura;
	private String letraFactura;
	private final ICoreManager coreManager;
	/**
	 * Kept so that it can be passed to both address search boxes through setParentShell.
	 */
	private final Shell parentShell;
	
	public GlnDialog(Shell parentShell, Set<Direccion> direccionesPropias, Set<Direccion> direccionesProveedor, Integer diasIntervalo, ICoreManager coreManager){
		super(parentShell);
		this.parentShell = parentShell;
		this.direccionesPropias = direccionesPropias;
		this.direccionesProveedor = direccionesProveedor;
		this.dias = diasIntervalo;
		this.coreManager = coreManager;
		this.setForceMaximizedWindow(false);
	}
	
	protected void createDialogAreaControls(Composite body) {
		// Any exception while building the controls is logged and not rethrown.
		try{
			//Creo un composite para todos los filtros
			Composite filtersArea = new Composite(body, SWT.NONE);
			filtersArea.setLayout(new GridLayout());
			filtersArea.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));
						
			//Direccion Origen
			this.glnOrigen = new GlnSearchBox(filtersArea, SWT.NONE, this.direccionesProveedor);
			
			this.glnOrigen.setParentShell(parentShell);
			this.glnOrigen.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
			// An address is preselected only when the set has exactly one entry; with zero or
			// several entries the box starts empty.
			if(this.direccionesProveedor.size() == 1){
				GlnRow direccion = new GlnRow(this.direccionesProveedor.iterator().next());
				this.glnOrigen.setValueData(direccion);
			}
			
			//Direccion Destino
			this.glnDestino = new GlnSearchBox(filtersArea, SWT.NONE, this.direccionesPropias);
			
			this.glnDestino.setParentShell(parentShell);
			this.glnDestino.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
			if(this.direccionesPropias.size() == 1){
				GlnRow direccion = new GlnRow(this.direccionesPropias.iterator().next());
				this.glnDestino.setValueData(direccion);
			}
			
			//Dias de Intervalo
			Composite diasComposite = new Composite(filtersArea, SWT.NONE);
			GridLayout diasLayout = new GridLayout(2, true);
			diasLayout.marginWidth = 0;
			diasLayout.marginHeight = 0;
			diasComposite.setLayout(diasLayout);
			diasComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
			
			Label labelDias= new Label(diasComposite, SWT.NONE);
			labelDias.setFont(ApplicationConfigurations.FONT_MEDIUM);
			labelDias.setText("Dias de intervalo :");
			this.cantDias = new FormattedText(diasComposite, SWT.BORDER | SWT.RIGHT);
			// Integer edit pattern where the trailing 0 forces at least one digit.
			final String editPattern = "#########0";
			this.cantDias.getControl().setFont(ApplicationConfigurations.FONT_MEDIUM);
			this.cantDias.setFormatter(new IntegerFormatter(editPattern));
			// Shows the interval passed to the constructor; a null value leaves the field empty.
			this.cantDias.setValue(dias);
			this.cantDias.getControl().setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
			
			
			//Composite para el numero de factura	
			Composite facturaComposite = new Composite(filtersArea, SWT.NONE);
			GridLayout facturaLayout = new GridLayout(4, false);
			facturaLayout.marginWidth = 0;
			facturaLayout.marginHeight = 0;
			facturaComposite.setLayout(facturaLayout);
			facturaComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
			
			//Label Factura
			new FTPosLabel(facturaComposite, "Letra Factura");
			
			//Factura
			//Letra
			inLetraFactura = new FTPosFreeText(facturaComposite);
			// The letter is limited to one character and shown upper-cased.
			inLetraFactura.setTextLimit(1);
			inLetraFactura.setUpperCase(true);
			
			//Label Nro
			new FTPosLabel(facturaComposite, "Nro. Factura");
			
			//Factura
			//Nro
			inNroFactura = new FTPosFreeText(facturaComposite);
			GridData gridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gridData.widthHint = 150;
			inNroFactura.setLayoutData(gridData);
				
			inNroFactura.setTextLimit(15);
			// On focus loss a non-empty number is rewritten by normalizarNumeroComprobante; empty
			// text is left untouched.
			inNroFactura.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    if( StringUtils.isNotEmpty(inNroFactura.getText()) ) {
                    	inNroFactura.setText(coreManager.getValorManager().normalizarNumeroComprobante(inNroFactura.getText(), false));
                    }
                }
            });
			
			//Composite para el numero de remito	
			Composite remitoComposite = new Composite(filtersArea, SWT.NONE);
			GridLayout remitoLayout = new GridLayout(4, false);
			remitoLayout.marginWidth = 0;
			remitoLayout.marginHeight = 0;
			remitoComposite.setLayout(remitoLayout);
			remitoComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
			
			//Label Remito
			new FTPosLabel(remitoComposite, "Letra Remito");
			
			//Remito
			//Letra
			inLetraRemito = new FTPosFreeText(remitoComposite);
			inLetraRemito.setTextLimit(1);
			inLetraRemito.setUpperCase(true);
			
			//Label Nro
			new FTPosLabel(remitoComposite, "Nro. Remito");
			
			//Remito
			//Nro
			inNroRemito = new FTPosFreeText(remitoComposite);
			// Uses its own layout data with the same 150-pixel width hint as the invoice number.
			GridData gridDataRemito = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gridDataRemito.widthHint = 150;
			inNroRemito.setLayoutData(gridDataRemito);
			inNroRemito.setTextLimit(15);
			// Same normalization on focus loss as the invoice number field.
			inNroRemito.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    if( StringUtils.isNotEmpty(inNroRemito.getText()) ) {
                    	inNroRemito.setText(coreManager.getValorManager().normalizarNumeroComprobante(inNroRemito.getText(), false));
                    }
                }
            });
			
		}catch (Exception e) {
			logger.error(e.getMessage(), e);
		}	
	}
	
	/**
	 * Returns null when no address is chosen in the box.
	 */
	public Direccion getDireccionOrigen(){
		GlnRow row = this.glnOrigen.getValue();
		if(row != null){
			return row.getDireccion();
		}else{
			return null;
		}
		
	}
	
	public Direccion getDireccionDestino(){
		GlnRow row = this.glnDestino.getValue();
		if(row != null){
			return row.getDireccion();
		}else{
			return null;
		}
	}
	
	public Integer getDias(){
		return this.dias;
	}
	@Override
	protected void okPressed() {
		Object valorDias = this.cantDias.getValue();
		// The formatted value is parsed through its string form, e.g. 30 becomes "30" and then 30.
		this.dias = valorDias != null ? new Integer(valorDias.toString()) : null;
		
		// Hyphens are stripped, so "0001-00001234" is stored as "000100001234" even if
		// normalization inserted them. A null text leaves the number null.
		if(inNroRemito.getText()!=null)
			this.nroRemito = inNroRemito.getText().replaceAll("-", "");
		this.letraRemito = inLetraRemito.getText();
		
		if(inNroFactura.getText()!=null)
			this.nroFactura = inNroFactura.getText().replaceAll("-", "");
		this.letraFactura = inLetraFactura.getText();
		
		// Values are copied before super.okPressed closes the dialog and its widgets.
		super.okPressed();
	}
	
	/**
	 * Clears the Text whenever its new content does not parse as an int, e.g. "12a" is wiped to
	 * "".
	 */
	public class ValidarNumeroListener implements ModifyListener {
        public void modifyText(final ModifyEvent e) {
            if (! validarNumero(((Text)e.widget).getText())) {
                ((Text)e.widget).setText("");
            }
        }
    }
   
	/**
	 * True only when Integer.parseInt accepts the text. "", null and "2147483648" all return false
	 * because they either fail to parse or overflow int.
	 */
	public boolean validarNumero(String txt){
		try{
			Integer.parseInt(txt);
			return true;
		}catch (Exception ex) {
			return false;
		}
	}
	
	public void show(){
		// With blocking on, open() returns only after the dialog closes, so the getters hold final
		// values when show returns.
		this.setBlockOnOpen(true);
		this.create();
		// The shell is maximized here after create, regardless of the constructor's
		// setForceMaximizedWindow(false).
		this.getShell().setMaximized(true);
		this.getShell().setText(MessagesManager.tra("Filtros transacciones pendientes Trazabilidad."));
		this.open();
	}
	
	public String getNroRemito() {
		return nroRemito;
	}

	public String getLetraRemito() {
		return letraRemito;
	}

	public String getNroFactura() {
		return nroFactura;
	}

	public String getLetraFactura() {
		return letraFactura;
	}
}
