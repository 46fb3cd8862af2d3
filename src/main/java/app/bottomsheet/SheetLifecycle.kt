package app.bottomsheet

/**
 * Listeners of a sheet's life.
 */
interface SheetLifecycle {
    /** A sheet shown and hidden. */
    interface DialogListener : DismissTrackingDialogFragment.VisibilityListener
}
