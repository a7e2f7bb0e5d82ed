/*
 * Drives the device installation panel. When a device row is selected in the device grid, it asks
 * an external service tool whether that device's service is installed and running, then sets the
 * panel's buttons from the answer. The panel's actions save, start, stop, install, uninstall or
 * logically delete that device. The selected row is the state they all share: every action reads
 * it, and successful actions call refresh afterwards so the panel shows the new state. Each
 * external call passes one flag, the creating user's id, the device id and
 * ReportManager.PATH_SERVICE, and each one comes right after ReportManager.checkState().
 */
package com.brinovik.ftpos.plugin.spool.controllers;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.report.ReportManager;
import com.brinovik.ftpos.grid.event.GridCellSelectionEvent;
import com.brinovik.ftpos.grid.event.GridCellSelectionEventListener;
import com.brinovik.ftpos.plugin.spool.listener.InstalacionActionListener;
import com.brinovik.ftpos.plugin.spool.views.DispositivoRow;
import com.brinovik.ftpos.plugin.spool.views.DispositivoView;
import com.brinovik.ftpos.plugin.spool.views.InstalacionView;
import com.brinovik.ftpos.spool.manager.IDispositivoManager;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.domain.gestion.ITipoEntidadManager;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.modelo.Estado;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Platform;
import org.springframework.beans.factory.annotation.Autowired;

public class InstalacionController implements InstalacionActionListener, GridCellSelectionEventListener<DispositivoRow> {
    /**
     * Flags passed as the first argument to ServiceUtil.externalExecute. Only the output of -d and
     * -q is parsed; for the other flags the output is ignored and refresh reads the state again
     * afterwards.
     */
    private final String PARAM_ISINSTALLED = "-d";
    private final String PARAM_INSTALL = "-i";
    private final String PARAM_REMOVE = "-r";
    private final String PARAM_START = "-t";
    private final String PARAM_STOP = "-p";
    private final String PARAM_QUERY = "-q";

    /**
     * Substrings looked for in the tool's output, with isLinux choosing the Linux pair or the
     * Windows pair. A match anywhere in the text counts, so on Linux any output containing "daemon
     * is already installed" marks the device as installed.
     */
    private final String LINUX_MESSAGE_INSTALLED = "daemon is already installed";
    private final String LINUX_MESSAGE_RUNNING = "is running";
    private final String WINDOWS_MESSAGE_INSTALLED = "Service is installed";
    private final String WINDOWS_MESSAGE_RUNNING = "Running: Yes";
    @Autowired
    private DispositivoView dispositivoView;
    @Autowired
    private InstalacionView instalacionView;
    @Autowired
    private IDispositivoManager dispositivoManager;
    @Autowired
    private ILocalSession localSession;
    @Autowired
    private ITipoBasicManager<Estado> estadoManager;
    @Autowired
    private ITipoEntidadManager tipoEntidadManager;
    /**
     * Row from the last grid selection event; it stays null until the first selection. Every
     * action works on this row's source Dispositivo, so it must be set before start, stop,
     * install, uninstall or delete can do anything beyond a warning.
     */
    private DispositivoRow lastDispositivoRow;
    protected final Logger logger = Logger.getLogger(this.getClass());
    /**
     * Registers this controller for grid selections and panel actions. It must run after the
     * autowired views are injected and before any events arrive.
     */
    public void init() throws Exception {
        dispositivoView.addSelectionEventListener(this);
        instalacionView.addActionEventListener(this);
    }
    /**
     * Does nothing unless a row carrying a Dispositivo is selected. The "***" row empties the
     * panel and disables every button. Otherwise all buttons are enabled first and then narrowed:
     * a device bound to another sale point has them disabled without running the tool; one bound
     * to the local sale point has its state queried and the buttons set from it; one with no sale
     * point keeps all buttons enabled and is not queried.
     */
    public void refresh() {
        if (lastDispositivoRow != null && lastDispositivoRow.getSource() != null) {
            if ("***".equals(lastDispositivoRow.getNombre())) {
                instalacionView.clearDispositivo();
                instalacionView.disableAllButton();
                return;
            } else {
                Dispositivo dispositivo = lastDispositivoRow.getSource();

                instalacionView.enableButton();
                if (dispositivo.getPuestoVenta() != null) {
                    // The ids are compared as primitive longs, so two equal Long values held in
                    // distinct objects still match.
                    if (dispositivo.getPuestoVenta().getId().longValue() != localSession.getPuestoVenta().getId().longValue()) {
                        instalacionView.disableButton();
                    } else {
                        ReportManager.checkState();

                        // The -d output decides the installed flag. For example, on Windows a
                        // reply containing "Service is installed" sets isInstalled to true, and
                        // any other text sets it to false.
                        String output = ServiceUtil.externalExecute(PARAM_ISINSTALLED,
                                dispositivo.getObjUsuarioCreacion().getId().toString(),
                                dispositivo.getId().toString(),
                                ReportManager.PATH_SERVICE);
                        dispositivo.setIsInstalled(
                                output.indexOf(isLinux() ? LINUX_MESSAGE_INSTALLED : WINDOWS_MESSAGE_INSTALLED) >= 0);

                        // Running state is queried with -q only for an installed service. A
                        // service that is not installed is set to not running without a second
                        // call.
                        if (dispositivo.getIsInstalled()) {
                            output = ServiceUtil
                                    .externalExecute(PARAM_QUERY,
                                            dispositivo.getObjUsuarioCreacion().getId().toString(),
                                            dispositivo.getId().toString(), ReportManager.PATH_SERVICE);
                            dispositivo.setIsRunning(
                                    output.indexOf(isLinux() ? LINUX_MESSAGE_RUNNING : WINDOWS_MESSAGE_RUNNING) >= 0);
                        } else {
                            dispositivo.setIsRunning(false);

                        }
                        instalacionView.refreshButton(dispositivo.getIsInstalled(), dispositivo.getIsRunning());
                    }
                }
                // Runs after every branch above. An INACTIVO device has the panel's fields
                // cleared, whatever button state was set above; any other state, including a null
                // estado, shows the row.
                if (lastDispositivoRow != null && lastDispositivoRow.getSource() != null && lastDispositivoRow.getSource().getEstado() != null &&
                        lastDispositivoRow.getSource().getEstado().getId().equals(Estado.INACTIVO))
                    instalacionView.clearDispositivo();
                else
                    instalacionView.setDispositivoRow(lastDispositivoRow);
            }
        }
    }

    /**
     * Copies the panel's edited row onto a Dispositivo and persists it. The target is the selected
     * device, or a new one when nothing is selected or the panel's row has no id. A new device
     * first gets the entity type, the ACTIVO state, the session's nodo and estadoDispositivo 0.
     * Field values come from the panel row's source, never from the selected row.
     */
    public void save() {
        Dispositivo dispositivo = this.lastDispositivoRow == null ? null : this.lastDispositivoRow.getSource();
        DispositivoRow row = this.instalacionView.getDispositivoRow();

        boolean isNew = dispositivo == null || row.getId() == null;
        if (isNew) {
            dispositivo = new Dispositivo();
            dispositivo.setTipoEntidad(tipoEntidadManager.findById(Dispositivo.TIPO_ENTIDAD));
            dispositivo.setEstado(estadoManager.findById(Estado.ACTIVO));
            dispositivo.setNodo(localSession.getNodoSesion());
            dispositivo.setEstadoDispositivo((short) 0);
        }
        // Applied to new and existing devices alike, before the fields are copied.
        CommonDataProvider.getInstance().setCommonData(dispositivo);
        dispositivo.setCodigo(row.getSource().getCodigo());
        dispositivo.setCodigoExterno(row.getSource().getCodigoExterno());
        dispositivo.setNombre(row.getSource().getNombre());
        dispositivo.setNombreCorto(row.getSource().getNombreCorto());
        dispositivo.setTipoDispositivo(row.getSource().getTipoDispositivo());

        dispositivo.setPuerto(row.getSource().getPuerto());
        dispositivo.setBaudios(row.getSource().getBaudios());
        dispositivo.setPuestoVenta(row.getSource().getPuestoVenta());

        dispositivo.setImporteMaxTicket(row.getSource().getImporteMaxTicket());
        dispositivo.setImporteMaxTicketFactura(row.getSource().getImporteMaxTicketFactura());

        dispositivo.setAjusteImpresiones(row.getSource().getAjusteImpresiones());
        dispositivo.setAnchoMaximo(row.getSource().getAnchoMaximo());
        dispositivo.setFilasAjuste(row.getSource().getFilasAjuste());

        dispositivo.setLongitudPagina(row.getSource().getLongitudPagina());
        dispositivo.setFilasAjuste(row.getSource().getFilasAjuste());
        dispositivo.setCarpetaImpresiones(row.getSource().getCarpetaImpresiones());
        // Manager problems can arrive two ways: collected in getExceptions after save returns, or
        // thrown. Both end in an ImpossibleToSave error, but only the collected path still runs
        // refresh.
        try {
            dispositivoManager.save(dispositivo);
            if (this.dispositivoManager.getExceptions() != null) {
                StringBuilder msg = new StringBuilder();
                // Messages are joined one per line. An exception without a message contributes its
                // toString instead, so it is never shown as the text null.
                for (Exception e : this.dispositivoManager.getExceptions()) {
                    if (msg.length() > 0) {
                        msg.append("\n");
                    }
                    msg.append(e.getMessage() == null ? e.toString() : e.getMessage());
                }
                NotifierDialog.notify("@@ImpossibleToSave", msg.toString(), NotificationType.ERROR);
            } else {
                // The notification title uses isNew, computed before saving, to tell a creation
                // from an update.
                NotifierDialog.notify(
                        isNew ? "@@Create" : "@@Save"
                        ,"@@TheServiceHasBeenSaved", NotificationType.INFO);
            }
            refresh();
        } catch (Exception e) {
            NotifierDialog.notify("@@ImpossibleToSave", e.getMessage(), NotificationType.ERROR);
        }
    }

    /**
     * Start, stop, install and uninstall share one shape. They warn when nothing is selected;
     * otherwise they run the tool with their own flag for the selected device, ignore its output,
     * and refresh so the buttons follow the service's new state.
     */
    public void start() {
        Dispositivo dispositivo = this.lastDispositivoRow == null ? null : this.lastDispositivoRow.getSource();
        if (dispositivo == null) {
            NotifierDialog.notify("@@Notice", "@@SelectAnServiceToStart", NotificationType.WARN);
        } else {
            ReportManager.checkState();
            ServiceUtil
                    .externalExecute(PARAM_START, dispositivo.getObjUsuarioCreacion().getId().toString(),
                            dispositivo.getId().toString(), ReportManager.PATH_SERVICE);
            refresh();
        }
    }

    public void stop() {
        Dispositivo dispositivo = this.lastDispositivoRow == null ? null : this.lastDispositivoRow.getSource();
        if (dispositivo == null) {
            NotifierDialog.notify("@@Notice", "@@SelectAServiceToStop", NotificationType.WARN);
        } else {
            ReportManager.checkState();
            ServiceUtil.externalExecute(PARAM_STOP, dispositivo.getObjUsuarioCreacion().getId().toString(),
                    dispositivo.getId().toString(), ReportManager.PATH_SERVICE);
            refresh();
        }
    }
    public void install() {
        Dispositivo dispositivo = this.lastDispositivoRow == null ? null : this.lastDispositivoRow.getSource();
        if (dispositivo == null) {
            NotifierDialog.notify("@@Notice", "@@SelectAnServiceToRemove", NotificationType.WARN);
        } else {
            ReportManager.checkState();
            // ServiceUtil.upgradeFiles is given the same service path and runs before the install
            // command; it is called only on the install path.
            ServiceUtil.upgradeFiles(ReportManager.PATH_SERVICE);
            ServiceUtil
                    .externalExecute(PARAM_INSTALL, dispositivo.getObjUsuarioCreacion().getId().toString(),
                            dispositivo.getId().toString(), ReportManager.PATH_SERVICE);
            refresh();
        }
    }
    public void uninstall() {
        Dispositivo dispositivo = this.lastDispositivoRow == null ? null : this.lastDispositivoRow.getSource();
        if (dispositivo == null) {
            NotifierDialog.notify("@@Notice", "@@SelectAServiceToInstall", NotificationType.WARN);
        } else {
            ReportManager.checkState();
            ServiceUtil
                    .externalExecute(PARAM_REMOVE, dispositivo.getObjUsuarioCreacion().getId().toString(),
                            dispositivo.getId().toString(), ReportManager.PATH_SERVICE);
            refresh();
        }
    }

    /**
     * Deletion is logical: the device is saved with estado INACTIVO. It is allowed only from the
     * sale point the device is assigned to; a device with no sale point may be deleted from any.
     * The following refresh clears the panel.
     */
    public void delete() {
        Dispositivo dispositivo = this.lastDispositivoRow == null ? null : this.lastDispositivoRow.getSource();
        if (dispositivo == null) {
            NotifierDialog.notify("@@Notice", "@@SelectAnEngineToRemove", NotificationType.WARN);
        } else if (dispositivo.getPuestoVenta() != null && !dispositivo.getPuestoVenta().getId().equals(localSession.getPuestoVenta().getId())) {
            final String errorMsg   = "Sólo se permite eliminar el motor desde el puesto donde se creó: " + dispositivo.getPuestoVenta().getNombre();
            logger.error(errorMsg);
            NotifierDialog.notify(
                    "@@InvalidPost",errorMsg
                    , NotificationType.ERROR);
        } else {
            // The state is changed on the selected entity itself before saving, so it holds
            // INACTIVO in memory even if save then throws.
            dispositivo.setEstado(estadoManager.findById(Estado.INACTIVO));
            try {

                logger.error( "SE INTENTA ELIMINAR EL DISPOSITIVO " + dispositivo.getNombre() + " (" + dispositivo.getId() + ")");
                // Only ValidationException is caught. Any other exception from save propagates to
                // the caller with no notification and no refresh.
                dispositivoManager.save(dispositivo);
                NotifierDialog.notify(
                        "@@Eliminated"
                        ,"@@TheEngineHasBeenRemoved", NotificationType.INFO);
                refresh();
            } catch (ValidationException e) {
                NotifierDialog.notify("@@ImpossibleToDelete", e.getMessage(), NotificationType.ERROR);
            }
        }
    }

    /**
     * Stores the row, which may be null, and refreshes. refresh ignores a null row, so the panel
     * stays as it was.
     */
    public void selection(GridCellSelectionEvent<DispositivoRow> event) {
        this.lastDispositivoRow = event.getRow();
        refresh();
    }

    /**
     * Any OS other than Linux, compared case-insensitively, is treated as Windows when choosing
     * which output messages to match.
     */
    private boolean isLinux() {
        return Platform.getOS().equalsIgnoreCase(Platform.OS_LINUX);
    }
}
