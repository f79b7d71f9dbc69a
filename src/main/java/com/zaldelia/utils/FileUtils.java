/*
 * Copies files from assets or the file system into place, reads whole files or assets into
 * strings, walks directory trees through the OnFileListener callback, and writes files or creates
 * directories. Every method is static, and the only shared value is the FILE_FLAG suffix. copyFile
 * writes into a temporary target-plus-suffix file and renames it when done, so an interrupted copy
 * resumes on the next call. The byte and line readers, unZip, copyRaw and the stream copy forward
 * to the Kotlin FileUtil object. The tree walkers call themselves once per subdirectory.
 */
package com.zaldelia.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * 文件操作类
 */
public class FileUtils {
    //拷贝过程中临时文件名的标记
    private static final String FILE_FLAG = ".cp";

    /**
     * 复制文件
     *
     * @param filePath   文件
     * @param targetDir  存放目录
     * @param isCover    目标存在时是否覆盖
     * @param fileExists 是否从assets读取
     */
    public static boolean copyFile(Context context, String filePath, String targetDir, boolean isCover, boolean fileExists) {
        // Returns true when the target ends up in place and false when a step fails. An existing
        // directory at targetDir is removed first; File.delete only succeeds on an empty
        // directory, so a non-empty one makes the copy return false.
        File file = new File(targetDir);
        if (file.exists() && file.isDirectory()) {
            if (!file.delete()) {
                return false;
            }
        }

        // The source length comes from available() for an asset stream, or from File.length() for
        // a path, which gives 0 for a missing file.
        long length = 0;
        try {
            if (fileExists) {
                InputStream sbs = context.getApplicationContext().getAssets().open(filePath);
                length = sbs.available();
                sbs.close();
            } else {
                length = new File(filePath).length();
            }
        } catch (IOException e) {
            return false;
        }

        // A target whose size differs from the source is deleted even when isCover is false. For a
        // 120-byte source, an existing 100-byte target is replaced, while a 120-byte one is kept
        // and true is returned.
        if (file.exists() && file.length() != length) {
            if (!file.delete()) {
                return false;
            }
        }

        //存在不替换直接返回true
        if (file.exists() && !isCover) {
            return true;
        }

        // This is reached only when isCover is true or no target exists; the old target is cleared
        // so the rename below can take its name.
        if (file.exists()) {
            if (!file.delete()) {
                return false;
            }
        }

        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        boolean flag = false;

        try {
            // The copy goes to targetDir plus FILE_FLAG, and any bytes already in that file from
            // an earlier interrupted run are kept.
            File out_put = new File(targetDir + FILE_FLAG);
            if (!out_put.exists()) {
                File parent = new File(out_put.getParent());
                // The parent is created when it is missing, or when it is a plain file that could
                // be deleted. The result of mkdirs is not checked, so a failure shows up as an
                // IOException from createNewFile.
                if (!parent.exists() || (!parent.isDirectory() && parent.delete())) {
                    parent.mkdirs();
                }

                out_put.createNewFile();
            }

            long out_end = out_put.length();

            // Opened in append mode, so writing continues after the bytes already present.
            out = new BufferedOutputStream(new FileOutputStream(out_put, true));

            //开始位置
            long skipSize = out_end;
            byte[] b = new byte[512];
            int len;

            if (fileExists) {
                in = new BufferedInputStream(context.getApplicationContext().getAssets().open(filePath));
            } else {
                in = new BufferedInputStream(new FileInputStream(new File(filePath)));
            }
            // Skips as many source bytes as the temp file holds. With 1024 bytes left from an
            // earlier run and a 4096-byte source, 1024 are skipped and the remaining 3072 are
            // appended.
            in.skip(skipSize);

            while ((len = in.read(b)) != -1) {
                out.write(b, 0, len);
            }
            out.flush();

            String path = out_put.getAbsolutePath();
            // Drops the three characters of FILE_FLAG, which gives back the target path.
            String newPath = path.substring(0, path.length() - 3);
            File newFile = new File(newPath);
            // Success depends only on this rename. An IOException leaves flag false and the
            // partial temp file in place, so the next call resumes from it.
            flag = out_put.renameTo(newFile);

        } catch (IOException ignored) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.close();
                }
            } catch (IOException ignore) {
            }
        }

        return flag;
    }

    /**
     * 解压zip文件
     */
    public static void unZip(String path, Function1<String, String> baseName) throws IOException {
        // Forwards to the Kotlin FileUtil object and passes the baseName function through
        // unchanged.
        FileUtil.INSTANCE.unZip(path, baseName);
    }

    /**
     * Walks path recursively and calls listener for the files that contains accepts. Inside a
     * directory, the test is made on that directory's own path, so each file directly inside a
     * directory with a path segment equal to one of args is reported. A path that is not a
     * directory is tested itself.
     */
    public static void selectDirFile(String path, OnFileListener listener, String... args) {
        File file = new File(path);

        //获取路径下的所有文件
        if (file.isDirectory()) {
            // listFiles() returns null when the directory cannot be listed, and such a directory is
            // skipped.
            File[] files = file.listFiles();
            for (File file1 : files != null ? files : new File[0]) {
                if (file1.isDirectory()) {
                    FileUtils.selectDirFile(file1.getPath(), listener, args);
                } else {
                    if (contains(file, args)) {
                        listener.onFile(file1);
                    }
                }
            }
        } else {
            if (contains(file, args)) {
                listener.onFile(file);
            }
        }
    }

    /**
     * True when any arg equals a whole segment of the path split on the separator. For
     * "/data/build/a.txt", "build" matches but "buil" does not. With no args the result is false.
     */
    private static boolean contains(File file, String... args) {
        boolean contains;
        String s = file.getPath();
        List<String> folders = Arrays.asList(s.split(File.separator));
        contains = false;
        for (String arg : args) {
            if (folders.contains(arg)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * 读取整个文件
     *
     * @param name   assets 文件目录
     * @param encode 编码
     * @return 读取文件内容
     */
    public static String readAssetFile(Context context, String name, String encode) {
        BufferedReader br = null;
        // Lines are joined without their line breaks, so "a\nb" becomes "ab". A missing asset or
        // an unknown encoding name is printed and leaves this empty result.
        String result = "";
        try {
            br = new BufferedReader(new InputStreamReader(context.getAssets().open(name), encode));
            String str;
            StringBuilder sb = new StringBuilder();
            while ((str = br.readLine()) != null) {
                sb.append(str);
            }
            result = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != br) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 读取整个文件
     *
     * @param fileName 文件目录
     * @param encode   编码
     * @return 读取文件内容
     */
    public static String readFile(String fileName, String encode) {
        // sb is never filled; it only supplies the empty string returned when fileName is empty,
        // when the file does not exist, or when reading fails.
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        if (!TextUtils.isEmpty(fileName)) {
            if (new File(fileName).exists()) {
                try {
                    br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(fileName)), encode));
                    String str;
                    StringBuilder content = new StringBuilder();
                    while ((str = br.readLine()) != null) {
                        content.append(str);
                    }
                    // Returns the lines joined without line breaks; the finally block still closes
                    // the reader after this return.
                    return content.toString();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (null != br) {
                        try {
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * 读取文件
     *
     * @param fileName 文件目录
     * @return 文件内容
     */
    public static String readFile(String fileName) {
        // Reads the whole file as bytes and decodes them with the platform default charset. A
        // missing file or a read error is printed and yields an empty string.
        StringBuilder sb = new StringBuilder();
        BufferedInputStream br = null;
        try {
            byte[] b = new byte[512];
            int len;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            br = new BufferedInputStream(new FileInputStream(new File(fileName)));
            while ((len = br.read(b)) != -1) {
                // Bytes are collected first and decoded once with the platform charset, so a
                // multi-byte character split across chunks stays whole.
                bos.write(b, 0, len);
            }
            sb.append(bos.toString());
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != br) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * 读取整个文件
     *
     * @param fileName assets 文件目录
     * @return 读取文件内容
     */
    public static String readAssetFile(Context context, String fileName) {
        // Works like readFile(String), but the bytes come from the app's assets, and a missing
        // asset yields an empty string.
        StringBuilder sb = new StringBuilder();//初始化保存读取字符的对象
        BufferedInputStream br = null;
        try {
            byte[] b = new byte[512];
            int len;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            br = new BufferedInputStream(context.getAssets().open(fileName));
            while ((len = br.read(b)) != -1) {
                // Same whole-buffer decoding as readFile: characters that span a 512-byte boundary
                // stay whole.
                bos.write(b, 0, len);
            }
            sb.append(bos.toString());
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != br) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * 读取assets文件
     *
     * @param fileName assets文件目录
     * @return byte[]文件内容
     */
    public static byte[] readAssetAllByte(Context context, String fileName) throws IOException {
        // This and the next three wrappers forward to FileUtil; any IOException from there reaches
        // the caller.
        return FileUtil.INSTANCE.readAssetAllByte(context, fileName);
    }

    /**
     * 读取文件
     *
     * @param fileName 文件目录
     * @return byte[]文件内容
     */
    public static byte[] readAllByte(String fileName) throws IOException {
        return FileUtil.INSTANCE.readAllByte(fileName);
    }

    /**
     * 读取assets文件
     *
     * @param fileName assets文件目录
     * @return 读取的每行内容
     */
    public static List<String> readAssetLine(Context context, String fileName) throws IOException {
        return FileUtil.INSTANCE.readAssetLine(context, fileName);
    }

    /**
     * 读取文件
     *
     * @param fileName 文件目录
     * @return 读取的每行内容
     */
    public static List<String> readLine(String fileName) throws IOException {
        return FileUtil.INSTANCE.readLine(fileName);
    }

    /**
     * 拷贝Raw下的文件
     *
     * @param rawId    /R.raw.xxx
     * @param filePath 目标路径
     * @param isCover  是否覆盖
     */
    public static void copyRaw(Context context, int rawId, String filePath, Boolean isCover) throws IOException {
        FileUtil.INSTANCE.copyRaw(context, rawId, filePath, isCover);
    }

    /**
     * 创建目录，如果目录存在，但不是一个文件夹，先删除后创建文件夹，目录已经是文件夹不会创建
     */
    public static void createDirectory(String path) {
        // An existing plain file at path is deleted first. The results of delete and mkdirs are
        // ignored, so the method gives no sign of failure.
        File file = new File(path);
        if (file.exists()) {
            if (!file.isDirectory()) {
                file.delete();
            }
        }

        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 循环读取指定目录下的所有文件
     */
    public static void recursiveFile(String path, OnFileListener onFileListener) {
        // Reports every non-directory file beneath path, depth first in listFiles order. A path
        // that is not a directory, including one that does not exist, is passed to the listener
        // itself.
        File file = new File(path);
        //获取路径下的所有文件
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File file1 : files != null ? files : new File[0]) {
                if (file1.isDirectory()) {
                    FileUtils.recursiveFile(file1.getPath(), onFileListener);
                } else {
                    onFileListener.onFile(file1);
                }
            }
        } else {
            onFileListener.onFile(file);
        }
    }

    /**
     * 循环读取指定目录下的所有文件(排除文件夹)
     */
    public static void recursiveFile(String path, OnFileListener onFileListener, String... excludeFolder) {
        // Walks the tree the same way, but does not enter subdirectories whose name equals an
        // entry of excludeFolder, at any depth. The starting path itself is never checked against
        // the list.
        File file = new File(path);
        //获取路径下的所有文件
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File file1 : files != null ? files : new File[0]) {
                if (file1.isDirectory()) {
                    // isExclude stays true when no entry matches the folder's name, and only then
                    // is the folder descended into; files inside skipped folders are never
                    // reported.
                    boolean isExclude = true;
                    for (String folder : excludeFolder) {
                        if (folder.equals(file1.getName())) {
                            isExclude = false;
                            break;
                        }
                    }

                    if (isExclude) {
                        FileUtils.recursiveFile(file1.getPath(), onFileListener, excludeFolder);
                    }
                } else {
                    onFileListener.onFile(file1);
                }
            }
        } else {
            onFileListener.onFile(file);
        }
    }

    /**
     * 覆盖并写文件
     * isOverride true:如果file存在，就覆盖，否则直接返回false
     * path       源文件路径 + 文件名
     * source     文件内容
     */
    public static boolean writeToFile(boolean isOverride, String path, String source) {
        // Returns false when the file exists and isOverride is false, when deleting it fails, or
        // when it cannot be created or written, for example because its parent directory is
        // missing.
        File file = new File(path);
        if (file.exists()) {
            if (!isOverride) {
                return false;
            }
        }

        //存在先删除文件
        if (file.exists()) {
            if (!file.delete()) {
                return false;
            }
        }

        boolean flag = false;

        Writer writer = null;
        try {
            if (file.createNewFile()) {
                // FileWriter encodes the text with the platform default charset.
                writer = new FileWriter(file);
                writer.write(source);
                writer.flush();
                //写入成功
                flag = true;
            }
        } catch (IOException e) {
            LogUtils.err("IOException", e.getMessage());
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        }
        return flag;
    }

    /**
     * 复制文件
     *
     * @param context 上下文参数
     * @param iStream InputStream 输入流
     * @param path    保存路径
     * @param isCover 是否覆盖
     */
    public static boolean copyFile(Context context, InputStream iStream, String path, Boolean isCover) {
        // The context is not passed on; the stream, path and isCover go to FileUtil as given.
        return FileUtil.INSTANCE.copyFile(iStream, path, isCover);
    }


    /**
     * Callback that selectDirFile and both recursiveFile methods invoke once per reported file,
     * synchronously, while the walk is still in progress.
     */
    public static interface OnFileListener {
        void onFile(File file);
    }
}
