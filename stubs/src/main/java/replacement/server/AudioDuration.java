// Part of the stand-in for the studio API server: reads an uploaded file's play length.
package replacement.server;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/** Play length in whole seconds from a WAV, MPEG-4 (m4a) or MPEG audio (MP3) file; null for anything else. */
final class AudioDuration {

    private AudioDuration() { }

    static Long seconds(byte[] data) {
        try {
            if (data.length >= 12 && tag(data, 0).equals("RIFF") && tag(data, 8).equals("WAVE"))
                return wav(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
            if (data.length >= 8 && tag(data, 4).equals("ftyp"))
                return mp4(ByteBuffer.wrap(data), 0, data.length);
            return mpeg(data);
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

    // MPEG audio bit rates in kbit/s by bit rate index: MPEG-1 layers I, II, III; MPEG-2 and 2.5 layer I; layers II and III.
    private static final int[][] KBPS = {
        {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
        {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
        {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
        {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
        {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    private static final int[] MPEG1_RATES = {44100, 48000, 32000};

    // MPEG audio (MP3): an ID3v2 tag may come first; then each frame header gives its samples, sample rate and length.
    private static Long mpeg(byte[] d) {
        int p = 0;
        if (d.length >= 10 && tag(d, 0).startsWith("ID3"))
            p = 10 + ((d[6] & 0x7f) << 21 | (d[7] & 0x7f) << 14 | (d[8] & 0x7f) << 7 | d[9] & 0x7f);
        double seconds = 0;
        while (p + 4 <= d.length && (d[p] & 0xff) == 0xff && (d[p + 1] & 0xe0) == 0xe0) {
            int version = d[p + 1] >> 3 & 3; // 3: MPEG-1, 2: MPEG-2, 0: MPEG-2.5
            int layer = 4 - (d[p + 1] >> 1 & 3);
            int bitrate = d[p + 2] >> 4 & 15, rateIndex = d[p + 2] >> 2 & 3, padding = d[p + 2] >> 1 & 1;
            if (version == 1 || layer == 4 || bitrate == 0 || bitrate == 15 || rateIndex == 3) break;
            int kbps = KBPS[version == 3 ? layer - 1 : layer == 1 ? 3 : 4][bitrate];
            int rate = MPEG1_RATES[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            int samples = layer == 1 ? 384 : layer == 3 && version != 3 ? 576 : 1152;
            seconds += samples / (double) rate;
            p += layer == 1 ? (12000 * kbps / rate + padding) * 4 : samples / 8 * 1000 * kbps / rate + padding;
        }
        return seconds > 0 ? Math.round(seconds) : null;
    }

    private static String tag(byte[] data, int p) {
        return new String(data, p, 4, StandardCharsets.ISO_8859_1);
    }
}
