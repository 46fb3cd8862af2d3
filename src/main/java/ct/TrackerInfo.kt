package ct

/**
 * What a mini app screen was opened with for tracking: the fragment ("#...") of the link that
 * opened it, if any.
 */
class TrackerInfo(val fragment: String?)
