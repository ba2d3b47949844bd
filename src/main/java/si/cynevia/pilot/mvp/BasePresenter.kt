/*
 * Lets a presenter attach to a view, then detach from it.
 */
package si.cynevia.pilot.mvp

interface BasePresenter<V : BaseView> {
    fun onSubscribe(view: V)
    fun onUnsubscribe()
}
