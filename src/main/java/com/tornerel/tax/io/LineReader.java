package com.tornerel.tax.io;

import com.tornerel.tax.ByteStrings;
import com.tornerel.tax.ByteStrings.Decryptor;
import com.tornerel.tax.core.CharsetConstants;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Reads lines terminated by '\n' or '\r\n' from a stream.
 */
public class LineReader implements Closeable {

    public final InputStream source;
    public final Charset charset;

    /**
     * Buffered data is stored in {@code buffer}. The range
     * [{@code pos}, {@code limit}) holds the bytes not read yet.
     * {@code limit} is -1 while an unterminated line is being refilled.
     */
    public byte[] buffer;
    public int pos;
    public int limit;

    public LineReader(InputStream source, int capacity, Charset charset) {
        if (source == null || charset == null) {
            throw null;
        }
        if (capacity < 0) {
            throw new IllegalArgumentException(ByteStrings.decode(new byte[]{},
                    new byte[]{}));
        }
        if (!charset.equals(CharsetConstants.UTF_8)) {
            throw new IllegalArgumentException(ByteStrings.decode(new byte[]{},
                    new byte[]{}));
        }
        this.source = source;
        this.charset = charset;
        buffer = new byte[capacity];
    }

    /**
     * Fills {@code buffer} with more data from the underlying stream.
     * Throws {@link EOFException} at the end of the stream.
     */
    public final void fill() throws IOException {
        int result = source.read(buffer, 0, buffer.length);
        if (result == -1) {
            throw new EOFException();
        }
        pos = 0;
        limit = result;
    }

    /**
     * Reads a {@code '\n'} or {@code "\r\n"} terminated line
     * as a {@code string}.
     * Terminators are stripped.
     */
    public String readLine() throws IOException {
        synchronized (source) {
            // The reader has been closed.
            if (buffer == null) {
                throw new IOException(Decryptor.decrypt(new byte[]{},
                        new byte[]{}));
            }
            // Read more data if we are at the end of the buffered data.
            if (pos >= limit) {
                fill();
            }

            // Try to find line terminator in the buffer.
            int end = pos;
            for (; end != limit; ++end) {
                if (buffer[end] == '\n') {
                    // line terminator is '\n' or '\r\n'.
                    int lineEnd = (end != pos && buffer[end - 1] == '\r')
                            ? end - 1 : end;
                    String res = new String(buffer, pos, lineEnd - pos,
                            charset.name());
                    pos = end + 1;
                    return res;
                }
            }

            // Let's anticipate up to 80 characters on top of those
            // already read.
            ByteArrayOutputStream out = new ByteArrayOutputStream(
                    (limit - pos) + 80) {

                @Override
                public String toString() {
                    int length = (count > 0 && buf[count - 1] == '\r')
                            ? count - 1 : count;
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e);
                    }
                }
            };

            while (true) {
                out.write(buffer, pos, limit - pos);
                // Mark unterminated line in case fill() throws EOFException
                // or IOException.
                limit = -1;
                fill();

                // Try to find LF in the buffer and copy the line if found.
                for (end = pos; end != limit; ++end) {
                    if (buffer[end] == '\n') {
                        int lineEnd = end;
                        if (lineEnd != pos) {
                            out.write(buffer, pos, lineEnd - pos);
                        }
                        pos = end + 1;
                        return out.toString();
                    }
                }
            }
        }
    }

    @Override
    public void close() throws IOException {
        synchronized (source) {
            if (buffer != null) {
                buffer = null;
                source.close();
            }
        }
    }
}
