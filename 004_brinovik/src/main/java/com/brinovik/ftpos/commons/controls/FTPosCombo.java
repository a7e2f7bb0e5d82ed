/*
 * Wraps an SWT Combo in a composite with an optional FTPosLabel before it, forwarding focus, item,
 * data and text calls to the combo. Text added or set goes through getUpperTexto, so items are
 * upper-cased unless setUpperCase(false) is called before they are added.
 */
package com.brinovik.ftpos.commons.controls;

import com.brinovik.ftpos.commons.config.ApplicationConfigurations;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class FTPosCombo extends Composite {


	    protected final Logger logger = Logger.getLogger( getClass() );
	    
	    protected FTPosLabel label;
	    protected Combo combo;
	    /**
	     * Only add and setText apply it, and changing it does not rewrite items that are already
	     * in the combo.
	     */
	    protected boolean upperCase = true;
	   
	    public FTPosCombo(Composite parent) {
	        // The shorter constructors all use a read-only drop-down style and pass a null width
	        // hint.
	        this(parent, SWT.DROP_DOWN | SWT.READ_ONLY, null, false, null);
	    }

	    public FTPosCombo(Composite parent, String labelTitle) {
	        this(parent, SWT.DROP_DOWN | SWT.READ_ONLY, labelTitle, false, null);
	    }

	    public FTPosCombo(Composite parent, String labelTitle, boolean required) {
	        this(parent, SWT.DROP_DOWN | SWT.READ_ONLY, labelTitle, required, null);
	    }

	    public FTPosCombo(Composite parent, String labelTitle, boolean required, Integer widthHint) {
	        this(parent, SWT.DROP_DOWN | SWT.READ_ONLY, labelTitle, required, widthHint);
	    }
	    
	    public FTPosCombo(Composite parent, int style, String labelTitle, boolean required, Integer widthHint) {
	        super(parent, SWT.NONE);

	        // One column holds just the combo, and numColumns is raised to two below when a label
	        // is added so the label sits to its left.
	        GridLayout layout = new GridLayout(1, false);
	        layout.horizontalSpacing = 3;
	        layout.verticalSpacing = 3;
	        layout.marginHeight = 0;
	        layout.marginWidth = 0;
	        setLayout(layout);

	        if ( labelTitle != null ) {
	            label = new FTPosLabel(this, labelTitle, required);
	            // The hint sizes only the label, and null, zero or negative values leave it at its
	            // natural width.
	            if ( widthHint != null && widthHint > 0 ) {
		            GridData gridData = new GridData();
		            gridData.widthHint = widthHint;
		            label.setLayoutData(gridData);	            	
	            }
	            layout.numColumns++;
	        }
	        this.combo = new Combo(this, style);
	        this.combo.setFont(ApplicationConfigurations.FONT_MEDIUM);

	        // The combo fills and takes the spare horizontal space, so the label keeps its width
	        // while the composite grows.
	        combo.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
	        
	        
	    }

	    /**
	     * Se sobreescribe vacío para permitir subclasear Composite.
	     */
	    protected void checkSubclass() {
	    }

	    public void setUpperCase(boolean upperCase) {
	        this.upperCase = upperCase;
	    }
	     
	    public boolean setFocus() {
	        // Focus is forwarded so that focusing the composite puts the caret in the combo.
	        return this.combo.setFocus();
	    }

	    public boolean forceFocus() {
	        return this.combo.forceFocus();
	    }
	    
	    public void setLabel(String texto){
	        // label is null when the combo was built without a title, so setLabel, getLabel and
	        // getFTPosLabel then have no label to work with.
	        this.label.setText(texto);
	    }
	    
	    public String getLabel(){
	    		return  this.label.getText();
	    }
	    
	    public FTPosLabel getFTPosLabel(){
	    	return label;
	    }
	    
	    public String getItem(int selectedIndex){
	    	return this.combo.getItem(selectedIndex);
	    }
	    
	    public int getSelectionIndex()
	    {
	    	return this.combo.getSelectionIndex();
	    }
	    
	    public void add(String texto){
	    	this.combo.add(getUpperTexto(texto));
	    }
	    
	    public void setData(String clave, Object valor){
	    	this.combo.setData(clave,valor);
	    }
	    
	    public String getData(String selected){
	    	 // Returns an empty string when the key has no value or the lookup throws, and
	    	 // otherwise returns toString of the stored object.
	    	 try{
	    		 Object d = this.combo.getData(selected);
	    		 if(d == null)
	    			 return "";
	    		 
	    		 return d.toString();

	    	 }	catch(Exception e){
	    		 return "";
	    	 }

	    }
	    
	    public void setText(String texto){
	        this.combo.setText(getUpperTexto(texto));
	    }

	    public String getText(){
	    	return this.combo.getText();
	    }
	    
	    private String getUpperTexto(String texto){
	        // null becomes an empty string, and upper-casing uses the default locale of
	        // String.toUpperCase.
	        return texto != null ? (upperCase ? texto.toUpperCase() : texto) : "";
	    }
}
