/*
 * Checks that a VIEW intent for the private path resolves to PolicyActivity within this package
 * alone. It then builds the activity from that same intent and checks the asset page loaded into
 * its WebView and the title it shows.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import androidx.appcompat.widget.AppCompatTextView
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.ui.activity.PolicyActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// The manifest's VIEW filter sends ".../private" to PolicyActivity, which loads the privacy page.
@RunWith(RobolectricTestRunner::class)
class PolicyActivityTest {

    @Test
    fun privatePathLoadsPrivacyPage() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("com.zaldelia.ixtafen.draw.puzzle://policy/private"))
        val app = RuntimeEnvironment.getApplication()
        intent.setPackage(app.packageName)
        // setPackage limits resolution to this app's own manifest filters.
        assertEquals(PolicyActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)

        val activity = Robolectric.buildActivity(PolicyActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<WebView>(R.id.cwb)
        // Robolectric's WebView shadow records the last loaded URL instead of rendering the page.
        assertEquals("file:///android_asset/policy_html/privacypolicy.html", shadowOf(webView).lastLoadedUrl)
        assertEquals(activity.getString(R.string.index_menu_left_privacy),
            activity.findViewById<AppCompatTextView>(R.id.web_title).text.toString())
    }
}
