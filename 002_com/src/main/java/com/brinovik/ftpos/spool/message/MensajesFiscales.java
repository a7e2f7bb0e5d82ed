/*
 * Declares the command set for a fiscal device, one method per command, each taking a FiscalPacket
 * and returning a FiscalPacket. The commands cover status and configuration queries, daily closes,
 * fiscal and non-fiscal receipts, DNFH documents, vouchers, paper feed, date and time, header and
 * trailer, customer and fantasy-name data, the drawer and the display. The interface fixes only
 * these signatures; it states no call order and no rule on whether the returned packet is the
 * argument or a new one.
 */
package com.brinovik.ftpos.spool.message;

import com.taliter.fiscal.device.FiscalPacket;



public interface MensajesFiscales {

	public FiscalPacket statusRequest(FiscalPacket packet);
	
	public FiscalPacket getConfigurationData(FiscalPacket packet);

	public FiscalPacket getInitData(FiscalPacket packet);	
	
	public FiscalPacket getWorkingMemory(FiscalPacket packet);
	
	public FiscalPacket historyCapacity(FiscalPacket packet);
	
	/**
	 * Three daily-close variants follow: plain, by date and by number; the signatures carry no
	 * separate date or number argument, only the packet.
	 */
	public FiscalPacket dailyClose(FiscalPacket packet);
	
	public FiscalPacket dailyCloseByDate(FiscalPacket packet);
	
	public FiscalPacket dailyCloseByNumber(FiscalPacket packet);
	
	public FiscalPacket openFiscalReceipt(FiscalPacket packet);
	
	public FiscalPacket printFiscalText(FiscalPacket packet);	
		
	public FiscalPacket printLineItem(FiscalPacket packet);
	
	public FiscalPacket lastItemDiscount(FiscalPacket packet);
	
	public FiscalPacket generalDiscount(FiscalPacket packet);
	
	public FiscalPacket returnRecharge(FiscalPacket packet);
	
	public FiscalPacket perceptions(FiscalPacket packet);
	
	public FiscalPacket subTotal(FiscalPacket packet);
	
	public FiscalPacket totalTender(FiscalPacket packet);
	
	public FiscalPacket closeFiscalReceipt(FiscalPacket packet);
	
	public FiscalPacket openNonFiscalReceipt(FiscalPacket packet);
	
	public FiscalPacket openNonFiscalSlip(FiscalPacket packet);
	
	public FiscalPacket printNonFiscalText(FiscalPacket packet);
	
	public FiscalPacket closeNonFiscalReceipt(FiscalPacket packet);
	
	public FiscalPacket cutNonFiscalReceipt(FiscalPacket packet);
	
	public FiscalPacket openDNFH(FiscalPacket packet);
	
	public FiscalPacket closeDNFH(FiscalPacket packet);
	
	public FiscalPacket DNFHFarmacias(FiscalPacket packet);
	
	public FiscalPacket DNFHReparto(FiscalPacket packet);
	
	/**
	 * The voucher commands are spelled setVouncherData1, setVouncherData2 and printVouncher, and
	 * implementations must match these exact names.
	 */
	public FiscalPacket setVouncherData1(FiscalPacket packet);
	
	public FiscalPacket setVouncherData2(FiscalPacket packet);
	
	public FiscalPacket printVouncher(FiscalPacket packet);

	public FiscalPacket cancel(FiscalPacket packet);
	
	public FiscalPacket barCode(FiscalPacket packet);
	
	public FiscalPacket feedReceipt(FiscalPacket packet);
	
	public FiscalPacket feedJournal(FiscalPacket packet);
	
	public FiscalPacket feedReceiptJournal(FiscalPacket packet);
	
	public FiscalPacket setDateTime(FiscalPacket packet);
	
	public FiscalPacket getDateTime(FiscalPacket packet);
	
	public FiscalPacket setHeaderTrailer(FiscalPacket packet);
	
	public FiscalPacket getHeaderTrailer(FiscalPacket packet);
	
	public FiscalPacket setCustomerData(FiscalPacket packet);
	
	public FiscalPacket setFantasyName(FiscalPacket packet);
	
	public FiscalPacket getFantasyName(FiscalPacket packet);
	
	public FiscalPacket setEmbarkNumber(FiscalPacket packet);
	
	public FiscalPacket getEmbarkNumber(FiscalPacket packet);
	
	public FiscalPacket openDrawer(FiscalPacket packet);
	
	public FiscalPacket writeDisplay(FiscalPacket packet);
	
}
