/*
 * Copies streams, raw resources and zip entries to files, and reads whole files or assets as bytes
 * or lines. copyFile writes into a sibling file ending in ".cp" and renames it to the real path
 * only after the input is drained. A partial ".cp" file left from an earlier run is appended to
 * after skipping that many input bytes. unZip checks each entry name before asking the caller
 * where to put it. The line readers swallow every exception and return whatever lines they have
 * collected.
 */
package com.zaldelia.utils

import android.content.Context

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

object FileUtil {
    private const val FILE_FLAG = ".cp"
    /**
     * Copies one byte per read until end of stream, flushes the output, and closes the input; the
     * output stays open for the caller to close.
     */
    private fun write(inputStream: InputStream, outputStream: OutputStream) {
        var temp = false
        while (!temp) {
            val x = inputStream.read()
            if (x == -1) {
                temp = true
                break;
            } else {
                outputStream.write(x)
            }
        }
        outputStream.flush()
        inputStream.close()
    }

    fun copyFile(isp: InputStream, outPath: String, deleteExits: Boolean): Boolean {
        var success = false
        var bos: BufferedOutputStream? = null
        var bis: BufferedInputStream? = null
        try {
            val outPutFile = File(outPath)
            // available() gives the byte count the stream reports without blocking. Below, it
            // serves as the expected size of an existing output file.
            val length = isp.available().toLong()
            if (outPutFile.exists() && outPutFile.isDirectory)
                if (!outPutFile.delete())
                    return false
            // An existing file whose size differs from that count is removed. A file of matching
            // size is kept and reported as success when deleteExits is false; otherwise it is
            // deleted too.
            if (outPutFile.exists() && outPutFile.length() != length) {
                if (!outPutFile.delete())
                    return false
            }
            if (outPutFile.exists() && !deleteExits) {
                return true
            } else if (outPutFile.exists() && !outPutFile.delete()) {
                return false
            }
            val o = File(outPath + FILE_FLAG)

            if (!o.exists()) {
                val p = File(o.parent)
                // The parent folder is created when it is missing, or when it is a plain file that
                // could be deleted.
                if (!p.exists() || (!p.isDirectory && p.delete())) {
                    p.mkdirs()
                }
                o.createNewFile()
            }
            val sLength = o.length()
            bos = BufferedOutputStream(FileOutputStream(o, true))
            val buf = ByteArray(512)
            bis = BufferedInputStream(isp)
            // Input bytes already held in the ".cp" file are skipped, so an interrupted copy
            // resumes. For example, a 1024-byte leftover makes copying start at input byte 1024.
            bis.skip(sLength)
            while (true) {
                val len = bis.read(buf)
                if (len == -1)
                    break
                bos.write(buf, 0, len)
            }
            bos.flush()
            // Removing FILE_FLAG from the temp path gives the final path, and the result of
            // renameTo becomes the method's return value.
            val targetPath = o.absolutePath.substring(0, o.absolutePath.length - FILE_FLAG.length)
            val targetFile = File(targetPath)
            success = o.renameTo(targetFile)


        } catch (e: IOException) {
        } finally {
            if (bis != null) {
                try {
                    bis?.close()
                    bos?.close()
                } catch (e1: IOException) {
                }
            }
        }
        return success
    }

    fun copyRaw(context: Context, raw: Int, outPutPath: String, deleteExists: Boolean) {
        val file = File(outPutPath)
        if (file.exists() && !deleteExists)
            return
        // deleteOnExit only marks the file for deletion when the JVM exits, so the
        // FileOutputStream below overwrites the existing content now.
        file.deleteOnExit()

        val ins: InputStream = context.resources.openRawResource(raw)
        val out: OutputStream = FileOutputStream(file)
        val buffer = ByteArray(1024 * 4)
        var temp = false
        while (!temp) {
            val readSize = ins.read(buffer)
            if (readSize == -1) {
                temp = true
                break
            }
            out.write(buffer, 0, readSize)
        }
        ins.close()
        out.close()
    }

    fun readAllByte(path: String): ByteArray {
        val inputStream = FileInputStream(File(path))
        val buffer = ByteArray(inputStream.available())
        inputStream.read(buffer)
        inputStream.close()
        return buffer
    }

    fun readAssetAllByte(context: Context, path: String): ByteArray {
        val inputStream = context.assets.open(path)
        val buffer = ByteArray(inputStream.available())
        inputStream.read(buffer)
        inputStream.close()
        return buffer
    }

    fun unZip(srcZipPath: String, getPath: (filePackName: String) -> String) {
        val srcFile = ZipFile(srcZipPath)
        val enumeration = srcFile.entries()
        while (enumeration.hasMoreElements()) {
            val zipEntry = enumeration.nextElement() as ZipEntry
            val packName = zipEntry.name
            // An absolute entry, or one with a ".." segment, stops the whole extraction with an
            // IOException after the archive is closed. Entries extracted before it remain on disk.
            if (!isRelativeEntryName(packName)) {
                srcFile.close()
                throw IOException("Unexpected zip entry: $packName")
            }
            // getPath maps each entry name to an output file; missing parent folders are created here.
            val targetPath: String = getPath(packName)
            val targetFile = File(targetPath)
            if (zipEntry.isDirectory) {
                targetFile.mkdirs()
                continue
            }
            targetFile.parentFile?.mkdirs()
            val out = BufferedOutputStream(FileOutputStream(targetFile))
            val input: InputStream = srcFile.getInputStream(zipEntry)
            write(input, out)
            out.close()
        }
        srcFile.close()
    }

    private fun isRelativeEntryName(name: String): Boolean {
        if (name.startsWith("/") || name.startsWith("\\") || File(name).isAbsolute)
            return false
        // Splitting on both separators rejects both "a/../b" and "a\..\b". A name like "..foo"
        // passes, because only whole ".." segments count.
        return name.split('/', '\\').none { it == ".." }
    }

    fun readAssetLine(context: Context, path: String): List<String> {
        val readList = ArrayList<String>()
        try {
            InputStreamReader(context.assets.open(path)).buffered().use { reader ->
                reader.forEachLine {
                    readList.add(it)
                }
            }
        } catch (e: Exception) {
        }
        return readList
    }

    fun readLine(path: String): List<String> {
        val readList = ArrayList<String>()
        try {
            FileReader(path).buffered().use { reader ->
                reader.forEachLine {
                    readList.add(it)
                }
            }
        } catch (e: Exception) {
        }
        return readList
    }

}
