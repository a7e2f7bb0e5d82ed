package com.brinovik.ftpos.commons.dialog.lote;

import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.grid.CellColor;

import java.util.Calendar;

import org.eclipse.swt.graphics.Color;

/**
 * Colorea la celda de fecha de vencimiento según:
 * <ul>
 *   <li>naranja: vencimiento anterior al día actual</li>
 *   <li>amarillo: vencimiento dentro de los próximos 30 días</li>
 *   <li>sin color: vencimiento posterior o sin fecha</li>
 * </ul>
 *
 * El color se aplica al fondo; el texto sigue sin color específico (SWT default).
 */
public class VencimientoVencidoCellColor implements CellColor<ITzData> {

	@Override
	public Color getBackgroundColor(final ITzData row) {
		final Calendar venc = row.getFechaVencimiento();
		if( venc == null ) return null;
		// Se compara contra el inicio del día actual.
		final Calendar hoy = DateUtils.atStartOfDay(Calendar.getInstance());
		if( venc.before(hoy) ) {
			return GUIHelper.COLOR_ORANGE;
		}
		// Clone so that hoy stays at today. Adding 30 days rolls over month ends. Starting from
		// day 0 at 00:00, the yellow band covers days 0 to 29; day 30 at midnight gets no color.
		final Calendar hoyMas30 = (Calendar) hoy.clone();
		hoyMas30.add(Calendar.DAY_OF_MONTH, 30);
		if( venc.before(hoyMas30) ) {
			return GUIHelper.COLOR_LIGHT_YELLOW;
		}
		return null;
	}

	@Override
	public Color getForegroundColor(final ITzData row) {
		return null;
	}
}
