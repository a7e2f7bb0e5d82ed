package com.brinovik.ftpos.sftpdds.file.visitor;

import com.brinovik.ftpos.sftpdds.file.impl.MaterialsFile;
import com.brinovik.ftpos.sftpdds.file.impl.PendingDistributionOrderFile;
import com.brinovik.ftpos.sftpdds.file.impl.PickingFile;
import com.brinovik.ftpos.sftpdds.file.impl.PurchaseOrderFile;
import com.brinovik.ftpos.sftpdds.file.impl.RemitFile;
import com.brinovik.ftpos.sftpdds.file.impl.StockFile;
import com.brinovik.ftpos.sftpdds.file.impl.StockMovementsFile;

/**
 * Visitor of the Droguería Del Sud SFTP files. Each file type calls back the overload of its own
 * type; the result tells whether the file counts as processed.
 */
public interface ISftpDdsFileVisitor {

	public boolean visitForReading(MaterialsFile materialsElem);

	public boolean visitForReading(StockFile stockElem);

	public boolean visitForReading(StockMovementsFile stockMovementsElem);

	public boolean visitForReading(RemitFile remitElem);

	public boolean visitForReading(PendingDistributionOrderFile pendingDistrOrderElem);

	public boolean visitForReading(PurchaseOrderFile purchaseOrderElem);

	public boolean visitForReading(PickingFile pickingFile);

	public boolean visitForWriting(PendingDistributionOrderFile pendingDistrOrderElem);

	public boolean visitForWriting(PurchaseOrderFile purchaseOrderElem);

}
