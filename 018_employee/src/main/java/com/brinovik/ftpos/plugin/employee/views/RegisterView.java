/*
 * View where an employee types notes and triggers register actions from a toolbar. create() builds
 * a three-column grid: a read-only clock on top, refreshed by a single-thread scheduled executor,
 * and a notes label and text field below it. fireToolbarEvent wraps the button name and the
 * current notes in an event, then passes it to every registered listener. If the listeners'
 * results add up to more than zero, the notes are cleared. dispose() shuts the executor down.
 */
package com.brinovik.ftpos.plugin.employee.views;

import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.commons.util.concurrent.FTPosThreadFactory;
import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.plugin.employee.controls.IToolbarListener;
import com.brinovik.ftpos.plugin.employee.listeners.EmployeeActionEvent;
import com.brinovik.ftpos.plugin.employee.listeners.EmployeeActionListener;

import java.util.Date;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RegisterView extends ControlledView<RegisterView> implements IToolbarListener {

	public static final String ID = "com.brinovik.ftpos.plugin.employee.views.registerview";
	public static final String IN = "in";
	public static final String OUT = "out";
	public static final String ENROLL = "enroll";

	/**
	 * Copy-on-write, so listeners can be added or removed while fireToolbarEvent iterates; each
	 * loop sees a snapshot of the list.
	 */
	private final List<EmployeeActionListener<String>> actionListeners = new CopyOnWriteArrayList<EmployeeActionListener<String>>();
	private Text txtObservaciones;

	/**
	 * Null until create() runs; dispose() swallows any exception from shutting it down.
	 */
	private ScheduledExecutorService timer=null;

	@Override
	public String getId() {
		return ID;
	}

	/**
	 * The argument is ignored; getId() always returns ID.
	 */
	@Override
	public void setId(String id) {
		// No se puede cambiar el ID de esta vista;
	}

	@Override
	public void create(final Composite parent) {
		// The clock spans all 3 columns; below it, the label takes 1 column and the text takes 2,
		// both spanning 12 rows.
		parent.setLayout(new GridLayout(3, false));
		final CDateTime dateTime = new CDateTime(parent, 285212676);
		dateTime.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 3, 1));
		dateTime.setEditable(false);
		dateTime.setLocale(ApplicationConfigurationsFormatters.LOCALE);
		// Refresca la hora mostrada aproximadamente cada segundo
		timer=Executors.newSingleThreadScheduledExecutor(new FTPosThreadFactory("RegisterView.dateTime"));
		// TimerTask is used here only as a Runnable; the executor first runs it after 999 ms and
		// then every 999 ms on its own thread.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// Hands the update to the UI thread, because the task runs on the executor's
				// thread.
				parent.getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						dateTime.show(new Date());
						dateTime.getShell().layout();
					}
				});
			}
		}, 999, 999, TimeUnit.MILLISECONDS);

		Label lblObservaciones = new Label(parent, SWT.LEFT);
		lblObservaciones.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false, 1, 12));
		lblObservaciones.setText("&Observaciones:");

		txtObservaciones = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		txtObservaciones.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 12));

	}

	@Override
	public void setFocus() {
		txtObservaciones.forceFocus();
	}

	@Override
	public void fireToolbarEvent(String buttonName) {
		logger.trace("Se ejecutó la acción de empleado: " + buttonName);
		// Sum of all listener results; with listeners returning 1 and 0 the sum is 1 and the notes
		// are cleared, but with 1 and -1 it is 0 and they are kept.
		int retval = 0;
		// The event's source is the notes text at the moment the button fires, not a live
		// reference to the field.
		EmployeeActionEvent<String> event = new EmployeeActionEvent<String>(buttonName, txtObservaciones.getText());
		for (EmployeeActionListener<String> l : actionListeners) {
			retval += l.actionExecute(event);
		}
		if (retval > 0) {
			txtObservaciones.setText("");
			// Relayout the parent after clearing so the field's size stays in step with its
			// content.
			txtObservaciones.getParent().layout();
		}
	}

	public void addEmployeeActionEventListener(EmployeeActionListener<String> listener) {
		actionListeners.add(listener);
	}

	public void removeEmployeeActionEventListener(EmployeeActionListener<String> listener) {
		actionListeners.remove(listener);
	}

	@Override
	public void dispose() {
		try{
			// Stops later clock refreshes; it does not wait for a run already in progress.
			timer.shutdown();
		}catch(Exception e){
		}
		super.dispose();
	}

}
