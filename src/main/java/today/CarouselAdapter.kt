/*
 * Adapter that always holds exactly one header row, bound from the latest TodayHeaderVM and window
 * insets. setHeader and setWindowInsets store the new value and notify position 0 with that value
 * as the payload.
 */
package today

import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView
import coil.ImageLoader

class CarouselAdapter(
    private val imageLoader: ImageLoader,
    private val carouselAdapter: TodayListAdapter
) :
    RecyclerView.Adapter<HeaderViewHolder>() {

    private var windowInsets: WindowInsetsCompat? = null

    private var header = TodayHeaderVM()


    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
        holder.bind(header, windowInsets)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        HeaderViewHolder(parent, imageLoader, carouselAdapter)

    override fun getItemCount() = 1

    fun setHeader(header: TodayHeaderVM) {
        // An equal header is skipped, so an unchanged header causes no rebind.
        if (this.header != header) {
            this.header = header
            notifyItemChanged(0, header)
        }
    }

    fun setWindowInsets(windowInsetsCompat: WindowInsetsCompat) {
        windowInsets = windowInsetsCompat
        // Insets are not compared, so every call rebinds the header.
        notifyItemChanged(0, windowInsetsCompat)
    }
}
