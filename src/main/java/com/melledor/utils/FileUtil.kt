/*
 * Holds file helpers as companion functions: choosing a cache directory path, reading a whole
 * stream into bytes, writing bytes to a file and dropping the extension from a file name. The
 * functions share no state. getCacheDir reads the application through Utils, and readBinaryStream
 * always closes the stream it is given.
 */
package com.melledor.utils

import android.os.Environment
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class FileUtil {

    companion object {

        /**
         * 获取缓存文件夹
         */
         fun getCacheDir(): String {
            // The external cache is used when storage is mounted or not removable and
            // externalCacheDir exists. In every other case the internal cache directory is used.
            return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
                || !Environment.isExternalStorageRemovable()
            ) {
                if (Utils.getApplication().externalCacheDir != null)
                    Utils.getApplication().externalCacheDir!!.getAbsolutePath()
                else
                    Utils.getApplication().cacheDir.absolutePath
            } else {
                Utils.getApplication().cacheDir.absolutePath
            }
        }


        /**
         * 通过流获取字节数组
         */
        fun readBinaryStream(stream: InputStream, byteCount: Int): ByteArray {
            val out = ByteArrayOutputStream()
            try {
                // byteCount only sizes the read buffer and does not limit how much is read. A
                // value of zero or less gives 4096, and the loop still reads to the end of the
                // stream.
                val bufferSize = if (byteCount <= 0) 4096 else byteCount
                val buf = ByteArray(bufferSize)
                while (true) {
                    val count = stream.read(buf)
                    if (count < 0)
                        break
                    out.write(buf, 0, count)
                }
            } catch (e: IOException) {
                // A read error is thrown on, so truncated data is never returned as complete.
                throw e
            } finally {
                // A failure while closing is only printed, so the data already read is still
                // returned.
                try {
                    stream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            return out.toByteArray()
        }


        /**
         * 文件写入
         */
        fun writeFile(cachedFile: File, data: ByteArray): Boolean {
            var flag: Boolean

            try {
                val out = BufferedOutputStream(FileOutputStream(cachedFile))
                try {
                    out.write(data)
                    out.flush()
                } finally {
                    out.close()
                }
                flag = true
            } catch (e: Exception) {
                flag = false
            }

            return flag
        }

        fun getFileNameNoEx(filename: String?): String? {
            if (filename != null && filename.length > 0) {
                val dot = filename.lastIndexOf('.')
                // For example, "a.tar.gz" gives "a.tar". A name with no dot comes back unchanged,
                // and so does null or empty input.
                if (dot > -1 && dot < filename.length) {
                    return filename.substring(0, dot)
                }
            }
            return filename
        }

    }

}
