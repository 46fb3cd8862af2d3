/*
 * Decides by the container's isCanInstall flag whether the view shows the container or hides it;
 * only the container passed in each call matters.
 */
package app.ui.container

import app.model.AppsGroupsContainer

class ContainerPresenterImpl(view: ContainerView) :
    ContainerPresenter
{
    private val view: ContainerView = view

    private var containers: List<AppsGroupsContainer> = emptyList()

    override fun showContainer(container: AppsGroupsContainer)
    {
        if (container.isCanInstall)
            this.view.showContainerView(container)
        else
            this.view.hideContainer()
    }
}
