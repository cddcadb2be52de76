/*
 * A stream copy helper that reads in 8 KiB chunks until end of stream and writes each chunk
 * straight out.
 */
package streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {
    private StreamUtils() {
    }

    /**
     * Copies everything left in in to out and returns the byte count. Neither stream is closed.
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int read;
        // read returns -1 at end of stream. Only the bytes actually read in each pass are written
        // and counted.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            total += read;
        }
        return total;
    }
}
