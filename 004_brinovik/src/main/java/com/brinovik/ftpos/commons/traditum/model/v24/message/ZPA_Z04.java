package com.brinovik.ftpos.commons.traditum.model.v24.message;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.AbstractMessage;
import ca.uhn.hl7v2.model.Structure;
import ca.uhn.hl7v2.model.v24.segment.MSA;
import ca.uhn.hl7v2.model.v24.segment.MSH;
import ca.uhn.hl7v2.model.v24.segment.PID;
import ca.uhn.hl7v2.model.v24.segment.PRD;
import ca.uhn.hl7v2.parser.DefaultModelClassFactory;
import ca.uhn.hl7v2.parser.ModelClassFactory;

import com.brinovik.ftpos.commons.traditum.model.v24.segment.ZAU;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

@SuppressWarnings("unused")
public class ZPA_Z04 extends AbstractMessage {
	protected final Logger logger = Logger.getLogger(getClass());

	public ZPA_Z04() throws HL7Exception, IOException {
		this(new DefaultModelClassFactory());
	}

	public ZPA_Z04(ModelClassFactory factory) throws HL7Exception, IOException {
		super(factory);
		init(factory);
		initQuickstart("ZPA", "Z04", "P");
		// Must follow initQuickstart so this is the last write to the structure component of
		// MSH-9. The message is typed ZPA^Z04 but carries ZPA_Z02 as its structure.
		getMSH().getMsh9_MessageType().getMessageStructure().setValue("ZPA_Z02");
	}

	/**
	 * ZAU is required and may repeat, while MSH, MSA, PRD and PID are required and occur once.
	 */
	private void init(ModelClassFactory factory) {
		try {
			this.add(MSH.class, true, false);
			this.add(MSA.class, true, false);
			this.add(ZAU.class, true, true);
			this.add(PRD.class, true, false);
			this.add(PID.class, true, false);
		} catch (HL7Exception e) {
			logger.error("Unexpected error creating ZPA_Z04 - this is probably a bug in the source code generator.", e);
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
	 * Returns MSA (Acuse de Recibo) - creates it if necessary
	 */
	public MSA getMSA() {
		return this.getTyped("MSA", MSA.class);
	}


	/**
	 * Returns a specific repetition of
	 * ZAU (Datos Autorizaciones), or null if it does not exist
	 * @param rep The repetition index (0-indexed)
	 */
	public ZAU getZAU(int rep) {
		// Returns null for an index past the end or for any error, without creating a repetition.
		try {
			return  getAllBySegmentType(ZAU.class).get(rep);
		} catch(Exception e) {}
		return null;
	}

	/**
	 * Returns the number of existing repetitions of ZAU 
	 */
	public int getZAUReps() {
		try {
			return  getAllBySegmentType(ZAU.class).size();
		} catch(Exception e) {}
		return 0;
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

	/**
	 * Helper method to find all segments of a given Type.
	 * @param T - the type of Segment.
	 * @throws HL7Exception 
	 */
	private<T extends Structure> List<T> getAllBySegmentType(Class<T> theType) throws HL7Exception {
		List<T> ret = new ArrayList<>();
		String[] names = this.getNames();
		for(String name: names) {
			for(Structure struct: Arrays.asList(this.getAll(name))) {
				if(struct.getClass().equals(theType))
					ret.add((T) struct);
			}
		}
		return Collections.unmodifiableList(ret);
	}

}
