/*
 * Shows a list of ad cards as RecyclerView pages, each either a video card or an image card chosen
 * by the item's type. Binding records the item on its holder, shows the item's local file if
 * getAdFileDescriptor returns one, and otherwise downloads the image or video with FileDownloader
 * and applies the result only if the holder is still bound to that item. Video pages show a
 * thumbnail taken with MediaMetadataRetriever and cached per key; the current item plays in a
 * looping MediaPlayer drawn on a TextureView, and other items are paused. Work moves between
 * SdkThreadPool threads and the main thread through runOnIoThread and runOnUiThread, which both
 * drop tasks once onDestroy has set isDestroyed.
 */
package com.ixtafen.ad.card.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.ad.card.R;
import com.ixtafen.ad.card.info.AdInfo;
import com.ixtafen.ad.card.info.ConfigInfo;
import com.ixtafen.lib.core.tools.SdkThreadPool;
import com.ixtafen.lib.log.IxtafenLog;
import com.ixtafen.service.core.FileDownloader;
import com.ixtafen.service.core.ImageLoader;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardPagerAdapter extends RecyclerView.Adapter<CardPagerAdapter.ViewHolder> {

    /**
     * Thumbnails of this adapter's pages, keyed by the caller's key, here the file path. onDestroy
     * recycles and clears them; another live adapter keeps its own.
     */
    private final Map<String, Bitmap> videoFrameCache = new HashMap<>();
    /**
     * The caller's list itself, not a copy; item count, view types and click lookups all read it
     * directly.
     */
    private final List<AdInfo> infoList;
    private final ConfigInfo configInfo;
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Bound to the main looper so runOnUiThread can post view work from download callbacks and
     * pool threads.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One downloader per adapter, so onDestroy can stop every download this adapter started.
     */
    private final FileDownloader fileDownloader = new FileDownloader();
    /**
     * Every video holder is added when it is created and stays here until onDestroy releases its
     * player, including holders RecyclerView has since recycled.
     */
    private final List<VideoViewHolder> videoHolders = new ArrayList<>();

    /**
     * Set only by onDestroy and checked both when a task is queued and again when it runs, so
     * tasks queued before teardown do nothing afterwards.
     */
    private boolean isDestroyed = false;

    private OnClickListener onClickListener;

    public CardPagerAdapter(List<AdInfo> infoList, ConfigInfo configInfo) {
        this.infoList = infoList;
        this.configInfo = configInfo;
    }

    /**
     * Fills the title, description and button text, then shows the image from the item's local
     * file, or a placeholder and progress bar while adInfo.img downloads.
     */
    private void bindImageHolder(Context context, ViewHolder viewHolder, AdInfo adInfo) {
        ImageViewHolder holder = (ImageViewHolder) viewHolder;
        holder.progressBar.setVisibility(View.GONE);
        // Button labels longer than 12 characters, for example 13, get a 14sp text size to fit the
        // button.
        if (adInfo.button != null && adInfo.button.length() > 12) {
            holder.tvGo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        holder.titleView.setText(adInfo.getTitle());
        holder.contentView.setText(adInfo.getDesc());
        holder.tvGo.setText(adInfo.button);
        AdInfo.AdFileDescriptor fileDescriptor = adInfo.getAdFileDescriptor();
        if (fileDescriptor == null) {
            holder.imageView.setVisibility(View.INVISIBLE);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.imageView.setImageResource(R.drawable.nac_ic_no_img);
            holder.progressBar.setVisibility(View.VISIBLE);
            // The callback may arrive on a non-main thread, so view changes go through
            // runOnUiThread. The holder may have been rebound to another item by then, in which
            // case the result is ignored.
            fileDownloader.download(adInfo.img, new FileDownloader.OnDownloadCallback() {
                @Override
                public void onDownload(FileDownloader.FileInfo fileInfo, FileDownloader.Result result) {
                    if (viewHolder.boundAdInfo != adInfo) return;
                    // With state 2 the downloaded file at fileInfo.path is shown and the item is
                    // marked "img_online".
                    if (result.state == 2) {
                        adInfo.ad_material_type = "img_online";
                        runOnUiThread(() -> {
                            holder.progressBar.setVisibility(View.GONE);
                        });
                        loadByGlide(fileInfo.path, holder.imageView);
                    } else if (result.state == -1) {
                        runOnUiThread(() -> {
                            holder.imageView.setVisibility(View.VISIBLE);
                            holder.progressBar.setVisibility(View.GONE);
                        });
                        AdInfo.AdFileDescriptor fd = adInfo.getAdFileDescriptor();
                        if (fd != null) {
                            adInfo.ad_material_type = "img_local";
                            loadByGlide(fd.path, holder.imageView);
                            // loadByGlide only uses the path, so the descriptor can be closed as
                            // soon as the load is queued.
                            fd.close();
                        }
                    }
                }
            });
        } else {
            loadByGlide(fileDescriptor.path, holder.imageView);
            fileDescriptor.close();
        }
    }

    /**
     * Fills the text views like the image card, shows a thumbnail or placeholder, then either
     * plays or pauses the local video through initPlayView or downloads adInfo.video first.
     */
    private void bindVideoHolder(Context context, ViewHolder viewHolder, AdInfo adInfo) {
        VideoViewHolder holder = (VideoViewHolder) viewHolder;
        holder.progressBar.setVisibility(View.GONE);
        if (adInfo.button != null && adInfo.button.length() > 12) {
            holder.tvGo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        holder.titleView.setText(adInfo.getTitle());
        holder.contentView.setText(adInfo.getDesc());
        holder.tvGo.setText(adInfo.button);
        holder.textureLayout.setVisibility(View.VISIBLE);

        AdInfo.AdFileDescriptor fileDescriptor = adInfo.getAdFileDescriptor();
        if (fileDescriptor != null) {
            // The descriptor stays open here because initPlayView may hand it to playVideo, which
            // closes it after starting playback.
            loadByGlideVideo(fileDescriptor.path, fileDescriptor.fileDescriptor, fileDescriptor.start, fileDescriptor.length, holder.imageView);
        } else {
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.imageView.setImageResource(R.drawable.nac_ic_no_img);
        }

        if (fileDescriptor == null) {
            holder.imageView.setVisibility(View.INVISIBLE);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.imageView.setImageResource(R.drawable.nac_ic_no_img);
            holder.progressBar.setVisibility(View.VISIBLE);
            fileDownloader.download(adInfo.video, new FileDownloader.OnDownloadCallback() {
                @Override
                public void onDownload(FileDownloader.FileInfo fileInfo, FileDownloader.Result result) {
                    if (viewHolder.boundAdInfo != adInfo) return;
                    if (result.state == 2) {
                        runOnUiThread(() -> {
                            holder.progressBar.setVisibility(View.GONE);
                        });
                        AdInfo.AdFileDescriptor fd = adInfo.getAdFileDescriptor();
                        // isCurrentItem is read when the download finishes, so a page the user has
                        // moved on from only gets a still image from the file path instead of
                        // playback.
                        if (adInfo.isCurrentItem) {
                            adInfo.ad_material_type = "vid_online";
                            playVideo(context, holder, fd);
                        } else {
                            adInfo.ad_material_type = "vid_online";
                            loadByGlide(fd.path, holder.imageView);
                            fd.close();
                        }
                    } else if (result.state == -1) {
                        runOnUiThread(() -> {
                            holder.imageView.setVisibility(View.VISIBLE);
                            holder.progressBar.setVisibility(View.GONE);
                        });
                        AdInfo.AdFileDescriptor fd = adInfo.getAdFileDescriptor();
                        if (fd != null) {
                            adInfo.ad_material_type = "vid_local";
                            if (adInfo.isCurrentItem) {
                                playVideo(context, holder, fd);
                            } else {
                                loadByGlide(fd.path, holder.imageView);
                                fd.close();
                            }
                        }
                    }
                }
            });
        } else {
            // With a local file the holder either resumes, starts or pauses playback depending on
            // whether this item is the current page.
            initPlayView(context, holder, adInfo, fileDescriptor);
        }
    }

    /**
     * Returns the cached frame for key, or decodes one frame from the given region of fd. Only
     * non-null, unrecycled frames are cached; a failed decode returns null and is retried on the
     * next call for that key.
     */
    @Nullable
    public Bitmap getVideoThumb(String key, FileDescriptor fd, long offset, long length) {
        if (videoFrameCache.containsKey(key)) {
            return videoFrameCache.get(key);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The retriever is released in the finally block once the frame is taken.
            retriever.setDataSource(fd, offset, length);
            Bitmap bitmap = retriever.getFrameAtTime();
            if (bitmap != null && !bitmap.isRecycled()) {
                videoFrameCache.put(key, bitmap);
                return bitmap;
            }
        } catch (Exception e) {
            IxtafenLog.logLibError("IxtafenAdCard", "获取视频帧失败", e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
                // ignore
            }
        }
        return null;
    }

    /**
     * For the current page, a holder whose adId matches this item already has the video loaded, so
     * only the thumbnail is hidden and playback resumes; otherwise the adId is recorded and
     * playVideo loads the file from the start. Other pages are paused if playing.
     */
    private void initPlayView(Context context, VideoViewHolder holder, AdInfo adInfo, AdInfo.AdFileDescriptor fileDescriptor) {
        if (adInfo.isCurrentItem) {//当前播放的
            if (holder.adId != null && holder.adId.equals(adInfo.adId)) { //已经初始化了
                holder.imageView.setVisibility(View.GONE);
                runOnIoThread(() -> {
                    try {
                        holder.mediaPlayer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } else {//还没有初始化
                holder.setAdId(adInfo.adId);
                playVideo(context, holder, fileDescriptor);
            }
        } else {
            try {
                runOnIoThread(() -> {
                    if (holder.mediaPlayer.isPlaying()) {
                        holder.mediaPlayer.pause();
                    }
                });
            } catch (Exception e) {
                holder.imageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Can be called from any thread: the visibility, scale type and ImageLoader call are all moved
     * onto the main thread.
     */
    private void loadByGlide(String path, ImageView imageView) {
        if (isDestroyed) return;
        runOnUiThread(() -> {
            imageView.setVisibility(View.VISIBLE);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageLoader.load(imageView, path);
        });
    }

    /**
     * Sets visibility directly, so it must be called on the main thread; the frame is decoded on a
     * pool thread and then applied on the main thread.
     */
    private void loadByGlideVideo(String key, FileDescriptor descriptor, long offset, long length, ImageView imageView) {
        if (isDestroyed) return;
        imageView.setVisibility(View.VISIBLE);
        runOnIoThread(() -> {
            Bitmap bitmap = getVideoThumb(key, descriptor, offset, length);
            runOnUiThread(() -> {
                if (bitmap != null && !bitmap.isRecycled()) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageBitmap(bitmap);
                }
            });
        });
    }

    /**
     * Returning false tells MediaPlayer the error was not handled, so its completion listener is
     * called.
     */
    private static boolean onPlayerError(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    /**
     * Runs on a pool thread: resets the player, reads the descriptor's region, prepares
     * synchronously, starts and closes the descriptor. The prepared listener adds an info listener
     * that hides the thumbnail once the first video frame renders. On any exception the player is
     * rebuilt on the main thread and the same steps are tried once more.
     */
    private void playVideo(Context context, VideoViewHolder holder, AdInfo.AdFileDescriptor fileDescriptor) {
        runOnIoThread(() -> {
            try {
                holder.mediaPlayer.setOnPreparedListener(player -> {
                    player.setOnInfoListener((mediaPlayer, what, extra) -> {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            runOnUiThread(() -> {
                                holder.imageView.setVisibility(View.GONE);
                            });
                        }
                        return true;
                    });
                    player.setLooping(true);
                });
                // Returns a player that may have played an earlier item to the idle state, where
                // setDataSource is allowed.
                holder.mediaPlayer.reset();
                holder.mediaPlayer.setDataSource(fileDescriptor.fileDescriptor, fileDescriptor.start, fileDescriptor.length);
                holder.mediaPlayer.prepare();
                holder.mediaPlayer.start();
                fileDescriptor.close();
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> {
                    // createPlayer replaces the TextureView, so it runs on the main thread before
                    // the retry goes back to a pool thread; the new player needs no reset because
                    // it is already idle.
                    holder.createPlayer(context);
                    runOnIoThread(() -> {
                        holder.mediaPlayer.setOnPreparedListener(player -> {
                            player.setOnInfoListener((mediaPlayer, what, extra) -> {
                                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                    runOnUiThread(() -> {
                                        holder.imageView.setVisibility(View.GONE);
                                    });
                                }
                                return true;
                            });
                            player.setLooping(true);
                        });
                        try {
                            holder.mediaPlayer.setDataSource(fileDescriptor.fileDescriptor, fileDescriptor.start, fileDescriptor.length);
                            holder.mediaPlayer.prepare();
                            holder.mediaPlayer.start();
                            fileDescriptor.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    });
                });
            }
        });
    }

    /**
     * Queues work on SdkThreadPool; used for MediaPlayer calls that can block, such as prepare,
     * and for thumbnail decoding.
     */
    private void runOnIoThread(Runnable runnable) {
        if (isDestroyed) return;
        SdkThreadPool.run(() -> {
            if (isDestroyed) return;
            runnable.run();
        });
    }

    private void runOnUiThread(Runnable runnable) {
        if (isDestroyed) return;
        // On the main thread the task runs at once instead of being posted, so its changes are
        // seen by the code that follows it.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> {
                if (isDestroyed) return;
                runnable.run();
            });
        } else {
            runnable.run();
        }
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type is used directly as the view type: 0 gives a video holder in
        // onCreateViewHolder, any other value an image holder.
        return infoList.get(position).getType();
    }

    /**
     * Must be called on teardown: stops downloads and recycles this adapter's frame cache. Players in
     * holders are released here too.
     */
    public void onDestroy() {
        // Set first so every task still queued on the pool or the handler returns without touching
        // views or players.
        isDestroyed = true;
        fileDownloader.stop();
        for (Bitmap bitmap : videoFrameCache.values()) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        videoFrameCache.clear();
        for (VideoViewHolder videoHolder : videoHolders) {
            videoHolder.releasePlayer();
        }
        videoHolders.clear();
        imageLoader.onDestroy();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Type 0 binds a video card and type 1 an image card; for any other type only boundAdInfo is
     * updated.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        AdInfo adInfo = infoList.get(position);
        // Set before binding so callbacks started by this bind pass the identity check while those
        // from an earlier bind of this holder fail it.
        holder.boundAdInfo = adInfo;
        if (adInfo.getType() == 0) {
            bindVideoHolder(context, holder, adInfo);
        } else if (adInfo.getType() == 1) {
            bindImageHolder(context, holder, adInfo);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nac_item_video_layout, parent, false);
            VideoViewHolder videoHolder = new VideoViewHolder(view);
            // Tracked so onDestroy can release this holder's MediaPlayer.
            videoHolders.add(videoHolder);
            return videoHolder;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nac_item_image_layout, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof VideoViewHolder) {
            ((VideoViewHolder) holder).setAdId(null);
        }
    }

    // 视频控制器
    private class VideoViewHolder extends ViewHolder {

        /**
         * Replaced by createPlayer and set to null by releasePlayer.
         */
        public MediaPlayer mediaPlayer;
        /**
         * Id of the ad whose video was last loaded into mediaPlayer; initPlayView compares it to
         * decide between resume and reload.
         */
        public String adId = null;
        public FrameLayout textureLayout;
        public ImageView imageView;
        public TextView titleView;
        public TextView contentView;
        public ProgressBar progressBar;

        /**
         * The player and TextureView are created here, before the first bind, so the surface can
         * attach while the page is laid out.
         */
        public VideoViewHolder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();
            imageView = itemView.findViewById(R.id.ivImage);
            titleView = itemView.findViewById(R.id.tvTitle);
            contentView = itemView.findViewById(R.id.tvContent);
            textureLayout = itemView.findViewById(R.id.textureViewLayout);
            progressBar = itemView.findViewById(R.id.progressBar);
            createPlayer(context);
        }

        /**
         * Stops, resets and releases the player, ignoring any exception; mediaPlayer is null
         * afterwards, so a second call does nothing.
         */
        private void releasePlayer() {
            try {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            } catch (Exception ignore) {
                // ignore
            }
        }

        public void setAdId(String adId) {
            this.adId = adId;
        }

        /**
         * Releases any old player and makes a new looping one, then swaps in a fresh TextureView
         * whose listener connects it to the player once its surface is available.
         */
        public void createPlayer(Context context) {
            releasePlayer();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnErrorListener((mp, what, extra) -> onPlayerError(mp, what, extra));
            textureLayout.removeAllViews();
            TextureView textureView = new TextureView(context);
            textureView.setSurfaceTextureListener(new SurfaceListener());
            textureLayout.addView(textureView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        /**
         * Wraps each available SurfaceTexture in a Surface for the holder's current player and
         * releases that Surface when the texture goes away.
         */
        private class SurfaceListener implements TextureView.SurfaceTextureListener {
            private Surface surface;

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                // A new Surface is made each time the texture becomes available, since
                // onSurfaceTextureDestroyed releases the previous one.
                surface = new Surface(surfaceTexture);
                try {
                    if (mediaPlayer == null) {
                        createPlayer(itemView.getContext());
                    }
                    mediaPlayer.setSurface(surface);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // Returning true lets the TextureView release the SurfaceTexture; the Surface made
                // for it is released here.
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        }
    }

    /**
     * Base holder for both card types: holds the button and the item last bound, which download
     * callbacks compare against from other threads, hence volatile.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvGo;
        private volatile AdInfo boundAdInfo;

        public ViewHolder(View itemView) {
            super(itemView);
            tvGo = itemView.findViewById(R.id.tvGo);
            tvGo.setOnClickListener(v -> {
                // The position can be -1 while an update is pending, or outside the list after it
                // shrinks; such clicks are ignored.
                int pos = getAdapterPosition();
                if (pos < 0 || pos >= infoList.size()) return;
                onClickListener.onClick(this, infoList.get(pos), pos);
            });
        }
    }

    /**
     * Looks up the same view ids as the video holder but never creates a player.
     */
    private class ImageViewHolder extends ViewHolder {
        public ImageView imageView;
        public TextView titleView;
        public TextView contentView;
        public FrameLayout textureLayout;
        public ProgressBar progressBar;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.ivImage);
            titleView = itemView.findViewById(R.id.tvTitle);
            contentView = itemView.findViewById(R.id.tvContent);
            textureLayout = itemView.findViewById(R.id.textureViewLayout);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * Receives the holder whose button was tapped, its item and the item's position in the list.
     */
    public interface OnClickListener {
        void onClick(ViewHolder holder, AdInfo adInfo, int index);
    }
}
