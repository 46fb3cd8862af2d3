package app.access2

/**
 * This binds the generic callback to vs.Payload.
 */
interface WebAppCallback: wu.Callback<vs.Payload>
