package app.webapp

/** The wall post (owner and post id) that a page opens or acts on, as the host actions name it. */
typealias WebApiPost = EventWallPost
