package app.auth2

import android.content.Context
import authlib.AuthLibBridge
import authres.R

/**
 * Класс, формирующий текст соглашения со ссылками на правовые документы
 */
class LegalLinksText(
    private val multipleLinksResId: Int = 0,
    private val singleLinkResId: Int = 0,
    private val plainResId: Int = 0
) {

    // источник ссылок запрашивается один раз при создании
    private val links: () -> List<LegalLink> = AuthLibBridge.authView().getUserAgreementLinks()

    /**
     * Форматирует каждую ссылку с помощью html тега "a"
     * @param function лямбда, выбирающая текст ссылки
     */
    private fun formatLinks(function: (LegalLink) -> String) = links().map {
        // Each link becomes <a href=URL>text</a>. The URL goes in unquoted and unescaped, so the
        // caller's selector picks only the visible text.
        String.format(HTML_LINK_TAG, it.url, function(it))
    }

    /**
     * Получение списка ссылок в формате для вывода на экране в виде списка
     */
    fun getLinkItems(): List<String> = formatLinks { it.itemText }

    /**
     * Создание текстового блока для вывода на экран
     */
    fun getAgreementText(context: Context, buttonText: String): String = if (hasLinks()) {
        // получаем список элементов с активными ссылками
        val links = formatLinks { (it.inlineText) }

        // With three links A, B and C, the template gets "A, B" and then C, so the last link can
        // follow its own conjunction in the resource string.
        if (links.size > 1) {
            // все ссылки, кроме последней, через запятую, последняя отдельно
            context.getString(multipleLinksResId, buttonText, links.dropLast(1).joinToString(), links.last())
        } else {
            // вывод для одной ссылки
            context.getString(singleLinkResId, buttonText, links.first())
        }
    } else {
        // вывод строки обычного типа, без линков
        context.getString(plainResId, buttonText)
    }

    /**
     * Флаг, позволяющий узнать, содержит ли список линки
     * @return true содержит, false не содержит
     */
    fun hasLinks(): Boolean {
        // This calls the supplier on every check, so the answer can change between hasLinks and
        // the later formatLinks call in getAgreementText.
        return links().isNotEmpty()
    }

    /**
     * The resource ids default to 0. Only createDefault supplies real templates, and getString
     * with 0 fails, so custom instances must pass every id they will use.
     */
    companion object {

        /**
         * Создание текста со строковыми ресурсами по умолчанию
         */
        fun createDefault() = LegalLinksText(
            multipleLinksResId = R.string.vk_auth_agreement_template_multiple_links,
            singleLinkResId = R.string.vk_auth_agreement_template_single_link,
            plainResId = R.string.vk_auth_agreement_template
        )

        /**
         * Шаблон тега HTML "a", в который передаётся ссылка и её текст
         */
        private const val HTML_LINK_TAG = "<a href=%s>%s</a>"
    }
}
