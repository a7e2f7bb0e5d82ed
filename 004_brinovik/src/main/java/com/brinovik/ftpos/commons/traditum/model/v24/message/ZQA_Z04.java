package com.brinovik.ftpos.commons.traditum.model.v24.message;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.AbstractMessage;
import ca.uhn.hl7v2.model.v24.segment.MSH;
import ca.uhn.hl7v2.model.v24.segment.PID;
import ca.uhn.hl7v2.model.v24.segment.PRD;
import ca.uhn.hl7v2.parser.DefaultModelClassFactory;
import ca.uhn.hl7v2.parser.ModelClassFactory;

import com.brinovik.ftpos.commons.traditum.model.v24.segment.ZAU;

import java.io.IOException;

import org.apache.log4j.Logger;

@SuppressWarnings("unused")
public class ZQA_Z04 extends AbstractMessage {
	protected final Logger logger = Logger.getLogger(getClass());

	public ZQA_Z04() throws HL7Exception, IOException {
		this(new DefaultModelClassFactory());
	}

	public ZQA_Z04(ModelClassFactory factory) throws HL7Exception, IOException {
		super(factory);
		init(factory);
		initQuickstart("ZQA", "Z04", "P");
		// Placed after initQuickstart so this value is kept. MSH-9 then reads ZQA^Z04 with ZQA_Z02
		// as its structure, the same pattern as ZPA_Z04.
		getMSH().getMsh9_MessageType().getMessageStructure().setValue("ZQA_Z02");
	}

	/**
	 * Here ZAU occurs exactly once, unlike in ZPA_Z04 where it repeats, and all four segments are
	 * required.
	 */
	private void init(ModelClassFactory factory) {
		try {
			this.add(MSH.class, true, false);
			this.add(ZAU.class, true, false);
			this.add(PRD.class, true, false);
			this.add(PID.class, true, false);
		} catch (HL7Exception e) {
			logger.error("Unexpected error creating ZQA_Z04 - this is probably a bug in the source code generator.", e);
		}
	}

	@Override
	public String getVersion() {
		return "2.4";
	}

	/**
	 * Returns MSH (Segmento de Control) - creates it if necessary
	 */
	public MSH getMSH() {
		return this.getTyped("MSH", MSH.class);
	}

	/**
	 * Returns ZAU (Datos Autorizaciones) - creates it if necessary
	 */
	public ZAU getZAU() {
		return this.getTyped("ZAU", ZAU.class);
	}

	/**
	 * Returns PRD (Datos del Prescriptor) - creates it if necessary
	 */
	public PRD getPRD() {
		return this.getTyped("PRD", PRD.class);
	}

	/**
	 * Returns PID (Segmento Identificación del Paciente) - creates it if necessary
	 */
	public PID getPID() {
		return this.getTyped("PID", PID.class);
	}

}
