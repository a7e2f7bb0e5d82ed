/*
 * Builds a NatTable-backed grid whose columns come from annotations on the getters of a row class.
 * init first reads the class-level annotations into inherited builder fields: @Grid, which is
 * required, then style, ignored columns, visibility validators, custom labels, column order and
 * event keys. The overridden setupTableModel, generateColumns and createTableRowData then use
 * those fields. Each annotated getter becomes a PropertyColumnData that wraps its
 * PropertyDescriptor. PropertyTableRowData uses those descriptors to read and write row beans by
 * reflection, converting edited values to the property type and firing property-change events.
 */
package com.brinovik.ftpos.grid;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.grid.annotation.Font;
import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnIgnored;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.grid.annotation.GridEventKeys;
import com.brinovik.ftpos.grid.annotation.GridStyle;
import com.brinovik.ftpos.grid.exception.InvalidGridColumnOrderException;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.grid.model.ZTableColumn;
import com.brinovik.ftpos.grid.model.ZTableRow;
import com.brinovik.ftpos.grid.model.ZTableStyle;

import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.GlazedListsEventLayer;
import org.eclipse.nebula.widgets.nattable.ui.matcher.KeyEventMatcher;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;

public class GridAnnotatedBuilder<K> extends AbstractGridBuilder<K>{
	
	private Grid gridAnnotation;
	private GridStyle gridStyleAnnotation;
	
	
	public GridAnnotatedBuilder(Composite parent,
            Class<? extends K> gridClass) {
		super(parent, gridClass);
	}
	
	public GridAnnotatedBuilder(Composite parent,
            Class<? extends K> gridClass, Map<String, String> labels) {
		super(parent, gridClass, labels, 538182400);
	}
	
	@Override
	protected void init() {
		// The class annotations are read before the base initialization runs, so the ignored,
		// order, style and key fields are already filled when it starts.
		analizeClassAnnotation(gridClass);
		super.init();
	}

	@SuppressWarnings("unchecked")
	protected void analizeClassAnnotation(Class<? extends K> gridClass) {
		Annotation annotation;
		annotation = findAnnotation(gridClass, Grid.class);
		if (annotation == null) {
			// A row class that has no @Grid on itself, its interfaces, its superclasses or its
			// direct meta-annotations cannot be used as a grid.
			throw new InvalidGridException("The class is not @Grid annotated. " + gridClass);
		}
		
		gridAnnotation = (Grid) annotation;
		this.sortColumnKeyMatcher = new KeyEventMatcher(gridAnnotation.sortColumnStateMask(), gridAnnotation.sortColumnKeyCode());
		this.sortColumnAccumulateKeyMatcher = new KeyEventMatcher(gridAnnotation.sortColumnAccumulateStateMask(), gridAnnotation.sortColumnAcummulateKeyCode());
		this.freezableColumn = gridAnnotation.freezableColumn();
		this.useSM = gridAnnotation.multiselect();
		this.useDC = gridAnnotation.discardable();
		
		
		
		annotation = findAnnotation(gridClass, GridStyle.class);
		if (annotation != null) {
			gridStyleAnnotation = (GridStyle) annotation;
            // maxRows is only overwritten when @GridStyle is present. Otherwise the inherited
            // value stays.
            this.maxRows = gridStyleAnnotation.maxRows();
		}

		
		//IGNORED COLUMNS
		annotation = findAnnotation(gridClass, GridColumnIgnored.class);
		// Always recreated, even without @GridColumnIgnored, because the following steps append to
		// it and read it.
		this.columnsIgnored = new ArrayList<String>();
		if (annotation != null) {
			GridColumnIgnored gridAnnotation = (GridColumnIgnored)annotation;
			for (int i = 0; i < gridAnnotation.ignore().length; i++) {
				this.columnsIgnored.add(gridAnnotation.ignore()[i]);
			}
		}
                           
               // IGNORAR COLUMNAS INVISIBLES (ShowColumnValidator)
                ignoreInvisibleColumns(gridClass);     
	        showCustomLabelColumns(gridClass);     
		
		//ORDER COLUMNS
		annotation = findAnnotation(gridClass, GridColumnOrder.class);
		this.columnOrder = new LinkedHashMap<String, Integer>();
		if (annotation != null) {
			GridColumnOrder gridAnnotation = (GridColumnOrder) annotation;
			// Positions count only the columns that are not ignored, so indices stay contiguous.
			// For example, order {a, b, c} with b ignored gives a→0 and c→1.
			int i = 0;
			for (String order : gridAnnotation.order()) {
				if (!this.columnsIgnored.contains(order)) {
					this.columnOrder.put(order, i);
					i++;
				}
			}
		}
		annotation = findAnnotation(gridClass, GridEventKeys.class);
		if (annotation != null) {
			GridEventKeys gridAnnotation = (GridEventKeys) annotation;
			this.confirmRowSelectionKeys = gridAnnotation.confirmRowSelectionKeys();
			this.cancelKeys = gridAnnotation.cancelKeys();
			this.moveRightKeys = gridAnnotation.moveRightKeys();
			this.moveDownKeys = gridAnnotation.moveDownKeys();
			this.markRowSelectedKey = gridAnnotation.markRowSelectedKey();
		}
	}

		
	 // IGNORAR COLUMNAS INVISIBLES (ShowColumnValidator)
    @SuppressWarnings("unchecked")
	protected void ignoreInvisibleColumns(Class<? extends K> gridClass) {
    	// Only properties with a getter are checked. Each @GridColumn's showColumn class is
    	// created through its public no-argument constructor. A show() result of false adds the
    	// property to columnsIgnored.
    	for(PropertyDescriptor propertyDescriptor : PropertyUtils.getPropertyDescriptors(gridClass)) {
    		Method readMethod = PropertyUtils.getReadMethod(propertyDescriptor);
    		if (readMethod != null) {
    			Annotation[] annotations = findAnnotations(gridClass, readMethod.getName());
    			for(Annotation annotation : annotations) {
    				if (annotation instanceof GridColumn) {
    					GridColumn  gridAnnotation = (GridColumn) annotation;
    					final String propertyName = propertyDescriptor.getName();
    					if (!this.columnsIgnored.contains(propertyName)) {
    						try {
    							Constructor<? extends ShowColumnValidator> constructor = gridAnnotation.showColumn().getConstructor();
    							ShowColumnValidator showColumn = constructor.newInstance();
    							if (!showColumn.show()) {
    								this.columnsIgnored.add(propertyName);
    							}
    						} catch (Exception e) {
    							System.out.println(e.getMessage());
    							e.printStackTrace();
    						}    						
    					}
    				}
    			}
    		}
    	}
	}
    
    @SuppressWarnings("unchecked")
	protected void showCustomLabelColumns(Class<? extends K> gridClass) {
    	// A ColumnLabel whose label is non-null and non-empty overrides the labels map entry for
    	// its property. getColumnLabel looks at that map first, so this label beats the annotation
    	// label. Ignored columns are not skipped here.
    	for(PropertyDescriptor propertyDescriptor : PropertyUtils.getPropertyDescriptors(gridClass)) {
    		Method readMethod = PropertyUtils.getReadMethod(propertyDescriptor);
    		if (readMethod != null) {
    			Annotation[] annotations = findAnnotations(gridClass, readMethod.getName());
    			for(Annotation annotation : annotations) {
    				if (annotation instanceof GridColumn) {
    					GridColumn  gridAnnotation = (GridColumn) annotation;
    					final String propertyName = propertyDescriptor.getName();
						try {
							Constructor<? extends ColumnLabel> constructor = gridAnnotation.columnLabel().getConstructor();
							ColumnLabel columnLabel = constructor.newInstance();
							if (columnLabel.getLabel() != null && !columnLabel.getLabel().isEmpty()) {
							    labels.put(propertyName, columnLabel.getLabel());
                            }
						} catch (Exception e) {
							System.out.println(e.getMessage());
							e.printStackTrace();
						}
    				}
    			}
    		}
    	}
	}

	private Annotation[] findAnnotations(Class<? extends K> gridClass, String methodName) {
		try {
			// getMethod finds only public methods. The getters that PropertyUtils reports are
			// looked up by name with no parameters.
			return gridClass.getMethod(methodName).getAnnotations();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return null;
	}

    @SuppressWarnings("unchecked")
	public static <A extends Annotation> A findAnnotation(Class<?> clazz,
            Class<A> type) {
        // does the class have the annotation itself
        A crudAnnotation = clazz.getAnnotation(type);
        if (crudAnnotation != null) {
            return crudAnnotation;
        }

        // does one of its interfaces
        for (Class<?> ifc : clazz.getInterfaces()) {
            // check the interface just in case someone was smart enough
            // to inherit annotations from an interface
            crudAnnotation = findAnnotation(ifc, type);
            if (crudAnnotation != null)
                return crudAnnotation;
        }

        // see if any of its annotations carry the annotation
        if (!Annotation.class.isAssignableFrom(clazz)) {
            for (Annotation ann : clazz.getAnnotations()) {
                crudAnnotation = findAnnotation(ann.annotationType(), type);
                if (crudAnnotation != null)
                    return crudAnnotation;
            }
        }

        // see if the superclass is annotated
        Class<?> superClass = clazz.getSuperclass();
        if (superClass == null || superClass == Object.class) {
            return null;
        }

        // if so, recursively throw this back at the top
        return findAnnotation(superClass, type);
    }
    
    @Override
	protected void setupTableModel() {
		super.setupTableModel();

		// super.setupTableModel runs first so tableModel and its style exist. The @GridStyle
		// values below then overwrite the style's defaults.
		ZTableStyle tableStyle = tableModel.getTableStyle();
		if (gridStyleAnnotation != null) {

			Font chFont = gridStyleAnnotation.columnHeaderFont();
			int chfHeight = chFont.height();
			// A header font height of zero or less falls back to the default header font height.
			tableStyle.columnHeaderFont = GUIHelper.getFont(new FontData[] { new FontData(chFont.name(), 
                    (chfHeight <= 0 ?
                            GridBuilderDefaults.DEFAULT_TABLE_COLUMN_HEADER_FONT_HEIGHT
                            : chfHeight
                    ), chFont.style()) });
			
      
            int calculatedRowHeight = gridStyleAnnotation.rowHeight();
            // With more than one text line, the row height is derived and the annotated rowHeight
            // is ignored. For example, font height 10 and 2 lines give (int)(10*2*1.8) = 36.
            if (gridStyleAnnotation.rowTextLines() >1) {
                //row height = rowTextLines() * font height * 1.8
                int rfHeight = gridStyleAnnotation.rowFont().height();
                calculatedRowHeight =  (int) (((rfHeight <= 0 ? GridBuilderDefaults.DEFAULT_TABLE_FONT_HEIGHT : rfHeight) * gridStyleAnnotation.rowTextLines()) * 1.8);
            }
            
            tableStyle.defaultRowHeight = calculatedRowHeight;
			
			tableStyle.columnHeaderHeight = gridStyleAnnotation.columnHeaderHeight();
			tableStyle.columnHeaderBGColor = GUIHelper.getColor(gridStyleAnnotation.columnHeaderBGColor().red(),
					gridStyleAnnotation.columnHeaderBGColor().green(), 
					gridStyleAnnotation.columnHeaderBGColor().blue());

		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void generateColumns() {
		Annotation[] annotations;
		// Every annotation on every public getter is passed on. processColumnAnnotation ignores
		// the ones that are not @GridColumn.
		for(PropertyDescriptor propertyDescriptor : PropertyUtils.getPropertyDescriptors(gridClass)) {
			Method readMethod = PropertyUtils.getReadMethod(propertyDescriptor);
			if (readMethod != null) {
				annotations = findAnnotations(gridClass, readMethod.getName());
				for(Annotation annotation : annotations) {
					processColumnAnnotation(propertyDescriptor, annotation);
				}
			}
		}		
		
		// Each name in @GridColumnOrder must have been consumed while the columns were built. A
		// name with no matching annotated getter leaves the map non-empty and fails the build.
		if (!columnOrder.isEmpty()){
			throw new InvalidGridColumnOrderException("columnOrder contains columns that were not found in class to process. " + columnOrder + " gridClass " + gridClass);	
		}
	}

	@SuppressWarnings("unchecked")
	protected void processColumnAnnotation(PropertyDescriptor propertyDescriptor, Annotation annotation) {
		if (annotation instanceof GridColumn) {
			final GridColumn  gridAnnotation = (GridColumn) annotation;
			String propertyName = propertyDescriptor.getName();
			// Ignored properties get no index and no columnsData entry, so no column appears for
			// them.
			if (columnsIgnored.contains(propertyName)) {
				return;
			}
			Class<?> propertyType = propertyDescriptor.getPropertyType();
			final int index = this.getColumnIndex(propertyName); 
			final ZTableColumn tableColumn = getTableColumn(propertyType, gridAnnotation, propertyName, index);
			
			columnsData.put(propertyName, new PropertyColumnData(propertyDescriptor, index, tableColumn));
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected ZTableColumn getTableColumn(Class<?> propertyType,
			GridColumn gridColumnAnnotation, String propertyName, int index) {
		String label = getColumnLabel(gridColumnAnnotation, propertyName);
		ZTableColumn tableColumn = new ZTableColumn(index, propertyName, label);
		// Only checker and validator classes are recorded here. Instances are created later, for
		// example through EditableCheckerFactory.
		tableColumn.editableChecker = (Class<? extends EditableChecker<K>>) gridColumnAnnotation.editableChecker();
		tableColumn.dataValidator = (Class<? extends DataValidator<K>>) gridColumnAnnotation.dataValidator();
		tableColumn.showColumnValidator = gridColumnAnnotation.showColumn();
		tableColumn.cellColor = (Class<? extends CellColor<K>>) gridColumnAnnotation.cellColor();
		tableColumn.cellToolTipText = (Class<? extends ToolTipText<K>>) gridColumnAnnotation.cellToolTipText();
		tableColumn.richCellToolTip = (Class<? extends RichCellToolTip<K>>) gridColumnAnnotation.richCellToolTip();
		tableColumn.isSortable = gridColumnAnnotation.sortable();
		
                String tooltip = gridColumnAnnotation.toolTipText();
                // A tooltip starting with "@@" is a message key and is translated. Any other
                // tooltip is used as written.
                if (!"".equals(tooltip) && tooltip.startsWith("@@")){
                    tableColumn.toolTipText = MessagesManager.tra(tooltip);                    
                } else{
                    tableColumn.toolTipText = tooltip;
                }
            
		tableColumn.wrapText = gridColumnAnnotation.wrapText();
		tableColumn.buttonClick = gridColumnAnnotation.buttonClick();
		tableColumn.setWidth(gridColumnAnnotation.width());
		// Numeric and boolean columns keep the alignment chosen by setDefaultAlign. Other types
		// take the annotated hAlign.
		setDefaultAlign(tableColumn, propertyType);
		//non numeric, non boolean columns take the annotated alignment
		if(!GridBuilderHelper.isNumeric(propertyType) 
		&& !GridBuilderHelper.isBoolean(propertyType)) {
			tableColumn.style.sethAlign(GridBuilderHelper.getHAlign(gridColumnAnnotation.hAlign()));
		}
		setDefaultEditor(tableColumn, propertyType,
				gridColumnAnnotation.numberFormatPattern(),
				gridColumnAnnotation.dateTimeFormatPattern(),
				gridColumnAnnotation.unsigned());
		return tableColumn;
	}

	protected String getColumnLabel(GridColumn gridAnnotation,
			String propertyName) {
		// Precedence: the labels map (which includes custom ColumnLabel values), then a non-empty
		// annotation label, then the property name. Whichever is chosen, an "@@" prefix marks it
		// as a message key that MessagesManager translates.
		String label; 
		if (labels != null && labels.containsKey(propertyName)) {
			label = labels.get(propertyName);
        } else if (gridAnnotation.label().isEmpty()) {
			label = propertyName;
        } else {
        	label = gridAnnotation.label();
        }
		if (label.startsWith("@@")){
			label = MessagesManager.tra(label);
		}
		return label;
	}	
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected TableRowData<K> createTableRowData(K newRow) {
		// The raw Map cast adapts columnsData to the constructor's parameter type. The GlazedLists
		// event layer is passed as the change listener for the row.
		return new PropertyTableRowData<K>(bodyLayer.getGlazedListEventsLayer(), (Map) columnsData, newRow);
	}


	/**
	 * Adapts one row bean to the grid by reading and writing its properties through the
	 * PropertyDescriptor stored in each column's data.
	 */
	public static class PropertyTableRowData<K> extends TableRowData<K> {

		public PropertyTableRowData(
				GlazedListsEventLayer<? extends ZTableRow> listener,
				Map<String, PropertyColumnData> columnsData, K row) {
			super(listener, columnsData, row);
		}


		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public Object getValue(int columnIndex) {
		    PropertyColumnData columnData = (PropertyColumnData) getColumnData(columnIndex);
			try {
				Method readMethod = columnData.getProperty().getReadMethod();
                                
				// A missing getter or a null row is logged and yields null. Exceptions thrown by
				// the getter are rethrown wrapped in RuntimeException.
				if (readMethod != null && row!= null) {
					return readMethod.invoke(row);
				} else {				
				    logger.error("No se puede leer columna! " + columnData.getProperty().getName() + "(" 
						    + columnData.getProperty().getPropertyType().getSimpleName() + ")");
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return null;
		}

		
		@SuppressWarnings({"rawtypes" })
		@Override
		public void setValue(int columnIndex, Object value) {
			PropertyColumnData columnData = (PropertyColumnData) getColumnData(columnIndex);
			Class propertyType = columnData.getProperty().getPropertyType();
			try {
				Method setMethod = columnData.getProperty().getWriteMethod(); 
				Method getMethod = columnData.getProperty().getReadMethod();
				// Conversion order: a value that is already of the property type is used as is. A
				// type with public constructors is built from a constructor taking the value's
				// class, or else from its String constructor using toString. For example, Integer
				// 5 into a String property becomes "5". Primitive types have no constructors, so
				// they are parsed from the string. Calendar is set to null, and any other type is
				// rejected.
				if (setMethod != null) {
					Object oldValue = getMethod.invoke(row);
					Object newValue = null;
					String stringValue = null;
					if (value != null) {
						stringValue = value.toString();
					}
					if (propertyType.isInstance(value)) {
						newValue = value;
					} else if (propertyType.getConstructors().length>0) {						
						Constructor<?> constructor = null;
						if (value != null) {
							try {
								constructor = propertyType.getConstructor(new Class[]{value.getClass()});
							} catch (NoSuchMethodException e) {
								constructor = propertyType.getConstructor(new Class[]{String.class});
								value = stringValue;
							}
						} else {
							// With a null value, the first public constructor is tried with a null
							// argument. If that fails, newValue stays null and the setter receives
							// null.
							constructor = propertyType.getConstructors()[0];
						}
						try {
							newValue = constructor.newInstance(new Object[]{value});
						} catch (Throwable e) {
							//No se pudo construir el valor
							if (value != null) {
								throw new IllegalArgumentException(e);
							}
						}
					} else if(propertyType.equals(boolean.class)) {
				    	newValue = new Boolean(stringValue);
				    } else if(propertyType.equals(int.class)) {
				    	newValue = new Integer(stringValue);
				    } else if(propertyType.equals(long.class)) {
				    	newValue = new Long(stringValue);
				    } else if(propertyType.equals(double.class)) {
				    	newValue = new Double(stringValue);
				    } else if(propertyType.equals(float.class)) {
				    	newValue = new Float(stringValue);
				    } else if (propertyType.equals(Calendar.class)){
				        newValue = null;
				    } else {
						throw new IllegalArgumentException("Tipo no contemplado: " + propertyType.getSimpleName());
					}
					setMethod.invoke(row, new Object[]{newValue});
					// PropertyChangeSupport skips events whose old and new values are equal and
					// non-null. Clearing oldValue makes sure a change event is still fired when
					// the same value is written again.
					if (newValue != null && newValue.equals(oldValue)) {
						oldValue = null;
					}
					String propertyName = columnData.getProperty().getName();
					support.firePropertyChange(propertyName, oldValue, newValue);
				} else {
				    logger.error("Columna de s\u00f3lo lectura! " + columnData.getProperty().getName() + "(" + propertyType.getSimpleName() + ")");
				}
			} catch (Exception e) {
			    // Every failure is logged rather than rethrown. This covers rejected types,
			    // conversion errors and setter exceptions, and a primitive property given null,
			    // where parsing throws. A failure before the setter call leaves the row unchanged.
			    logger.error("No se puede castear " + value + (value!=null?" (" + value.getClass().getSimpleName() + ")":"") + " a " + propertyType.getSimpleName(), e);
			}
		}
	}
	
	/**
	 * Column metadata that also keeps the bean PropertyDescriptor, so row data can find the getter
	 * and setter for a column index. The column name is taken from the property name.
	 */
	public static class PropertyColumnData extends ColumnData {
		private final PropertyDescriptor property;

		public PropertyColumnData(PropertyDescriptor property, int columnIndex, ZTableColumn tableColumn) {
			super(property.getName(), columnIndex, tableColumn);
			this.property = property;
		}

		public PropertyDescriptor getProperty() {
			return property;
		}
	}

}
