package superapp.bridge

/**
 * The host's payment transactions bridge; the kit only holds it (ServiceLocator.googlePayTransactions).
 */
interface GooglePayTransactions
