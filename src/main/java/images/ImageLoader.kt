package images

import android.widget.ImageView
import com.gardafen.members.sdk.MainActivity
import sh.ImageLoadCallback

object ImageLoader {
    /** Fetches url over HTTP off the main thread and shows it in imageView on the main thread (MainActivity.loadImage). */
    fun loadImage(activity: MainActivity, url: String, imageView: ImageView, callback: ImageLoadCallback?, unused: Boolean) =
        activity.loadImage(url, imageView, callback, unused)
}
