package world.respect.datalayer.school.model.report

/** How the argument of a report condition is compared. */
enum class Comparisons {
    /**
     * Json encodes these by name, so renaming one breaks decoding earlier JSON.
     */
    EQUALS,
    NOT_EQUALS,
    GREATER,
    LESSER,
    GREATER_OR_EQUAL,
    LESSER_OR_EQUAL,
}
