import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class StreamCodec
{
    public ByteArrayOutputStream    byteBuffer;
    public DataOutputStream         dataOutput;
    public byte[]                   byteArray;    
    public String                   name;
    public String                   text;
    public Date                     date;
    public String                   label;
    public String                   description;
    public String                   title;
    public String                   source;
    public String                   copyright;
    public String                   editor;
    public String                   creator;
    public int                      width;
    public int                      height;


   /**
    * Read a little-endian <code>short</code> from an
    * <code>InputStream</code>.
    * <p>
    * Reads a short from <code>is</code> and returns it as the
    * return value. The first byte read becomes the Least Significant Byte,
    * the second the Most Significant.
    * </p>
    * 
    * @param        is The stream to read from.
    * @return       The <code>short</code> read. 
    * @exception IOException If any I/O error occurs.
    */
    public static short readShort(DataInputStream is)
        throws IOException
    {
        int val = (0xFF & is.readByte());
        val |= (0xFF & is.readByte()) << 8;
        return (short)val;
    }

   /**
    * Read a self-terminating string from an <code>InputStream</code>.
    * <p>
    * Reads a string from <code>is</code> and returns it as the
    * return value. The string is read until a <code>NULL</code> is
    * found.
    * </p>
    * 
    * @param        is The stream to read from.
    * @return       The string read. 
    * @exception IOException If any I/O error occurs.
    */
    public static String readString(DataInputStream is)
        throws IOException
    {
        char chr;
        StringBuffer sb = new StringBuffer();

        do
        {
            chr = (char)is.readUnsignedByte();
            if (chr != '\u0000')
            {
                sb.append(chr);
            }
        } while (chr != '\u0000');

        return sb.toString();
    }

   /**
    * Read a length-prefixed string from an <code>InputStream</code>.
    * <p>
    * Reads a string from <code>is</code> and returns it as the
    * return value. The length is read as a single byte; if that byte
    * is <code>0xFF</code>, the real length follows as a
    * little-endian <code>short</code>. Each character is then read
    * as one byte.
    * </p>
    *
    * @param        is The stream to read from.
    * @return       The string read. 
    * @exception IOException If any I/O error occurs.
    */
    public final String readLengthPrefixedString(DataInputStream is)
        throws IOException
    {
        StringBuffer sb = new StringBuffer();
        short length = (short)is.readUnsignedByte();

        if (length == (short)0xFF)
        {
            length = readShort(is);
        }

        for (int i = 0; i != length; i++)
        {
            sb.append((char)is.readByte());
        }

        return sb.toString();
    }

   /**
    * Read a little-endian <code>int</code> from an <code>InputStream</code>.
    * <p>
    * Reads an <code>int</code> from <code>is</code> and returns it as the
    * return value.
    * </p>
    * @param        is The stream to read from.
    * @return       The <code>int</code> read. 
    * @exception IOException If any I/O error occurs.
    */
    public static int readInt(DataInputStream is)
        throws IOException
    {
        int byte0 = is.readByte();
        byte0 &= 0xFF;
        int byte1 = is.readByte();
        byte1 &= 0xFF;
        int byte2 = is.readByte();
        byte2 &= 0xFF;
        int byte3 = is.readByte();
        return (byte3 & 0xFF) << 24 | byte2 << 16 | byte1 << 8 | byte0;
    }
}
