/*
 * Base comparator that holds the sort column index and direction stored by setOrder, for
 * subclasses' compare to read.
 */
package com.brinovik.ftpos.commons.search;

import java.util.Comparator;

public abstract class GlazedSortComparator<T> implements Comparator<T> {
	  protected int _col;
	  protected int _direction;

	  public void setOrder(int col, int direction) {
	    _col = col;
	    _direction = direction;
	  }

	  @Override
	  public abstract int compare(T o1, T o2);
	}
