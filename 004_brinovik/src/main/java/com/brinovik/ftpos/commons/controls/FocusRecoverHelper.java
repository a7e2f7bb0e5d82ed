/*
 * Captures the control that has focus when it is built, together with that control's parent.
 * recoverFocus later forces focus back to that control, or to its parent if the control has since
 * been disposed.
 */
package com.brinovik.ftpos.commons.controls;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class FocusRecoverHelper
{
  Control focusedControl;
  Control focusedControlParent;

  //--------------------------------------------------------------------------------------------
  public FocusRecoverHelper()
  {
    focusedControl = Display.getDefault().getFocusControl();
    if (focusedControl != null && ! focusedControl.isDisposed())
    {
      // The parent is saved now because a disposed control can no longer report its parent later.
      focusedControlParent = focusedControl.getParent();
    }
  }

  //--------------------------------------------------------------------------------------------
  public void recoverFocus()
  {
    // Does nothing when nothing had focus at capture time or both saved controls are disposed.
    if (focusedControl != null && ! focusedControl.isDisposed())
    {
      focusedControl.forceFocus();
    }
    else if (focusedControlParent != null && ! focusedControlParent.isDisposed())
    {
      focusedControlParent.forceFocus();
    }
  }

  //--------------------------------------------------------------------------------------------
  public static FocusRecoverHelper getCurrentFocusRecoverer()
  {
    return new FocusRecoverHelper();
  }
}
