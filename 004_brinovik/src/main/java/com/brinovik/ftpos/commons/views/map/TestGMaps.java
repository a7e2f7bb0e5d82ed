/*
 * Opens a standalone dialog that holds a MapView and a row of buttons for trying its marker, area
 * and centering calls by hand. The text field serves as marker id, address and info alike, and the
 * combo picks an optional colour. main sets this dialog as click listener before opening, so
 * create registers the callback when it builds the browser. Found addresses are shown in a
 * notification and an information dialog.
 */
package com.brinovik.ftpos.commons.views.map;

import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TestGMaps extends Dialog implements MapClickListener {

	/**
	 * Combo entry meaning no colour; getSelectedColor turns it into null, so addMarker leaves out
	 * the icon argument.
	 */
	private static final String NULL_COLOR = " -- NULL --";
	/**
	 * Button ids passed to buttonPressed; they only need to be distinct from each other.
	 */
	private static final int ADD_MARKER_BUTTON = 100;
	private static final int ADD_AREA_VX_BUTTON = 101;
	private static final int ADD_COLOR_MARKER_BUTTON = 99;
	private static final int REMOVE_MARKER_BUTTON = 98;
	private static final int REMOVE_AREA_BUTTON = 102;
	private static final int REMOVE_ALL_MARKERS_BUTTON = 97;
	private static final int RESET_BUTTON = 96;
	private static final int CENTER_TO_DEFAULT_BUTTON = 95;
	private static final int ZOOM_TO_FIT = 93;
	/**
	 * Created with the dialog, so main can set the listener before any widget exists.
	 */
	private final MapView mapView = new MapView();
	private Text adress;
	private Combo color;

	protected TestGMaps(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * This method starts this window
	 */
	public static void main(String[] args) {
		Display display = new Display();
		final Shell shell = new Shell(display);

		TestGMaps dialog = new TestGMaps(shell);
		dialog.setMapClickListener();

		// Open
		dialog.open();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(1300, 600);
	}

	@Override
	protected Point getInitialLocation(Point initialSize) {
		return new Point(0, 0);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new FillLayout());
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		mapView.create(composite);

		return parent;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, ADD_MARKER_BUTTON, "Add Marker", false);
		createButton(parent, ADD_COLOR_MARKER_BUTTON, "Add Color Marker", false);
		createButton(parent, ADD_AREA_VX_BUTTON, "Add Vertix", false);
		createButton(parent, REMOVE_AREA_BUTTON, "Remove Area", false);
		createButton(parent, REMOVE_MARKER_BUTTON, "Remove Marker", false);
		createButton(parent, REMOVE_ALL_MARKERS_BUTTON, "Remove All Marks",
				false);
		createButton(parent, ZOOM_TO_FIT, "Zoom to fit", false);
		createButton(parent, CENTER_TO_DEFAULT_BUTTON, "Center default", false);
		// Placed in the button bar after the buttons; the field spans three grid columns.
		adress = new Text(parent, SWT.NONE);
		GridData ld = new GridData(SWT.FILL, SWT.LEFT, true, false);
		ld.horizontalSpan = 3;
		adress.setLayoutData(ld);
		
		this.color = new Combo(parent, SWT.NONE);
		// The no-colour entry comes first, then every MarkerColor name, so a picked name converts
		// back with valueOf.
		color.add(NULL_COLOR);
		for (MarkerColor markercolor : MarkerColor.values()) {
			color.add(markercolor.name());
		}
	}

	private String getCurrentAddress() {
		return adress.getText();
	}

	/**
	 * Reads the field once per press. The same text is used as both id and address, so Remove
	 * Marker removes a marker added with that text. Every vertex goes under id "1", the id Remove
	 * Area removes.
	 */
	protected void buttonPressed(int buttonId) {
		String currentAddress = getCurrentAddress();

		switch (buttonId) {
		case REMOVE_MARKER_BUTTON:
			mapView.removeMarker(currentAddress);
			break;
		case ADD_COLOR_MARKER_BUTTON:
			MarkerColor color = getSelectedColor();
			mapView.addMarker(currentAddress, currentAddress, "INFO: "
					+ currentAddress, color);
			break;
		case ADD_MARKER_BUTTON:
			mapView.addMarker(currentAddress, currentAddress, "INFO: "
					+ currentAddress);
			break;
		case ADD_AREA_VX_BUTTON:
			mapView.addAreaVertix("1", currentAddress);
			break;
		case CENTER_TO_DEFAULT_BUTTON:
			mapView.centerMapToDefaultAddress();
			break;
		case REMOVE_ALL_MARKERS_BUTTON:
			mapView.removeAllMarkers();
			break;
		case REMOVE_AREA_BUTTON:
			mapView.removeArea("1");
			break;
		case RESET_BUTTON:
			mapView.reset();
			break;
		case ZOOM_TO_FIT:
			mapView.zoomToFit();
			break;
		default:
			break;
		}
	}

	private MarkerColor getSelectedColor() {
		String selectedColor = color.getText();

		// Empty text or the no-colour entry gives null. The combo is editable (SWT.NONE rather
		// than READ_ONLY), so typed text that is not a colour name makes valueOf throw
		// IllegalArgumentException.
		if (StringUtils.isEmpty(selectedColor)
				|| NULL_COLOR.equals(selectedColor)) {
			return null;
		}
		return MarkerColor.valueOf(selectedColor);

	}

	/**
	 * Adds the map click listener
	 */
	void setMapClickListener() {
		mapView.setMapClickListener(this);
	}

	@Override
	public void addressFound(String address, String formatted_address) {
		// formatted_address goes to a notification and address to a modal information dialog, in
		// the order AddressFoundFunction passes them from the page.
		NotifierDialog.notify("@@AddressFound", formatted_address,
				NotificationType.INFO);
		OptionDialog.openInformation(getShell(), "@@AddressFound", address);
	}
}
