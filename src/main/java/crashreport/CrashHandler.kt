package crashreport

import android.util.Log
import com.facebook.FacebookSdk
import com.facebook.internal.Utility
import com.facebook.internal.instrument.ExceptionAnalyzer
import com.facebook.internal.instrument.InstrumentData
import com.facebook.internal.instrument.InstrumentUtility
import org.json.JSONArray
import org.json.JSONException
import kotlin.math.min

/**
 * Uncaught exception handler that saves a crash report for reportable exceptions and then passes the exception on
 */
internal class CrashHandler private constructor(private val previousHandler: Thread.UncaughtExceptionHandler?) :
    Thread.UncaughtExceptionHandler
{
    // The report is saved before the previous handler runs, because that handler may end the
    // process.
    override fun uncaughtException(t: Thread, e: Throwable) {
        if (InstrumentUtility.isSDKRelatedException(e)) {
            ExceptionAnalyzer.execute(e)
            val report = InstrumentData.Builder.build(e, InstrumentData.Type.CrashReport)
            report.save()
        }

        // With no previous handler, the exception goes no further after saving.
        previousHandler?.uncaughtException(t, e)
    }

    companion object Installer {
        private val tag = CrashHandler::class.java.canonicalName
        private var instance: CrashHandler? = null

        /**
         * Send saved crash reports. They are cleared once the server confirms the upload
         */
        private fun sendPendingReports() {
            if (Utility.isDataProcessingRestricted) {
                return
            }

            val files = InstrumentUtility.listExceptionReportFiles()
            // Invalid saved reports are skipped, and the rest are ordered by their own compareTo.
            val reports = files
                .map { InstrumentData.Builder.load(it) }
                .filter { it.isValid }
                .sortedWith(Comparator { o1, o2 -> o1.compareTo(o2) })

            // Send at most five reports at once
            val reportsJA = JSONArray()
            for (i in 0 until min(reports.size, 5)) {
                reportsJA.put(reports[i])
            }

            InstrumentUtility.sendReports("crash_reports", reportsJA) { response ->
                try {
                    // The upload succeeded, clear the reports that were sent
                    if (response.error == null) {
                        // Only an explicit true clears the reports. A missing key makes getBoolean
                        // throw, which is caught below.
                        if (response.jsonObject?.getBoolean("success") == true) {
                            for (report in reports.take(5)) {
                                report.clear()
                            }
                        }
                    }
                }
                catch (e: JSONException) {
                    // A malformed response leaves the reports in place
                }
            }
        }

        /**
         * Enable crash report
         */
        @Synchronized
        fun enable() {
            if (FacebookSdk.getAutoLogAppEventsEnabled()) {
                // Pending reports are sent on every call, even when the handler is already
                // installed.
                sendPendingReports()
            }

            // Synchronized, so only one handler is installed and each crash is saved once.
            if (instance != null) {
                Log.w(tag, "Already enabled!")
                return
            }
            // The existing handler is captured before replacing it, so it still runs after ours.
            val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
            instance = CrashHandler(previousHandler)

            Thread.setDefaultUncaughtExceptionHandler(instance)
        }
    }
}
