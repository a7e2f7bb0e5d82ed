/*
 * Extends NatTable's default grid layer configuration to put in project edit handling and
 * bindings, apply alternating row colours from a ZTableStyle, and register an Excel export command
 * handler on the grid layer. The parent constructor calls the overridable hooks before this
 * class's fields are set. Hooks that need fields are therefore left empty, and their work is done
 * in this constructor after the assignments.
 */
package com.brinovik.ftpos.grid.configuration;

import com.brinovik.ftpos.grid.AbstractGridBuilder;
import com.brinovik.ftpos.grid.edit.config.ZDefaultEditBindings;
import com.brinovik.ftpos.grid.edit.config.ZDefaultEditConfiguration;
import com.brinovik.ftpos.grid.export.excel.command.ZExportToExcelCommandHandler;
import com.brinovik.ftpos.grid.model.ZTableStyle;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.grid.cell.AlternatingRowConfigLabelAccumulator;
import org.eclipse.nebula.widgets.nattable.grid.layer.GridLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.config.DefaultGridLayerConfiguration;
import org.eclipse.nebula.widgets.nattable.grid.layer.config.DefaultRowStyleConfiguration;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;

public class ZGridLayerConfiguration<K> extends DefaultGridLayerConfiguration {

	private final ZTableStyle properties;
	private final SelectionLayer selectionLayer;
	/**
	 * This empty LinkedHashMap is overwritten by the constructor argument before anything reads
	 * it.
	 */
	private Map<String, AbstractGridBuilder.ColumnData> columnsData = new LinkedHashMap<String, AbstractGridBuilder.ColumnData>();
	
	public ZGridLayerConfiguration(GridLayer gridLayer, ZTableStyle properties, SelectionLayer selectionLayer, 
			Map<String, AbstractGridBuilder.ColumnData> columnsData) {
		super(gridLayer);
		this.properties = properties;
		this.selectionLayer = selectionLayer;
		this.columnsData = columnsData;
		// Called here rather than from the inherited hook because properties is only set after
		// super returns.
		alternateRowColorConfig(gridLayer);
		// Likewise needs selectionLayer and columnsData, which exist only after the assignments
		// above, so it cannot run inside the super call.
		addEditingUIConfigModified();
		gridLayer.registerCommandHandler(new ZExportToExcelCommandHandler(gridLayer));
	}
	
	/**
	 * For additions to editing configuration over the default, simply set the editable rules differently.
	 */
	@Override
	protected void addEditingHandlerConfig() {
		// Runs during the super constructor, so it must not touch fields; it only adds
		// ZDefaultEditConfiguration in place of the default edit handlers.
		addConfiguration(new ZDefaultEditConfiguration());
	}

	protected void addEditingUIConfigModified() {
		addConfiguration(new ZDefaultEditBindings<K>(selectionLayer, columnsData));
	}
	
	/**
	 * Left empty so the default editing bindings are not added during the super call;
	 * addEditingUIConfigModified supplies the bindings once the fields are set.
	 */
	@Override
	protected void addEditingUIConfig() {
	}
	
	/**
	 * Empty so the default colouring is skipped; alternateRowColorConfig applies the ZTableStyle
	 * colours instead.
	 */
	@Override
	protected void addAlternateRowColoringConfig(CompositeLayer gridLayer) {
		
	}
	
	/**
	 *  *** alternate row color ***
	 */
	private void alternateRowColorConfig(GridLayer gridLayer) {
		DefaultRowStyleConfiguration rowStyleConfig = new DefaultRowStyleConfiguration();
		rowStyleConfig.evenRowBgColor = properties.evenRowColor;
		rowStyleConfig.oddRowBgColor = properties.oddRowColor;
	    this.addConfiguration(rowStyleConfig);
		// The accumulator labels each body row as even or odd, and those labels select the two
		// background colours set above.
		gridLayer.setConfigLabelAccumulatorForRegion(GridRegion.BODY, new AlternatingRowConfigLabelAccumulator());
	}

}
