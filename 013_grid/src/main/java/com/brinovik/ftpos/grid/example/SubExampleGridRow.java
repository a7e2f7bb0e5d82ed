/*
 * Small nested row bean for the example grid with a class-level GridStyle(maxRows=10). It holds
 * substock and substockPendiente as public fields, with getters marked GridColumn. getList builds
 * two sample rows through getSampleInstance, which only forwards to the constructor.
 */
package com.brinovik.ftpos.grid.example;

import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridStyle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@Grid
@GridStyle(maxRows=10)
public class SubExampleGridRow {

	public BigDecimal substock;

    public BigDecimal substockPendiente;

	/**
	 * Derives the id from substock with longValue, which drops any fraction, so 10.7 gives 10. It
	 * throws NullPointerException when substock is null, and rows with the same whole substock
	 * share an id.
	 */
	public Long getId() {
		return this.getSubstock().longValue();
	}

    @GridColumn
    public BigDecimal getSubstock() {
		return substock;
	}


	public void setSubstock(BigDecimal substock) {
		this.substock = substock;
	}

    @GridColumn
	public BigDecimal getSubstockPendiente() {
		return substockPendiente;
	}

	public void setSubstockPendiente(BigDecimal subconst) {
		this.substockPendiente = subconst;
	}


    public SubExampleGridRow(BigDecimal substock, BigDecimal substockPendiente) {
        this.substock = substock;
    	this.substockPendiente = substockPendiente;
    }

    public static List<SubExampleGridRow> getList() {
        List<SubExampleGridRow> lista = new ArrayList<SubExampleGridRow>();
        lista.add(getSampleInstance(BigDecimal.valueOf(10), BigDecimal.valueOf(15)));
        lista.add(getSampleInstance(BigDecimal.valueOf(20), BigDecimal.valueOf(25)));
        return lista;
    }
    
    public static SubExampleGridRow getSampleInstance(BigDecimal substock, BigDecimal substockPendiente) {
        return new SubExampleGridRow(substock,substockPendiente);
    }	
    
}
