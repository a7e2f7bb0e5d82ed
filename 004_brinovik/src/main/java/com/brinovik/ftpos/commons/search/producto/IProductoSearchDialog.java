/*
 * Operations a product search action drives on its dialog: confirm state, advanced-search toggle,
 * group filtering, restoring filter text and refiltering.
 */
package com.brinovik.ftpos.commons.search.producto;

import com.brinovik.ftpos.commons.controls.FTPosFreeText;

public interface IProductoSearchDialog {
	boolean isConfirm();
	boolean isAdvancedSearchVisible();
	void toggleAdvancedSearchState();
	void filtrarPorGrupos();
	FTPosFreeText getFilter();
	void restoreLastFilterText();
	void refilter();
}
