/*
 * Starts the app against the stub server and prints the shown texts and the stub's request log. It
 * then draws the window into target/start.png in native graphics mode. It checks that a story
 * title and all four tab labels are shown, then takes the activity down.
 */
package tv.dalneno.mobile

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The app's start: MobileApplication, then MainActivity, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @Test
    fun startShowsHomeWithFourTabs() {
        val stub = TestStub.server
        val controller = TestStub.launch()
        val decor = controller.get().window.decorView
        val texts = TestStub.visibleTexts(decor)
        println("Screen: " + texts.joinToString(" | "))
        println("Stub served:\n" + stub.log().joinToString("\n"))
        // Each size is at least 1, since Bitmap.createBitmap rejects a zero width or height.
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(texts.toString(), texts.containsAll(listOf("Moonlit Contract", "Home", "Theater", "My List", "Me")))
        controller.pause().stop().destroy()
    }
}
