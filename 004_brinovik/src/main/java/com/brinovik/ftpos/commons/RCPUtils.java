package com.brinovik.ftpos.commons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.internal.PartSite;
import org.osgi.framework.Bundle;

public class RCPUtils
{

	private static Logger logger = Logger.getLogger(RCPUtils.class);

	public RCPUtils()
	{
		super();
	}

	/**
	 * Separator goes only between items: [a, b, c] gives "a/b/c", and an empty collection gives
	 * "". Each element must be non-null for toString.
	 */
	public static String concat(Collection<?> list, String separator)
	{
		StringBuffer sb = new StringBuffer();
		for (Object o : list)
		{
			if (sb.length() > 0)
			{
				sb.append(separator);
			}
			sb.append(o.toString());
		}

		return sb.toString();
	}

	public static String concat(Collection<?> list)
	{
		return concat(list, "/");
	}

	public static IWorkbenchPage showPerspective(String id) throws WorkbenchException
	{
		return PlatformUI.getWorkbench().showPerspective(id,
			PlatformUI.getWorkbench().getActiveWorkbenchWindow());
	}

	public static String getCurrentPerspectiveId()
	{
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective()
				.getId();
	}

	/**
	 * Unlike findView, a missing active window is not checked; only a missing page returns null.
	 */
	public static IViewPart showView(String id) throws PartInitException
	{
		return showView(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), id);
	}

	static IViewPart showView(IWorkbenchPage activePage, String id) throws PartInitException
	{
		if (activePage != null)
		{
			getLogger().warn("showView(" + id + ")");
			return activePage.showView(id);
		}
		else
		{
			getLogger().warn("showView(" + id + ") activePage null!");
			return null;
		}
	}

	private static Logger getLogger()
	{
		return logger;
	}

	public static void hideView(IViewPart view)
	{
		if (PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() != null)
		{
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().hideView(view);
		}
	}

    public static IViewPart showView(String viewId, String secondaryId, int mode)
        throws PartInitException
    {
    	return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(viewId, secondaryId, mode);
    }

    /**
     * Only brings forward a view already open on the active page; it never creates one.
     */
    public static IViewPart showViewIfLoaded(String id) throws PartInitException {
        IViewPart view = findView(id);
        if (view != null) {
            return showView(id);
        }
        return null;
    }

    public static IViewPart findView(String id)
    {
    	IWorkbenchWindow activeWorkbenchWindow =
			PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    	if (activeWorkbenchWindow == null)
    		return null;

    	IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
 		if (activePage == null)
			return null;

		return activePage.findView(id);
    }

    public static IViewReference findView(String id, String secondary) {
        IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (activeWorkbenchWindow == null)
            return null;

        IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
        if (activePage == null)
        	return null;

        return activePage.findViewReference(id, secondary);
    }

    /**
     * Devuelve la vista activa. Ojo que puede devolver null.
     */
    public static IWorkbenchPart getActiveView()
    {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
    }

    public static String getActiveViewId()
    {
    	return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePartReference().getId();
    }

    public static String getActivePerspectiveLabel()
    {
    	return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective().getLabel();
    }

    /**
     * getProgressMonitor.
     *
     * @return Devuelve siempre un progress monitor.
     * El del status line manager de la parte activa, si su site es un PartSite; si no, un NullProgressMonitor.
     */

    public static IProgressMonitor getProgressMonitor()
    {
    	// Never returns null; without a PartSite the progress goes to a NullProgressMonitor.
    	IWorkbenchPart part = RCPUtils.getActiveView();
		if (part != null && part.getSite() instanceof PartSite)
		{
			return ((PartSite)part.getSite()).getActionBars().getStatusLineManager().getProgressMonitor();
		}
		else
		{
			return new NullProgressMonitor();
		}
    }

    /**
    *
    * Método que alterna (maximiza o restaura) el zoom de la vista especificada.
    *
    * @param part Una vista
    */
    public static void toggleZoom(IWorkbenchPart part)
    {
       //get the part's page
       IWorkbenchPage page = part.getSite().getPage();
       //get reference to our part
       IWorkbenchPartReference partReference = page.getReference(part);
       page.toggleZoom(partReference);
    }

    public static void restoreZoom(IWorkbenchPart part)
    {
       //get the part's page
       IWorkbenchPage page = part.getSite().getPage();
       //get reference to our part
       IWorkbenchPartReference partReference = page.getReference(part);
       page.setPartState(partReference, IWorkbenchPage.STATE_RESTORED);
    }

    public static void bringToTop(IWorkbenchPart part)
    {
       IWorkbenchPage page = part.getSite().getPage();
       page.bringToTop(part);
    }

    public static boolean isPartVisible(IWorkbenchPart part)
    {
       IWorkbenchPage page = part.getSite().getPage();
       return page.isPartVisible(part);
    }

    /**
     * Restores a view that was maximized and maximizes any other; showViewZoomedIn only zooms in.
     */
    public static IViewPart showViewToggleZoom(String id) throws PartInitException
    {
       return showViewToggleZoom(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), id);
    }

    /**
     * A view shown in the stack that another view keeps maximized (the sale's Asistente, Ctrl+A, then F6) is
     * maximized already: it stays so, as a view that was not.
     */
    static IViewPart showViewToggleZoom(IWorkbenchPage page, String id) throws PartInitException
    {
       IViewPart view = page.findView(id);
       boolean zoomed = view != null && isZoomed(view);
       view = showView(page, id);
       if (zoomed || !isZoomed(view))
       {
          RCPUtils.toggleZoom(view);
       }
       return view;
    }

    /**
    *
    * Método que muestra la vista especificada y la maximiza si no lo estaba.
    *
    * @param id Id de la vista
    * @return La vista
    * @throws PartInitException
    */
    public static IViewPart showViewZoomedIn(String id) throws PartInitException
    {
       IViewPart view = showView(id);
       zoomIn(view);
       return view;
    }

    public static void zoomIn(IWorkbenchPart part)
    {
       if (!isZoomed(part))
       {
          toggleZoom(part);
       }
    }

    public static void zoomOut(IWorkbenchPart part)
    {
       if (isZoomed(part))
       {
          toggleZoom(part);
       }
    }

    /**
     * A part counts as zoomed when its own stack is maximized and the part is visible; a part with no site
     * is never zoomed. (The page counts as zoomed while a stack of any of its perspectives is maximized.)
     */
    public static boolean isZoomed(IWorkbenchPart part)
    {
       if (part.getSite() != null)
       {
          IWorkbenchPage page = part.getSite().getPage();
          if (page.getPartState(page.getReference(part)) == IWorkbenchPage.STATE_MAXIMIZED
                   && page.isPartVisible(part))
          {
             return true;
          }
          else
          {
             return false;
          }
       }
       else
       {
          return false;
       }
    }

	public static Shell getActiveShell()
	{
		Display display = Display.getDefault();
		if (display != null)
		{
			Shell shell = display.getActiveShell();
			// Any exception while checking the shell yields null rather than propagating.
			try
			{
				if (shell != null & !shell.isDisposed())
					return shell;
				else
					return null;
			}
			catch (Exception e)
			{
				return null;
			}
		}
		else
			return null;
	}

	/**
	 * Procesa los eventos pendientes del display actual.
	 */
	public static void doEvents()
	{
		// Display.getCurrent is null off the UI thread, so calls from other threads do nothing.
		if (Display.getCurrent() == null)
		{
			// No procesa eventos si el display no está disponible.
			return;
		}

		BusyIndicator.showWhile(Display.getCurrent(), new Runnable()
		{

			@Override
			public void run()
			{
				{
					if (Display.getCurrent() != null)
					{
						// Dispatches until readAndDispatch reports an empty queue, showing the
						// busy cursor meanwhile.
						while (Display.getCurrent().readAndDispatch())
						{
							Thread.yield();
						}
					}
				}
			}
		});
	}

	public static String getVentasVersion()
	{

		Bundle bundleVentas = Platform.getBundle("com.brinovik.ftpos.plugin.ventas");

		if (bundleVentas != null && bundleVentas.getHeaders() != null)
		{
			return bundleVentas.getHeaders().get("Bundle-Version");
		}
		// Returned when the bundle is not installed or has no headers.
		return "unknown version";

	}

	/**
	 * Getter of productVersion
	 * @return the productVersion
	 */
	@Deprecated
	public static String getProductVersion() {
		String version = null;
		try {
			IProduct product = Platform.getProduct();
			String aboutText = product.getProperty("aboutText");
			// Captures the text after "Version: " up to the newline: "Version: X\n" gives "X". A
			// missing product or aboutText ends in the catch and returns null.
			String pattern = "Version: (.*)\n";
			// Create a Pattern object
			Pattern p = Pattern.compile(pattern);
			// Now create matcher object.
			Matcher m = p.matcher(aboutText);
			boolean found = m.find();
			if (found) {
				// group 0 means whole pattern
				// groups (1, 2, etc. ) -- our goal is to get this
				version = m.group(1);
			}
		} catch (Exception e) {
			// sin versión disponible: devuelve null
		}
		return version;
	}

	public static Control getFocusControl()
	{
		// Null off the UI thread, which makes isNoFocus true there.
		Display display = Display.getCurrent();
		if (display == null)
			return null;

		return display.getFocusControl();
	}

	/**
	 * Método que retorna true si no hay ningún control con el foco.
	 *
	 * @return true, si el foco no está sobre ningún control.
	 */
	public static boolean isNoFocus()
	{
		if (getFocusControl() == null)
			return true;
		else
			return false;
	}

	/**
	 * Método que comprueba si el control enfocado o alguno de sus ancestros tiene como dato un Dialog.
	 *
	 * @return true: El control que tiene foco o algún ancestro tiene como dato un Dialog.
	 */
	public static boolean isFocusOnDialog()
	{
		boolean isFocusOnDialog = false;
		Control ctrl = getFocusControl();

		// Walks up the parents until one carries a Dialog as data, or until there is no parent.
		while (ctrl != null)
		{
			Object data = ctrl.getData();
			if (data != null)
				if (data instanceof Dialog)
				{
					isFocusOnDialog = true;
					break;
				}
			ctrl = ctrl.getParent();
		}

		return isFocusOnDialog;
	}

	public static boolean belongToSameShell(Control control1, Control control2)
	{

		Shell shell1 = getParentShell(control1);
		Shell shell2 = getParentShell(control2);

		// Compared by identity; a control with no enclosing Shell never counts as sharing one.
		if (shell1 != null && shell2 != null)
		{
			if (shell1 == shell2)
				return true;
			else
				return false;
		}
		else
		{
			return false;
		}
	}

	private static Shell getParentShell(Control control)
	{
		if (control == null)
			return null;

		Shell shell = null;
		Control c = control;
		// A control that is itself a Shell is returned directly.
		do
		{
			// sube por los padres hasta encontrar el Shell o quedarse sin padre
			if (c instanceof Shell)
			{
				shell = (Shell) c;
			}
			else
			{
				c = c.getParent();
			}
		} while (shell == null && c != null);

		return shell;
	}

	/**
	 * Método que devuelve una representación en texto de ese control y de su dato asociado.
	 *
	 * @param ctrl el control a describir
	 */
	private static String getControlInfo(Control ctrl)
	{

		if (ctrl == null)
			return null;

		StringBuffer sbCtrl = new StringBuffer();

		String sData = "";
		Object data = ctrl.getData();
		if (data != null)
		{
			sData =
			 " - Data: " + data.getClass().getName() + " - " + data;
		}

		sbCtrl.append(ctrl.getClass().getName()).append(" - ").append(ctrl).append(sData);

		return sbCtrl.toString();
	}

    /**
     * Método que escribe en el log el árbol de controles desde la raíz hasta ese control.
     *
     * @param control el control a partir del cual se recorre el árbol hacia arriba
     */
	public static void logControlTreeInfo(Control control)
	{
		if (control == null)
			return;

		StringBuffer sb = new StringBuffer();

		sb.append("Control que tiene foco:");

		List<Control> controls = new ArrayList<Control>();
		Control c = control;
		do
		{
			controls.add(c);
			c = c.getParent();
		} while (c != null);

		// Reversed so the log reads from the root shell down to the given control.
		Collections.reverse(controls);

		String indentation = "";
		String prevCtrlInfo = "";
		int same = 0;
		for (Control ctrl : controls)
		{
			String curCtrlInfo = getControlInfo(ctrl);
			// Indentation grows for every level, including collapsed ones, so the depth of the
			// next line printed stays accurate.
			indentation += "  "; // 2 spaces

			// Pone en el log unicamente los controles
			// distintos a su control padre,
			// para hacer el log menos verboso
			if (prevCtrlInfo.equals(curCtrlInfo))
			{
				same++;
			}
			else
			{
				// Three identical descriptions in a row print once, and the suffix " x 3" is added
				// before the next distinct one.
				if (same > 0) {
					sb.append(" x " + (same+1));
					same = 0;
				}
				prevCtrlInfo = curCtrlInfo;
				sb.append('\n').append(indentation).append(curCtrlInfo);
			}
		}
		if (same > 0) {
			sb.append(" x " + (same+1));
		}

		getLogger().debug(sb);
	}

	public static void imBusy(final boolean busy)
	{
		// Taken before syncExec because inside the Runnable the stack belongs to the UI thread.
		final String claseYMetodoLlamador = getClaseYMetodoLlamador();
		// syncExec blocks the caller until the cursor has been changed on the UI thread.
		Display.getDefault().syncExec(new Runnable()
		{
			@Override
			public void run()
			{
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				if (busy)
				{
					// System cursors belong to the Display, so this one is not disposed when it is
					// reset.
					Cursor cursor = Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT);
					shell.setCursor(cursor);
					logger.debug("Puntero de \"ocupado\" activado en " + claseYMetodoLlamador);
				}
				else
				{
					shell.setCursor(null);
					logger.debug("Puntero de \"ocupado\" desactivado en " + claseYMetodoLlamador);
				}
			}
		});
	}

	public static String getClaseYMetodoLlamador() {
    StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		// With getStackTrace at element 0, element 3 is whoever called imBusy. Called directly, it
		// is the caller's caller.
		if (stackTrace.length >= 4) {
			StackTraceElement llamador = stackTrace[3];
			return llamador.getClassName() + "." + llamador.getMethodName() + ":"
					+ llamador.getLineNumber();
		}
		return null;
	}

	/**
	 * Método que indica si el evento de teclado corresponde a la tecla Insert.
	 *
	 * @param event El evento de teclado recibido.
	 * @return true si el evento corresponde a la tecla Insert.
	 */
	public static boolean isInsertKeyReleased(KeyEvent event)
	{
		if (event == null)
			return false;

		// Only keyCode is checked, so a key press matches as well as a release.
		if (event.keyCode == SWT.INSERT)
			return true;
		else
			return false;
	}
}
