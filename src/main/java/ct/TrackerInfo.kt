package ct

/**
 * Where a mini-app launch came from: the part after '#' to open the app at.
 */
class TrackerInfo(val fragment: String?)
