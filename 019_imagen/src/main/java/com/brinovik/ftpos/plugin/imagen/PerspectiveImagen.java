/*
 * Image-management perspective that lays out its views, binds the Help key to the insertProductos
 * command and forwards image action callbacks. createInitialLayout puts a multi-select view above
 * a bottom folder of file and database finders, splits each with a folder on its right, then swaps
 * in a fresh display key filter. execute lets the base class run first, then publishes an
 * activation event. Both callbacks delegate to the static default executor, which must be set
 * before either fires.
 */
package com.brinovik.ftpos.plugin.imagen;

import com.brinovik.ftpos.commons.perspective.Perspective;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.plugin.imagen.actions.IActionImageListener;
import com.brinovik.ftpos.plugin.imagen.event.PerspectiveImagenActivatedEvent;
import com.brinovik.ftpos.plugin.imagen.views.ImagenViewer;
import com.brinovik.ftpos.plugin.imagen.views.SeleccionMultipleView;
import com.brinovik.ftpos.plugin.imagen.views.database.DatabaseImagenFinderView;
import com.brinovik.ftpos.plugin.imagen.views.file.FileImagenFinderView;
import com.brinovik.ftpos.plugin.imagen.views.producto.ProductoSinFichaView;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

public class PerspectiveImagen extends Perspective implements IActionImageListener{

    public static String ID = "com.brinovik.ftpos.plugin.imagen.PerspectiveImagen";
    /**
     * Target of both listener callbacks; it stays null until setDefaultActionExecutor is called.
     */
    public static IActionImageListener defaultActionExecutor;
    /**
     * Static so that a later layout pass can find and remove the filter installed by an earlier
     * one.
     */
    private static Listener helpKeyFilter;

    public PerspectiveImagen() {
        super.setForceIdentify(true);
    }

    public String getId() {
        return ID;
    }

    /**
     * Writes the static ID, so the change affects every instance and all later getId calls.
     */
    public void setId(String id) {
        ID = id;
    }

    public void createInitialLayout(IPageLayout layout) {
        addToolBarLayout(layout);
        String editorArea = layout.getEditorArea();

        // The hidden editor area still serves as the anchor that the views below are placed
        // against.
        layout.setEditorAreaVisible(false);

        layout.addView(SeleccionMultipleView.ID, IPageLayout.TOP, 0.50f, editorArea);

        IFolderLayout folderSuperiorDerecha = layout.createFolder("superior-derecha", IPageLayout.RIGHT, 0.5f,
                SeleccionMultipleView.ID);
        // The ':*' placeholder matches any secondary id of the view, so further instances of it
        // open in this folder.
        folderSuperiorDerecha.addPlaceholder(ProductoSinFichaView.ID + ":*");
        folderSuperiorDerecha.addView(ProductoSinFichaView.ID);

        IFolderLayout folderInferior = layout.createFolder("inferior", IPageLayout.BOTTOM, 0.50f, editorArea);
        folderInferior.addPlaceholder(FileImagenFinderView.ID + ":*");
        folderInferior.addView(FileImagenFinderView.ID);

        folderInferior.addPlaceholder(DatabaseImagenFinderView.ID + ":*");
        folderInferior.addView(DatabaseImagenFinderView.ID);

        // Anchored on the bottom folder by its id string, which must match the createFolder call
        // above.
        IFolderLayout folderInferiorDerecha = layout.createFolder("inferior-derecha", IPageLayout.RIGHT, 0.5f,
                "inferior");

        folderInferiorDerecha.addPlaceholder(ImagenViewer.ID + ":*");
        folderInferiorDerecha.addView(ImagenViewer.ID);

        // Removing the previous filter first keeps a single Help handler active; without this,
        // each layout pass would add another filter and run the command once more per key press.
        if (helpKeyFilter != null) Display.getCurrent().removeFilter(SWT.KeyDown, helpKeyFilter);
        Display.getCurrent().addFilter(SWT.KeyDown, helpKeyFilter = new Listener() {

            @Override
            public void handleEvent(Event event) {

                handleHelpKeyEvent(event);
            }
        });

    }

    private void handleHelpKeyEvent(Event evt) {
        // The filter sees every key press on the display; only SWT.HELP runs the command, and
        // other keys fall through untouched.
        if (SWT.HELP == evt.keyCode) {
            IWorkbenchWindow window = PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow();
            IHandlerService service = window
                    .getService( IHandlerService.class );
            // Command failures are printed and swallowed, so the key event carries on normally.
            try {
                service.executeCommand("com.brinovik.ftpos.plugin.imagen.views.producto.insertProductos", null);
            } catch (Exception e ) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public Object execute( ExecutionEvent event ) throws ExecutionException {
        Object ret = super.execute(event);
        // Published only after the base execute returns; that result is passed back unchanged.
        Publisher.pushEvent(new PerspectiveImagenActivatedEvent());
        return ret;
    }

    public static void setDefaultActionExecutor(IActionImageListener defaultActionExecutor) {
        PerspectiveImagen.defaultActionExecutor = defaultActionExecutor;
    }

    public static IActionImageListener getDefaultActionExecutor() {
        return defaultActionExecutor;
    }

    @Override
    public void onChangeDirectory() {
        defaultActionExecutor.onChangeDirectory();
    }

    @Override
    public void onSearchDatabase()
    {
        defaultActionExecutor.onSearchDatabase();
        
    }
}
