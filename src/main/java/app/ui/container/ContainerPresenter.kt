/*
 * Presenter side of the container screen: it receives an apps group container to display.
 */
package app.ui.container

import app.model.AppsGroupsContainer

interface ContainerPresenter
{
    fun showContainer(container: AppsGroupsContainer)
}
