// Stands in for the phone's media parsing: on this device audio files are RIFF/WAVE, 16-bit PCM,
// whatever their name. Reads the header and the samples of a file, media Uri or http URL, makes
// the header of a file the muxer writes, and reads and writes whole files for the tests and runs.
package device;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class WavFile implements Closeable {
    public int sampleRate;
    public int channels;
    public long dataOffset;
    public long dataSize;
    private FileChannel channel;
    private RandomAccessFile file;
    private ByteBuffer bytes;

    /** Opens a path, a file: or media content: Uri or an http(s) URL. */
    public static WavFile open(String source) throws IOException {
        WavFile wav = new WavFile();
        if (source.startsWith("http:") || source.startsWith("https:")) {
            try (InputStream in = new URL(source).openStream()) {
                wav.bytes = ByteBuffer.wrap(in.readAllBytes());
            }
        } else {
            // A content Uri is turned into a file path through its _data column, whereas the
            // platform's parsers open such a Uri as a descriptor through the ContentResolver.
            String path = source.startsWith("file:") ? Uri.parse(source).getPath() : source.startsWith("content:") ? dataPath(source) : source;
            wav.file = new RandomAccessFile(path, "r");
            wav.channel = wav.file.getChannel();
        }
        try {
            wav.readHeader();
        } catch (IOException | RuntimeException e) {
            wav.close();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        return wav;
    }

    /** The file behind a content Uri, from its _data column. */
    private static String dataPath(String uri) throws IOException {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(uri), new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                throw new FileNotFoundException(uri);
            }
            return cursor.getString(0);
        }
    }

    private long size() throws IOException {
        return channel != null ? channel.size() : bytes.capacity();
    }

    private ByteBuffer readAt(long position, int count) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(count).order(ByteOrder.LITTLE_ENDIAN);
        read(buffer, position);
        buffer.flip();
        return buffer;
    }

    private int read(ByteBuffer dst, long position) throws IOException {
        if (channel != null) {
            return channel.read(dst, position);
        }
        if (position >= bytes.capacity()) {
            return -1;
        }
        ByteBuffer src = bytes.duplicate();
        src.position((int) position).limit((int) Math.min(bytes.capacity(), position + dst.remaining()));
        int count = src.remaining();
        dst.put(src);
        return count;
    }

    private void readHeader() throws IOException {
        ByteBuffer riff = readAt(0, 12);
        if (riff.remaining() < 12 || riff.getInt(0) != 0x46464952 || riff.getInt(8) != 0x45564157) {
            throw new IOException("Not a RIFF/WAVE file");
        }
        long position = 12;
        while (position + 8 <= size()) {
            ByteBuffer chunk = readAt(position, 8);
            int id = chunk.getInt(0);
            long length = chunk.getInt(4) & 0xffffffffL;
            if (id == 0x20746d66) { // "fmt "
                ByteBuffer fmt = readAt(position + 8, 16);
                // Any encoding other than 16-bit PCM fails here with an IOException, whereas the
                // platform's media parsers also read compressed formats such as MP3 and AAC.
                if (fmt.getShort(0) != 1 || fmt.getShort(14) != 16) {
                    throw new IOException("Not 16-bit PCM");
                }
                channels = fmt.getShort(2);
                sampleRate = fmt.getInt(4);
            } else if (id == 0x61746164) { // "data"
                dataOffset = position + 8;
                dataSize = Math.min(length, size() - dataOffset);
                dataSize -= dataSize % (2L * channels);
                if (sampleRate <= 0 || channels <= 0) {
                    throw new IOException("No format before the data");
                }
                return;
            }
            position += 8 + length + (length & 1);
        }
        throw new IOException("No data chunk");
    }

    public int frameSize() {
        return 2 * channels;
    }

    public long durationUs() {
        return dataSize / frameSize() * 1_000_000L / sampleRate;
    }

    /** Reads samples at a byte position of the data into dst. */
    public int readData(ByteBuffer dst, long dataPosition) throws IOException {
        return read(dst, dataOffset + dataPosition);
    }

    @Override
    public void close() throws IOException {
        if (file != null) {
            file.close();
        }
    }

    /** The 44-byte header of a 16-bit PCM file holding dataSize bytes of samples. */
    public static byte[] header(int sampleRate, int channels, long dataSize) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.putInt(0x46464952).putInt((int) (36 + dataSize)).putInt(0x45564157);
        header.putInt(0x20746d66).putInt(16).putShort((short) 1).putShort((short) channels);
        header.putInt(sampleRate).putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
        header.putInt(0x61746164).putInt((int) dataSize);
        return header.array();
    }

    /** The interleaved samples of a WAV file. */
    public static short[] read(File file) throws IOException {
        try (WavFile wav = open(file.getPath())) {
            ByteBuffer data = ByteBuffer.allocate((int) wav.dataSize).order(ByteOrder.LITTLE_ENDIAN);
            while (data.hasRemaining() && wav.readData(data, data.position()) > 0) {
            }
            short[] samples = new short[data.capacity() / 2];
            data.flip();
            data.asShortBuffer().get(samples);
            return samples;
        }
    }

    /** Writes a WAV file with these interleaved samples. */
    public static void write(File file, int sampleRate, int channels, short[] samples) throws IOException {
        ByteBuffer data = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        data.asShortBuffer().put(samples);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(0);
            out.write(header(sampleRate, channels, data.capacity()));
            out.write(data.array());
        }
    }
}
