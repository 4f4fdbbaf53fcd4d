/*
 * Markwon plugin setting the theme's block margin to 50 dp in pixels.
 */
package app.data.json

import android.content.res.Resources
import ru.noties.markwon.AbstractMarkwonPlugin
import ru.noties.markwon.core.MarkwonTheme
import kotlin.math.roundToInt

class DpSizeConfigurator: AbstractMarkwonPlugin() {
    override fun configureTheme(config: MarkwonTheme.Builder) {
        // At density 2.75 this is 137.5, rounded to 138 pixels.
        config.blockMargin((50 * Resources.getSystem().displayMetrics.density).roundToInt())
    }
}
