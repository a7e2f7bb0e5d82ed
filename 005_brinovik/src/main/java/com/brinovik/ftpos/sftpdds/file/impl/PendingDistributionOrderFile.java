/*
 * Model of an order file written from a Valor with extension PED and read back with lower-case
 * res. Both directions dispatch to the visitor.
 */
package com.brinovik.ftpos.sftpdds.file.impl;

import com.brinovik.ftpos.sftpdds.file.ISftpDdsFile;
import com.brinovik.ftpos.sftpdds.file.visitor.ISftpDdsFileVisitor;
import com.brinovik.ftpos.valores.modelo.Valor;

/**
 * <p>Almacena un archivo de pedidos pendientes de distribución</p>
 *
 */
public class PendingDistributionOrderFile extends AbstractSftpDdsOrderFile implements ISftpDdsFile {

	public PendingDistributionOrderFile(String directoryForFile, String filename, String extension, Valor valor) {
		super(directoryForFile, filename, extension, valor);
	}

	public PendingDistributionOrderFile(String directoryForFile, String filename, String extension) {
		super(directoryForFile, filename, extension);
	}

	/**
	 * Valor inicial del archivo.
	 */
	@Override
	public String getFilenamePrefix() {
		// The prefix is empty because the reading factory recognises this type by the res
		// extension alone.
		return "";
	}

	@Override
	public String getWritingFileExtension() {
		return ".PED";
	}

	@Override
	public String getReadingFileExtension() {
		// Lower case matters, because upper-case RES is read as PurchaseOrderFile.
		return ".res";
	}

	@Override
	public boolean acceptForReading(ISftpDdsFileVisitor visitor) {
		return visitor.visitForReading(this);
	}

	@Override
	public boolean acceptForWriting(ISftpDdsFileVisitor visitor) {
		// Unlike the TXT types, writing reaches the visitor overload for this class.
		return visitor.visitForWriting(this);
	}

}
