/*
 * Runs the app under Robolectric as a plain launch and lets the splash time pass on the Compose
 * clock. It then prints the visible text of the unmerged semantics tree and saves a screenshot of
 * the window.
 */
package com.galtenor

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (not part of the test run): launches the launcher activity from the manifest as a
 * phone would, waits past the splash, prints the text on screen and writes target/screen.png.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShowApp {
    /**
     * An empty rule is used because ActivityScenario starts the activity; the rule only drives the
     * clock and reads the semantics.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.mainClock.advanceTimeBy(3_500)
            // Waits up to 10 seconds until no node containing "Splash" is left.
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Splash", substring = true).fetchSemanticsNodes().isEmpty() }
            compose.waitForIdle()
            val root = compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()
            // Walks the tree depth first, taking each node's Text values and any EditableText, so
            // labels and typed field contents both appear in screen order.
            fun texts(node: androidx.compose.ui.semantics.SemanticsNode): List<String> =
                (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
                    (node.config.getOrNull(SemanticsProperties.EditableText)?.let { listOf(it.text) } ?: emptyList()) +
                    node.children.flatMap { texts(it) }
            println("=== Text on screen ===")
            texts(root).filter { it.isNotBlank() }.forEach { println(it) }
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // With native graphics mode the decor view really draws into this bitmap, which is
                // sized to the window's laid-out width and height.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val file = File("target/screen.png").absoluteFile
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Screenshot: $file")
            }
        }
    }
}
