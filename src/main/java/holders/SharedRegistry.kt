/*
 * Creates one package-level ValueRelay typed to Any, and every reader of registry gets that same
 * instance.
 */
package holders

import app.valvato.ValueRelay

val registry = ValueRelay<Any>()
