package world.respect.datalayer.school.model.report

import kotlinx.serialization.Serializable

/**
 * @param comparisonTypes a list indicating how the argument of the ReportConditionFilter can be
 * compared. The comparisonType of the ReportCondition can only be selected from the list.
 */
@Serializable
sealed class ReportConditionFilterOptions(val comparisonTypes: List<Comparisons>) {


    /**
     * Age permits all six comparisons, including ordering ones like GREATER.
     */
    @Serializable
    class AgeConditionFilter: ReportConditionFilterOptions(listOf(
        Comparisons.EQUALS,
        Comparisons.NOT_EQUALS,
        Comparisons.GREATER,
        Comparisons.LESSER,
        Comparisons.GREATER_OR_EQUAL,
        Comparisons.LESSER_OR_EQUAL,
    ))

    /**
     * Gender permits only EQUALS and NOT_EQUALS; ordering comparisons cannot be selected.
     */
    @Serializable
    class GenderConditionFilter: ReportConditionFilterOptions(listOf(
        Comparisons.EQUALS,
        Comparisons.NOT_EQUALS,
    ))

}
