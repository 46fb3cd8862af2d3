/*
 * Keeps one BehaviorSubject per known flag in a lazily created singleton. syncFeatures asks for
 * every flag key on the io scheduler and pushes a value into each subject, and
 * Feature.observeFeatureEnabled exposes that subject.
 */
package app.features

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import superapp.bridge.superappApi

/**
 * The remote feature flags of the signed-in account (account.getToggles): a sync asks the server
 * for every known flag, and each flag can be watched for its value.
 */
class FeatureManager private constructor() {

    enum class Feature(val key: String) {
        FEATURE_NO_PASSWORD_SCREEN("no_password_screen");

        /** The flag's value once known, then each new value a sync brings. */
        fun observeFeatureEnabled(): Observable<Boolean> = getInstance().subject(this)
    }

    /**
     * The subjects start empty, so observers get nothing until the first successful sync.
     */
    private val values = Feature.values().associateWith { BehaviorSubject.create<Boolean>() }

    private fun subject(feature: Feature): BehaviorSubject<Boolean> = values.getValue(feature)

    /** Asks the server for the flags; a failed request leaves the known values as they are. */
    fun syncFeatures() {
        // Each sync emits a value for every flag: a key missing from the answer, or not true,
        // becomes false. The values arrive on an io thread.
        superappApi.account.sendGetToggles(Feature.values().map { it.key })
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                Feature.values().forEach { subject(it).onNext(response.toggles[it.key] == true) }
            }, { })
    }

    companion object {
        private val shared by lazy { FeatureManager() }

        @JvmStatic
        fun getInstance(): FeatureManager = shared
    }
}
