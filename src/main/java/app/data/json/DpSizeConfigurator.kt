package app.data.json

import android.content.res.Resources
import kotlin.math.roundToInt

class DpSizeConfigurator: k.a.a.a_2() {
    override fun a(config: k.a.a.m.q.a_2) {
        // Converts 50 dp to pixels using system density; at density 3.0 this is 150.
        config.b = (50 * Resources.getSystem().displayMetrics.density).roundToInt()
    }
}
