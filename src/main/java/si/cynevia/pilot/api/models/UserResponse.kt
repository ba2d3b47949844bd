/*
 * Gson fills these profile fields by name; any missing field stays null.
 */
package si.cynevia.pilot.api.models

data class UserResponse(
    val id: Int?,
    val key: String?,
    val email: String?,
    val sv_id: Int?,
    val ac_id: Int?,
    val name: String?,
    val lastname: String?,
    val company: String?
)
