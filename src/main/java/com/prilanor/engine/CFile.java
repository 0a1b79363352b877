/*
 * Wraps one input or output stream and reads or writes numbers in fixed-size blocks: 32 bytes per
 * int and 64 per long. The value sits big-endian in the first 4 or 8 bytes and the rest are zeros,
 * the layout CDailyReward also uses.
 */
package com.prilanor.engine;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class CFile {
    public FileInputStream fis = null;
    public FileOutputStream fos = null;

    public int readInt() throws IOException {
        byte[] bytes = new byte[32];
        // A short read means the file ended inside the block.
        if (fis.read(bytes) < bytes.length)
            throw new EOFException();
        return ByteBuffer.wrap(bytes).getInt();
    }

    public void writeInt(int value) throws IOException {
        // The 28 bytes after the int stay zero and are written too, keeping every int block 32
        // bytes long.
        ByteBuffer buffer = ByteBuffer.allocate(32);
        buffer.putInt(value);
        fos.write(buffer.array());
    }

    public long readInt64() throws IOException {
        byte[] bytes = new byte[64];
        if (fis.read(bytes) < bytes.length)
            throw new EOFException();
        return ByteBuffer.wrap(bytes).getLong();
    }

    public void writeInt64(long value) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(64);
        buffer.putLong(value);
        fos.write(buffer.array());
    }

    /**
     * Closes whichever stream is set, ignoring errors; the fields are not nulled afterwards.
     */
    public void close(){
        try {
            if (fis != null)
                fis.close();
            if (fos != null)
                fos.close();
        }catch (Exception e){
        }
    }
}
