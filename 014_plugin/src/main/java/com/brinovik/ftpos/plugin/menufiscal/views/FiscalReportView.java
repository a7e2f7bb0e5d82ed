/*
 * View with a fixed ID whose create adds no widgets and whose setId ignores its argument.
 */
package com.brinovik.ftpos.plugin.menufiscal.views;

import com.brinovik.ftpos.commons.views.ControlledView;

import org.eclipse.swt.widgets.Composite;

public class FiscalReportView extends ControlledView<FiscalReportView> {

	public static final String ID = "com.brinovik.ftpos.plugin.fiscalreport.MainFiscalReportView";
	
	@Override
	public String getId() {
		return ID;
	}

	@Override
	public void setId(String id) {
	}
	
	@Override
	public void create(Composite parent) {
	
	}

	
}
