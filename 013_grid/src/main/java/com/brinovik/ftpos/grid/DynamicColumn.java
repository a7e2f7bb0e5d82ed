package com.brinovik.ftpos.grid;

/**
 * Column definition for GridDynamicBuilder. The name is the key of the column's value in each row
 * map; null label, width, data type or number pattern make the builder use its defaults.
 */
public class DynamicColumn {

	private final String name;
	private final String label;
	private final Integer width;
	private final Class<?> dataType;
	private final String numberFormatPattern;

	public DynamicColumn(String name, String label, Integer width, Class<?> dataType, String numberFormatPattern) {
		this.name = name;
		this.label = label;
		this.width = width;
		this.dataType = dataType;
		this.numberFormatPattern = numberFormatPattern;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public Integer getWidth() {
		return width;
	}

	public Class<?> getDataType() {
		return dataType;
	}

	public String getNumberFormatPattern() {
		return numberFormatPattern;
	}

}
