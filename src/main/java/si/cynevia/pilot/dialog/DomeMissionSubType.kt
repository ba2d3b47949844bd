/*
 * The two dome mission variants the chooser dialog can publish.
 */
package si.cynevia.pilot.dialog

enum class DomeMissionSubType {
    MANUAL,
    FREE_FLIGHT
}
