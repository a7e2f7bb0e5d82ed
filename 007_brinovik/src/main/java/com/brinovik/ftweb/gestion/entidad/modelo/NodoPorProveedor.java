/*
 * Extends the node-by-entity link with supplier settings: two claim modes stored as Short, a
 * transmission type and a deprecated pharmacy code that mirrors the inherited codigo. Each claim
 * mode has a Short accessor, a String accessor for forms and three boolean tests that resolve the
 * code through ReclamosEnum.
 */
package com.brinovik.ftweb.gestion.entidad.modelo;

import com.brinovik.ftweb.valores.comprobante.modelo.TipoTransmision;

public class NodoPorProveedor extends NodoPorEntidad {

	private static final long serialVersionUID = -7508112609240268019L;

	private Short reclamosPorUnidades;
	private Short reclamosPorImportes;
	
	@Deprecated
	private String codigoFarmacia;
	
	private TipoTransmision tipoTransmision;
	

	/**
	 * Codes 0, 1 and 2; get turns null into PREGUNTA and throws IllegalArgumentException for any
	 * other number, e.g. 3.
	 */
	public enum ReclamosEnum {
		NUNCA(0, "Nunca"), SIEMPRE(1, "Siempre"), PREGUNTA(2, "Pregunta");
		
		private final short valor;
		private final String descripcion;

		private ReclamosEnum(int valor, String descripcion) {
			this.valor = (short) valor;
			this.descripcion = descripcion;
		}
		
		public short getValor() {
			return valor;
		}
		
		public String getDescripcion() {
			return descripcion;
		}

		public static ReclamosEnum get(Short valor) {
			if (valor == null) {
				return PREGUNTA;
			}
			for (ReclamosEnum rec: ReclamosEnum.values()) {
				// The Short argument is unboxed to compare with the primitive valor.
				if (rec.getValor() == valor) {
					return rec;
				}
			}
			throw new IllegalArgumentException("Valor " + valor + " inválido para el enum ReclamoEnum");
		}

	}
	
	public NodoPorProveedor() {
		
	}

	/**
	 * A non-null inherited codigo wins and is copied into the field, so the field's own value is
	 * returned only when codigo is null.
	 */
	@Deprecated
	public String getCodigoFarmacia() {
		if (super.getCodigo() != null) {
			this.codigoFarmacia = super.getCodigo();
		}
		return codigoFarmacia;
	}
	
	/**
	 * Keeps the field and the inherited codigo equal.
	 */
	public void setCodigoFarmacia(String codigoFarmacia) {
		this.codigoFarmacia = codigoFarmacia;
		super.setCodigo(codigoFarmacia);
	}
	
	public Short getReclamosPorUnidades() {
		return reclamosPorUnidades;
	}
	
	public void setReclamosPorUnidades(Short reclamosPorUnidad) {
		this.reclamosPorUnidades = reclamosPorUnidad;
	}
	
	public String getReclamosPorUnidadesUI() {
		if (this.reclamosPorUnidades != null) {
			return this.reclamosPorUnidades.toString();
		}
		return null;
	}
	
	/**
	 * Null leaves the current value as it is; non-numeric text throws NumberFormatException from
	 * Short.parseShort. setReclamosPorImportesUI follows the same rule.
	 */
	public void setReclamosPorUnidadesUI(String reclamosPorUnidad) {
		if (reclamosPorUnidad != null) {
			this.reclamosPorUnidades = Short.parseShort(reclamosPorUnidad);
		}
	}
	
	public Short getReclamosPorImportes() {
		return reclamosPorImportes;
	}
	
	public void setReclamosPorImportes(Short reclamosPorImportes) {
		this.reclamosPorImportes = reclamosPorImportes;
	}
	
	public String getReclamosPorImportesUI() {
		if (this.reclamosPorImportes != null) {
			return this.reclamosPorImportes.toString();
		}
		return null;
	}
	
	public void setReclamosPorImportesUI(String reclamosPorImportes) {
		if (reclamosPorImportes != null) {
			this.reclamosPorImportes = Short.parseShort(reclamosPorImportes);
		}
	}
	
	/**
	 * A null mode resolves to PREGUNTA, so for null the SIEMPRE and NUNCA tests return false and
	 * the PREGUNTA test returns true; a code outside 0 to 2 makes every test throw.
	 */
	public boolean isReclamosPorUnidadesSIEMPRE() {
		return ReclamosEnum.SIEMPRE.equals(ReclamosEnum.get(getReclamosPorUnidades()));
	}
	
	public boolean isReclamosPorUnidadesNUNCA() {
		return ReclamosEnum.NUNCA.equals(ReclamosEnum.get(getReclamosPorUnidades()));
	}
	
	public boolean isReclamosPorUnidadesPREGUNTA() {
		return ReclamosEnum.PREGUNTA.equals(ReclamosEnum.get(getReclamosPorUnidades()));
	}
	
	public boolean isReclamosPorImportesSIEMPRE() {
		return ReclamosEnum.SIEMPRE.equals(ReclamosEnum.get(getReclamosPorImportes()));
	}
	
	public boolean isReclamosPorImportesNUNCA() {
		return ReclamosEnum.NUNCA.equals(ReclamosEnum.get(getReclamosPorImportes()));
	}
	
	public boolean isReclamosPorImportesPREGUNTA() {
		return ReclamosEnum.PREGUNTA.equals(ReclamosEnum.get(getReclamosPorImportes()));
	}

	public TipoTransmision getTipoTransmision() {
		return tipoTransmision;
	}
	public void setTipoTransmision(TipoTransmision tipoTransmision) {
		this.tipoTransmision = tipoTransmision;
	}
	
}
