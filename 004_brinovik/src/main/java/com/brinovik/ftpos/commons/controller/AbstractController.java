/*
 * Base for controllers tied to a workbench perspective; the id or Perspective-class constructors
 * register the instance with PerspectiveSupport as a listener. On activation it records the
 * perspective, sets the window title to "<label> - <appName>", activates a context named after the
 * perspective id, then calls the onPerspectiveActivated hook. On deactivation it releases that
 * context and calls onPerspectiveDeactivated. Subclasses can also keep one extra context of their
 * own through activateContext and deactivateContext. Every perspective change hides the open-files
 * and search action sets.
 */
package com.brinovik.ftpos.commons.controller;

import com.brinovik.ftpos.commons.perspective.Perspective;
import com.brinovik.ftpos.commons.perspective.PerspectiveSupport;

import org.apache.log4j.Logger;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.internal.WorkbenchPlugin;

public abstract class AbstractController extends PerspectiveAdapter {

    protected final Logger logger = Logger.getLogger(this.getClass());
    /**
     * contextActivation belongs to the perspective's own context, while context is the extra one
     * that subclasses manage.
     */
    private IContextActivation contextActivation = null;
    private IContextActivation context = null;
    protected String contextId;
    private IPerspectiveDescriptor currentPerspective;

    /**
     * This constructor registers no listener, so the perspective callbacks fire only if the
     * instance is registered elsewhere.
     */
    public AbstractController() {
    }

    public AbstractController(String idPerspective) {
        PerspectiveSupport.getInstance().addPerspectiveListener(this, idPerspective);
    }

    public AbstractController(Class<? extends Perspective> perspective) {
        PerspectiveSupport.getInstance().addPerspectiveListener(this, perspective.getName());
    }

    protected IWorkbenchWindowConfigurer getConfigurer() {
        return PerspectiveSupport.getInstance().getWorkbenchWindowConfigurer();
    }

    protected String getAppName() {
        return WorkbenchPlugin.getDefault().getAppName();
    }

    protected IContextService getContextService() {
        return PlatformUI.getWorkbench().getService(IContextService.class);
    }

    /**
     * Final so that subclasses react through onPerspectiveActivated and the title and context
     * handling cannot be skipped.
     */
    @Override
    public final void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
        this.currentPerspective = perspective;

        getConfigurer().setTitle(perspective.getLabel() + " - " + getAppName());

        // Skips activation if a handle is already held, so repeated activations without a
        // deactivation do not stack context activations.
        if (contextActivation == null) {
            contextActivation = getContextService().activateContext(perspective.getId());

        }
        onPerspectiveActivated();
    }

    @Override
    public final void perspectiveDeactivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {

        if (contextActivation != null) {
            getContextService().deactivateContext(contextActivation);
            // Clearing the handle lets the next activation activate the context again.
            contextActivation = null;
        }

        onPerspectiveDeactivated();
    }

    public IPerspectiveDescriptor getCurrentPerspective() {
        return currentPerspective;
    }

    protected void onPerspectiveActivated() {
    }

    protected void onPerspectiveDeactivated() {
    }

    /**
     * Reactivates through activateContext, which first releases the previous handle and then opens
     * a new one for the same id.
     */
    protected void reactivateLastContext() {
    	if(context != null)
    		activateContext(context.getContextId());
    }

    protected void activateContext(String contextId){
    	// Releasing the previous handle first ensures at most one subclass-managed context is
    	// active at a time.
    	deactivateContext();
    	context = getContextService().activateContext(contextId);
    	this.contextId = contextId;
    }

    /**
     * The handle stays in context after deactivation, which is what allows reactivateLastContext
     * to restore it later.
     */
    protected void deactivateContext(){
    	if(context != null)
    		getContextService().deactivateContext(context);
    }

    @Override
    public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective,
            IWorkbenchPartReference partRef, String changeId) {
        super.perspectiveChanged(page, perspective, partRef, changeId);

        // Oculta los items de search y open files.
        if (page != null) {
            page.hideActionSet("org.eclipse.ui.actionSet.openFiles");
            page.hideActionSet("org.eclipse.search.searchActionSet");
        }
    }
}
