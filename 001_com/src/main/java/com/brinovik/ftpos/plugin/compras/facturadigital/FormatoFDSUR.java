/*
 * Reads tab-separated digital invoice files, in which each header line starting with "C" is
 * followed by detail lines starting with "D", and builds one Operacion per invoice.
 * generarValoresFD walks the pending files, and procesarArchivoFDSUR reads each file line by line
 * using the inherited header and detail readers. The overrides here supply field positions, line
 * checks and comprobante parsing. State is shared through the inherited values array (the current
 * line's fields) and valuesCabecera. Item amounts summed by IVA type are finally compared with
 * header totals to set discounts or surcharges.
 */
package com.brinovik.ftpos.plugin.compras.facturadigital;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FormatoFDSUR extends FormatoFD {
	public FormatoFDSUR(ICoreManager coreManager, EntidadThin entidad) {
		super(coreManager, entidad);
	}

	@Override
	public List<Operacion> generarValoresFD(ILocalSession localSession) {
		List<File> facturas = getArchivosFacDigAProcesar();

		List<Operacion> operacionesFD = new ArrayList<>(facturas.size());
		for (File file : facturas) {
			// Each file is parsed on its own, and a file that fails midway still contributes the
			// operations read before the failure.
			List<Operacion> facturasDelArchivo = procesarArchivoFDSUR(file);
			if (facturasDelArchivo.size() > 0) {
				operacionesFD.addAll(facturasDelArchivo);
			}
		}
		return operacionesFD;
	}
	
	private List<Operacion> procesarArchivoFDSUR(File archivoFD) {

		List<Operacion> operacionesFD = new ArrayList<>();
		Operacion opFactura = null;

		try {
			FileReader fr = new FileReader(archivoFD);
			BufferedReader br = new BufferedReader(fr);
			String linea = null;
			try {			
				while (br.ready()) {
					try {
						// If a mark was set on this reader, reset moves back to it so those
						// characters are read again. Without a mark the IOException is ignored and
						// reading goes on from the current position.
						br.reset();
					} catch (IOException e) {
						// no problemo
					}
					linea = br.readLine();
					// When leerHeaderFacturaDigital returns null, the line is skipped and the loop
					// tries the next one.
					opFactura = leerHeaderFacturaDigital(linea);
					if (opFactura == null) {
						continue;
					}
					// Details are read from the same reader. If they are not accepted, this
					// header's operation is dropped and the loop moves on.
					boolean detalleOK = leerDetallesFacturaDigital(opFactura.getComprobante(), br);
					if (!detalleOK) {						
						continue;
					}
					operacionesFD.add(opFactura);
				}
			} catch (IOException e) {
				e.printStackTrace();
				logger.error(e);
			} finally {
				br.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
		}
		return operacionesFD;
	}

	@Override
	protected boolean seguirLeyendoDetalles(String[] values) {
		// Detail reading continues only while the first field is exactly "D".
		return "D".equals(values[0]);
	}

	@Override
	protected void init() {
		// Indices are zero-based positions in the tab-split line. A header needs at least 14
		// fields and a detail line at least 11.
		SEPARADOR = "\t";
		FORMATO_FECHA = "ddMMyyyy";
		HEAD_CANT_CAMPOS = 14;
		HEAD_TIPO_COMPROBANTE = 0;
		HEAD_FECHA_EMISION = 11;
		FORMATO_FECHA = "ddMMyyyy";
		HEAD_NUMERO_COMPROBANTE = 2;
		HEAD_IVA_21 = 7;
		HEAD_TOTAL_COMPROBANTE = 10;
		HEAD_TOTAL_NETO_ITEMS_GRAVADO_1 = 5;
		HEAD_TOTAL_EXENTO = 6;
		HEAD_FECHA_VENCIMIENTO = 13;
		HEAD_PERCEPCION_IVA = 8;
		HEAD_TOTAL_IIBB = 9;
		BODY_CANT_CAMPOS = 11;
		BODY_CODIGO_BARRA = 4;
		BODY_CANTIDAD = 7;
		BODY_PRECIO = 8;
		BODY_TOTAL_ITEM = 10;
		BODY_PRODUCTO = 5;
		BODY_TIPO_IVA = 6;
	}

	@Override
	protected boolean verificarFormatoHead() {
		// Returns false when the line passes the check (at least 14 fields and a first field of
		// "C"), and true otherwise.
		if (values.length >= HEAD_CANT_CAMPOS && values[HEAD_TIPO_COMPROBANTE].equals("C")) {
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	protected void advertirErroresFormatoHead() {
		if (values.length < HEAD_CANT_CAMPOS) {
			logger.error("La cabecera tiene menos de " + HEAD_CANT_CAMPOS.toString() + " elementos");
		}
		if (!values[HEAD_TIPO_COMPROBANTE].equals("C")) {
			logger.error("Tiene que comenzar con una letra C");
		}
	}

	@Override
	protected String getObservaciones() {
		// Uses fixed header positions 1, 3, 4 and 12, so it needs at least 13 fields.
		return "Codigo Cliente : "+values[1]+"; Nombre Cliente : "+values[3]+"; Código Operador : "+values[4]+"; Número Pedido : "+values[12]; 
	}

	@Override
	protected String getLetraComprobante() {
		String comprobante = values[HEAD_NUMERO_COMPROBANTE];
		if (comprobante.length() == 1) {
			return comprobante;
		}
		// A one-character value is taken as the letter itself. Otherwise the fifth character is
		// the letter, so "0001A00001234" gives "A".
		return comprobante.substring(4, 5);
	}
	
	@Override
	protected String getNumeroComprobante() {
		String comprobante = values[HEAD_NUMERO_COMPROBANTE];
		// Joins the first four characters and everything after the fifth with a dash, so
		// "0001A00001234" gives "0001-00001234".
		return (comprobante.substring(0, 4)) + "-" + comprobante.substring(5);
	}

	@Override
	protected boolean tieneTotalBruto() {
		return false;
	}

	@Override
	protected boolean verificarFormatoBody() {
		// Returns false for a valid detail line (at least 11 fields, first field "D"), and true
		// otherwise.
		if (values.length >= BODY_CANT_CAMPOS && values[0].equals("D")) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void advertirErroresFormatoBody() {
		if (values.length < BODY_CANT_CAMPOS) {
			logger.error("La cabecera tiene menos de " + BODY_CANT_CAMPOS.toString() + " elementos");
		}
		if (!values[0].equals("D")) {
			logger.error("Tiene que comenzar con una letra D");
		}
	}

	@Override
	protected boolean verificarFormatoTax() {
		return true;
	}

	@Override
	protected boolean hayQueDividir() {
		return true;
	}
	
	@Override
	public boolean hayTitulos(String linea) {
		return true;
	}
	
	protected BigDecimal getTotalNetoGravado21() {
		// Falls back to zero when no position is configured, and reads valuesCabecera rather than
		// the current line's values.
		if (HEAD_TOTAL_NETO_ITEMS_GRAVADO_1 == null) {
			return BigDecimal.ZERO;
		}
		return dameElNumero(valuesCabecera[HEAD_TOTAL_NETO_ITEMS_GRAVADO_1]);
	}

	@Override
	protected void setDescGravado(Valor factura, BigDecimal monto) {
		setDescGravado21(factura, monto);		
	}

	@Override
	protected void setRecargoGravado(Valor factura, BigDecimal monto) {
		setRecargoGravado21(factura, monto);
	}

	@Override
	protected ArrayList<BigDecimal> sumatoriaGravNoGrav(ArrayList<BigDecimal> totalesGravNoGrav, BigDecimal monto) {
		// A blank IVA type or a zero amount returns the totals untouched, and they may still be
		// null.
		String tipoIVA = values[BODY_TIPO_IVA];
		if (StringUtils.isBlank(tipoIVA) || BigDecimalUtils.nullOrZero(monto)) {
			return totalesGravNoGrav;
		}
		// 0 es no grav
		// 1 es grav
		if (totalesGravNoGrav == null) {
			// Index 0 holds the no-gravado sum and index 1 the gravado sum. Types other than "0"
			// or "1" add nothing. For example, type "1" with amount 100 on a new list gives [0,
			// 100].
			totalesGravNoGrav = new ArrayList<BigDecimal>();
			totalesGravNoGrav.add(BigDecimal.ZERO);
			totalesGravNoGrav.add(BigDecimal.ZERO);
		}
		tipoIVA = tipoIVA.trim();
		if (tipoIVA.equals("0")) { // no grav
			totalesGravNoGrav.set(0, totalesGravNoGrav.get(0).add(monto));
		} else if (tipoIVA.equals("1")) {
			totalesGravNoGrav.set(1, totalesGravNoGrav.get(1).add(monto));
		}
		return totalesGravNoGrav;
	}

	@Override
	protected void setearDescuentosRecargos(ArrayList<BigDecimal> totalesGravNoGrav, Valor factura) {

		// Verificar si algún valor es nulo
		if (totalesGravNoGrav == null || getTotalBrutoExentoHead() == null || getTotalNetoGravado21() == null) {
			// With no item sums or no header totals, no discount, surcharge or gross concept is
			// set.
			return;
		}

		// Calcular la diferencia para ambos valores
		BigDecimal noGrav = totalesGravNoGrav.get(0).subtract(getTotalBrutoExentoHead());
		// Subtracts the header totals from the item sums. Gravado items of 1000 against a header
		// net of 950 give 50, booked as a gravado discount; items of 900 would give -50, passed
		// as-is to the surcharge setter.
		BigDecimal grav = totalesGravNoGrav.get(1).subtract(getTotalNetoGravado21());

		// Si es positivo va como descuento, si es negativo como recargo
		if (BigDecimalUtils.positive(noGrav)) {
			setDescNoGravado(factura, noGrav);
		}
		if (BigDecimalUtils.positive(grav)) {
			setDescGravado(factura, grav);
		}
		if (BigDecimalUtils.negative(noGrav)) {
			setRecargoNoGravado(factura, noGrav);
		}
		if (BigDecimalUtils.negative(grav)) {
			setRecargoGravado(factura, grav);
		}

		// Guardamos los valores que regulan los descuentos/recargos
		setMontoConcepto(factura, null, ConceptoBase.ID_SV_CONCEPTO_TOTAL_BRUTO_GRAVADO_21, totalesGravNoGrav.get(1));
		setMontoConcepto(factura, ConceptoBase.ID_CONCEPTO_TOTAL_BRUTO_EXENTO, null, totalesGravNoGrav.get(0));
	}

	@Override
	protected boolean hayPercepcionIIBBporProvinciasHead() {
		return false;
	}
	
}
