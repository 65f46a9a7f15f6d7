/*
 * Resolves Android URIs to file paths, creates, checks and deletes files relative to the external
 * storage root, and downloads HTTP content into such files. downFile and downFile1 remove any old
 * target, open the URL through getInputStream, then pass the stream to writeSDFile or
 * writeSDFile1. Those create the directory and file and copy in 4 KB chunks while a shared
 * Constants flag stays true. When the flag drops or the copy fails, the partial file is deleted
 * and null is returned, which the download methods turn into -1. writeSDFile reports progress by
 * broadcast; writeSDFile1 reports it through the Send listener given to setOnDownSizeLis.
 */
package com.solrotra.commonlibrary.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * 功能作用：读取SD卡文件和写入SD卡文件
 */
public class FileUtil {
    /**
     * Always ends in "/", so every helper below builds its path by plain concatenation of SDCARD
     * and a relative name with no leading slash.
     */
    public String SDCARD = Environment.getExternalStorageDirectory()+"/";
    /**
     * Holds the URL most recently opened by getInputStream; each call overwrites it.
     */
    public URL url;

    /**
     * Stays null until setOnDownSizeLis is called, and writeSDFile1 sends no progress while it is
     * null.
     */
    public Send send =  null;
    /**
     * 此方法获得uri对应文件的路径
     *
     * @param context
     * @param uri     无scheme或file类型时返回Uri.getPath()，content类型时查询_data列
     */
    public static String getRealFilePathFromUri(Context context, Uri uri) {
        // A null uri gives an empty string, not null, as does a content query that finds no row or
        // no _data column.
        if (null == uri) return "";
        String scheme = uri.getScheme();
        String data = "";
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Only the _data column is requested; a null cursor leaves the result empty.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    // getColumnIndex gives -1 when the column is absent, so this check skips the
                    // read.
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }
    /**
     * 在SD卡上创建文件
     */
    public File createSDFile(String fileName) throws IOException {
        File file = new File(SDCARD+fileName);
        // The boolean result is ignored, so an existing file is returned as it is; a missing
        // parent directory makes this throw IOException.
        file.createNewFile();
        return file;
    }

    /**
     * 在SD卡上创建目录
     */
    public File createSDPath(String dirName) {
        File path = new File(SDCARD+dirName);
        // mkdirs also creates missing parents; its result is ignored, so an existing directory is
        // fine.
        path.mkdirs();
        return path;
    }

    /**
     * 删除SD卡上的文件
     */
    public void deleteFile(String filename) {
        File file = new File(SDCARD+filename);
        // The result is ignored, so deleting a missing file does nothing.
        file.delete();
    }

    /**
     * 判断SD卡上的文件夹是否存在
     */
    public Boolean isFileExist(String filename) {
        File file = new File(SDCARD+filename);
        return file.exists();
    }

    /**
     * 将一个InputStream里面的数据写入到SD卡中
     */
    public File writeSDFile(String fileName, String dirPath, InputStream input,Context context) {
        int byteRead;
        byte[] buffer = new byte[1024 * 4];
        File file = null;
        FileOutputStream output = null;
        try {
            createSDPath(dirPath); //创建目录
            // dirPath must end with a separator, since it is joined directly to fileName; "apk/"
            // plus "a.apk" gives SDCARD + "apk/a.apk".
            file = createSDFile(dirPath + fileName);//创建文件
            output = new FileOutputStream(file);
            int progress = 0;
            // The read happens before the flag test, so a chunk read after the flag turns false is
            // dropped unwritten.
            while ((byteRead = input.read(buffer)) != -1
                    && Constants.isStopDownApp == true) {
                output.write(buffer, 0, byteRead);// 写入SD卡数据
                progress += byteRead;// 记录已经接收的大小
                // One broadcast is sent per chunk, and probar holds the running total; after three
                // full chunks it is 12288.
                Intent intent = new Intent();// 发出广播
                intent.setAction(Constants.downAppBcast);
                intent.putExtra("bookmes", 2);// 记录刷新的进度条
                intent.putExtra("probar", progress);
                context.sendBroadcast(intent);
            }
            // A stop between reads leaves a partial file, which is deleted here so the method
            // returns null.
            if (Constants.isStopDownApp == false) {
                file.delete();
                file = null;
            }
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // 写入中断的文件不完整，删除后返回 null
            if (file != null) {
                file.delete();
                file = null;
            }
        } finally {
            // Runs on every path, including after the file was deleted.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // An IOException part way deletes the truncated file and returns null, as a stop does.
        return file;
    }
    /**
     * 将一个InputStream里面的数据写入到SD卡中
     */
    public File writeSDFile1(String fileName, String dirPath, InputStream input,Context context) {
        int byteRead;
        byte[] buffer = new byte[1024 * 4];
        File file = null;
        FileOutputStream output = null;
        try {
            createSDPath(dirPath); //创建目录
            file = createSDFile(dirPath + fileName);//创建文件
            output = new FileOutputStream(file);
            int progress = 0;
            int nextReportAt = 0;
            while ((byteRead = input.read(buffer)) != -1
                    && Constants.isDownApp == true) {
                output.write(buffer, 0, byteRead);// 写入SD卡数据
                progress += byteRead;// 记录已经接收的大小
                // 每增加约20000字节回调一次进度
                if(progress>nextReportAt && send!=null) {
                    send.sendSize(progress);
                    nextReportAt += 20000;
                }
            }
            if (Constants.isDownApp == false) {
                file.delete();
                file = null;
            }
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // 写入中断的文件不完整，删除后返回 null
            if (file != null) {
                file.delete();
                file = null;
            }
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }
    public int downFile(String urlStr, String path, String fileName,Context context) {
        // Removing the old target first means the copy starts from an empty file and never
        // appends.
        if (isFileExist(path + fileName)) {
            deleteFile(path + fileName);
        }
        InputStream inputStream = null;
        try {
            // Failing to connect throws before any file exists, and the catch below turns it into
            // -1.
            inputStream = getInputStream(urlStr);
            File resultFile = writeSDFile(fileName, path, inputStream,context);
            if (resultFile == null) {
                return -1;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            // The finally block closes the stream even when one of the returns above is taken.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // 0 is success; a failed connection, a broken copy or a stopped write gives -1.
        return 0;
    }
    public int downFile1(String urlStr, String path, String fileName,Context context) {
        if (isFileExist(path + fileName)) {
            deleteFile(path + fileName);
        }
        InputStream inputStream = null;
        try {
            inputStream = getInputStream(urlStr);
            // Same flow as downFile, but stopped by isDownApp and reporting progress through send.
            File resultFile = writeSDFile1(fileName, path, inputStream,context);
            if (resultFile == null) {
                return -1;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }
    /**
     * 根据URL得到输入流
     */
    public InputStream getInputStream(String urlStr) throws IOException {
        url = new URL(urlStr);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        // An HTTP error status makes getInputStream throw, which the download methods turn into
        // -1.
        return con.getInputStream();
    }
    /**
     * 将图片压缩保存到指定目录下的临时文件，返回该文件的路径
     */
    public static String compressToTempFile(String srcPath,String dirPath) {
        // mkdir creates one level only.
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdir();
        }

        // The name is "temp_photo", then the current time in milliseconds, then ".jpg", under
        // dirPath.
        File f = new File(dir.toString() + "/temp_photo" + System.currentTimeMillis() + ".jpg");

        PictureUtil.compressImage(srcPath,f.getAbsolutePath(),90);
        // The path is returned without checking that compression wrote the file.
        return f.getAbsolutePath();
    }

    /**
     * Replaces any earlier listener; passing null stops progress reports.
     */
    public void setOnDownSizeLis(Send send){
        this.send = send;
    }

    /**
     * sendSize runs on whatever thread is running writeSDFile1.
     */
    public interface Send{
        void sendSize(int progress);
    }

}
