/*
 * Two things merged into one class: the base of the API-level system-bar controllers
 * (InsetsControllerApi26/30/35: show, hide, and transient bars on swipe), and static helpers of
 * the update check (the download link and the version comparison).
 */
package unnamed;

import java.math.BigInteger;
import java.net.URL;

public abstract class AppUtils {
    /** Origin of the check_update endpoint; a relative download link is resolved against it. */
    private static final String UPDATE_ENDPOINT = "https://updates.example/api.php";

    public abstract void showBars();

    public abstract void hideBars();

    public abstract void setTransientBarsBehavior();

    /** The trimmed apk_url/download_url; a relative link is taken from the update server. */
    public static String resolveDownloadUrl(String url) {
        String link = url == null ? "" : url.trim();
        if (link.isEmpty() || link.startsWith("http://") || link.startsWith("https://")) {
            return link;
        }
        try {
            return new URL(new URL(UPDATE_ENDPOINT), link).toString();
        } catch (Exception e) {
            return link;
        }
    }

    /**
     * Compares dot-separated versions part by part as numbers (non-digits ignored, missing parts
     * 0): "1.0.10" is newer than "1.0.9", "1.1" equals "1.1.0".
     */
    public static boolean isNewerVersion(String latest, String current) {
        String[] latestParts = latest.trim().split("\\.");
        String[] currentParts = current.trim().split("\\.");
        int count = Math.max(latestParts.length, currentParts.length);
        for (int i = 0; i < count; i++) {
            int order = versionNumber(latestParts, i).compareTo(versionNumber(currentParts, i));
            if (order != 0) {
                return order > 0;
            }
        }
        return false;
    }

    private static BigInteger versionNumber(String[] parts, int index) {
        String digits = index < parts.length ? parts[index].replaceAll("[^0-9]", "") : "";
        return digits.isEmpty() ? BigInteger.ZERO : new BigInteger(digits);
    }
}
