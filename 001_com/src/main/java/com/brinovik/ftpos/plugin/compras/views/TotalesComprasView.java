/*
 * A purchasing totals view that shows one of three summary grids in its parent composite: order
 * totals, order-reception totals or return totals. setOperacionActiva picks the grid for the
 * active purchase operation, and each setGrilla method disposes the other two builders before
 * building its own, so at most one grid stays live. setTotalesCompras then empties every live grid
 * and fills the first live one it finds, checking pedidos, recepción and devoluciones in that
 * order. A grid must be selected before data is set, because selecting a grid later does not fill
 * it.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.commons.actions.ActionListener;
import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.compras.OperacionCompras;
import com.brinovik.ftpos.plugin.compras.TotalesCompras;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;
import com.brinovik.ftpos.plugin.compras.model.TotalesDevolucionesGridRow;
import com.brinovik.ftpos.plugin.compras.model.TotalesPedidosGridRow;
import com.brinovik.ftpos.plugin.compras.model.TotalesRecepcionPedidosGridRow;

import java.math.BigDecimal;
import java.util.List;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

public class TotalesComprasView extends ControlledView<TotalesComprasView>
{
  /**
   * Fixed identifier of this view, returned by getId.
   */
  public static final String ID = "com.brinovik.ftpos.plugin.compras.views.totalescomprasview";
  public final String VIEW_LOAD = "eventload";
  /**
   * Data from the last setTotalesCompras call; the fill methods iterate it without a null check,
   * so they run only behind the guard in that setter.
   */
  private List<TotalesCompras> totalesCompras;
  /**
   * Grid builders stay null until their setGrilla method builds them; a disposed builder is
   * rebuilt on the next matching selection.
   */
  private GridAnnotatedBuilder<TotalesPedidosGridRow> totalesPedidosGridRow;
  private GridAnnotatedBuilder<TotalesRecepcionPedidosGridRow> totalesRecepcionPedidosGridRow;
  private GridAnnotatedBuilder<TotalesDevolucionesGridRow> totalesDevolucionesGridRow;

  public void create(Composite parent)
  {
    // FillLayout stretches the single live grid over the whole parent.
    Layout layout = new FillLayout();
    parent.setLayout(layout);
    addActionListener();
  }

  public void addActionListener()
  {
    // On confirm, the view forwards to the controller singleton, so the confirmation logic stays
    // out of the view.
    addActionRequiredListener(new ActionListener()
    {
      @Override
      public void onConfirm()
      {
        ItemValorComprasController.getInstance().confirmarOperacion();
      }
    });
  }

  private void setTotalesPedidos()
  {
    // Adds one grid row per totals entry, with supplier, units, line count, total, percentage and
    // payment date.
    for (TotalesCompras totalCompra : getTotalesCompras())
    {
      Long renglones = totalCompra.getLineas();

      // A missing payment date gives an empty cell instead of a null value.
      String fechaDePago = "";
      if (totalCompra.getFechaPago() != null)
        fechaDePago = ApplicationConfigurationsFormatters
                .formatDate(totalCompra.getFechaPago().getTime());

      BigDecimal porcentajeDelPedido = totalCompra.getPorcentaje();

      TotalesPedidosGridRow row = new TotalesPedidosGridRow(
          totalCompra.getProveedor(), totalCompra.getProveedorNombre(),
          totalCompra.getUnidades(), renglones, totalCompra.getTotal(),
          porcentajeDelPedido, fechaDePago);

      getTotalesPedidosGridBuilder().addRow(row);
    }
    // Refreshes once after all rows are added, not once per row.
    getTotalesPedidosGridBuilder().refresh();

  }

  private void setTotalesRecepcionPedidos()
  {
    GridAnnotatedBuilder<TotalesRecepcionPedidosGridRow> grid = getTotalesRecepcionPedidosGridBuilder();
    // Each entry adds seven rows in a fixed order: total, to receive, partly received, pending,
    // fully received, missing and invoiced. Each row takes the d, l, c and i values of its
    // measure, so two entries give 14 rows.
    for (TotalesCompras tc : getTotalesCompras())
    {
      grid.addRow(new TotalesRecepcionPedidosGridRow(tc.getdTotal(), tc
              .getlTotal(), tc.getcTotal(), tc.getiTotal()));
      grid.addRow(new TotalesRecepcionPedidosGridRow(tc.getdARecibir(), tc
              .getlARecibir(), tc.getcARecibir(), tc.getiARecibir()));
      grid.addRow(new TotalesRecepcionPedidosGridRow(tc
              .getdRecibidoParcial(), tc.getlRecibidoParcial(), tc
              .getcRecibidoParcial(), tc.getiRecibidoParcial()));
      grid.addRow(new TotalesRecepcionPedidosGridRow(tc.getdPendiente(), tc
              .getlPendiente(), tc.getcPendiente(), tc.getiPendiente()));
      grid.addRow(new TotalesRecepcionPedidosGridRow(tc.getdRecibidoTotal(), tc
              .getlRecibidoTotal(), tc.getcRecibidoTotal(), tc
              .getiRecibidoTotal()));
      grid.addRow(new TotalesRecepcionPedidosGridRow(tc.getdFaltante(), tc
              .getlFaltante(), tc.getcFaltante(), tc.getiFaltante()));
      grid.addRow(new TotalesRecepcionPedidosGridRow(tc.getdFacturado(), tc
              .getlFacturado(), tc.getcFacturado(), tc.getiFacturado()));
    }

    grid.refresh();
  }

  private void setTotalesDevoluciones()
  {
    GridAnnotatedBuilder<TotalesDevolucionesGridRow> grid = getTotalesDevolucionesGridBuilder();
    // Each entry adds three rows (total, claim and resolved), and each row takes only the d, c and
    // i values of its measure.
    for (TotalesCompras tc : getTotalesCompras())
    {
      grid.addRow(new TotalesDevolucionesGridRow(tc.getdTotal(), tc
              .getcTotal(), tc.getiTotal()));
      grid.addRow(new TotalesDevolucionesGridRow(tc.getdReclamo(), tc
              .getcReclamo(), tc.getiReclamo()));
      grid.addRow(new TotalesDevolucionesGridRow(tc.getdResuelta(), tc
              .getcResuelta(), tc.getiResuelta()));
    }

    grid.refresh();
  }

  public List<TotalesCompras> getTotalesCompras()
  {
    return totalesCompras;
  }

  public void setTotalesCompras(List<TotalesCompras> totalesCompras)
  {
    // The list is stored even when null, but a null list leaves the grids untouched.
    this.totalesCompras = totalesCompras;
    if (totalesCompras != null)
    {
      // Empties every live grid first, so repeated calls replace rows instead of adding to them.
      clearActiveGrid();

      // Only one grid is filled, and pedidos wins if more than one is live. If none is live, the
      // data is stored but nothing is shown.
      if (this.getTotalesPedidosGridBuilder() != null
              && !this.getTotalesPedidosGridBuilder().isDisposed())
        setTotalesPedidos();
      else if (this.getTotalesRecepcionPedidosGridBuilder() != null
              && !this.getTotalesRecepcionPedidosGridBuilder().isDisposed())
        setTotalesRecepcionPedidos();
      else if (this.getTotalesDevolucionesGridBuilder() != null
              && !this.getTotalesDevolucionesGridBuilder().isDisposed())
        setTotalesDevoluciones();
    }
  }

  public String getId()
  {
    return ID;
  }

  public void setId(String id)
  {
    // The identifier cannot be changed; the argument is ignored.
    return;
  }

  /* Selects the totals grid that matches the active operation. */
  public void setOperacionActiva(OperacionCompras operacionActiva)
  {
    // Compares operations by the long value of their ids. A null operation keeps the current grid
    // and rows. Pending-order reception, purchase invoice entry and multiple-order query all use
    // the reception grid. Suggested restock and active orders use the order grid, and supplier
    // claims and returns use the returns grid. Any other operation keeps the grid but clears its
    // rows.
    if (operacionActiva != null)
      if (operacionActiva.getId().longValue() == OperacionCompras.RECIBIR_PEDIDO_PENDIENTE
              .getId().longValue()
              || operacionActiva.getId().longValue() == OperacionCompras.INGRESAR_FACTURA_DE_COMPRA
              .getId().longValue())
        setGrillaTotalesRecepcionPedidos();
      else if (operacionActiva.getId().longValue() == OperacionCompras.CONSULTA_MULTIPLE_DE_PEDIDOS
              .getId().longValue())
        setGrillaTotalesRecepcionPedidos();
      else if (operacionActiva.getId().longValue() == OperacionCompras.REPOSICION_SUGERIDA
              .getId().longValue()
              || operacionActiva.getId().longValue() == OperacionCompras.PEDIDOS_ACTIVOS
              .getId().longValue())
        setGrillaTotalesPedidos();
      else if (operacionActiva.getId().longValue() == OperacionCompras.RECLAMOS_Y_DEVOLUCIONES_A_PROVEEDORES
              .getId().longValue())
        setGrillaTotalesDevoluciones();
      else
        clearActiveGrid();
  }

  public void setGrillaTotalesRecepcionPedidos()
  {
    // Disposes the pedidos builder and the devoluciones builder if they exist, before
    // building this one in the same parent.
    if (totalesPedidosGridRow != null)
      totalesPedidosGridRow.dispose();
    if (totalesDevolucionesGridRow != null)
      totalesDevolucionesGridRow.dispose();

    // The other grids are disposed first, but no new widget is created on a disposed view.
    if (this.isDisposed())
      return;

    // A live builder is reused as it is, with its current rows kept.
    if (totalesRecepcionPedidosGridRow == null
            || totalesRecepcionPedidosGridRow.isDisposed())
    {
      try
      {
        totalesRecepcionPedidosGridRow = new GridAnnotatedBuilder<TotalesRecepcionPedidosGridRow>(
                parent, TotalesRecepcionPedidosGridRow.class);
        totalesRecepcionPedidosGridRow.build();
      }
      catch (InvalidGridException e)
      {
        // Wraps the checked build failure so that callers need not declare it.
        throw new RuntimeException(e);
      }
      // Re-lays out the parent so that the FillLayout sizes the new grid.
      parent.layout();
    }
  }

  /**
   * Same steps as the reception variant: dispose the other two, stop if the view is disposed, then
   * build only if missing.
   */
  public void setGrillaTotalesPedidos()
  {
    // Disposes the recepción builder and the devoluciones builder if they exist.
    if (totalesRecepcionPedidosGridRow != null)
      totalesRecepcionPedidosGridRow.dispose();
    if (totalesDevolucionesGridRow != null)
      totalesDevolucionesGridRow.dispose();

    // Skips building on a disposed view once the other grids are gone.
    if (this.isDisposed())
      return;

    if (totalesPedidosGridRow == null || totalesPedidosGridRow.isDisposed())
    {
      try
      {
        totalesPedidosGridRow = new GridAnnotatedBuilder<TotalesPedidosGridRow>(
                parent, TotalesPedidosGridRow.class);
        totalesPedidosGridRow.build();
      }
      catch (InvalidGridException e)
      {
        throw new RuntimeException(e);
      }
      // Lays out again so the new grid takes the parent's space.
      parent.layout();
    }
  }

  /**
   * Same steps again for the returns grid, which is chosen only for supplier claims and returns.
   */
  public void setGrillaTotalesDevoluciones()
  {
    // Disposes the recepción builder and the pedidos builder if they exist.
    if (totalesRecepcionPedidosGridRow != null)
      totalesRecepcionPedidosGridRow.dispose();
    if (totalesPedidosGridRow != null)
      totalesPedidosGridRow.dispose();

    // Stops before building if the view has been disposed.
    if (this.isDisposed())
      return;

    if (totalesDevolucionesGridRow == null
            || totalesDevolucionesGridRow.isDisposed())
    {
      try
      {
        totalesDevolucionesGridRow = new GridAnnotatedBuilder<TotalesDevolucionesGridRow>(
                parent, TotalesDevolucionesGridRow.class);
        totalesDevolucionesGridRow.build();
      }
      catch (InvalidGridException e)
      {
        throw new RuntimeException(e);
      }
      // Lays out again after the new grid is built.
      parent.layout();
    }
  }

  public GridAnnotatedBuilder<TotalesPedidosGridRow> getTotalesPedidosGridBuilder()
  {
    return totalesPedidosGridRow;
  }

  public GridAnnotatedBuilder<TotalesRecepcionPedidosGridRow> getTotalesRecepcionPedidosGridBuilder()
  {
    return totalesRecepcionPedidosGridRow;
  }

  public GridAnnotatedBuilder<TotalesDevolucionesGridRow> getTotalesDevolucionesGridBuilder()
  {
    return totalesDevolucionesGridRow;
  }

  /**
   * Empties every live grid, not only the one selected, and leaves the builders themselves in
   * place.
   */
  public void clearActiveGrid()
  {
    if (this.getTotalesPedidosGridBuilder() != null
            && !this.getTotalesPedidosGridBuilder().isDisposed())
    {
      for (TotalesPedidosGridRow row : this.getTotalesPedidosGridBuilder()
              .getGridRows())
        this.getTotalesPedidosGridBuilder().removeRow(row);
      // The refresh makes the removed rows disappear from the display.
      this.getTotalesPedidosGridBuilder().refresh();
    }
    
    if (this.getTotalesRecepcionPedidosGridBuilder() != null
            && !this.getTotalesRecepcionPedidosGridBuilder().isDisposed())
    {
      for (TotalesRecepcionPedidosGridRow row : this
              .getTotalesRecepcionPedidosGridBuilder().getGridRows())
        this.getTotalesRecepcionPedidosGridBuilder().removeRow(row);
      this.getTotalesRecepcionPedidosGridBuilder().refresh();
    }
    
    if (this.getTotalesDevolucionesGridBuilder() != null
            && !this.getTotalesDevolucionesGridBuilder().isDisposed())
    {
      for (TotalesDevolucionesGridRow row : this
              .getTotalesDevolucionesGridBuilder().getGridRows())
        this.getTotalesDevolucionesGridBuilder().removeRow(row);
      this.getTotalesDevolucionesGridBuilder().refresh();
    }
  }
}
