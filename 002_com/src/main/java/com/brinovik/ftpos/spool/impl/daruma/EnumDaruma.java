package com.brinovik.ftpos.spool.impl.daruma;

/**
 * codigo is the bit number, from 0 to 13, so bits A to D above are codigo 10 to 13. PAPELACABANDO
 * is the only constant whose block is false.
 */
public enum EnumDaruma {
	/*
	 * bit 0-Impressora em intervenção tecnica
	 * bit 1-Memória fiscal esgotada ou em erro irrecuperável
	 * bit 2-MFDE esgotada ou em erro irrecuperável
	 * bit 3-Dia fiscal não aberto
	 * bit 4-Ainda não emitiu RZ hoje!
	 * bit 5-Redução Z pendente!
	 * bit 6-Papel acabando!
	 * bit 7-Bobina de papel ausente!
	 * bit 8-Gaveta aberta!
	 * bit 9-ECF desligado!
	 * bit A-Aguardando papel!
	 * bit B-Tampa aberta!
	 * bit C-Documento em aberto!
	 * bit D-Tampa de cabeça térmica aberta!
	 */
	EMINTERVENCAO(0,"Impressora em intervenção tecnica",true)
	,MEMORIAESGOTADA(1,"Memória fiscal esgotada ou em erro irrecuperável",true)
	,MFDEESGOTADA(2,"MFDE esgotada ou em erro irrecuperável",true)
	,DIANAOABERTO(3,"Dia fiscal não aberto",true)
	,SEMRZ(4,"Ainda não emitiu RZ hoje!",true)
	,RZPENDENTE(5,"Redução Z pendente!",true)
	,PAPELACABANDO(6,"Papel acabando!",false)
	,SEMBOBINA(7,"Bobina de papel ausente!",true)
	,GAVETAABERTA(8,"Gaveta aberta!",true)
	,ECFDESLIGADO(9,"ECF desligado!",true)
	,AGUARDANDOPAPEL(10,"Aguardando papel!",true)
	,TAMPAABERTA(11,"Tampa aberta!",true)
	,DOCUMENTOABERTO(12,"Documento em aberto!",true)
	,CABECATERMICAABERTA(13,"Tampa de cabeça térmica aberta!",true);
	
	private String descricao;
	private int codigo;
	private boolean block;
	
	EnumDaruma(int codigo, String descricao, boolean block){
		this.descricao = descricao;
		this.codigo = codigo;
		this.block = block;
		
	}

	public String getDescricao() {
		return descricao;
	}

	/**
	 * Enum constants are single shared instances, so any setter here changes the value seen by
	 * every user in the JVM.
	 */
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public boolean isBlock() {
		return block;
	}

	public void setBlock(boolean block) {
		this.block = block;
	}
	
	
	
}
