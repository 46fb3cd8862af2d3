/*
 * Wraps a CompoundButton's checked state as an observable Boolean value.
 */
package app.ext

import android.widget.CompoundButton
import app.valvato.CheckedChangeObservable
import app.valvato.ValueObservable

fun CompoundButton.observeChecked(): ValueObservable<Boolean> {
  return CheckedChangeObservable(this)
}
