/*
 * Represents each intent as either a name or a subscription id, and converts between the two input
 * lists and the two output forms.
 */
package app.model

import org.json.JSONArray

/**
 * One purpose for which a community may message the user: a named intent, or a subscription
 * given by its id.
 */
data class GroupIntent(val intent: String?, val subscribeId: Int?) {

    companion object {
        /** The named intents, then the subscriptions. */
        fun create(intents: List<String>, subscribeIds: List<Int>?): List<GroupIntent> =
            intents.map { GroupIntent(it, null) } + subscribeIds.orEmpty().map { GroupIntent(null, it) }

        /**
         * Returns exactly what create does.
         */
        fun merge(intents: List<String>, subscribeIds: List<Int>?): List<GroupIntent> = create(intents, subscribeIds)

        /** The named intents as a JSON array. */
        fun toIntentsJson(intents: List<GroupIntent>): String = JSONArray(intents.mapNotNull { it.intent }).toString()

        /**
         * For example, [("a", null), (null, 5)] gives [5] here and ["a"] from toIntentsJson.
         */
        fun toSubscribeIds(intents: List<GroupIntent>): List<Int> = intents.mapNotNull { it.subscribeId }
    }
}
