/*
 * Grid row built from an ImpressoraECF. The @Grid annotations list the sortable columns and their
 * order, and equality goes by id alone. setSource copies the display fields from the printer once.
 * Later changes to the printer are not reflected until setSource is called again.
 */
package com.brinovik.ftpos.plugin.menufiscal.views;

import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ImpressoraECF;

@Grid
@GridColumnOrder(order={"codigo", "descricao", "modelo", "status", "puesto","fabricante"})
public class ECFRow {

	private Long id;
	private String modelo;
	private String codigo;
	private String status;
	private String puesto;
	private String descricao;
	private String fabricante;
	private boolean estado;
	// Declared but never read or written here.
	private boolean isInstalled;

	protected ImpressoraECF source;
	// Only setSource and setId raise this flag; the other setters leave it alone.
	protected boolean changed; 
	

	public ECFRow(ImpressoraECF ecf) {
		setSource(ecf);
	}

	public ImpressoraECF getSource() {
		return source;
	}

	public void setSource(ImpressoraECF ecf) {
		this.source = ecf;
		// A null printer keeps whatever the fields held before, but it is still stored as source
		// and marks the row changed.
		if (ecf != null) {
			id = ecf.getId();
			codigo = ecf.getCodigo();
			descricao = ecf.getDescricao();
			// Needs the model and its manufacturer to be present, or this throws;
			// ImpressoraECFModel catches that and drops the row.
			modelo = ecf.getEcfModelo().getNome();
			// status is the shown text and estado the raw flag: true gives "Ativo", false gives
			// "Desativado".
			status = ecf.isStatus() ? "Ativo" : "Desativado";
			fabricante = ecf.getEcfModelo().getEcfFabricante().getNome();
			estado = ecf.isStatus();
		}
		changed = true;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
		changed = true;
	}

	
	@GridColumn(label="codigo",sortable=true)
	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	@GridColumn(label="modelo",sortable=true)
	public String getModelo() {
		return modelo;
	}

	public void setModelo(String nome) {
		this.modelo = nome;
	}

	@GridColumn(label="status",sortable=true)
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@GridColumn(label="puesto",sortable=true)
	public String getPuesto() {
		return puesto;
	}

	// Never filled from the source, so the puesto column stays null unless set here.
	public void setPuesto(String posiciones) {
		this.puesto = posiciones;
	}

	@GridColumn(label="fabricante", sortable=true)
	public String getFabricante() {
		return fabricante;
	}

	public void setFabricante(String fabricante) {
		this.fabricante = fabricante;
	}

	public boolean isEstado() {
		return estado;
	}

	public void setEstado(boolean estado) {
		this.estado = estado;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Two rows with null ids are equal; a null id never equals a set one; ids 7 and 7 match
		// even across different printers.
		if (obj instanceof ECFRow) {
			ECFRow other = (ECFRow) obj;
			if (getId() == null && other.getId() == null) {
				return true;
			} else if (getId() != null && other.getId() != null) {
				if (getId().longValue() == other.getId()){
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@GridColumn(label="descricao",sortable=true)
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	
}
