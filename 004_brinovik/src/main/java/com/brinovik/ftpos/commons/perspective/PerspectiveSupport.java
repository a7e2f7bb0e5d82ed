/*
 * Sends perspective events to listeners registered per perspective id, plus any registered under
 * "*", which receive the events of every perspective. One shared instance, made on the first
 * getInstance call, holds the map and the window configurer handed to it. Each event method gets
 * its listeners from getListeners and calls them in turn, id-specific ones first. Two of the
 * methods iterate over a copy of the list.
 */
package com.brinovik.ftpos.commons.perspective;

import com.brinovik.ftpos.commons.controller.AbstractController;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener4;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;

public class PerspectiveSupport extends PerspectiveAdapter {

	/**
	 * The key "*" holds listeners for every id. The lists allow duplicates, so a listener added
	 * twice is called twice per event.
	 */
	private final Hashtable<String, List<IPerspectiveListener4>> listeners = new Hashtable<String, List<IPerspectiveListener4>>();
	private IWorkbenchWindowConfigurer configurer = null;

	private static PerspectiveSupport instance = null;

	private PerspectiveSupport(){};

	private static Object syncObject = new Object();

	public static PerspectiveSupport getInstance(){
		// Creation is guarded by syncObject, so two threads calling at once cannot each build an
		// instance.
		synchronized(syncObject) {
			if (instance==null){
				instance = new PerspectiveSupport();
			}
		}
		return instance;
	}

	public void setWorkbenchWindowConfigurer(IWorkbenchWindowConfigurer configurer){
		this.configurer = configurer;
	}

	public IWorkbenchWindowConfigurer getWorkbenchWindowConfigurer(){
		return this.configurer;
	}

	/**
	 * The list for an id is created on its first registration.
	 */
	public void addPerspectiveListener(IPerspectiveListener4 listener, String idPerspective){
		if (!listeners.containsKey(idPerspective)){
			listeners.put(idPerspective,  new ArrayList<IPerspectiveListener4>());
		}
		listeners.get(idPerspective).add(listener);
	}

	/**
	 * Removes only the first occurrence of the listener. An unknown id is ignored, and a list
	 * emptied this way stays in the map.
	 */
	public void removePerspectiveListener(IPerspectiveListener4 listener, String idPerspective){
		if (listeners.containsKey(idPerspective)){
			listeners.get(idPerspective).remove(listener);
		}
	}

	/**
	 * Never returns an empty list. The returned list is the one stored for the id, created on the
	 * first lookup, or a copy of it when listeners are registered under "*".
	 */
	private List<IPerspectiveListener4> getListeners(String idPerspective){
		List<IPerspectiveListener4> list = listeners.get(idPerspective);

		// Looking up an unknown id stores an empty list for it, so the map gains an entry for each
		// id that raises an event.
		if (list == null){
			list = new ArrayList<IPerspectiveListener4>();
			listeners.put(idPerspective, list);
		}
		List<IPerspectiveListener4> lall = listeners.get("*");
		// With wildcard listeners present, the stored list is copied before they are appended, so
		// the stored list never gains them. The result lists id-specific listeners before wildcard
		// ones.
		if (lall!=null && !lall.isEmpty()){
			list = new ArrayList<IPerspectiveListener4>(list);
			list.addAll(lall);
		}

		// así me ahorro if por todos lados
		if (list.size()<1){
			// When no wildcard copy was made, this anonymous controller goes into the stored list
			// itself. It then stays for later events and comes before any listener registered
			// afterwards.
			list.add(new AbstractController(idPerspective){});
		}
		return list;
	}

	@Override
	public void perspectiveOpened(IWorkbenchPage page,
			IPerspectiveDescriptor perspective) {
		for (IPerspectiveListener4 l: getListeners(perspective.getId()) ){
			l.perspectiveOpened(page, perspective);
		}
	}

	@Override
	public void perspectiveClosed(IWorkbenchPage page,
			IPerspectiveDescriptor perspective) {
		for (IPerspectiveListener4 l: getListeners(perspective.getId()) ){
			l.perspectiveClosed(page, perspective);
		}
	}

	/**
	 * Itera sobre una copia de la lista de listeners.
	 */
	@Override
	public void perspectiveChanged(IWorkbenchPage page,
			IPerspectiveDescriptor perspective, IWorkbenchPartReference partRef,
			String changeId) {
		// Dispatching over a copy lets a listener add or remove listeners for this perspective
		// during its call without disturbing the iteration. Removing each entry from the copy
		// after its call leaves the stored list untouched.
		List<IPerspectiveListener4> aux = new ArrayList<IPerspectiveListener4>(getListeners(perspective.getId()));
        Iterator<IPerspectiveListener4> iterator = aux.iterator();
        while(iterator.hasNext()){
        	IPerspectiveListener4 l = iterator.next();
            l.perspectiveChanged(page, perspective, partRef, changeId);
            iterator.remove();
        }
	}

	/**
	 * Itera sobre una copia de la lista de listeners.
	 */
	@Override
	public void perspectiveActivated(IWorkbenchPage page,
			IPerspectiveDescriptor perspective) {
		// This works the same as the copy above, so the stored list is not changed by the
		// removals.
		List<IPerspectiveListener4> aux = new ArrayList<IPerspectiveListener4>(getListeners(perspective.getId()));
        Iterator<IPerspectiveListener4> iterator = aux.iterator();
        while(iterator.hasNext()){
        	IPerspectiveListener4 l = iterator.next();
        	l.perspectiveActivated(page, perspective);
            iterator.remove();
        }

	}

	@Override
	public void perspectiveChanged(IWorkbenchPage page,
			IPerspectiveDescriptor perspective, String changeId) {
		// Iterates the list from getListeners directly, and that may be the stored list itself.
		for (IPerspectiveListener4 l: getListeners(perspective.getId()) ){
			l.perspectiveChanged(page, perspective, changeId);
		}
	}

	@Override
	public void perspectiveDeactivated(IWorkbenchPage page,
			IPerspectiveDescriptor perspective) {
		for (IPerspectiveListener4 l: getListeners(perspective.getId()) ){
			l.perspectiveDeactivated(page, perspective);
		}
	}

	@Override
	public void perspectivePreDeactivate(IWorkbenchPage page,
			IPerspectiveDescriptor perspective) {
		for (IPerspectiveListener4 l: getListeners(perspective.getId()) ){
			l.perspectivePreDeactivate(page, perspective);
		}
	}

}
