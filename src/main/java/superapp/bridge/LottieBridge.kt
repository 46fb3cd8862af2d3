package superapp.bridge

/**
 * The host's animation bridge; the kit only holds it (ServiceLocator.lottieBridge).
 */
interface LottieBridge
