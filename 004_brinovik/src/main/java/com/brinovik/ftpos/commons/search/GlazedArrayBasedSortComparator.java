/*
 * The column index set through setOrder picks a property path from the fields array, and the
 * direction sets the sign.
 */
package com.brinovik.ftpos.commons.search;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;

/**
 * Compares beans by the nested property named in the configured fields array for the current sort column.
 */
public class GlazedArrayBasedSortComparator extends GlazedSortComparator {
	private transient Logger logger = Logger.getLogger(GlazedArrayBasedSortComparator.class);
	private String[] fields;

	public GlazedArrayBasedSortComparator(String[] fields){
		this.fields = fields;
	}

    @Override
	public int compare(Object o1, Object o2) {
        int ret = 0;
        try {
        	// Any failure, such as a null value, a property that is not Comparable or a column
        	// index out of range, is logged, and the pair counts as equal.
        	Comparable p1 = (Comparable) PropertyUtils.getNestedProperty(o1, fields[_col]);
            Comparable p2 = (Comparable) PropertyUtils.getNestedProperty(o2, fields[_col]);
            ret = p1.compareTo(p2);
        } catch (Exception e) {
        	logger.error(e.getMessage(), e);
        	return 0;
		}

        // Only SWT.DOWN reverses, so 3 against 5 gives a positive result; any other direction
        // sorts ascending.
        if(_direction == SWT.DOWN) {
        	ret = -ret;
        }
        return ret;
    }
}
