package com.evdarix.mlks.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.evdarix.lib.mlkc.utilities.logger.Log;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Utility class to manage and encapsulate image loading with the Glide library.
 * <p>
 * If the ETag of an image is available in the local preferences, the image is loaded with Glide
 * using the ETag as signature, then a HEAD request checks whether it is still up to date (a GET
 * request is sent if it is not, or if the load failed). If the ETag is not present in the local
 * preferences, a GET request is sent and the image is loaded once the response is received.
 */
public final class GlideUtils {

    /**
     * Tag used to identify logs from this class. Useful for log filtering in Logcat.
     */
    @NonNull
    public static final String LOG_TAG = "GlideUtils";

    /**
     * Created lazily by the first load() call and shared by every later call. While it is null,
     * sendHeadRequest and sendGetRequest send nothing.
     */
    @Nullable
    public static RequestQueue requestQueue;

    /**
     * Requests sent without a tag can only be cancelled through cancelAllRequest().
     */
    public static void load(@NonNull Context context,
                            @NonNull String imageUrl,
                            @NonNull ImageView targetImageView) {
        load(context, imageUrl, targetImageView, null);
    }

    /**
     * Loads an image in a given {@link ImageView} using the Glide library. An optimisation is
     * done to avoid requesting already up to date images in order to save network resources.
     * <p>
     * This is done by trying to acquire locally the Etag that is used server-side to ensure
     * client is up to date. If we have the Etag in the local preferences we simply load the
     * ImageView with Glide and configure the signature parameter. Once the image is loaded, a
     * HEAD request checks that it is indeed up to date; if loading fails, a GET request is sent.
     * <p>
     * If we did not find the Etag, then we perform a GET request before loading Glide with the
     * downloaded resource.
     *
     * @param context         the context used for preferences, network requests and Glide.
     * @param imageUrl        the url of the image to load in the ImageView.
     * @param targetImageView the ImageView instance in which to load the resource.
     * @param tag             a request tag to cancel requests with same tag through
     *                        {@link #cancelAllRequest(String)}.
     */
    public static void load(@NonNull Context context,
                            @NonNull String imageUrl,
                            @NonNull ImageView targetImageView,
                            @Nullable String tag) {
        // The queue is built once from the first caller's context and reused for every later
        // context.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }

        // ImageLoadHandler allows to receive callback from the network requests
        ImageLoadHandler imageLoadHandler = new ImageLoadHandler(context, imageUrl, targetImageView);

        // First try to get the ETag locally
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The key is the full URL, so the same image reached through two URLs has two stored
        // ETags. An empty string means no ETag is known.
        String etag = preferences.getString("glide_signature_" + imageUrl, "");

        // An empty ETag counts as absent. With no ETag and no connection nothing is loaded, and
        // the view keeps what it shows.
        if (!etag.isEmpty()) {
            loadImageWithSignature(context, imageUrl, etag, targetImageView, imageLoadHandler, tag);
        }
        /*
        If ETag was not present locally we send a GET request to retrieve image buffer, and
        cache it locally with Glide
         */
        else if (Utils.isConnected(context)) {
            // Here the image appears only after the GET response arrives and ImageLoadHandler has
            // stored its ETag.
            sendGetRequest(imageUrl, imageLoadHandler, tag);
        }
    }

    /**
     * Cancels every queued request, whatever its tag.
     */
    public static void cancelAllRequest() {
        if (requestQueue != null) {
            requestQueue.cancelAll(request -> true);
        }
    }

    /**
     * A null tag cancels nothing.
     */
    public static void cancelAllRequest(@Nullable String tag) {
        if (requestQueue != null && tag != null) {
            requestQueue.cancelAll(tag);
        }
    }

    /**
     * The ETag is the Glide signature, so a new ETag gives a new cache key and the disk entry
     * stored under the old one is not reused.
     */
    public static void loadImageWithSignature(@NonNull Context context,
                                              @NonNull String imageUrl,
                                              @NonNull String signature,
                                              @NonNull ImageView targetImageView,
                                              @NonNull Handler handler,
                                              @Nullable String tag) {
        // Creating signature
        ObjectKey key = new ObjectKey(signature);

        RequestOptions glideOptions = new RequestOptions()
                .signature(key)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate();

        Glide
                .with(context)
                .asBitmap()
                .load(imageUrl)
                .apply(glideOptions)
                .listener(new RequestListener<Bitmap>() {
                    // Returning false lets Glide carry on with its usual failure handling on the
                    // target. The GET retry only runs while connected.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e,
                                                Object model,
                                                Target<Bitmap> target,
                                                boolean isFirstResource) {
                        if (Utils.isConnected(context)) {
                            retryImageFetch(imageUrl, handler, tag);
                        }
                        return false;
                    }

                    // Returning false lets Glide put the bitmap into the view; the HEAD check runs
                    // after the image is shown. The reload in ImageLoadHandler has no listener, so
                    // it does not trigger another HEAD.
                    @Override
                    public boolean onResourceReady(Bitmap resource,
                                                   Object model,
                                                   Target<Bitmap> target,
                                                   DataSource dataSource,
                                                   boolean isFirstResource) {
                        if (Utils.isConnected(context)) {
                            retrySignatureCheck(context, imageUrl, handler, tag);
                        }
                        return false;
                    }
                })
                .into(targetImageView);
    }

    public static void retryImageFetch(String imageUrl, Handler handler, String tag) {
        sendGetRequest(imageUrl, handler, tag);
    }

    public static void retrySignatureCheck(Context context,
                                           String imageUrl,
                                           Handler handler,
                                           String tag) {
        sendHeadRequest(context, imageUrl, handler, tag);
    }

    /**
     * Sends a HEAD request to the input url, and fetches the image again if the returned ETag
     * differs from the one stored in the local preferences.
     */
    public static void sendHeadRequest(@NonNull Context context,
                                       @NonNull final String imageUrl,
                                       @NonNull final Handler handler,
                                       @Nullable String tag) {
        if (requestQueue != null) {
            Request<?> headersRequest = new Request<Object>(Request.Method.HEAD,
                    imageUrl,
                    error -> {
                        // A failed check is only logged; the image already shown stays.
                        Log.e(LOG_TAG, String.format((Locale) null, "Error during HEAD request on image resource: %s", imageUrl));
                    }) {

                @NonNull
                @Override
                public Response<Object> parseNetworkResponse(@NonNull NetworkResponse response) {
                    // If the response has no ETag header, etag is null, the comparison below fails
                    // and a full GET follows.
                    String etag = response.headers.get("ETag");
                    String storedEtag = PreferenceManager
                            .getDefaultSharedPreferences(context)
                            .getString("glide_signature_" + imageUrl, "");

                    // If Etag stored locally does not correspond to remote Etag,
                    // load the image fresh from remote
                    if (!storedEtag.equals(etag)) {
                        // This runs on a Volley worker thread, because Volley calls
                        // parseNetworkResponse off the main thread.
                        retryImageFetch(imageUrl, handler, tag);
                    }


                    // The result carries no data; deliverResponse ignores it.
                    return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                }

                @Override
                public void deliverResponse(Object response) {
                    // Do nothing
                }

                // Returning the tag lets cancelAllRequest(tag) match this request.
                @Override
                public Object getTag() {
                    return tag;
                }

            };
            // Volley's own cache is bypassed, so every check reaches the server.
            headersRequest.setShouldCache(false);

            requestQueue.add(headersRequest);
        }

    }

    /**
     * Sends a GET request to http service to retrieve ETag and buffer from input url.
     */
    public static void sendGetRequest(@NonNull String imageUrl, @NonNull Handler handler, @Nullable String tag) {
        if (requestQueue != null) {
            Request<?> getRequest = new Request<Object>(Request.Method.GET,
                    imageUrl,
                    error -> Log.e(LOG_TAG, String.format((Locale) null, "Error during GET request on image resource: %s", imageUrl))) {
                @NonNull
                @Override
                public Response<Object> parseNetworkResponse(@NonNull NetworkResponse response) {
                    // Retrieving the ETag from the http response header
                    String etag = response.headers.get("ETag");

                    /* Generating a Message to send to the enclosing Glide ImageLoadHandler instance.
                    The message will be received in the handleMessage method.
                     */
                    Message message = handler.obtainMessage(2016);
                    // The code 2016 must match the check in ImageLoadHandler.handleMessage, or the
                    // message is ignored.
                    Bundle bundle = message.getData();
                    bundle.putString("GLIDE_LOAD_ETAG_KEY", etag);
                    bundle.putByteArray("GLIDE_LOAD_BUFF_KEY", response.data);
                    message.setData(bundle);

                    // ...Send message so the handler loads the image
                    handler.sendMessage(message);

                    return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                }

                @Override
                public void deliverResponse(Object response) {
                    // Do nothing
                }

                @Override
                public Object getTag() {
                    return tag;
                }
            };
            // Skipping Volley's cache means each GET downloads the body again.
            getRequest.setShouldCache(false);

            requestQueue.add(getRequest);
        }
    }

    public static String getLogTag() {
        return LOG_TAG;
    }

    /**
     * Receives GET results posted from Volley threads. The view is held weakly so that a pending
     * request does not keep it in memory.
     */
    public static final class ImageLoadHandler extends Handler {

        @NonNull
        public final Context context;

        @NonNull
        public final String imageUrl;

        @NonNull
        public final WeakReference<ImageView> imageViewRef;

        public ImageLoadHandler(@NonNull Context context,
                                @NonNull String imageUrl,
                                @NonNull ImageView targetImageView) {
            // Binds to the Looper of the constructing thread, and handleMessage runs there.
            // Android throws if that thread has no Looper, so load() must be called from a Looper
            // thread such as the main thread.
            super();

            this.context = context;
            this.imageUrl = imageUrl;
            this.imageViewRef = new WeakReference<>(targetImageView);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Other message codes are ignored.
            if (msg.what != 2016) {
                return;
            }

            // Retrieving ETag
            Bundle msgBundle = msg.getData();
            // Bundle.getString returns the default when the stored value is null, so a response
            // without an ETag reads as "" here.
            String etag = msgBundle.getString("GLIDE_LOAD_ETAG_KEY", "");
            byte[] buff = msgBundle.getByteArray("GLIDE_LOAD_BUFF_KEY");

            // The view may have been garbage collected while the request was in flight.
            ImageView targetImageView = this.imageViewRef.get();

            // Without an ETag nothing is stored and the image is not shown. buff is only checked
            // for presence; Glide fetches the image by URL.
            if (!etag.isEmpty() && buff != null && targetImageView != null) {
                // Storing the ETag makes later load() calls take the signature path instead of a
                // GET.
                PreferenceManager
                        .getDefaultSharedPreferences(context)
                        .edit()
                        .putString("glide_signature_" + imageUrl, etag)
                        .apply();

                // We load the image that was sent
                try {
                    // Glide.with throws IllegalArgumentException when the context is a destroyed
                    // activity; the load is then dropped silently.
                    Glide.with(context)
                            .asBitmap()
                            .load(imageUrl)
                            .apply(new RequestOptions()
                                    .dontAnimate()
                                    .signature(new ObjectKey(etag))
                                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                            .into(targetImageView);
                } catch (IllegalArgumentException illegalArgumentException) {
                }
            }
        }
    }
}
