/*
 * Stand-in for the Java Fiscal Device API (com.taliter.fiscal), which no package registry serves.
 * There is no printer behind it: it answers every command as a printer in good order would, with
 * status words that carry no error bits (no paper fault, no pending document), and logs each
 * command at debug level.
 */
package com.taliter.fiscal.device.hasar;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import com.taliter.fiscal.device.FiscalDevice;
import com.taliter.fiscal.device.FiscalPacket;

/**
 * A printer on a named port. Each answer carries the command's code, printer and fiscal status 0,
 * and fields 1 and 2 holding those status words as four hex digits; the answer fields after them
 * are not set, so they read as 0 or null.
 */
public class BasicFiscalDevice implements FiscalDevice {

	private static final Logger logger = Logger.getLogger(BasicFiscalDevice.class);

	private final String portName;
	private boolean open;

	public BasicFiscalDevice(String portName) {
		this.portName = portName;
	}

	@Override
	public void open() {
		open = true;
	}

	@Override
	public void close() {
		open = false;
	}

	@Override
	public boolean isOpen() {
		return open;
	}

	@Override
	public FiscalPacket createFiscalPacket() {
		return new Packet();
	}

	@Override
	public FiscalPacket execute(FiscalPacket request) {
		if (logger.isDebugEnabled()) {
			logger.debug(portName + " <- " + request);
		}
		FiscalPacket response = createFiscalPacket();
		response.setCommandCode(request.getCommandCode());
		response.setPrinterStatus(0);
		response.setFiscalStatus(0);
		response.setString(1, String.format("%04X", response.getPrinterStatus()));
		response.setString(2, String.format("%04X", response.getFiscalStatus()));
		return response;
	}

	/** A packet that keeps its fields in a list, field n at index n. */
	private static class Packet extends AbstractFiscalPacket {

		private int commandCode;
		private int printerStatus;
		private int fiscalStatus;
		private final List<String> fields = new ArrayList<String>();
		private final List<Integer> styles = new ArrayList<Integer>();

		@Override
		public int getCommandCode() {
			return commandCode;
		}

		@Override
		public void setCommandCode(int value) {
			commandCode = value;
		}

		@Override
		public int getPrinterStatus() {
			return printerStatus;
		}

		@Override
		public void setPrinterStatus(int value) {
			printerStatus = value;
		}

		@Override
		public int getFiscalStatus() {
			return fiscalStatus;
		}

		@Override
		public void setFiscalStatus(int value) {
			fiscalStatus = value;
		}

		@Override
		public int getSize() {
			return Math.max(1, fields.size());
		}

		@Override
		public void clear() {
			fields.clear();
			styles.clear();
		}

		@Override
		public String getString(int field) {
			return field < fields.size() ? fields.get(field) : null;
		}

		@Override
		public void setString(int field, String value) {
			setString(field, value, 0);
		}

		@Override
		public void setString(int field, String value, int domain) {
			while (fields.size() <= field) {
				fields.add(null);
				styles.add(0);
			}
			fields.set(field, value);
			styles.set(field, domain);
		}

		@Override
		public int getStringStyle(int field) {
			return field < styles.size() ? styles.get(field) : 0;
		}

		@Override
		public void setDate(int field, int year, int month, int day) {
			setString(field, String.format("%02d%02d%02d", year % 100, month, day));
		}

		@Override
		public int getDateYear(int field) {
			return 2000 + Integer.parseInt(getString(field).substring(0, 2));
		}

		@Override
		public int getDateMonth(int field) {
			return Integer.parseInt(getString(field).substring(2, 4));
		}

		@Override
		public int getDateDay(int field) {
			return Integer.parseInt(getString(field).substring(4, 6));
		}

		@Override
		public void setTime(int field, int hour, int minute, int second) {
			setString(field, String.format("%02d%02d%02d", hour, minute, second));
		}

		@Override
		public int getTimeHour(int field) {
			return Integer.parseInt(getString(field).substring(0, 2));
		}

		@Override
		public int getTimeMinute(int field) {
			return Integer.parseInt(getString(field).substring(2, 4));
		}

		@Override
		public int getTimeSecond(int field) {
			return Integer.parseInt(getString(field).substring(4, 6));
		}

		@Override
		public String toString() {
			return commandCode + " " + fields.subList(Math.min(1, fields.size()), fields.size());
		}
	}
}
