/*
 * Markwon plugin that renders each soft line break, a plain newline within a paragraph, as a
 * forced new line.
 */
package app.data.json

import org.commonmark.node.SoftLineBreak
import ru.noties.markwon.AbstractMarkwonPlugin
import ru.noties.markwon.MarkwonVisitor

class RendererRegistrar: AbstractMarkwonPlugin() {
    /**
     * Replaces the renderer for soft line breaks.
     */
    override fun configureVisitor(registry: MarkwonVisitor.Builder) {
        registry.on(SoftLineBreak::class.java, SoftLineBreakRenderer)
    }

    object SoftLineBreakRenderer : MarkwonVisitor.NodeVisitor<SoftLineBreak> {
        override fun visit(visitor: MarkwonVisitor, node: SoftLineBreak) {
            // Single newlines in the source thus stay line breaks in the output.
            visitor.forceNewLine()
        }
    }
}
