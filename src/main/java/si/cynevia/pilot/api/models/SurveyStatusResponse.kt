/*
 * Form status reply; completed is null when the field is absent.
 */
package si.cynevia.pilot.api.models

data class SurveyStatusResponse(
    val completed: Boolean?
)
