/*
 * Holds two compile-time integer constants, reachable without an instance through the companion
 * object.
 */
package si.cynevia.pilot

class DjiConstants {

  companion object {
    const val RTH_BATTERY_PERCENT = 25
    const val MAX_MISSION_WAYPOINTS = 96
  }

}
