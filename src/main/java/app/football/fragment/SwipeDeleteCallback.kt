/*
 * Turns a swipe toward the start edge on a RecyclerView row into a confirmed delete. While the row
 * slides, onChildDraw paints a red band with a delete icon in the space it uncovers. Once the
 * swipe ends, onSwiped opens a dialog that carries the row's adapter position. Both buttons use
 * DeleteClickListener, which reaches the list fragment through the listener field: Delete removes
 * the item from a FilterableAdapter and refreshes the blank state, and Cancel asks the adapter to
 * redraw its rows. The listener must be a FragmentDeleteListener, because both buttons cast it.
 */
package app.football.fragment

import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.component1
import androidx.core.graphics.component2
import androidx.core.graphics.component3
import androidx.core.graphics.component4
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.qualelia.footballplayer.R
import kotlin.math.roundToInt

/**
 * title and message fill the dialog text. dragDirs and swipeDirs are passed to SimpleCallback, but
 * getMovementFlags below does not read them.
 */
class SwipeDeleteCallback(
    private val context: Context,
    private var title: String = "",
    private var message: String = "",
    val listener: DeleteListener,
    dragDirs: Int = 0,
    swipeDirs: Int = 0
) : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {

    /**
     * One Paint is reused for every frame, and its colour is set again on each draw.
     */
    private val paint: Paint = Paint()

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        // Only swipes get the red background; drags and idle frames go straight to the default
        // drawing.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            val vh = viewHolder.itemView
            // The icon is loaded on each call and turned into a Bitmap so that it can be drawn
            // into any rectangle.
            val dr = context.resources.getDrawable(R.drawable.ic_delete, null)
            val iconWidth: Int = dr.intrinsicWidth
            val iconHeight: Int = dr.intrinsicHeight

            val bitmap: Bitmap = when (dr) {
                is BitmapDrawable -> {
                    if (iconWidth == dr.intrinsicWidth && iconHeight == dr.intrinsicHeight) {
                        dr.bitmap
                    } else {
                        Bitmap.createScaledBitmap(dr.bitmap, iconWidth, iconHeight, true)
                    }
                }
                else -> {
                    // Any other drawable is rendered at its intrinsic size into a new ARGB_8888
                    // bitmap. Its old bounds are saved here and restored afterwards, so the
                    // drawable's own layout is left unchanged.
                    val (left, top, right, bottom) = dr.bounds
                    Bitmap.createBitmap(
                        iconWidth, iconHeight, Bitmap.Config.ARGB_8888
                    ).apply {
                        dr.setBounds(0, 0, iconWidth, iconHeight)
                        dr.draw(Canvas(this))
                        dr.setBounds(left, top, right, bottom)
                    }
                }
            }

            paint.color = context.getColor(R.color.red)
            // dX is negative for a swipe to the left, so the band runs from right + dX to the
            // right edge and widens as the row moves. With right = 1080 and dX = -300 it covers x
            // 780 to 1080 over the full row height.
            c.drawRect(
                vh.right.toFloat() + dX,
                vh.top.toFloat(),
                vh.right.toFloat(),
                vh.bottom.toFloat(),
                paint
            )
            // 32dp in from the right edge, vertically centred in the row
            val positionX = vh.right - (32f * Resources.getSystem().displayMetrics.density).roundToInt()
            val positionY = (vh.bottom.toFloat() - vh.top) / 2 + vh.top
            // The rectangle spans the bitmap size on each side of the centre point, so the icon is
            // drawn at twice its size. At density 2 and right = 1080, positionX = 1016 and a 48 px
            // bitmap fills x 968 to 1064. With top 100 and bottom 300, it fills y 152 to 248
            // around 200.
            c.drawBitmap(
                bitmap,
                null,
                RectF(
                    positionX - bitmap.width.toFloat(),
                    positionY - bitmap.height.toFloat(),
                    positionX + bitmap.width.toFloat(),
                    positionY + bitmap.height.toFloat()
                ),
                paint
            )
        }
        // This runs after the background is painted, so the default callback still shifts the row
        // by dX on top of it.
        super.onChildDraw(
            c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive
        )
    }

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        // This replaces the constructor flags: rows cannot be dragged and can be swiped only
        // toward START.
        return ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.START)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Rows are never reordered; returning false tells ItemTouchHelper that the move did not
        // happen.
        return false
    }


    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // The position is taken when the swipe ends and passed to both buttons, so Delete removes
        // the item at this index.
        val pos = viewHolder.adapterPosition
        // 16 dp converted to pixels and rounded; at density 3 each text view gets 48 px of
        // padding.
        val padding = Math.round(16 * context.resources.displayMetrics.density)

        // Set the title
        val titleTextView = TextView(context).apply {
            text = title
            textSize = 20f
            setTypeface(this.typeface, Typeface.BOLD_ITALIC)
            setPadding(padding, padding, padding, padding)
        }

        // Set the message
        val messageTextView = TextView(context).apply {
            text = message
            textSize = 16f
            setPadding(padding, padding, padding, padding)
        }

        // Create a LinearLayout
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(titleTextView)
            addView(messageTextView)
        }

        // Later builder calls replace earlier ones. The dialog therefore cannot be cancelled and
        // its positive button is Delete, so the user must choose Delete or Cancel to close it.
        AlertDialog.Builder(context)
            .setCancelable(true)
            .setView(layout)
            .setPositiveButton("OK", null)
            .setCancelable(false)
            .setPositiveButton(R.string.delete, DeleteClickListener(0, pos, this))
            .setNegativeButton(R.string.cancel, DeleteClickListener(1, pos, this))
            .show()
    }

    /**
     * A marker type with no members; the button handler depends on the FragmentDeleteListener
     * implementation.
     */
    interface DeleteListener

    /**
     * kind 0 handles Delete and kind 1 handles Cancel; any other value does nothing.
     */
    class DeleteClickListener(
        private val kind: Int,
        private val position: Int,
        private val callback: SwipeDeleteCallback
    ) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            when (kind) {
                0 -> {
                    // The cast throws ClassCastException if the callback was built with another
                    // DeleteListener.
                    val deleteListener = callback.listener as FragmentDeleteListener
                    deleteListener.fragment.apply {
                        val adapter = this.recyclerView.adapter
                        // Only a FilterableAdapter loses the item; with another adapter the row
                        // stays, but the blank state is still refreshed.
                        if (adapter is FilterableAdapter<*>) {
                            adapter.removeItem(position)
                        }
                        this.updateBlankState()
                    }
                    dialog?.dismiss()
                }
                1 -> run {
                    val deleteListener = callback.listener as FragmentDeleteListener
                    deleteListener.fragment.apply {
                        val adapter = this.recyclerView.adapter
                        if (adapter is FilterableAdapter<*>) {
                            // No item was removed, so the adapter is told to rebind its rows,
                            // which brings the swiped row back into view.
                            adapter.notifyDataSetChanged()
                        }
                    }
                    // cancel is used rather than dismiss, so any cancel listener set on the dialog
                    // also runs.
                    dialog?.cancel()
                }
            }
        }
    }
}
