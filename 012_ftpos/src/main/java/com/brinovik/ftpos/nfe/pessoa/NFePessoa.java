/*
 * Read-only contract for a person record: name, tax and registration identifiers, address parts,
 * municipality and phone. Redeclaring hashCode and equals does not force implementors to override
 * them, since Object already supplies both.
 */
package com.brinovik.ftpos.nfe.pessoa;

import com.brinovik.ftpos.nfe.NFeMunicipio;

import java.io.Serializable;

public interface NFePessoa extends Serializable {
	String getNome();
	String getCnpjCpf();
	String getRgInscEstadual();
	String getInscMunicipal();
	String getEndereco();
	String getComplemento();
	String getNumero();
	String getBairro();
	String getCEP();
	NFeMunicipio getMunicipio();
	String getTelefone();
	
	int hashCode();
	boolean equals(Object obj);
}
