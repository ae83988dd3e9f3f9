/*
 * A ByteArrayOutputStream whose bytes live in a ByteBuffer instead of the inherited array: the
 * buffer's position is the count written, writes advance it, and the writeTo overloads drain it.
 * Buffers it allocates itself grow on demand; wrapped arrays and buffers keep a fixed size, so
 * overfilling them throws BufferOverflowException. Methods reading the backing array need a heap
 * buffer.
 */
package de.jallefen.plugins.resourcegenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Uses a ByteBuffer as its backing store instead
 * of a byte[].
 */
public class FBufferByteArrayOutputStream extends ByteArrayOutputStream
{
    /**
     * Written bytes occupy index 0 up to position, relative to arrayOffset.
     */
    protected ByteBuffer mBuffer;
   
    protected boolean mGrow;
    
    public FBufferByteArrayOutputStream()
    {
        this(32);
    }
    
    public FBufferByteArrayOutputStream(int pSize) 
    {
        this(ByteBuffer.allocate(pSize), true); 
    }
   
    public FBufferByteArrayOutputStream(final int size, final boolean pGrow)
    {
        this(ByteBuffer.allocate(size), pGrow);
    }
   
    public FBufferByteArrayOutputStream(final byte[] pBacking)
    {
        this(ByteBuffer.wrap(pBacking), false); // no growth
    }
    
    public FBufferByteArrayOutputStream(final byte[] pBacking, final int pPos, final int pLength)
    {
        // slice starts the buffer at pPos, so arrayOffset becomes pPos and writes land from there.
        this(ByteBuffer.wrap(pBacking, pPos, pLength).slice(), false); // no growth
    }
   
    public FBufferByteArrayOutputStream(ByteBuffer pBacking)
    {
        this(pBacking, false); // no growth
    }

    public FBufferByteArrayOutputStream(ByteBuffer pBacking, boolean pGrow)
    {
        mBuffer = pBacking;
        mGrow = pGrow;
    }

    @Override
    public void close() throws IOException
    {
        // Do nothing
    }

    @Override
    public void reset()
    {
        // Only resets position and limit; old bytes stay in the array.
        mBuffer.clear();
    }

    @Override
    public int size() 
    {
        return mBuffer.position();
    }
    
    @Override
    public byte[] toByteArray()
    {
        byte[] arr = mBuffer.array();
        int offset = mBuffer.arrayOffset();
        int position = mBuffer.position();
        // When the buffer is exactly full from offset 0 the backing array itself is returned, not
        // a copy, so writes after reset change it.
        if (offset == 0 && position == arr.length)
        {
            return arr;
        }
       
        byte[] out = new byte[position];
        System.arraycopy(arr, offset, out, 0, position);
        return out;
    }
    
    public ByteBuffer buffer()
    {
        return mBuffer;
    }
    
    public void writeTo(ByteBuffer pSink)
    {
        mBuffer.flip();
        pSink.put(mBuffer);
        // compact moves unread bytes to the front and leaves position after them, so size()
        // reports what is still pending.
        mBuffer.compact();
    }
    
    public void writeTo(byte[] pOut)
    {
        writeTo(pOut, 0, pOut.length);
    }
    
    public void writeTo(byte[] pOut, int pOff, int pLen)
    {
        mBuffer.flip();
        // Reads exactly pLen bytes, throwing BufferUnderflowException if fewer were written; with
        // 10 written and pLen 4, six remain.
        mBuffer.get(pOut, pOff, pLen);
        mBuffer.compact();
    }
   
    @Override
    public String toString()
    {
        return new String(mBuffer.array(), mBuffer.arrayOffset(), mBuffer.position());
    }
   
    @Override
    public String toString(final String encoding) throws UnsupportedEncodingException
    {
        return new String(mBuffer.array(), mBuffer.arrayOffset(), mBuffer.position(), encoding);
    }
   
    public void grow(int pLen)
    {
        int tSize = mBuffer.capacity();
        // Doubles capacity, or more if needed: capacity 32 with 10 used and a 100-byte write gives
        // max(64, 132) = 132, leaving 122 free.
        int tNewSize = Math.max(tSize << 1, tSize + pLen);
        ByteBuffer tNewBuffer = ByteBuffer.allocate(tNewSize);
        mBuffer.flip();
        tNewBuffer.put(mBuffer);
        mBuffer = tNewBuffer;
    }
   
    @Override
    public void write(byte pBytes[], int pOffset, int pLen)
    {
        if (mGrow && pLen > mBuffer.remaining())
        {
            grow(pLen);
        }
        
        mBuffer.put(pBytes, pOffset, pLen);
    }
    
    public void write(ByteBuffer pSrc)
    {
        if (mGrow && pSrc.remaining() > mBuffer.remaining())
        {
            grow(pSrc.remaining());
        }
        
        mBuffer.put(pSrc);
    }
    
    @Override
    public void write(int pByte)
    {
        if (mGrow && !mBuffer.hasRemaining())
        {
            grow(1);
        }

        mBuffer.put((byte)pByte);
    }
    
    @Override
    public void writeTo(OutputStream pOut) throws IOException
    {
        pOut.write(mBuffer.array(), mBuffer.arrayOffset(), mBuffer.position());
        mBuffer.clear();
    }
}
