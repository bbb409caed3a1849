/*
 * Carries a person's guid, given and family names, and a username that may be null.
 */
package world.respect.datalayer.school.model.composites

data class PersonListDetails(
    val guid: String,
    val givenName: String,
    val familyName: String,
    val username: String?,
)
