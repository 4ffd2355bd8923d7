package com.evdarix.mlks.utils;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.evdarix.mlks.config.menu.KSMenuTypeItem;
import com.evdarix.mlks.core.KSRootActivity;

import java.net.URI;
import java.util.List;
import java.util.Locale;

/**
 * The app's deep links, evdarix://<package>/<screen>[/<id>]: a menu screen by its type name
 * (kiosk, library, offers, settings, ...), feeds/<feed id> or article/<article id>. The
 * configuration's deepLink hook is asked first.
 */
public final class DeepLinkingUtils {

    private DeepLinkingUtils() {
    }

    /**
     * @return true when the link opened a screen
     */
    public static boolean parseDeeplink(@NonNull KSRootActivity activity, @NonNull String deeplink) {
        try {
            if (activity.getAppConfiguration().deepLink(activity, new URI(deeplink))) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        List<String> segments = Uri.parse(deeplink).getPathSegments();
        if (segments.isEmpty()) {
            return false;
        }
        String screen = segments.get(0).toUpperCase(Locale.ROOT);
        String id = segments.size() > 1 ? segments.get(1) : null;
        if (screen.equals("FEEDS") && id != null) {
            activity.onDisplayFeedAsked(id);
            return true;
        }
        if (screen.equals("ARTICLE") && id != null) {
            activity.goToArticleWithLoading(false, id);
            return true;
        }
        for (KSMenuTypeItem type : KSMenuTypeItem.values()) {
            if (type.name().equals(screen) && type != KSMenuTypeItem.SEPARATOR) {
                activity.onDisplayMenuAsked(type);
                return true;
            }
        }
        return false;
    }
}
