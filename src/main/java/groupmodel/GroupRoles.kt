package groupmodel

import app.model.GroupIntent

/**
 * Whether a community may send the user messages, and for which intents it may.
 */
data class GroupRoles(val allowed: Boolean, val intents: List<GroupIntent>)
