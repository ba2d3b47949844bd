/*
 * Marker type with no members; it bounds the view type that presenters accept.
 */
package si.cynevia.pilot.mvp

interface BaseView
