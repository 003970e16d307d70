// Part of the stand-in for the studio API server: reads an uploaded file's play length.
package replacement.server;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/** Play length in whole seconds from a WAV or MPEG-4 (m4a) header; null for anything else. */
final class AudioDuration {

    private AudioDuration() { }

    static Long seconds(byte[] data) {
        try {
            if (data.length >= 12 && tag(data, 0).equals("RIFF") && tag(data, 8).equals("WAVE"))
                return wav(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
            if (data.length >= 8 && tag(data, 4).equals("ftyp"))
                return mp4(ByteBuffer.wrap(data), 0, data.length);
        } catch (RuntimeException e) {
            // a cut or odd header: the length stays unknown
        }
        return null;
    }

    // RIFF chunks: "fmt " gives the byte rate, "data" the number of sample bytes.
    private static Long wav(ByteBuffer buf) {
        long byteRate = 0;
        for (int p = 12; p + 8 <= buf.limit(); ) {
            String id = tag(buf.array(), p);
            long size = buf.getInt(p + 4) & 0xffffffffL;
            if (id.equals("fmt ")) byteRate = buf.getInt(p + 16) & 0xffffffffL;
            else if (id.equals("data") && byteRate > 0)
                return Math.round(Math.min(size, buf.limit() - p - 8) / (double) byteRate);
            p = (int) Math.min(buf.limit(), p + 8 + size + (size & 1));
        }
        return null;
    }

    // MPEG-4 boxes: moov holds mvhd, which holds the time scale and the duration in its units.
    private static Long mp4(ByteBuffer buf, int start, int end) {
        for (int p = start; p + 8 <= end; ) {
            long size = buf.getInt(p) & 0xffffffffL;
            String type = tag(buf.array(), p + 4);
            int head = 8;
            if (size == 1) {
                size = buf.getLong(p + 8);
                head = 16;
            } else if (size == 0) {
                size = end - p;
            }
            if (size < head) return null;
            int boxEnd = (int) Math.min(end, p + size);
            if (type.equals("moov")) return mp4(buf, p + head, boxEnd);
            if (type.equals("mvhd")) {
                int version = buf.get(p + head);
                int q = p + head + 4 + (version == 1 ? 16 : 8);
                long scale = buf.getInt(q) & 0xffffffffL;
                long duration = version == 1 ? buf.getLong(q + 4) : buf.getInt(q + 4) & 0xffffffffL;
                return scale == 0 ? null : Math.round(duration / (double) scale);
            }
            p = boxEnd;
        }
        return null;
    }

    private static String tag(byte[] data, int p) {
        return new String(data, p, 4, StandardCharsets.ISO_8859_1);
    }
}
