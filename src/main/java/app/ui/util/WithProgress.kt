package app.ui.util

import android.content.Context
import io.reactivex.rxjava3.core.Observable

/** The request with the progress dialog of [withDialog] around it. */
fun <T : Any> withProgress(source: Observable<T>, context: Context?): Observable<T> = source.withDialog(context)
