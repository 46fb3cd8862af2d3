package viewext

import android.widget.TextView
import app.valvato.TextChangeEvent
import app.valvato.TextViewTextObservable
import io.reactivex.rxjava3.core.Observable

/** Text changes of this view, starting with its current text. */
fun TextView.textChanges(): Observable<TextChangeEvent> = TextViewTextObservable(this)
