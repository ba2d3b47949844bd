/*
 * Captures UserResponse as a type token for Gson deserialization.
 */
package si.cynevia.pilot.activities.navigation.screens.missionEditor

import com.google.gson.reflect.TypeToken

import si.cynevia.pilot.api.models.UserResponse

class UserResponseToken : TypeToken<UserResponse>()
