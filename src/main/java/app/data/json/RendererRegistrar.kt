package app.data.json

import i.a.b.u

class RendererRegistrar: k.a.a.a_2() {
    /**
     * The registry must be a k.a.a.h_2.a_2, or the cast throws.
     */
    override fun a(registry: k.a.a.g_2.a_2) {
        (registry as k.a.a.h_2.a_2).a.put(u::class.java, UnorderedListRenderer)
    }

    object UnorderedListRenderer : k.a.a.g_2.b<u> {
        override fun a(visitor: k.a.a.g_2, node: u) {
            (visitor as k.a.a.h_2).c()
        }
    }
}
