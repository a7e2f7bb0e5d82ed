/*
 * Supplies text for a two-column table of ValorConcepto rows. Column 0 shows the sub-type name and
 * column 1 the amount, formatted by the application's decimal formatter. No column has an image.
 */
package com.brinovik.ftpos.plugin.ventas;

import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ValorCptoLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// Any other element type fails here with ClassCastException, and a column index other than
		// 0 or 1 throws a RuntimeException.
		ValorConcepto vCpto = (ValorConcepto)element;
		switch (columnIndex){
		case 0:
			return vCpto.getSubTipoValorCpto().getNombre();
		case 1: 
			return ApplicationConfigurationsFormatters.formatDecimal(vCpto.getMonto());
		default:
			throw new RuntimeException("Should not happen");
		}
	}

}
