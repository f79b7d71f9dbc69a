package com.ixtafen.ad.card.info;

import com.ixtafen.service.core.FileDownloader;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * One card of the more-games dialog, as read from the ad-card config: its texts, its store
 * package and link, and its material (type 1 an image, type 0 a video with a preview image).
 */
public class AdInfo {
    public String adId;
    public String adType;
    public String ad_group_id;
    public String ad_material_id;
    /**
     * Where the shown material came from ("img_online", "img_local", "vid_online", "vid_local");
     * empty until the material is on the device.
     */
    public String ad_material_type = "";
    public String title;
    public String caption;
    public String desc;
    public String button;
    public String pkg;
    public String link;
    public String url;
    public String img;
    public String video;
    public String mime;
    public String hash;
    public String defHash;
    public boolean localFirst;
    public int weight;
    public int type;
    public boolean isCurrentItem;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getType() {
        return type;
    }

    /**
     * The material already on the device (the downloaded copy of url), opened for reading; null
     * when it has not been downloaded. The caller closes it.
     */
    public AdFileDescriptor getAdFileDescriptor() {
        // A missing file, or a directory at that path, counts as not downloaded.
        File file = FileDownloader.getFile(url);
        if (!file.isFile()) {
            return null;
        }
        try {
            AdFileDescriptor descriptor = new AdFileDescriptor(file);
            // Set only once the file is open. Type 1 gives "img_local" and any other type gives
            // "vid_local".
            ad_material_type = (type == 1 ? "img" : "vid") + "_local";
            return descriptor;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * An open material file: its path, and its descriptor with the range to read.
     */
    public static class AdFileDescriptor {
        public final String path;
        public final FileDescriptor fileDescriptor;
        /**
         * The range always covers the whole file, from 0 to its length.
         */
        public final long start;
        public final long length;
        /**
         * The stream is kept because closing it also invalidates fileDescriptor.
         */
        private final FileInputStream stream;

        AdFileDescriptor(File file) throws IOException {
            stream = new FileInputStream(file);
            path = file.getAbsolutePath();
            fileDescriptor = stream.getFD();
            start = 0;
            length = file.length();
        }

        /**
         * Errors on close are ignored. fileDescriptor must not be used after this.
         */
        public void close() {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }
}
