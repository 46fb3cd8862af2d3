package model

/**
 * One generation of a work item: its spec id and the generation number.
 */
data class WorkGenerationalId(val workSpecId: String, val generation: Int)
