/*
 * Plurals must be read with a quantity, for example through getQuantityString, to pick the right
 * form.
 */
package res

/**
 * Plurals of the subscription price and period.
 */
object PeriodIds {
    const val vk_votes = R.plurals.vk_votes
    const val vk_days = R.plurals.vk_days
}
