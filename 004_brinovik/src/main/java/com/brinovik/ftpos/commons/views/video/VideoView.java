/*
 * Eclipse view that holds one browser, filling a single-column grid, and exposes its address
 * through getUrl and setUrl. As a size provider it reports SWT.MIN and a fixed preferred size.
 * getId always returns null, and setId ignores its argument.
 */
package com.brinovik.ftpos.commons.views.video;

import com.brinovik.ftpos.commons.browser.FTPosBrowserHelper;
import com.brinovik.ftpos.commons.views.ControlledView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISizeProvider;

public class VideoView extends ControlledView<VideoView> implements ISizeProvider
{

    private Composite top = null;

    private Composite browserComposite;


    @Override
    public void create(Composite parent)
    {
        top = new Composite(parent, 0);
        top.setLayout(new GridLayout(1, false));
        // browserComposite exists only after create runs, so getUrl and setUrl depend on create
        // having been called.
        browserComposite = FTPosBrowserHelper.buildBrowser(top, new GridData(GridData.FILL_BOTH));

    }

    @Override
    public String getId()
    {
        return null;

    }

    @Override
    public void setId(String id)
    {
    }

    public String getUrl()
    {
        return FTPosBrowserHelper.getUrl(browserComposite);
    }

    public void setUrl(String url)
    {
        FTPosBrowserHelper.setUrl(url, browserComposite);
    }

    @Override
    public int getSizeFlags(boolean width)
    {

        return SWT.MIN;
    }

    @Override
    public int computePreferredSize(boolean width, int availableParallel, int availablePerpendicular, int preferredResult)
    {
        // The result is 350 for width and 200 for height, whatever the available space.
        return width ?  350 :200;
    }
}
