/*
 * Reads media information through Android APIs. getMediaImageSource looks up an image's file path
 * and byte size with one ContentResolver query. createVideoThumbnail pulls one frame from a video
 * and scales it to the requested size. Both methods are static, and each returns null when its
 * source yields nothing usable.
 */
package cn.daldevik.latte.utils;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import cn.daldevik.latte.local.MediaImage;

import java.util.HashMap;

/**
 * 媒体处理的工具
 */
public class MediaUtil
{
    
    /**
     * Column order matters: getMediaImageSource reads index 0 as the file path and index 1 as the
     * size.
     */
    private static String[] select = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE
    };
    
    /**
     * Only the first matching row counts. Returns null when there is no cursor, no row, a null
     * path or a negative size. selection is passed with no arguments, so it must be a complete
     * WHERE clause.
     */
    public static MediaImage getMediaImageSource(Context context, Uri uri, String selection)
    {
        MediaImage mediaImage = null;
        
        ContentResolver contentResolver = context.getContentResolver();
        
        Cursor cursor = contentResolver.query(uri, select, selection, null, null);
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    String filePath = cursor.getString(0);
                    long size = cursor.getLong(1);
                    if (filePath != null && size >= 0)
                    {
                        mediaImage = new MediaImage(filePath, size);
                    }
                }
            }
            finally
            {
                cursor.close();
            }
        }
        return mediaImage;
    }
    
    /**
     * time is in microseconds. 0 takes the retriever's default frame; any other value takes the
     * sync frame closest to it. Open or decode errors are swallowed and give null.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static Bitmap createVideoThumbnail(String url, int width, int height, long time)
    {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // MICRO_KIND: the frame is cut down below to the width and height asked for.
        int kind = MediaStore.Video.Thumbnails.MICRO_KIND;
        try
        {
            // The header-map overload exists from API 14; the empty map adds no request headers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
                retriever.setDataSource(url, new HashMap<String, String>());
            }
            else
            {
                retriever.setDataSource(url);
            }
            if(time == 0)
                bitmap = retriever.getFrameAtTime();
            else bitmap = retriever.getFrameAtTime(time,MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        }
        catch (IllegalArgumentException ex)
        {
            // Assume this is a corrupt video file
        }
        catch (RuntimeException ex)
        {
            // Assume this is a corrupt video file.
        }
        finally
        {
            // Release has its own try so a cleanup failure cannot hide a frame already obtained.
            try
            {
                retriever.release();
            }
            catch (Exception ex)
            {
                // Ignore failures while cleaning up.
            }
        }
        
        if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null)
        {
            // extractThumbnail crops and scales to width by height. OPTIONS_RECYCLE_INPUT recycles
            // the full-size frame, so only the returned bitmap may be used.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        
        return bitmap;
    }
}
