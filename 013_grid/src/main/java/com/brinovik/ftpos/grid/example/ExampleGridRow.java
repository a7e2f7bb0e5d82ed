/*
 * Defines a sample row bean whose annotated getters describe grid columns, and supplies fixed
 * sample data for the grid example. Each column is a public field paired with a getter and a
 * setter. The class-level annotations give grid-wide style and a column order keyed by property
 * name, while @GridColumn on a getter marks a column, some of them with an editableChecker.
 * GridExample builds a GridAnnotatedBuilder from this class and feeds it getList, which creates
 * rows through getSampleInstance and the all-arguments constructor.
 */
package com.brinovik.ftpos.grid.example;

import com.brinovik.ftpos.grid.TrueEditable;
import com.brinovik.ftpos.grid.annotation.Color;
import com.brinovik.ftpos.grid.annotation.Font;
import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.grid.annotation.GridStyle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * GridStyle carries plain values: row height 15, a header background of red 15, green 20, blue
 * 160, and a Times New Roman header font of height 20. The GridColumnOrder strings match the
 * getter names with get removed and the first letter lowercased, so getStockPendiente matches
 * "stockPendiente". A renamed getter no longer matches its entry.
 */
@Grid
@GridStyle(rowHeight=15, columnHeaderBGColor = @Color(red=15,green=20,blue=160), columnHeaderFont=@Font(name="Times New Roman",height=20))
@GridColumnOrder(order={
	"productoId",
	"producto",
	"cantidad",
	"proveedor",
	"precio",
	"stock",
	"stockPendiente",
	"costo",
	"rubro",
	"fabricante",
	"ubicacion",
	"precioVenta",
	"ppp",
	"unidadesVendidas",
	"unidadesEncargadas",
	"unidadesVales",	
	"condicionCompra3",
	"condicionCompra4",
	"bonificacionUnidadesDe",
	"bonificacionUnidadesPor"    	
})
public class ExampleGridRow {

    // Nested row object shown as a column through getSubExampleGridRow. Neither constructor sets
    // it, so it stays null until setSubExampleGridRow is called.
    private SubExampleGridRow subExampleGridRow;
    
    // Carries no GridColumn annotation and only mirrors productoId. Two rows with the same
    // productoId therefore return the same id, and it is null whenever productoId is null.
    public Long getId() {
    	return this.getProductoId();
    }

    // Only this GridColumn sets an explicit label; the others give no label attribute.
    @GridColumn(label="Código de producto")
    public Long getProductoId() {
		return productoId;
	}
    
    public void setSubExampleGridRow(SubExampleGridRow ver) {
    	this.subExampleGridRow = ver;
    }
	
    // SubExampleGridRow is itself annotated @Grid and has its own GridColumn getters.
    @GridColumn(editableChecker=TrueEditable.class)
	public SubExampleGridRow getSubExampleGridRow() {
		return subExampleGridRow;
	}	

	public void setProductoId(Long productoId) {
		this.productoId = productoId;
	}
	// Column values are public fields as well as getter/setter pairs, so code can write them
	// directly without calling the setters.
	public Long productoId;
	
    @GridColumn
	public String getProducto() {
		return producto;
	}
    
	public void setProducto(String producto) {
		this.producto = producto;
	}
	public String producto;
	
    @GridColumn(editableChecker=TrueEditable.class)
	public BigDecimal getCantidad() {
		return cantidad;
	}

	public void setCantidad(BigDecimal cantidad) {
		this.cantidad = cantidad;
	}

	public BigDecimal cantidad;

    @GridColumn(editableChecker=TrueEditable.class)
	public String getProveedor() {
		return proveedor;
	}

	public void setProveedor(String proveedor) {
		this.proveedor = proveedor;
	}

	public String proveedor;

    @GridColumn(editableChecker=TrueEditable.class)
	public BigDecimal getPrecio() {
		return precio;
	}

	public void setPrecio(BigDecimal precio) {
		this.precio = precio;
	}

	public BigDecimal precio;

    @GridColumn
	public BigDecimal getStock() {
		return stock;
	}

	public void setStock(BigDecimal stock) {
		this.stock = stock;
	}

	public BigDecimal stock;
	
    @GridColumn
	public BigDecimal getStockPendiente() {
		return stockPendiente;
	}

	public void setStockPendiente(BigDecimal stockPendiente) {
		this.stockPendiente = stockPendiente;
	}

	public BigDecimal stockPendiente;

    @GridColumn
	public BigDecimal getCosto() {
		return costo;
	}

	public void setCosto(BigDecimal costo) {
		this.costo = costo;
	}

	public BigDecimal costo;

    @GridColumn
	public String getRubro() {
		return rubro;
	}

	public void setRubro(String rubro) {
		this.rubro = rubro;
	}

	public String rubro;

    @GridColumn
	public String getFabricante() {
		return fabricante;
	}

	public void setFabricante(String fabricante) {
		this.fabricante = fabricante;
	}

	public String fabricante;

	@GridColumn
	public String getUbicacion() {
		return ubicacion;
	}

	public void setUbicacion(String ubicacion) {
		this.ubicacion = ubicacion;
	}

	public String ubicacion;

    @GridColumn
	public BigDecimal getPrecioVenta() {
		return precioVenta;
	}

	public void setPrecioVenta(BigDecimal precioVenta) {
		this.precioVenta = precioVenta;
	}

	public BigDecimal precioVenta;

    @GridColumn
	public String getPpp() {
		return ppp;
	}

	public void setPpp(String ppp) {
		this.ppp = ppp;
	}

	public String ppp;

    @GridColumn
	public BigDecimal getUnidadesVendidas() {
		return unidadesVendidas;
	}

	public void setUnidadesVendidas(BigDecimal unidadesVendidas) {
		this.unidadesVendidas = unidadesVendidas;
	}

	public BigDecimal unidadesVendidas;

    @GridColumn
	public BigDecimal getUnidadesEncargadas() {
		return unidadesEncargadas;
	}

	public void setUnidadesEncargadas(BigDecimal unidadesEncargadas) {
		this.unidadesEncargadas = unidadesEncargadas;
	}

	public BigDecimal unidadesEncargadas;

    @GridColumn
	public BigDecimal getUnidadesVales() {
		return unidadesVales;
	}

	public void setUnidadesVales(BigDecimal unidadesVales) {
		this.unidadesVales = unidadesVales;
	}

	public BigDecimal unidadesVales;

    // These accessors keep a lowercase letter after get and set, unlike the other accessors here,
    // so callers must use that exact spelling.
    @GridColumn
	public BigDecimal getunidadesAjusteStock() {
		return unidadesAjusteStock;
	}

	public void setunidadesAjusteStock(BigDecimal unidadesAjusteStock) {
		this.unidadesAjusteStock = unidadesAjusteStock;
	}

	public BigDecimal unidadesAjusteStock;

    @GridColumn
	public String getCriterioReposicion() {
		return criterioReposicion;
	}

	public void setCriterioReposicion(String criterioReposicion) {
		this.criterioReposicion = criterioReposicion;
	}

	public String criterioReposicion;

    @GridColumn(editableChecker=TrueEditable.class)
	public String getCondicionesCompra() {
		return condicionesCompra;
	}

	public void setCondicionesCompra(String condicionesCompra) {
		this.condicionesCompra = condicionesCompra;
	}

	public String condicionesCompra;

    @GridColumn(editableChecker=TrueEditable.class)
	public BigDecimal getCondicionCompra1() {
		return condicionCompra1;
	}

	public void setCondicionCompra1(BigDecimal condicionCompra) {
		this.condicionCompra1 = condicionCompra;
	}

	public BigDecimal condicionCompra1;

    @GridColumn(editableChecker=TrueEditable.class)
	public BigDecimal getCondicionCompra2() {
		return condicionCompra2;
	}

	public void setCondicionCompra2(BigDecimal condicionCompra) {
		this.condicionCompra2 = condicionCompra;
	}

	public BigDecimal condicionCompra2;

    @GridColumn(editableChecker=TrueEditable.class)
	public BigDecimal getCondicionCompra3() {
		return condicionCompra3;
	}

	public void setCondicionCompra3(BigDecimal condicionCompra) {
		this.condicionCompra3 = condicionCompra;
	}

	public BigDecimal condicionCompra3;
	
    @GridColumn(editableChecker=TrueEditable.class)
	public BigDecimal getCondicionCompra4() {
		return condicionCompra4;
	}

	public void setCondicionCompra4(BigDecimal condicionCompra) {
		this.condicionCompra4 = condicionCompra;
	}
    
	public BigDecimal condicionCompra4;
	
    @GridColumn(editableChecker=TrueEditable.class)
	public Integer getBonificacionUnidadesDe() {
		return bonificacionUnidadesDe;
	}

	public void setBonificacionUnidadesDe(Integer bonificacionUnidades) {
		this.bonificacionUnidadesDe = bonificacionUnidades;
	}

	public Integer bonificacionUnidadesDe;

    @GridColumn(editableChecker=TrueEditable.class)
	public Integer getBonificacionUnidadesPor() {
		return bonificacionUnidadesPor;
	}

	public void setBonificacionUnidadesPor(Integer bonificacionUnidades) {
		this.bonificacionUnidadesPor = bonificacionUnidades;
	}

	public Integer bonificacionUnidadesPor;

    // This is a primitive boolean, so it is false after the no-argument constructor, where the
    // object-typed columns stay null.
    @GridColumn
	public boolean isFaltantePedidoPrevio() {
		return faltantePedidoPrevio;
	}

	public void setFaltantePedidoPrevio(boolean faltantePedidoPrevio) {
		this.faltantePedidoPrevio = faltantePedidoPrevio;
	}

	public boolean faltantePedidoPrevio;

    // getSampleInstance fills this with the time at which that method runs.
    @GridColumn
	public Date getFechaHora() {
		return fechaHora;
	}

	public void setFechaHora(Date fechaHora) {
		this.fechaHora = fechaHora;
	}

	public Date fechaHora;

    @GridColumn
	public BigDecimal getStock1() {
		return stock1;
	}

	public void setStock1(BigDecimal stock) {
		this.stock1 = stock;
	}

	public BigDecimal stock1;

    @GridColumn
	public BigDecimal getStock2() {
		return stock2;
	}

	public void setStock2(BigDecimal stock) {
		this.stock2 = stock;
	}

	public BigDecimal stock2;
    
    // Sets productoId to 0, producto to an empty string and cantidad to zero and nothing else.
    // Every other object field, including subExampleGridRow, stays null, and faltantePedidoPrevio
    // stays false.
    public ExampleGridRow() {
    	this.productoId = 0L;
    	this.producto = "";
    	this.cantidad = BigDecimal.ZERO;
    }
    
    // Assigns each parameter to its matching field, including unidadesAjesteStock into
    // unidadesAjusteStock. Many neighbouring parameters share the BigDecimal or String type, so
    // two swapped arguments still compile, and callers such as getSampleInstance must keep the
    // declared order. subExampleGridRow is not a parameter and stays null.
    public ExampleGridRow(Long productoId, String producto, 
    					BigDecimal cantidad, 
    					String proveedor, 
    					BigDecimal precio, 
    					BigDecimal stock,
    					BigDecimal stockPendiente,
    					BigDecimal costo, 
    					String rubro,
    					String fabricante,
    					String ubicacion,
    					BigDecimal precioVenta,
    					String ppp,
    					BigDecimal unidadesVendidas,    					
        				BigDecimal unidadesEncargadas,    					
        				BigDecimal unidadesVales,    					
        				BigDecimal unidadesAjesteStock,    					
        				String criterioReposicion,    					
						String condicionesCompra,    					
						BigDecimal condicionCompra1,
						BigDecimal condicionCompra2,
						BigDecimal condicionCompra3,
						BigDecimal condicionCompra4,
						Integer bonificacionUnidadesDe,
						Integer bonificacionUnidadesPor,    					
						boolean faltantePedidoPrevio,    					
						Date fechaHora,
						BigDecimal stock1,
						BigDecimal stock2
	   				) {    	
    	this.productoId = productoId;
    	this.producto = producto;
    	this.cantidad = cantidad;
    	this.proveedor = proveedor;
    	this.precio = precio;
    	this.stock = stock;
    	this.stockPendiente = stockPendiente;
    	this.costo = costo;
    	this.rubro = rubro;
    	this.fabricante = fabricante;
    	this.ubicacion = ubicacion;
    	this.precioVenta = precioVenta;
    	this.ppp = ppp;
    	this.unidadesVendidas = unidadesVendidas;
    	this.unidadesEncargadas = unidadesEncargadas; 
    	this.unidadesVales = unidadesVales;     
    	this.unidadesAjusteStock = unidadesAjesteStock;    					
    	this.criterioReposicion = criterioReposicion;
    	this.condicionesCompra = condicionesCompra;
    	this.condicionCompra1 = condicionCompra1;
    	this.condicionCompra2 = condicionCompra2;   
    	this.condicionCompra3 = condicionCompra3;
    	this.condicionCompra4 = condicionCompra4;
    	this.bonificacionUnidadesDe = bonificacionUnidadesDe;
    	this.bonificacionUnidadesPor = bonificacionUnidadesPor;
    	this.faltantePedidoPrevio = faltantePedidoPrevio;
    	this.fechaHora = fechaHora;
    	this.stock1 = stock1;
    	this.stock2 = stock2;
    	
    }

    // Builds a new ArrayList on every call that holds two sample rows: id 1 named "Producto 1" and
    // id 2 named "Producto 2". Apart from those values the rows match, except for fechaHora, which
    // is read separately for each row.
    public static List<ExampleGridRow> getList() {
        List<ExampleGridRow> lista = new ArrayList<ExampleGridRow>();
        lista.add(getSampleInstance(1L, "Producto 1"));
        lista.add(getSampleInstance(2L, "Producto 2"));
        return lista;
    }
    
    // Fills every column except the id and the name with the same fixed values, then passes them
    // by position to the all-arguments constructor. The returned row has no nested
    // SubExampleGridRow.
    public static ExampleGridRow getSampleInstance(Long productoId, String producto) {
    	// A BigDecimal built from a string keeps the written scale. "3.0" has scale 1 and prints
    	// as 3.0, and "0.00" has scale 2.
    	BigDecimal cantidad = new BigDecimal("3.0");
    	String proveedor = "Un proveedor";
    	BigDecimal precio = new BigDecimal("30.5");
    	BigDecimal stock = new BigDecimal("3.0");
    	BigDecimal stockPendiente = new BigDecimal("1.0");
    	BigDecimal costo = new BigDecimal("19.3");
    	String rubro = "Un rubro";
        String fabricante = "Un fabricante";
        String ubicacion = "Una ubicación";
        BigDecimal precioVenta = new BigDecimal("54.5");
        String ppp = "Un ppp";
        BigDecimal unidadesVendidas = new BigDecimal("1.0");    					
        BigDecimal unidadesEncargadas = new BigDecimal("1.0");    					
        BigDecimal unidadesVales = new BigDecimal("0.0");    					
        BigDecimal unidadesAjesteStock = new BigDecimal("0.0");    					
        String criterioReposicion = "Un criterio de reposición";    					
		String condicionesCompra = "Una condición de compra";    		
		BigDecimal condicionCompra1 = new BigDecimal("0.00");
		BigDecimal condicionCompra2 = new BigDecimal("0.00");
		BigDecimal condicionCompra3 =  new BigDecimal("0.00");
		BigDecimal condicionCompra4 =  new BigDecimal("0.00");
		Integer bonificacionUnidadesDe = 0;    					
		Integer bonificacionUnidadesPor = 0;    					
		boolean faltantePedidoPrevio = false;    					
		Date fechaHora = new Date();
		// new BigDecimal(2.0) takes a double and yields scale 0, so it prints 2 rather than 2.0
		// like the string-built values above. 2.0 and 1.0 are exact in binary, so no extra digits
		// appear.
		BigDecimal stock1 = new BigDecimal(2.0);
		BigDecimal stock2 = new BigDecimal(1.0);
		
        ExampleGridRow instance = new ExampleGridRow(
        			productoId, 
        			producto,
        			cantidad, 
        			proveedor,
        			precio, 
        			stock,
        			stockPendiente,
        			costo,
        			rubro,
        			fabricante,
        			ubicacion,
        			precioVenta,
        			ppp,
        			unidadesVendidas,
        			unidadesEncargadas,
        			unidadesVales,
        			unidadesAjesteStock,
        			criterioReposicion,
        			condicionesCompra,
        			condicionCompra1,
        			condicionCompra2,
        			condicionCompra3,
        			condicionCompra4,
        			bonificacionUnidadesDe,
        			bonificacionUnidadesPor,
        			faltantePedidoPrevio,
        			fechaHora,
        			stock1,
        			stock2
        	);
        return instance;
    }	
    
}
