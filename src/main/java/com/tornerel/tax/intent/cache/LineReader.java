package com.tornerel.tax.intent.cache;

import com.tornerel.tax.CipherUtil;
import com.tornerel.tax.intent.Charsets;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Buffered reader that splits an input stream into lines ending in LF or CRLF.
 */
public class LineReader implements Closeable {
    private static final byte CR = 13;
    private static final byte LF = 10;
    
    public final InputStream stream;
    public final Charset charset;
    public byte[] buf;
    public int pos;
    public int end;

    public LineReader(InputStream stream, int capacity, Charset charset) {
        if (stream == null || charset == null) {
            throw null;
        }
        if (capacity < 0) {
            throw new IllegalArgumentException(CipherUtil.decode(new byte[]{}, new byte[]{}));
        }
        if (!charset.equals(Charsets.defaultCharset)) {
            throw new IllegalArgumentException(CipherUtil.decode(new byte[]{}, new byte[]{}));
        }
        this.stream = stream;
        this.charset = charset;
        buf = new byte[capacity];
    }

    public final void fill() throws IOException {
        int read = stream.read(buf, 0, buf.length);
        if (read == -1) {
            throw new EOFException();
        }
        pos = 0;
        end = read;
    }

    public String readLine() throws IOException {
        synchronized (stream) {
            if (buf == null) {
                throw new IOException(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{78, -112}));
            }
            
            if (pos >= end) {
                fill();
            }
            
            // Line lies entirely within the buffer
            for (int i = pos; i != end; ++i) {
                if (buf[i] == LF) {
                    int lineEnd = (i != pos && buf[i - 1] == CR) ? i - 1 : i;
                    String res = new String(buf, pos, lineEnd - pos, charset.name());
                    pos = i + 1;
                    return res;
                }
            }

            // Line spans several buffer fills; a trailing CR is dropped on output
            ByteArrayOutputStream out = new ByteArrayOutputStream(end - pos + 80) {
                @Override
                public String toString() {
                    int length = (count > 0 && buf[count - 1] == CR) ? count - 1 : count;
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e);
                    }
                }
            };

            loop:
            while (true) {
                out.write(buf, pos, end - pos);
                
                end = -1;
                fill();
                
                for (int i = pos; i != end; ++i) {
                    if (buf[i] == LF) {
                        if (i != pos) {
                            out.write(buf, pos, i - pos);
                        }
                        pos = i + 1;
                        break loop;
                    }
                }
            }
            return out.toString();
        }
    }
    
    @Override
    public void close() throws IOException {
        synchronized (stream) {
            if (buf != null) {
                buf = null;
                stream.close();
            }
        }
    }
}
