/*
 * Builds the view shown in the perspective: a vertical sash splits it into an outgoing pane above
 * and an incoming pane below. Each pane holds a title label and a grid built from its row class's
 * annotations. The controller pushes rows in through setRows and setRows2, which must come after
 * create has built the grids.
 */
package com.brinovik.ftpos.plugin.symmetric.views;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.exception.InvalidGridException;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SymmetricView extends ControlledView<SymmetricView> {
	
	/**
	 * Static and returned by getId; setId leaves it unchanged, unlike the perspective, whose setId
	 * writes its id.
	 */
	public static String ID = "com.brinovik.ftpos.plugin.symmetric.views.symmetricview";
	
	private GridAnnotatedBuilder<OutgoingBatchGroupGridRow> grid;
	private GridAnnotatedBuilder<IncomingBatchGroupGridRow> grid2;
	private SashForm sashForm;
	@Override
	public void create(Composite parent) {
		sashForm = new SashForm(parent, SWT.VERTICAL);
		sashForm.setBackground(GUIHelper.COLOR_WIDGET_NORMAL_SHADOW);
		sashForm.setSashWidth(7);
		
		Composite outgoing= new Composite(sashForm, SWT.NONE);
		Composite incoming= new Composite(sashForm, SWT.NONE);
		
		outgoing.setLayout(new FillLayout());
		incoming.setLayout(new FillLayout());
		
		Label titulIncoming = new Label(outgoing, SWT.FLAT);        
		titulIncoming.setFont(ApplicationConfigurations.FONT_MEDIUM);
		titulIncoming.setText("Datos Salientes");
		
		Label titulOutgoing = new Label(incoming, SWT.FLAT);  
		titulOutgoing.setFont(ApplicationConfigurations.FONT_MEDIUM);
		titulOutgoing.setText("Datos Entrantes");
		
		try {
			grid = new GridAnnotatedBuilder<OutgoingBatchGroupGridRow>(outgoing, OutgoingBatchGroupGridRow.class);
			grid.build();
			
			grid2 = new GridAnnotatedBuilder<IncomingBatchGroupGridRow>(incoming, IncomingBatchGroupGridRow.class);
			grid2.build();
		} catch (InvalidGridException e) {
			// If either build fails, the error is logged and create returns normally; a failure in
			// the first build also skips building grid2.
			logger.error(e);
		}
	}

	public void setRows(List<OutgoingBatchGroupGridRow> rows) {
		grid.setGridRows(rows);
	}

	public void setRows2(List<IncomingBatchGroupGridRow> rows2) {
		grid2.setGridRows(rows2);
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public void setId(String id) {
	}
}
