/*
 * Declares the HL7 v2.4 custom segment ZAU with three fields, added in order when the segment is
 * built, and typed getters that read the first repetition of each field. Fields 1 and 2 are ST
 * strings and field 3 is a CM type taken from the v2.1 datatype package. If adding a field fails,
 * the error is only logged and construction still completes.
 */
package com.brinovik.ftpos.commons.traditum.model.v24.segment;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.AbstractSegment;
import ca.uhn.hl7v2.model.Group;
import ca.uhn.hl7v2.model.Type;
import ca.uhn.hl7v2.model.v21.datatype.CM;
import ca.uhn.hl7v2.model.v24.datatype.ST;
import ca.uhn.hl7v2.parser.ModelClassFactory;

import org.apache.log4j.Logger;

public class ZAU extends AbstractSegment {

    protected final Logger logger = Logger.getLogger(this.getClass());
    private static final long serialVersionUID = 1L;

    /** 
     * Creates a new ZAU segment
     */
    public ZAU(Group parent, ModelClassFactory factory) {
        super(parent, factory);
        this.init(factory);
    }

    /**
     * Positions follow call order, so the first add is field 1; the 0 after the required flag is
     * the repetition limit, and the next number is the maximum length, 0 for field 1.
     */
    private void init(ModelClassFactory factory) {
        try {
            this.add(ST.class, true, 0, 0, new Object[]{ getMessage() }, "-");
            this.add(ST.class, true, 0, 20, new Object[]{ getMessage() }, "Número de Transacción");
            this.add(CM.class, false, 0, 100, new Object[]{ getMessage() }, "Estado de la transacción");
        } catch (HL7Exception e) {
            // Swallowing the exception leaves the segment with only the fields added before the
            // failure.
            logger.error("Unexpected error creating ZAU - this is probably a bug in the source code generator.", e);
        }
    }
    
    
    /**
     * Returns
     * ZAU-1: "-" - ST
     */
    public ST getNroTransaccionAnterior() throws HL7Exception { 
       ST ret = null;
       // Repetition index 0 is the first occurrence of field 1, cast to the ST type registered for
       // it in init.
       ret = (ST) this.getTypedField(1, 0);
       return ret;
    }

    
    
    /**
     * Returns
     * ZAU-2: "Número de Transacción" - ST
     */
    public ST getNroTransaccion() throws HL7Exception { 
       ST ret = null;
       ret = (ST) this.getTypedField(2, 0);
       return ret;
    }

   
    
    /**
     * Returns
     * ZAU-3: "Estado de la transacción" - CM
     */
    public CM getEstadoTransaccion() throws HL7Exception { 
       CM ret = null;
       // The cast matches the CM class registered for field 3; changing the type in init requires
       // changing it here too.
       ret = (CM) this.getTypedField(3, 0);
       return ret;
    }





    /** {@inheritDoc} */
    protected Type createNewTypeWithoutReflection(int field) {
       // Returning null supplies no hard-coded type, leaving field type creation to the base
       // segment class.
       return null;
   }


}
