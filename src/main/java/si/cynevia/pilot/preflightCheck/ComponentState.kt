/*
 * Outcome of one preflight check; PreflightView maps each to a colour.
 */
package si.cynevia.pilot.preflightCheck

enum class ComponentState {
    WAITING,
    RESOLVED,
    FAILED
}
