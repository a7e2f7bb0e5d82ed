/*
 * Adds a new-mail icon to the status line that is visible only while the mail manager reports new
 * received messages for the session's user and point of sale. update() reads the count on the
 * calling thread, then on the UI thread sets visibility, shows a notification when the count
 * differs from the one last notified, and refreshes the parent. fill builds a separator and the
 * icon label, whose double-click listener, created in init, runs the command that switches to the
 * mail perspective. The icon image is created once in the constructor and released in dispose.
 */
package com.brinovik.ftpos.frontend;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.domain.SpringServiceProvider;
import com.brinovik.ftpos.mail.manager.IMailManager;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.StatusLineLayoutData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Nuevos mails.
 */
public class ContributionItemMail extends ContributionItem {

  /** LOGGER */
  private final Logger logger = Logger.getLogger(getClass());

  /** Listener de Mouse. */
  private MouseListener mouseListener = null;

  /** Icono */
  private Label lblImage = null;

  /** Imagen. */
  private Image image = null;

  /** Último valor de nueva correspondencia. */
  private int lastCount = 0;

  /** Último valor notificado de nueva correspondencia. */
  private int notifiedCount = 0;

  public ContributionItemMail(String id) {
    super(id);
    // Starts hidden until an update finds at least one new message.
    super.setVisible(false);
    init();
  }

  /**
   * Actualización de la etiqueta, la cual puede o no ser visualmente actualizada, dependiendo de visibilidad.
   */
  @Override
  public void update() {

    // With the mail view active the count is forced to zero, which hides the icon and resets
    // notifiedCount; after leaving it, a count of 3 differs from 0 and is notified again.
    if (getActiveWindow().equalsIgnoreCase("com.brinovik.ftpos.plugin.mail.views.MailView")) {
      lastCount = 0;
    } else {
      // This query runs on the caller's thread, before the UI work is scheduled.
      lastCount = getMailManager().countNuevosRecibidos(getLocalSession().getUsuarioSesion(),
          getLocalSession().getPuestoVenta());
    }

    Display.getDefault().asyncExec(new Runnable() {

      @Override
      public void run() {
        setVisible(lastCount > 0);
        // Notifies only on a change: 2 then 2 shows nothing, 2 then 3 shows the three-message
        // text.
        if (lastCount > 0 && lastCount != notifiedCount) {
          String aviso = (lastCount == 1) ? MessagesManager.tra("@@YouGot1Message")
              : MessagesManager.tra("@@YouGotMessages", new String[] { Integer.toString(lastCount) });
          NotifierDialog.notify("@@Messaging", aviso, NotificationType.FOLDER);
        }
        // Also stored when the count is zero, so falling to zero and rising again triggers a new
        // notice.
        notifiedCount = lastCount;
        if (getParent() != null) {
          getParent().update(true);
        }
      }
    });
  }

  /**
   * Crea las etiquetas en el control indicado.
   */
  @Override
  public void fill(Composite parent) {

    Label sep = new Label(parent, SWT.SEPARATOR);

    GC gc = new GC(parent);
    gc.setFont(parent.getFont());
    FontMetrics fm = gc.getFontMetrics();
    // The icon label is fixed at nine average characters wide.
    int widthHint = fm.getAverageCharWidth() * 9;
    int heightHint = fm.getHeight();
    gc.dispose();

    lblImage = new Label(parent, SWT.NONE);
    // mouseListener is already set because the constructor calls init before any fill.
    lblImage.addMouseListener(mouseListener);
    // A count of 1 yields "1 mensaje nuevo"; 0 or 2 add the plural "s" to both words.
    String plural = (lastCount == 1) ? "" : "s";
    lblImage.setToolTipText(String.format("%d mensaje%s nuevo%s", lastCount, plural, plural));
    lblImage.setImage(image);
    parent.layout();
    StatusLineLayoutData data = new StatusLineLayoutData();
    data.widthHint = widthHint;
    lblImage.setLayoutData(data);
    data = new StatusLineLayoutData();
    data.heightHint = heightHint;
    sep.setLayoutData(data);

  }

  /**
   * Libera la imagen.
   */
  @Override
  public void dispose() {
    if (image != null && !image.isDisposed()) {
      image.dispose();
    }
    super.dispose();
  }

  /**
   * Inicialización.<BR/>
   */
  private void init() {

    image = Activator.getImageDescriptor("icons/newmail.png").createImage();

    mouseListener = new MouseAdapter() {

      public void mouseDoubleClick(MouseEvent e) {

        logger.trace("Se hizo doble clic en el ícono de correo (ContributionItemMail)");

        try {
          // getWindow goes through the active view; any failure here, including having no active
          // view, is logged and the double-click does nothing.
          IHandlerService service = getWindow().getService(IHandlerService.class);
          service.executeCommand("iraPerspectivaMail", null);
        } catch (Exception e2) {
          logger.error("No se pudo ejecutar el comando iraPerspectivaMail", e2);
          return;
        }
      }
    };

  }

  private IWorkbenchWindow getWindow() {
    return RCPUtils.getActiveView().getSite().getWorkbenchWindow();
  }

  private String getActiveWindow() {
    // Returns an empty string when there is no active view or its site cannot be read, so the
    // comparison in update never fails on null.
    String retval = "";

    try {
      retval = RCPUtils.getActiveView().getSite().getId();
    } catch (Exception e) {
      retval = "";
    }

    return retval;
  }

  private ILocalSession getLocalSession() {
    return SpringServiceProvider.getInstance().getLocalSession();
  }

  private IMailManager getMailManager() {
    return SpringServiceProvider.getInstance().getMailManager();
  }

}
