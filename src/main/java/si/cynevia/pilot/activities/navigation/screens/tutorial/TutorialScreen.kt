/*
 * Shows a fixed help page in a WebView with JavaScript enabled, plus a home button that acts as
 * back on the host activity. onCreate injects the fragment from the application's main component.
 * The page loads in onViewCreated, once the inflated layout exists.
 */
package si.cynevia.pilot.activities.navigation.screens.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton

import androidx.fragment.app.Fragment

import si.cynevia.pilot.PilotApplication
import si.cynevia.pilot.R
import si.cynevia.pilot.activities.navigation.NavigationActivity

class TutorialScreen : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PilotApplication.instance.mainComponent.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.screen_tutorial_web_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast requires the host to be a NavigationActivity; any other host throws
        // ClassCastException on tap.
        view.findViewById<ImageButton>(R.id.ib_home).setOnClickListener { (activity as NavigationActivity).onBackPressed() }
        loadHelpPage()
    }

    private fun loadHelpPage() {
        // The `!!` calls need the fragment's view to exist, so this may only run after
        // onCreateView has returned it.
        val webSettings: WebSettings = view?.findViewById<WebView>(R.id.webView)!!.settings
        webSettings.javaScriptEnabled = true
        // A plain WebViewClient keeps link taps inside this WebView rather than opening another
        // app.
        view?.findViewById<WebView>(R.id.webView)!!.webViewClient = WebViewClient()
        view?.findViewById<WebView>(R.id.webView)!!.loadUrl("https://docs.example/tutorials/index.html")
    }

}
