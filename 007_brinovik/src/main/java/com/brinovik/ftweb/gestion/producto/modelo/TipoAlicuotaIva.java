/*
 * Describes an IVA rate type. The nested Tipos enum fixes each known rate's id and percentage and
 * indexes them for lookup by id or by rate. getIdByName normalises a display name into an enum
 * name to find its id. isExento looks up the inherited id and checks its rate.
 */
package com.brinovik.ftweb.gestion.producto.modelo;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftweb.app.manager.TipoBasic;

import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class TipoAlicuotaIva extends TipoBasic {

	private static final long serialVersionUID = -6617990082982942786L;

	public static final long ID_EXENTO = 1;
	public static final long ID_EXENTO_TIERRA_DEL_FUEGO = 5;

	@Deprecated
	/** No usar */
	BigDecimal alicuota;

	String codigoExterno;

	public enum Tipos {

		EXENTO(1, "0"),
		EXENTO_TIERRA_DEL_FUEGO(5, "0"),
		GRAVADO_2_5(11, "2.5"),
		GRAVADO_5(12, "5"),
		GRAVADO_10_5(3, "10.5"),
		GRAVADO_18(4, "18"),
		GRAVADO_21(2, "21"),
		GRAVADO_25(6, "25"),
		GRAVADO_27(10, "27");

		private final long id;
		private final BigDecimal alicuota;

		private static final Map<Long, Tipos> mapXId = new HashMap<Long, Tipos>();
		/**
		 * Both maps are filled once in the static block. mapXAlicuota keeps the first constant per
		 * rate in declaration order, so rate 0 maps to EXENTO, not EXENTO_TIERRA_DEL_FUEGO. Keying
		 * by double makes 10.5 and 10.50 find the same entry.
		 */
		private static final Map<Double, Tipos> mapXAlicuota = new HashMap<Double, Tipos>();

		static {
			for (Tipos s : EnumSet.allOf(Tipos.class)) {
				mapXId.put(s.getId(), s);
				if (!mapXAlicuota.containsKey(s.getAlicuota().doubleValue())) {
					mapXAlicuota.put(s.getAlicuota().doubleValue(), s);
				}
			}
		}

		public Long getId() {
			return id;
		}

		public BigDecimal getAlicuota() {
			return alicuota;
		}

		Tipos(long id, String alicuota) {
			this.id = id;
			this.alicuota = new BigDecimal(alicuota);
		}

		public static Tipos valueOf(long id) {
			return mapXId.get(id);
		}

		public static Tipos valueOf(BigDecimal alicuota) {
			return mapXAlicuota.get(alicuota.doubleValue());
		}
	};

	/**
	 * Matches enum names case-insensitively after formatting, so "Gravado (IVA 10,5%)" becomes
	 * GRAVADO_10_5 and returns 3. A name matching no constant throws IllegalArgumentException, and
	 * so does null.
	 */
	public static long getIdByName(String name) {
		String nameFormatted = formatIvaTypeName(name);
		for(Tipos tipo : Tipos.values()) {
			if(tipo.name().equalsIgnoreCase(nameFormatted)) {
				return tipo.getId();
			}
		}
		throw new IllegalArgumentException("No existe el tipo alicuotaIva con el nombre" + name);
	}

	private static String formatIvaTypeName(String tipoIva) {
		if(tipoIva == null){
			throw new IllegalArgumentException("El tipo de IVA no puede ser nulo");
		}
		tipoIva = tipoIva.trim().toUpperCase();
		// Turns the percentage into the enum suffix with either decimal separator. "Exento tierra
		// del fuego" takes the EXENTO branch, which replaces spaces to give
		// EXENTO_TIERRA_DEL_FUEGO.
		if(tipoIva.startsWith("GRAVADO (IVA ")) {
            tipoIva = tipoIva
                    .replace("GRAVADO (IVA ", "GRAVADO_")
                    .replace("%)", "")
                    .replace(".", "_")
                    .replace(",", "_");
        } else if(tipoIva.startsWith("EXENTO")) {
			tipoIva = tipoIva.replace(" ", "_");
		} else if(tipoIva.startsWith("EXENTO TIERRA DEL FUEGO")) {
			tipoIva = tipoIva.replace(" ", "_");
		}
		return tipoIva;
	}

    @Deprecated
	public BigDecimal getAlicuota() {
		return alicuota;
	}

    @Deprecated
	public void setAlicuota(BigDecimal alicuota) {
		this.alicuota = alicuota;
	}

	public String getCodigoExterno() {
		return codigoExterno;
	}

	public void setCodigoExterno(String codigoExterno) {
		this.codigoExterno = codigoExterno;
	}

	/**
	 * Returns false when the id is null or matches no Tipos constant. Otherwise
	 * BigDecimalUtils.zero decides on the constant's rate, which is 0 only for ids 1 and 5.
	 */
	public boolean isExento() {
		if (id == null) {
			return false;
		}

		Tipos tipo = Tipos.valueOf(id.longValue());

		if (tipo == null) {
			return false;
		}

		return BigDecimalUtils.zero(tipo.getAlicuota());
	}
}
