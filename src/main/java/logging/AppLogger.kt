package logging

import app.archive.ArchiveCreator
import java.util.concurrent.ExecutorService

internal object AppLogger {

    /**
     * Each call asks the settings supplier anew, so whether executors are shared depends on that
     * supplier.
     */
    object ExecutorFactory : () -> ExecutorService {
        override fun invoke(): ExecutorService {
            return settings.executorSupplier().invoke()
        }
    }

    object ToStringMapper : (Any) -> String {
        override fun invoke(it: Any): String {
            return it.toString()
        }
    }

    object StringBuilderFactory : () -> StringBuilder {
        override fun invoke(): StringBuilder {
            return StringBuilder()
        }
    }

    object OnArchiveFinished : ArchiveCreator.Callback {
        override fun onArchiveFinished(archivePath: String, isSuccess: Boolean) {
            // Listeners are read once per callback; all of them are notified in order with the
            // same path and result.
            val ns = listeners()
            for (listener in ns) {
                listener.onArchiveFinished(archivePath, isSuccess)
            }
        }
    }
}
