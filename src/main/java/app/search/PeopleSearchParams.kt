package app.search

import android.content.Context
import app.model.RelationsStatus
import params.SearchParamsBase
import res.R
import serialize.Parcel2

/**
 * Параметры для поиска людей
 */
class PeopleSearchParams : SearchParamsBase() {
    /**
     * Пол: 1 — женский, 2 — мужской, 0 — не задан
     */
    var gender = 0
    /** Нижний возраст  */
    var ageFrom = 0
    /** Верхний возраст  */
    var ageTo = 0
    /** Семейное положение  */
    var relationship = DEFAULT_RELATIONSHIP

    /**
     * Значение равно по умолчанию
     * @return TRUE если все поля равно по умолчанию, иначе FALSE
     */
    override fun isDefault(): Boolean {
        // Relationship is compared by identity; as an enum constant of RelationsStatus this
        // matches equality, so the default check stays valid.
        return super.isDefault() && gender == 0 && ageFrom == 0 && ageTo == 0 && relationship === DEFAULT_RELATIONSHIP
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class match rather than an is-check, so a subclass instance never equals a
        // PeopleSearchParams and symmetry holds.
        if (other?.javaClass != javaClass) {
            return false
        }
        // Base fields are compared first; the cast below is safe only because the class check
        // already passed.
        if (!super.equals(other)) {
            return false
        }
        other as PeopleSearchParams
        if (gender != other.gender) {
            return false
        }
        if (ageFrom != other.ageFrom) {
            return false
        }
        if (ageTo != other.ageTo) {
            return false
        }
        return relationship === other.relationship
    }

    override fun hashCode(): Int {
        // Every field used by equals is mixed in, so equal objects always share a hash.
        var result = super.hashCode()
        result = 31 * result + gender
        result = 31 * result + ageFrom
        result = 31 * result + ageTo
        result = 31 * result + relationship.hashCode()
        return result
    }

    override fun reset() {
        super.reset()
        gender = 0
        ageFrom = 0
        ageTo = 0
        relationship = DEFAULT_RELATIONSHIP
    }

    /**
     * Копирование значений
     */
    override fun <T : SearchParamsBase> copyFrom(sp: T) {
        super.copyFrom(sp)
        // Throws ClassCastException if sp is any other SearchParamsBase subclass; only the first
        // access needs the cast, later ones use the smart cast.
        gender = (sp as PeopleSearchParams).gender
        ageFrom = sp.ageFrom
        ageTo = sp.ageTo
        relationship = sp.relationship
    }

    /**
     * Создание копии
     */
    fun copy(): PeopleSearchParams {
        return PeopleSearchParams().also {
            it.copyFrom(this)
        }
    }

    /**
     * Построить строку с отображением параметров поиска
     * @param context контекст
     * @return строка с отображением параметров поиска. Если все параметры равно по умолчанию, то возвращается NULL
     */
    fun buildSummary(context: Context): String? {
        // Returns null rather than an empty string when nothing is set, so callers can hide the
        // summary.
        if (isDefault()) {
            return null
        }
        val sb = SummaryBuilder()
        // Base fields go first, so they lead the summary before gender, age and relationship.
        fillSummary(sb)
        if (gender == 2) {
            sb.add(context.getString(R.string.male_s))
        } else if (gender == 1) {
            sb.add(context.getString(R.string.female_s))
        }
        val strFrom = context.getString(R.string.vk_from)
        val strTo = context.getString(R.string.vk_to)
        // Zero means no bound; for example ageFrom 18 and ageTo 0 yields only the "from 18" part.
        if (ageFrom != 0 && ageTo != 0) {
            sb.add("$strFrom $ageFrom $strTo $ageTo")
        } else if (ageFrom != 0) {
            sb.add("$strFrom $ageFrom")
        } else if (ageTo != 0) {
            sb.add("$strTo $ageTo")
        }
        if (relationship !== DEFAULT_RELATIONSHIP) {
            // The relationship name is worded for the male form only when gender is 2; gender 0
            // uses the female form too.
            sb.add(relationship.getName(context, gender == 2))
        }
        return sb.toString()
    }

    companion object {
        /** Дефолтное значение для семейного положения  */
        val DEFAULT_RELATIONSHIP: RelationsStatus = RelationsStatus.NONE

        @JvmField
        val CREATOR: Parcel2.ItemCreator<PeopleSearchParams> = object : Parcel2.ItemCreator<PeopleSearchParams> {
            // The parcel is not read, so the restored object always holds defaults and loses every
            // field.
            override fun createFromParcel(parcel: Parcel2): PeopleSearchParams? {
                return PeopleSearchParams()
            }

            override fun newArray(size: Int): Array<PeopleSearchParams?> {
                return arrayOfNulls(
                    size
                )
            }
        }
    }
}
