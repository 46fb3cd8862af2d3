package app.ext

import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.runWhenNotComputingLayout(action: () -> Unit) {
    // While a layout is being computed, retry after it has finished.
    if (isComputingLayout) {
        post {
            runWhenNotComputingLayout(action)
        }
    } else {
        action.invoke()
    }
}

fun RecyclerView.doWhenNotComputingLayout(action: () -> Unit) {
    runWhenNotComputingLayout(action)
}
