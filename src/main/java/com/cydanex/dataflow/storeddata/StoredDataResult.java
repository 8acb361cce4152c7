/*
 * Base for provider answers, holding one of three status codes that are compared, hashed and
 * serialized by ordinal.
 */
package com.cydanex.dataflow.storeddata;

import com.cydanex.protocol.ProtocolException;

import java.nio.ByteBuffer;

public class StoredDataResult
{
    public final Code code;

    protected StoredDataResult(Code code)
    {
        this.code = code;
    }

    public boolean done()
    {
        return (code == Code.Done);
    }

    public boolean notComplete()
    {
        return (code == Code.NotComplete);
    }

    public boolean error()
    {
        return (code == Code.Error);
    }

    @Override
    public boolean equals(Object o)
    {
        return o != null &&
               (o instanceof StoredDataResult) &&
               code.equals(((StoredDataResult)o).code);
    }

    @Override
    public int hashCode()
    {
        return code.ordinal();
    }

    @Override
    public String toString()
    {
        return code.toString();
    }

    /**
     * Constants are written by ordinal, so their order is part of the wire format: Done is 0,
     * NotComplete 1 and Error 2.
     */
    public static enum Code
    {
        Done,
        NotComplete,
        Error;

        /**
         * Reads a two-byte short and matches it to an ordinal; any other value, such as 3 or a
         * negative number, throws ProtocolException.
         */
        public static Code fromBuffer(ByteBuffer buffer)
        {
            int o = (int)buffer.getShort();
            for (Code t : values())
            {
                if (o == t.ordinal())
                    return t;
            }
            throw new ProtocolException("StoredDataError");
        }

        public final void toBuffer(ByteBuffer buffer)
        {
            buffer.putShort((short)ordinal());
        }

        public static final int size = 2;
    }
}
