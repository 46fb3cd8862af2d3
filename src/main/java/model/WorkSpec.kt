/*
 * A work item's id and generation, plus a key derived from the two.
 */
package model

/**
 * Description of a work item: its id and the generation it is at.
 */
class WorkSpec(val id: String, val generation: Int)

/**
 * Builds a new value on each read; specs with equal id and generation give equal values.
 */
val WorkSpec.generationalId: WorkGenerationalId
    get() = WorkGenerationalId(id, generation)
