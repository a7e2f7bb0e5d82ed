/*
 * Collects the GTIN, serial, lot and expiry date of one traceable unit of a given product in a
 * maximized dialog. The fields are built in createDialogAreaControls; on OK, datosValidos checks
 * them in a fixed order, focusing the first bad field and showing an error notice. Only when every
 * check passes are the values copied into fields and the base OK handling run. Callers then read
 * them through the getters, which return null until such a valid OK.
 */
package com.brinovik.ftpos.plugin.trazabilidad.views;

import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.controls.FTPosDateText;
import com.brinovik.ftpos.commons.controls.FTPosFreeText;
import com.brinovik.ftpos.commons.controls.FTPosLabel;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;

import java.util.Date;

import org.apache.cxf.common.util.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class NuevaUnidadTrazableDialog extends AbstractOkCancelOnlyFTPosDialog {
	private FTPosFreeText gtinFTPos;
	private FTPosFreeText serieFTPos;
	private FTPosFreeText loteFTPos;
	private FTPosDateText fechaVencimientoFTPos;
	private String gtin;
	private String serie;
	private String lote;
	private Date fechaVencimiento;
	/**
	 * The product being traced: its barcode is checked against the GTIN and its name fills the
	 * heading.
	 */
	private final Producto producto;
	private FTPosLabel lblProducto;
	private FTPosLabel lblFechaVencimiento;
	
	/**
	 * Required length of the GTIN text after trimming.
	 */
	private static final int TAM_GTIN = 14;
	
	public NuevaUnidadTrazableDialog(Shell parentShell, Producto producto) {
		super(parentShell);
		
		this.producto = producto;
		
		setForceMaximizedWindow(true);
	}
	
	public Producto getProducto() {
		return producto;
	}
	

	@Override
	protected void createDialogAreaControls(Composite composite) {
		Composite area = new Composite(composite, SWT.NONE);
		area.setLayoutData(new GridData(SWT.FILL, 0, true, false));
		
	    RowLayout areaLayout = new RowLayout(SWT.VERTICAL);
	    areaLayout.fill = true;
	    areaLayout.marginHeight = 10;
	    areaLayout.marginLeft = 10;
	    
	    area.setLayout(areaLayout);
	    
	    // Falls back to the external name when there is no short name.
	    if(getProducto().getNombreCorto() != null) {
		    lblProducto = new FTPosLabel( area, "Producto :  " + getProducto().getNombreCorto());
	    } else {
	    	lblProducto = new FTPosLabel( area, "Producto :  " + getProducto().getNombreExterno());
	    }	   
	    lblProducto.setFont(ApplicationConfigurations.FONT_MEDIUM_IB);
	    
	    // The label's own layout is taken to be a GridLayout; its bottom margin of 10 separates
	    // the heading from the input fields.
	    GridLayout gridLayout = (GridLayout) lblProducto.getLayout();
	    gridLayout.marginBottom = 10;
	    gtinFTPos = new FTPosFreeText(area, "GTIN :", null);
	    gtinFTPos.setUpperCase(true);
	    serieFTPos = new FTPosFreeText(area, "Serie :", null);
	    serieFTPos.setUpperCase(true);
	    loteFTPos = new FTPosFreeText(area, "Lote :", null);
	    loteFTPos.setUpperCase(true);
	    // Date input in dd/MM/yyyy form; its value is read back as a Date in okPressed.
	    fechaVencimientoFTPos = new FTPosDateText(area, "Fecha de vencimiento :", "dd/MM/yyyy");
	} 
	
	/** The GTIN takes the keys, so digits, F10 and ESC reach it and the buttons (the product's label before it, first, listens to none). */
	@Override
	protected Control getFirstControlToFocus() {
		return gtinFTPos;
	}
	
	@Override
	protected void okPressed() {
		if(datosValidos()) {
			// The GTIN is stored trimmed, as its length was checked.
			gtin = gtinFTPos.getText().trim();
			// Serial and lot are kept exactly as typed; only the GTIN is trimmed.
			serie = serieFTPos.getText();
			lote = loteFTPos.getText();
			fechaVencimiento = (Date)fechaVencimientoFTPos.getValue();
			
			// Runs only after the values are stored, so the getters are ready once the base dialog
			// finishes.
			super.okPressed();
		}
	}
	
	private boolean datosValidos() {
		// Emptiness is tested on the raw text, so spaces alone pass here but fail the next step,
		// e.g. "  " trims to length 0, not 14.
		if (StringUtils.isEmpty(gtinFTPos.getText())) {
			gtinFTPos.forceFocus();
			NotifierDialog.notify("@@Validation", "@@EnterGTIN", NotificationType.ERROR);
			return false;
		} else if (gtinFTPos.getText().trim().length() != TAM_GTIN) {
			gtinFTPos.forceFocus();
			NotifierDialog.notify("@@Validation", "@@InvalidGTINLength", NotificationType.ERROR);
			return false;
		} else if(!gtinFTPos.getText().contains(getProducto().getCodigoBarra())) {
			gtinFTPos.forceFocus();
			NotifierDialog.notify("@@Validation", "@@GTINDoesNotCorrespondToTheSelectedProduct", NotificationType.ERROR);
			return false;
		} else if (StringUtils.isEmpty(serieFTPos.getText())) {
			serieFTPos.forceFocus();
			NotifierDialog.notify("@@Validation", "@@EnterSeries", NotificationType.ERROR);	
			return false;
		} else if (StringUtils.isEmpty(loteFTPos.getText())) {
			loteFTPos.forceFocus();
			NotifierDialog.notify("@@Validation", "@@EnterLote", NotificationType.ERROR);	
			return false;
		} else if (fechaVencimientoFTPos.getValue() == null) {
			fechaVencimientoFTPos.forceFocus();
			NotifierDialog.notify("@@Validation", "@@EnterExpirationDate", NotificationType.ERROR);	
			return false;
		}
		
		return true;
	}
	
	public String getGtin() {
		return gtin;
	}
	
	public String getSerie() {
		return serie;
	}
	
	public String getLote() {
		return lote;
	}
	
	public Date getFechaVencimiento() {
		return fechaVencimiento;
	}
}
