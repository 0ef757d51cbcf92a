/*
 * Holds the folder for downloaded videos. Call setupPath first, because path stays empty until
 * then.
 */
package com.braroria.drumschool.helpers

import android.content.Context
import android.os.Environment

import java.io.File

object DownloadDirectory {

    var path: String = ""
        private set

    fun setupPath(context: Context) {
        // If external storage is unavailable, this falls back to a Movies folder under internal
        // files.
        path = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)?.absolutePath
                ?: "${context.filesDir.absolutePath}/${Environment.DIRECTORY_MOVIES}"
        L.d("Download path set to: $path")
        File(path).mkdirs()
    }

}
