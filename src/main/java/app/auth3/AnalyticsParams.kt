package app.auth3

import app.info.AppInfo

/**
 * Класс для работы с аналитическими параметрами
 */
class AnalyticsParams {

    /**
     * Получить список аналитических параметров
     */
    val params: List<Pair<String, String?>>
        // Values may be null; callers must handle pairs whose second part is missing.
        get() = buildList {
            add("service_group" to AppInfo.serviceGroup())
            add("flow_source" to flowSource)
            add("sak_version" to AppInfo.sakVersion())
            add("external_device_id" to AppInfo.externalDeviceId())
            // Null until setFlowType is called, since the type is kept in the companion for the
            // whole process.
            add("flow_type" to flowType?.value)

            // нулевой id передаётся как null
            add("parent_app_id" to parentAppId.takeIf { it != 0 }?.toString())

            // authAppId has no setter here, so it stays 0 and is always sent as null.
            add("auth_app_id" to authAppId.takeIf { it != 0 }?.toString())

            add("provider_app_id" to providerAppId.takeIf { it != 0 }?.toString())

            val deviceIdProviders = AppInfo.deviceIdProviders()

            // Like the fixed entries, each pair uses the provider name as key and the device id
            // as value; a provider with no name adds nothing.
            deviceIdProviders.forEach {
                it.getProviderName()?.let { name -> add(name to it.getDeviceId()) }
            }
        }

    companion object {

        /**
         * Задать тип флоу
         */
        fun setFlowType(type: AuthFlowType?) {
            flowType = type
        }

        /**
         * Задать источник входа
         */
        fun setFlowSource(source: String?) {
            flowSource = source
        }

        /**
         * Задать id приложения провайдера аутентификации
         */
        fun setProviderAppId(appId: Int?) {
            // A null id is stored as 0, which getParams later reports as null.
            providerAppId = appId ?: 0
        }

        /**
         * Id SAK приложения
         */
        private var authAppId: Int = 0

        /**
         * Id родительского приложения
         */
        private var parentAppId: Int = 0

        /**
         * Id сервиса, предоставляющего аутентификацию
         */
        private var providerAppId: Int = 0

        /**
         * Источник входа
         */
        private var flowSource: String? = null

        /**
         * Тип флоу
         */
        private var flowType: AuthFlowType? = null
    }
}
