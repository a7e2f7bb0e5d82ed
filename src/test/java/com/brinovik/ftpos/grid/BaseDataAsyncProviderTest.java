package com.brinovik.ftpos.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.brinovik.ftpos.grid.example.ExampleGridRow;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * A search loads its rows page by page into the grid from a background job. Needs a display (run
 * under Xvfb).
 */
public class BaseDataAsyncProviderTest {

	@Test
	public void pagesAreLoadedIntoTheGridAndTheFirstRowIsSelected() throws Exception {
		final List<ExampleGridRow> found = new ArrayList<ExampleGridRow>();
		for (long id = 1; id <= 5; id++) {
			found.add(ExampleGridRow.getSampleInstance(id, "Producto " + id));
		}
		BaseDataAsyncProvider<ExampleGridRow> provider = new BaseDataAsyncProvider<ExampleGridRow>() {
			@Override
			protected <T> List<? extends ExampleGridRow> searchBeans(Class<T> entityClass, int page, int batchSize) {
				return found.subList(Math.min(page * batchSize, found.size()), Math.min((page + 1) * batchSize, found.size()));
			}

			@Override
			public int getBatchSize() {
				return 2;
			}
		};

		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			shell.setLayout(new FillLayout());
			GridAnnotatedBuilder<ExampleGridRow> grid = new GridAnnotatedBuilder<ExampleGridRow>(shell, ExampleGridRow.class);
			grid.build();
			shell.setSize(600, 300);
			shell.layout();
			final List<Integer> added = new ArrayList<Integer>();
			grid.addRowsAddedEventListener(e -> added.add(e.getAddedRowsCount()));

			provider.startLoadingGrid(ExampleGridRow.class, grid);
			long end = System.currentTimeMillis() + 10000;
			while ((grid.rowCount() < 5 || grid.getSelectedRow() == null || !grid.isReady())
					&& System.currentTimeMillis() < end) {
				if (!display.readAndDispatch()) {
					Thread.sleep(10);
				}
			}
			assertEquals(found, grid.getGridRows());
			assertEquals("one event per page", 3, added.size());
			assertSame(found.get(0), grid.getSelectedRow());
			assertFalse(provider.isMaxSearchsReached());

			// the same provider loads a rebuilt grid into the new one
			GridAnnotatedBuilder<ExampleGridRow> rebuilt = new GridAnnotatedBuilder<ExampleGridRow>(shell, ExampleGridRow.class);
			rebuilt.build();
			provider.startLoadingGrid(ExampleGridRow.class, rebuilt);
			end = System.currentTimeMillis() + 10000;
			while (rebuilt.rowCount() < 5 && System.currentTimeMillis() < end) {
				if (!display.readAndDispatch()) {
					Thread.sleep(10);
				}
			}
			assertEquals(found, rebuilt.getGridRows());
		} finally {
			shell.dispose();
		}
	}

}
