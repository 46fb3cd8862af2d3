package app.ui.container

import app.model.AppsGroupsContainer

/**
 * View side of the container screen, which either displays a given container or hides it as the
 * presenter decides.
 */
interface ContainerView
{
    fun showContainerView(container: AppsGroupsContainer)
    fun hideContainer()
}
