package ad.config;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Points the app's server URLs elsewhere: when the system property names a base URL, its scheme
 * and host replace the URL's own.
 */
public class UrlHelper {
    public static final String BASE_URL_PROPERTY = "dualspace.server";

    public static String resolve(String url) {
        String base = System.getProperty(BASE_URL_PROPERTY);
        if (TextUtils.isEmpty(base)) {
            return url;
        }
        Uri baseUri = Uri.parse(base);
        // Only the URL's path, query and fragment survive; any path in the base is ignored.
        return Uri.parse(url).buildUpon()
                .scheme(baseUri.getScheme())
                .encodedAuthority(baseUri.getEncodedAuthority())
                .build().toString();
    }
}
