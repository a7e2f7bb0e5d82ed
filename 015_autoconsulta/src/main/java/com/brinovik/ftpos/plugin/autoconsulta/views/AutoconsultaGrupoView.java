/*
 * A workbench view for self-service lookup by product group: a large search field sits above an
 * annotation-driven grid of GrupoDeProductosMultipleSearchGridRow rows. Callers attach listeners
 * to the field, read its text, fill the grid through setGrupos and confirm with the F10 footer
 * button, which passes Action.CONFIRM to handleAction. The view registers itself as the site's
 * selection provider but reports no selection of its own. It only relays to its collected
 * listeners the SelectionChangedEvents that code passes to fireSelectionChanged. create must run
 * before the field and grid methods, since they use the widgets it builds.
 */
package com.brinovik.ftpos.plugin.autoconsulta.views;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.actions.Action;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.search.grupo.multiple.GrupoDeProductosMultipleSearchGridRow;
import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.exception.InvalidGridException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;

public class AutoconsultaGrupoView extends ControlledView<AutoconsultaGrupoView>
                implements ISelectionProvider{

        /**
         * Part identifier returned by getId and passed to RCPUtils.showViewIfLoaded in reset.
         */
        public static String ID = "com.brinovik.ftpos.plugin.autoconsulta.views.autoconsultagrupoview";

        @Override
        public String getId() {
                return ID;
        }

        /**
         * Ignores the given id, so getId always returns ID.
         */
        @Override
        public void setId(String id) {
        }

        /**
         * Search field built in create; it stays null until then.
         */
        private Text grupoSearch;
        private GridAnnotatedBuilder<GrupoDeProductosMultipleSearchGridRow> grid;

        /**
         * Delegates to the search field, so it must be called after create.
         */
        public void addSelectionListener(SelectionListener listener) {
                grupoSearch.addSelectionListener(listener);
        }

        /**
         * Modify listeners fire on every change to the field's text, including the clearing done
         * through setText in reset.
         */
        public void addModifyListener(ModifyListener listener) {
                grupoSearch.addModifyListener(listener);
        }

        public String getText() {
                return grupoSearch.getText();
        }

        /**
         * Posts the change to the UI thread and returns at once, so the text is not yet updated
         * when this method returns.
         */
        public void setText(final String text) {
                Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                                // Skips the update if the field has not been built by the time the
                                // runnable runs.
                                if (grupoSearch != null) {
                                        grupoSearch.setText(text);
                                }
                        }
                });
        }


        @Override
        public void create(Composite parent) {
                // One column: the search field on top and the grid below, taking the remaining
                // space.
                Layout layout = new GridLayout(1, false);
                parent.setLayout(layout);

                grupoSearch = new Text(parent, SWT.SEARCH);
                grupoSearch.setFont(ApplicationConfigurations.FONT_XLARGE);
                // Fills the width but keeps its natural height.
                grupoSearch.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));

                // The builder creates columns from the row class annotations; a failure here is
                // only logged.
                try {
                        grid = new GridAnnotatedBuilder<GrupoDeProductosMultipleSearchGridRow>(parent, GrupoDeProductosMultipleSearchGridRow.class);
                        grid.build();
                } catch (InvalidGridException e) {
                        logger.error(e.getMessage(), e);
                }

                grid.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
                // Makes this view the site's selection provider, so workbench selection listeners
                // receive the events sent through fireSelectionChanged rather than the grid's own
                // selections.
                getSite().setSelectionProvider(this);
        }
        @Override
        public void setFocus() {
                // Runs the inherited focus handling first, then moves keyboard focus to the search
                // field.
                super.setFocus();
                grupoSearch.setFocus();
        }
        /**
         * Gives access to the grid's own selection provider, which is separate from the one
         * registered with the site.
         */
        public ISelectionProvider getSelectionProvider() {
                return grid.getSelectionProvider();
        }

        /**
         * Replaces the rows. With at least one row, the first is selected and the grid takes
         * focus, so a three-row list leaves row one selected for the keyboard. An empty list
         * leaves focus where it was; a null list fails on size().
         */
        public void setGrupos(List<GrupoDeProductosMultipleSearchGridRow> grupos) {
                grid.setGridRows(grupos);
                if (grupos.size() > 0) {
                        grid.selectCell(grupos.get(0));
                        grid.forceFocus();
                }
        }

        @Override
        protected boolean hasFooter() {
                return true;
        }

        @Override
        protected void createButtonsForButtonBar(Composite parent) {
                // Declares the confirm button with the OK id and F10 as its key label.
                createFTPosButton(parent, IDialogConstants.OK_ID, "CONFIRMAR", "F10");
        }
        @Override
        protected void okPressed() {
                logger.trace("Presionó CONFIRMAR en autoconsulta de grupos");
                // Hands confirmation to handleAction as Action.CONFIRM instead of acting here.
                handleAction(Action.CONFIRM);
        }

        /**
         * The copy-on-write list lets a listener add or remove listeners while
         * fireSelectionChanged is iterating, without ConcurrentModificationException. Each loop
         * sees the list as it was when the loop began.
         */
        private final List<ISelectionChangedListener> listeners= new CopyOnWriteArrayList<ISelectionChangedListener>();

        public void fireSelectionChanged(SelectionChangedEvent event) {
                // Calls each listener synchronously, in registration order, on the calling thread.
                for (ISelectionChangedListener l : listeners) {
                        l.selectionChanged(event);
                }
        }

        @Override
        public void addSelectionChangedListener(
                        ISelectionChangedListener listener) {
                // Duplicates are kept, so a listener added twice is notified twice.
                listeners.add(listener);
        }

        @Override
        public void removeSelectionChangedListener(
                        ISelectionChangedListener listener) {
                // Removes one occurrence of the listener.
                listeners.remove(listener);
        }

        @Override
        public ISelection getSelection() {
                // Never reports a selection; listeners learn of a selection only from the events
                // passed to fireSelectionChanged.
                return null;
        }

        @Override
        public void setSelection(ISelection selection) {

        }

        /**
         * Clears the search text and the grid rows, then shows this view if it is loaded and puts
         * focus on the search field. The rows clear at once, while the text change and the refocus
         * are posted to the UI thread in that order, so the text is empty before focus returns.
         * The null check lets reset run before create has built the grid.
         */
        public void reset(){
                setText("");
                if(grid != null){
                        grid.setGridRows(null);
                }
                Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                                try {
                                        RCPUtils.showViewIfLoaded(AutoconsultaGrupoView.ID);
                                        setFocus();
                                } catch (PartInitException e) {
                                        // If the view cannot be shown, the error is logged and
                                        // focus is not moved.
                                        logger.error(e.getMessage(), e);
                                }
                        }
                });
        }

        public  GridAnnotatedBuilder<GrupoDeProductosMultipleSearchGridRow> getGrid() {
                return grid;
        }

        /**
         * Only replaces the reference; the layout data and key wiring that create applied are not
         * applied to a grid set this way.
         */
        public void setGrid(
                        GridAnnotatedBuilder<GrupoDeProductosMultipleSearchGridRow> grid) {
                this.grid = grid;
        }
}
