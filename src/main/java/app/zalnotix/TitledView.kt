package app.zalnotix

/**
 * Parameters of a bridge call as parsed from the page's JSON (e.g. GroupSubscriptionParameters).
 */
interface TitledView
