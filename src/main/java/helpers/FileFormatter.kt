package helpers

import android.widget.ImageView
import app.db.DrawableRes
import messages.Attachment
import java.util.Locale

object FileFormatter {
    private val units = arrayOf("KB", "MB", "GB")

    /** Bytes as people read them: 512 gives "512 B", 1536 "1.5 KB", 5242880 "5.0 MB" (1024 a step). */
    fun formatSize(bytes: Int): String {
        if (bytes < 1024) return "$bytes B"
        var size = bytes / 1024.0
        var unit = 0
        // 1023.95 and up would print as "1024.0", so it moves up a unit too.
        while (size >= 1023.95 && unit < units.size - 1) {
            size /= 1024
            unit++
        }
        return String.format(Locale.US, "%.1f %s", size, units[unit])
    }

    /** Shows a document in an image's place: the document icon, described by its extension. */
    fun bindDocument(imageView: ImageView, attachment: Attachment) {
        imageView.setImageResource(DrawableRes.attachmentDocumentIcon)
        imageView.contentDescription = attachment.attachmentExtension
    }
}
