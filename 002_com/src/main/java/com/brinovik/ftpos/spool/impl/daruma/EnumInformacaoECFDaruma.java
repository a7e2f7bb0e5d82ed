/*
 * Catalogs ECF information items. Each constant holds a numeric code, a size as text, the same
 * size as a number, a type letter and a description. obter turns a code into its constant. The
 * text and numeric sizes match in every entry except NUMERO_FABRICACAO_ECF, whose "20 + 1" is
 * stored as 21. The public setters change the one shared constant for the whole JVM, so a change
 * is seen by every user of the enum.
 */
package com.brinovik.ftpos.spool.impl.daruma;

public enum EnumInformacaoECFDaruma {
GT(1, "18", 18, "N", "GT - Totalizador Geral"),
CRZ(24, "4", 4, "N", "CRZ"),
COO(26, "6", 6, "N", "COO"),
CCF(30, "6", 6, "N", "CCF"),
DT_ABERTURA_ULTIMO_DOCUMENTO(72, "14", 14, "N", "Data da abertura do último documento gerado "),
DT_FECHAMENTO_ULTIMO_DOCUMENTO(73, "14", 14, "N", "Data da abertura do último documento gerado "),
DT_PRIMEIRA_EXEC_SB(76, "14", 14, "N", "Data da primeira execução do SB"),
NUMERO_SERIE_MFDE(77, "20", 20, "N", "Número de série da MFDE"),
NUMERO_FABRICACAO_ECF(78, "20 + 1", 21, "N", "Número de fabricação do ECF"),
TIPO_ECF(79, "7", 7, "N", "Tipo do ECF"),
MARCA_ECF(80, "20 ", 20, "N", "Marca do ECF"),
MODELO_ECF(81, "20", 20, "N", "Modelo do ECF"),
VERSAO_SB_INSTALADO(83, "6", 6, "N", "Versão do SB instalado"),
VERSAO_SB_MF(84, "6", 6, "N", "Versão do SB gravado na MF"),
DT_ATUALIZACAO_VERSAO_SB(85, "14", 14, "N", "Data da atualização da versão do SB"),
NUM_ORD_SEQ_VS_SB(86, "2", 2, "N", "Número de ordem seqüencial da versão do SB"),
NUM_ORD_SEQ_USUARIO(94, "2", 2, "N", "Número de ordem seqüencial do usuário"),
DT_ULTIMO_MOVIMENTO(134, "8", 8, "N", "Data do movimento anterior");

private int codigo;
private String tamanho;
private int tamanhoTotal;
private String tipo;
private String informacao;

EnumInformacaoECFDaruma(int codigo, String tamanho, int tamanhoTotal, String tipo, String informacao ){
	this.codigo = codigo;
	this.tamanho = tamanho;
	this.tamanhoTotal = tamanhoTotal;
	this.tipo = tipo;
	this.informacao = informacao;
}

/**
 * Linear scan over values() that returns the first match; the declared codes are all distinct. A
 * code no constant holds, such as 2, gives null, so callers must check for it.
 */
public static EnumInformacaoECFDaruma obter(int codigo){
	for(EnumInformacaoECFDaruma status: EnumInformacaoECFDaruma.values()){
		if(status.getCodigo() == codigo) return status;
	}
	return null;
}

public int getCodigo() {
	return codigo;
}

public void setCodigo(int codigo) {
	this.codigo = codigo;
}

public String getTamanho() {
	return tamanho;
}

public void setTamanho(String tamanho) {
	this.tamanho = tamanho;
}

public int getTamanhoTotal() {
	return tamanhoTotal;
}

public void setTamanhoTotal(int tamanhoTotal) {
	this.tamanhoTotal = tamanhoTotal;
}

public String getTipo() {
	return tipo;
}

public void setTipo(String tipo) {
	this.tipo = tipo;
}

public String getInformacao() {
	return informacao;
}

public void setInformacao(String informacao) {
	this.informacao = informacao;
}


}
