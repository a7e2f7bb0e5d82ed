package com.brinovik.ftpos.commons.traditum.model.v24.message;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.AbstractMessage;
import ca.uhn.hl7v2.model.Structure;
import ca.uhn.hl7v2.model.v24.segment.AUT;
import ca.uhn.hl7v2.model.v24.segment.IN1;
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
public class ZPA_Z02 extends AbstractMessage {
	protected final Logger logger = Logger.getLogger(getClass());

	public ZPA_Z02() throws HL7Exception, IOException {
		this(new DefaultModelClassFactory());
	}

	public ZPA_Z02(ModelClassFactory factory) throws HL7Exception, IOException {
		super(factory);
		init(factory);
		// Runs after init so the MSH added there exists. It fills MSH-9 with ZPA^Z02 and sets the
		// processing ID to P.
		initQuickstart("ZPA", "Z02", "P");
	}

	/**
	 * Order here is the order expected in the message. MSH, MSA, PID and IN1 occur once, while
	 * AUT, ZAU, PRD and the practice group are required and may repeat.
	 */
	private void init(ModelClassFactory factory) {
		try {
			this.add(MSH.class, true, false);
			this.add(MSA.class, true, false);
			this.add(AUT.class, true, true);
			this.add(ZAU.class, true, true);
			this.add(PRD.class, true, true);
			this.add(PID.class, true, false);
			this.add(IN1.class, true, false);
			this.add(Z02PracticeGroup.class, true, true);
		} catch (HL7Exception e) {
			logger.error("Unexpected error creating ZPA_Z02 - this is probably a bug in the source code generator.", e);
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
	 * AUT (Autorizaciones), or null if it does not exist
	 * @param rep The repetition index (0-indexed)
	 */
	public AUT getAUT(int rep) {
		// Unlike getTyped, this never creates a repetition: an index past the end, or any error,
		// yields null.
		try {
			return  getAllBySegmentType(AUT.class).get(rep);
		} catch(Exception e) {}
		return null;
	}

	/**
	 * Returns the number of existing repetitions of AUT 
	 */
	public int getAUTReps() {
		try {
			return  getAllBySegmentType(AUT.class).size();
		} catch(Exception e) {}
		// Any failure while scanning is reported as zero repetitions.
		return 0;
	}

	/**
	 * Returns a specific repetition of
	 * ZAU (Datos Autorizaciones), or null if it does not exist
	 * @param rep The repetition index (0-indexed)
	 */
	public ZAU getZAU(int rep) {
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
	 * Returns a specific repetition of
	 * PRD (Datos del Prescriptor), or null if it does not exist
	 * @param rep The repetition index (0-indexed)
	 */
	public PRD getPRD(int rep) {
		try {
			return  getAllBySegmentType(PRD.class).get(rep);
		} catch(Exception e) {}
		return null;
	}

	/**
	 * Returns the number of existing repetitions of PRD 
	 */
	public int getPRDReps() {
		try {
			return  getAllBySegmentType(PRD.class).size();
		} catch(Exception e) {}
		return 0;
	}

	/**
	 * Returns PID (Segmento Identificación del Paciente) - creates it if necessary
	 */
	public PID getPID() {
		return this.getTyped("PID", PID.class);
	}

	/**
	 * Returns IN1 (Información del Plan de Diagnósticos) - creates it if necessary
	 */
	public IN1 getIN1() {
		return this.getTyped("IN1", IN1.class);
	}

	
	


	/**
	 * Returns a specific repetition of
	 * Z02_PRACTICE_GROUP (a Group object), or null if it does not exist
	 * @param rep The repetition index (0-indexed)
	 */
	public Z02PracticeGroup getZ02PracticeGroup(int rep) {
		try {
			return  getAllBySegmentType(Z02PracticeGroup.class).get(rep);
		} catch(Exception e) {}
		return null;
	}

	/**
	 * Returns the number of existing repetitions of Z02_PRACTICE_GROUP 
	 */
	public int getZ02PracticeGroupReps() {
		try {
			return  getAllBySegmentType(Z02PracticeGroup.class).size();
		} catch(Exception e) {}
		return 0;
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
		// Read-only, so callers cannot add or remove structures through the returned list.
		return Collections.unmodifiableList(ret);
	}

}
