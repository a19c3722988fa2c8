package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.draderia.makemp3cut.network.HttpClient;

import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the device and the internet give the app on this host, for the start and the tests: the
 * API server stand-in, with HttpClient's server setting pointed at it, and the media store
 * stand-in, registered for the authority "media" as the device has it.
 */
public final class Host {

    private static ApiServer server;

    private Host() {
    }

    /**
     * Starts the API server once (with the catalogue's own config) and registers a new, empty
     * media store, with no cursors on record. FileProvider keeps the storage roots it first saw in
     * a static cache; a device's roots never change, but each run here has a storage folder of its
     * own, so the cache is emptied.
     */
    public static ApiServer setUp() throws Exception {
        if (server == null) {
            server = new ApiServer(new File("stubs/catalogue"));
        }
        server.setConfig(null);
        System.setProperty(HttpClient.SERVER_PROPERTY, server.url());
        MediaStoreProvider.CURSORS.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        return server;
    }

    /**
     * Runs what the main looper holds until the condition is met, giving the network and worker
     * threads time in between, as much on the main looper's clock as on the wall clock; fails
     * after ten seconds.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
