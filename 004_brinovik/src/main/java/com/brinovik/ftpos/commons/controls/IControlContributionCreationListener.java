/*
 * A callback that is handed a contribution item of type C once it has been created.
 */
package com.brinovik.ftpos.commons.controls;

import org.eclipse.jface.action.ContributionItem;

public interface IControlContributionCreationListener<C extends ContributionItem>
{
  public void created(C contribution);
}
