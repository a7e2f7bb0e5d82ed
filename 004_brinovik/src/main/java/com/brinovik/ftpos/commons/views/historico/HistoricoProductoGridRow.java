/*
 * Represents one line of a product history grid: a translated caption followed by 13 monthly
 * quantities, read by position from a list supplied at construction. The grid framework finds the
 * columns through the annotated getters and the order annotation, and each month column takes its
 * header from a nested label class that reads one slot of a static array. That array is filled
 * once, when the class is initialised, with translated month names and years running back from the
 * current month. Slot 13 is the current month and slot 1 is the same month a year earlier, so
 * value index N-1 and header slot N describe the same month only if callers supply values oldest
 * first.
 */
package com.brinovik.ftpos.commons.views.historico;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.config.grid.OneLineBigHeaderFTPosConfiguredGridRow;
import com.brinovik.ftpos.grid.ColumnLabelAdapter;
import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

@Grid
@GridColumnOrder(order = { "descripcion", "mes1", "mes2", "mes3", "mes4", "mes5", "mes6", "mes7", "mes8", "mes9", "mes10", "mes11", "mes12", "mes13" })
public class HistoricoProductoGridRow implements OneLineBigHeaderFTPosConfiguredGridRow {
  
  // Tells the purchases row apart from the sales row. The label is a message key that is
  // translated on every getLabel call, and the key is the one-letter code used to pick the
  // matching block out of the history web service result.
  public enum DescripcionHistorico{
    COMPRA("@@compras", "C"),
    VENTA("@@ventas", "V");
    
    private String label;
    private String key;
    
    DescripcionHistorico(String label, String key) {
      this.label = label;
      this.key = key;
    }
    
    public String getLabel(){
      return MessagesManager.tra(label);
    }
    public String getKey(){
      return this.key;
    }
  }
  
  private static String MES_LABEL_PREFIX = "@@com.brinovik.ftpos.plugin.historico.mes.";
  private static final String[] mesesLabels = {"enero", "febrero", "marzo", "abril", "mayo", "junio", "julio", "agosto", "septiembre", "octubre", "noviembre", "diciembre"};
  // This field is built during class initialisation, after the two fields above, because static
  // initialisers run in textual order and calculateLabels reads both of them. The headers keep the
  // months of the moment the class was loaded, even if the application keeps running after the
  // month changes.
  private static String[] mesesPeriodo13 = calculateLabels();

  private final String descripcion;
  private final List<BigDecimal> values;

  // The caption is translated once here. The list is stored by reference and must hold at least 13
  // entries ordered oldest month first, or the month getters throw IndexOutOfBoundsException.
  public HistoricoProductoGridRow(final DescripcionHistorico descripcion, final List<BigDecimal> values) {
    this.descripcion = descripcion.getLabel();
    this.values = values;
  }

  public List<BigDecimal> getValues() {
    return this.values;
  }

  // The single-space label leaves the caption column with an effectively blank header.
  @GridColumn(label = " ", width = 70)
  public String getDescripcion() {
    return this.descripcion;
  }

  // Column N reads element N-1 of the list, and the first column holds the oldest month. The
  // pattern shows the value with grouping separators and no decimal places.
  @GridColumn(columnLabel = Mes1Label.class, width = 70, numberFormatPattern = "#,##0")
  public BigDecimal getMes1() {
    return values.get(0);
  }

  @GridColumn(columnLabel = Mes2Label.class, width = 70, numberFormatPattern = "#,##0")
  public BigDecimal getMes2() {
    return values.get(1);
  }

  @GridColumn(columnLabel = Mes3Label.class, width = 70, numberFormatPattern = "#,##0")
  public BigDecimal getMes3() {
    return values.get(2);
  }

  @GridColumn(columnLabel = Mes4Label.class, width = 70, numberFormatPattern = "#,##0")
  public BigDecimal getMes4() {
    return values.get(3);
  }

  @GridColumn(columnLabel = Mes5Label.class, width = 70, numberFormatPattern = "#,##0")
  public BigDecimal getMes5() {
    return values.get(4);
  }

  @GridColumn(columnLabel = Mes6Label.class, width = 70, numberFormatPattern = "#,##0")
  public BigDecimal getMes6() {
    return values.get(5);
  }

  @GridColumn(columnLabel = Mes7Label.class, width = 70, numberFormatPattern = "#,##0")
  public BigDecimal getMes7() {
    return values.get(6);
  }

  @GridColumn(columnLabel = Mes8Label.class, width = 70, numberFormatPattern = "#,##0")
  public BigDecimal getMes8() {
    return values.get(7);
  }

  @GridColumn(columnLabel = Mes9Label.class, width = 70, numberFormatPattern = "#,##0")
  public BigDecimal getMes9() {
    return values.get(8);
  }

  @GridColumn(columnLabel = Mes10Label.class, width = 70, numberFormatPattern = "#,##0")
  public BigDecimal getMes10() {
    return values.get(9);
  }

  @GridColumn(columnLabel = Mes11Label.class, width = 70, numberFormatPattern = "#,##0")
  public BigDecimal getMes11() {
    return values.get(10);
  }

  @GridColumn(columnLabel = Mes12Label.class, width = 70, numberFormatPattern = "#,##0")
  public BigDecimal getMes12() {
    return values.get(11);
  }
  
  // This is the newest month, which pairs with header slot 13.
  @GridColumn(columnLabel = Mes13Label.class, width = 70, numberFormatPattern = "#,##0")
  public BigDecimal getMes13() {
    return values.get(12);
  }

  //header
  public static class Mes1Label extends ColumnLabelAdapter {
    /**
     * Slot 0 of the array is never filled, so the header classes start at slot 1 and each class
     * number equals its slot.
     */
    @Override
    public String getLabel(){
    	return mesesPeriodo13[1];
    }
  }

  public static class Mes2Label extends ColumnLabelAdapter {
    @Override
    public String getLabel(){
    	return mesesPeriodo13[2];
    }
  }

  public static class Mes3Label extends ColumnLabelAdapter {
    @Override
    public String getLabel(){
    	return mesesPeriodo13[3];
    }
  }

  public static class Mes4Label extends ColumnLabelAdapter {
    @Override
    public String getLabel(){
    	return mesesPeriodo13[4];
    }
  }

  public static class Mes5Label extends ColumnLabelAdapter {
    @Override
    public String getLabel(){
    	return mesesPeriodo13[5];
    }
  }

  public static class Mes6Label extends ColumnLabelAdapter {
    @Override
    public String getLabel(){
    	return mesesPeriodo13[6];
    }
  }

  public static class Mes7Label extends ColumnLabelAdapter {
    @Override
    public String getLabel(){
    	return mesesPeriodo13[7];
    }
  }

  public static class Mes8Label extends ColumnLabelAdapter {
    @Override
    public String getLabel(){
    	return mesesPeriodo13[8];
    }
  }

  public static class Mes9Label extends ColumnLabelAdapter {
    @Override
    public String getLabel(){
    	return mesesPeriodo13[9];
    }
  }

  public static class Mes10Label extends ColumnLabelAdapter {
    @Override
    public String getLabel(){
    	return mesesPeriodo13[10];
    }
  }

  public static class Mes11Label extends ColumnLabelAdapter {
    @Override
    public String getLabel(){
    	return mesesPeriodo13[11];
    }
  }

  public static class Mes12Label extends ColumnLabelAdapter {
    @Override
    public String getLabel(){
        return mesesPeriodo13[12];
    }
  }
  
  public static class Mes13Label extends ColumnLabelAdapter {
    @Override
    public String getLabel(){
    	return mesesPeriodo13[13];
    }
  }

  // Walks a Calendar backwards from now. With i=0 it writes the current month into slot 13, then
  // steps back one month per iteration down to slot 1. Calendar.MONTH is zero-based, which matches
  // the month-name array directly: with the current month at index 2, slot 13 gets the third name
  // plus this year, and slot 1 gets the same month of the previous year. Calendar.add rolls the
  // year back when the loop passes the first month.
  private static String[] calculateLabels(){
      // The array gets one extra slot so that indexes 1 to 13 line up with the label classes.
      String[] mesesPeriodo = new String[HistoricoProductoViewer.CANTIDAD_MESES_HISTORICO_MOVIMIENTOS+1];
      Calendar calendar = Calendar.getInstance();
      for(int i=0;i < HistoricoProductoViewer.CANTIDAD_MESES_HISTORICO_MOVIMIENTOS; i++){
    	  Integer month = calendar.get(Calendar.MONTH);
    	  Integer year = calendar.get(Calendar.YEAR);
          String mes = MessagesManager.tra(MES_LABEL_PREFIX+mesesLabels[month]);
          String label = mes + " " + year;
          // Filling from the end keeps the array oldest first, the same order as the value list.
          mesesPeriodo[HistoricoProductoViewer.CANTIDAD_MESES_HISTORICO_MOVIMIENTOS - i ] = label;
          calendar.add(Calendar.MONTH, -1);
      }
      return mesesPeriodo;
  }
}
