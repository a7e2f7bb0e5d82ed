/*
 * Shows a JFace tooltip over a NatTable whose text depends on the cell under the mouse. The first
 * row position is treated as the header, where the text comes from the matching column's tooltip
 * text or display name. Body rows look up the row object through the body layer's data provider. A
 * fresh instance of the column's cell tooltip class then produces the text and font for that row.
 * The tooltip area is the cell's column and row position, and no area is reported when there is no
 * text.
 */
package com.brinovik.ftpos.grid.util;

import com.brinovik.ftpos.grid.AbstractGridBuilder.ColumnData;
import com.brinovik.ftpos.grid.GridBuilderDefaults;
import com.brinovik.ftpos.grid.TableRowData;
import com.brinovik.ftpos.grid.ToolTipText;
import com.brinovik.ftpos.grid.layers.ZBodyLayerStack;

import java.lang.reflect.Constructor;
import java.util.Collection;

import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class ZToolTip<K> extends DefaultToolTip
{

  private final NatTable natTable;

  private final ZBodyLayerStack<TableRowData<K>> bodyLayer;

  private final Collection<ColumnData> columnsData;

  public ZToolTip(NatTable natTable, ZBodyLayerStack<TableRowData<K>> bodyLayer, Collection<ColumnData> columnsData)
  {
    // Passing false for manual activation lets the base class hook the control's mouse events
    // itself.
    super(natTable, DefaultToolTip.NO_RECREATE, false);
    this.natTable = natTable;
    this.bodyLayer = bodyLayer;
    this.columnsData = columnsData;
    this.setPopupDelay(300);
    this.activate();
    // Offsets the popup 10 pixels right and down from the cursor.
    this.setShift(new Point(10,10));
  }
  
  @Override
  protected Object getToolTipArea(Event event)
  {
    int col = this.natTable.getColumnPositionByX(event.x);
    int row = this.natTable.getRowPositionByY(event.y);
    String text = this.getText(event);
    // A null area suppresses the tooltip, so cells without text show nothing; getText runs here
    // and again when the tip opens.
    if ( text == null || text.isEmpty() ) return null;
    return new Point(col, row);
  }

  @Override
  protected String getText(Event event)
  {
    int colPos = this.natTable.getColumnPositionByX(event.x);
    int colIndex = this.natTable.getColumnIndexByPosition(colPos);
    int rowPos = this.natTable.getRowPositionByY(event.y);
    // A negative position means the pointer is below or outside the rows.
    if ( rowPos < 0 )
    {
      return null;
    }
    // the first row position is the column header
    if ( rowPos == 0 )
    {
      return getToolTipText(colIndex);
    }
    int rowIndex = this.natTable.getRowIndexByPosition(rowPos);
    try
    {
      K row = this.bodyLayer.getDataProvider().getRowObject(rowIndex).getRow();
      return getCellToolTipText(colIndex, row);
    }
    catch (IndexOutOfBoundsException e)
    {
      return null;
    }
  }

  private String getToolTipText(int colIndex)
  {
    for (ColumnData cd : this.columnsData)
    {
      if ( cd.getColumnIndex() == colIndex )
      {
        String toolTipText = cd.getTableColumn().toolTipText;
        // An empty header tooltip falls back to the column's display name.
        if ( toolTipText.isEmpty() ) toolTipText = cd.getTableColumn().displayName;
        this.setFont(GridBuilderDefaults.DEFAULT_FONT);
        return toolTipText;
      }
    }
    return null;
  }

  private String getCellToolTipText(int colIndex, K row)
  {
    for (ColumnData cd : this.columnsData)
    {
      if ( cd.getColumnIndex() == colIndex )
      {
        Class<? extends ToolTipText<?>> cellToolTipText = cd.getTableColumn().cellToolTipText;
        try
        {
          @SuppressWarnings("unchecked")
          Constructor<? extends ToolTipText<K>> tttc = (Constructor<? extends ToolTipText<K>>) cellToolTipText.getConstructor();
          ToolTipText<K> ttt = tttc.newInstance();
          this.setFont(ttt.getFont());
          return ttt.getText(row);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    return null;
  }
  
  @Override
  protected Composite createToolTipContentArea(Event event, Composite parent)
  {
    return super.createToolTipContentArea(event, parent);
  }

}
