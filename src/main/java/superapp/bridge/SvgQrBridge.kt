package superapp.bridge

/**
 * The host's QR bridge; the kit only holds it (ServiceLocator.svgQrBridge).
 */
interface SvgQrBridge
