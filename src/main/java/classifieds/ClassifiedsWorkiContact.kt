/*
 * Gson model whose private vacancyId maps to the vacancy_id JSON key.
 */
package classifieds

import com.google.gson.annotations.SerializedName

data class ClassifiedsWorkiContact(
    @SerializedName("vacancy_id")
    private var vacancyId: String
)
