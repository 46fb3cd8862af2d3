package app.views

/**
 * The host's view of a kit screen (SuperappHostBridge.createFragmentView).
 */
interface FragmentView
