package com.zaldelia.ixtafen.draw.puzzle

import android.app.Activity
import android.app.Dialog
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.zaldelia.ixtafen.draw.puzzle.model.GameAD
import com.zaldelia.ixtafen.draw.puzzle.ui.activity.LauncherActivity
import com.zaldelia.ixtafen.draw.puzzle.ui.activity.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.StandInRule
import java.io.File

/**
 * The start command (README): starts the program as the host does, from MainApplication and the
 * launcher (after creating the content providers the manifest declares, as a device does at start;
 * Robolectric creates one only when something resolves its authority), runs the main looper until
 * the launcher has opened the home screen, then accepts the privacy dialog and opens the Easy list as
 * a player would, and prints each screen reached with its visible texts, saving a screenshot of each
 * under target/screens/.
 * Not a test of its own: run it with `mvn -B -q test -Dtest=StartProgram`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartProgram {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // GET_PROVIDERS lists the providers the manifest declares. Each one is created here, as at
        // device start.
        for (provider in context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS).providers) {
            // Passing the ProviderInfo registers the provider under its declared authority.
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider::class.java)).create(provider)
        }
        var activity: Activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        show(activity)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // At most 300 rounds of 100 ms looper time, about 30 s of looper clock, to reach the home
        // screen.
        for (i in 0 until 300) {
            val next = app.nextStartedActivity
            if (next != null) {
                // Only explicit intents have a component. An implicit one fails here.
                val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
                // Built with the started intent, so its extras reach the activity.
                activity = Robolectric.buildActivity(cls, next).setup().get()
                show(activity)
                if (cls.simpleName == "MainActivity") break
            }
            idle(100)
            // Real time lets background threads, such as downloads, make progress.
            Thread.sleep(20)
        }
        // The Easy list: the privacy dialog accepted, then the Easy page's go button tapped.
        ShadowDialog.getLatestDialog()?.findViewById<View>(com.ixtafen.policy.R.id.ew_policy_accept)?.performClick()
        Thread.sleep(160)
        (activity as FragmentActivity).supportFragmentManager.fragments[0].requireView().findViewById<View>(R.id.iv_go).performClick()
        // its native ad card comes with the scanned ads
        runUntil(10) { (activity as MainActivity).getHomeList(1).any { it is GameAD } }
        // Runs the looper 2 more seconds unconditionally before the screenshot.
        runUntil(2) { false }
        show(activity, "MainActivity-easy")
    }

    private fun show(activity: Activity, name: String = activity.javaClass.simpleName) {
        idle(500)
        print(name, activity.window.decorView)
        val dialog: Dialog? = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) print("$name-dialog", dialog.window!!.decorView)
    }

    private fun print(name: String, root: View) {
        val texts = ArrayList<String>()
        collect(root, texts)
        println("== screen $name: " + texts.joinToString(" | "))
        // A view never laid out has a zero size. createBitmap throws for a zero or negative size,
        // so only its texts are printed.
        if (root.width <= 0 || root.height <= 0) return
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        file.parentFile!!.mkdirs()
        // PNG is lossless, so the quality argument has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun collect(view: View, texts: MutableList<String>) {
        // isShown is false when this view or any ancestor is not visible, so the whole subtree is
        // skipped.
        if (!view.isShown) return
        // Blank and whitespace-only texts are left out of the listing.
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }
}
