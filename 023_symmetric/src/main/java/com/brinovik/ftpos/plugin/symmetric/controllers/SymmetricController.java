/*
 * Feeds the batch view with rows from the manager and keeps them fresh while its perspective is
 * active. init hooks the view's creation for the first load. Activating the perspective starts a
 * background thread that reloads every ten seconds once the view exists, and deactivating
 * interrupts it. The manager and view must be set before init and before the perspective
 * activates. timerReload is the state shared between the perspective callbacks and the reload
 * thread.
 */
package com.brinovik.ftpos.plugin.symmetric.controllers;

import com.brinovik.ftpos.commons.controller.AbstractController;
import com.brinovik.ftpos.commons.views.ICreateViewPartListener;
import com.brinovik.ftpos.plugin.symmetric.PerspectiveSymmetric;
import com.brinovik.ftpos.plugin.symmetric.views.IncomingBatchGroupGridRow;
import com.brinovik.ftpos.plugin.symmetric.views.OutgoingBatchGroupGridRow;
import com.brinovik.ftpos.plugin.symmetric.views.SymmetricView;
import com.brinovik.symmetric.manager.ISymmetricManager;

import java.util.ArrayList;
import java.util.List;

public class SymmetricController extends AbstractController {

	private SymmetricView symmetricView;
	private ISymmetricManager symmetricManager;
	/**
	 * Volatile so the perspective callbacks and the reload thread see each other's writes; null
	 * means no reload thread is running.
	 */
	private volatile Thread timerReload = null;

	public SymmetricController() {
		super(PerspectiveSymmetric.class);
	}

	public void setSymmetricManager(ISymmetricManager symmetricManager) {
		this.symmetricManager = symmetricManager;		
	}
	public void setSymmetricView(SymmetricView symmetricView) {
		this.symmetricView = symmetricView;
	}
	
	public void init() {
		symmetricView.addCreationListener(new ICreateViewPartListener<SymmetricView>() {
			@Override
			public void viewCreated(SymmetricView viewPart) {
				reloadGrid();
			}
		});
	}
	
	@Override
	protected void onPerspectiveActivated() {
		activateTimerReload();
	}
	
	@Override
	protected void onPerspectiveDeactivated() {
		// Copies the reference before clearing it, so the thread's finally block finds a different
		// value and leaves alone any newer thread started afterwards.
		Thread thread = timerReload;
		timerReload = null;
		if (thread != null) thread.interrupt();
	}
	
	private void activateTimerReload() {
		// Only one reload thread at a time; a second activation while one runs does nothing.
		if (timerReload != null) return;

		timerReload = new Thread(new Runnable() {

			@Override
			public synchronized void run() {
				try {
					while (true) {
						// At the perspective's first opening it is activated before the view's part control
						// exists: the view's creation listener makes that first load.
						if (symmetricView.isCreated()) reloadGrid();
						
						Thread.sleep(10000);
					}						
				} catch (InterruptedException e) {					
					// The loop ends here.
				} finally {
					if (timerReload == Thread.currentThread()) timerReload = null;
				}
			}
		}, "timerReload");
		timerReload.start();	
	}

	private void reloadGrid() {
		List<OutgoingBatchGroupGridRow> rows = new ArrayList<OutgoingBatchGroupGridRow>();

		for (Object[] outgoingBatch : symmetricManager.findOutgoingBatchs())
			rows.add(new OutgoingBatchGroupGridRow(outgoingBatch));

		symmetricView.setRows(rows);
		
		List<IncomingBatchGroupGridRow> rows2 = new ArrayList<IncomingBatchGroupGridRow>();

		for (Object[] incomingBatch : symmetricManager.findIncomingBatchs())
			rows2.add(new IncomingBatchGroupGridRow(incomingBatch));

		symmetricView.setRows2(rows2);			
	}
}
