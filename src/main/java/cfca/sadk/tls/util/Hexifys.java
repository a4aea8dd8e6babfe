package cfca.sadk.tls.util;

import java.nio.ByteBuffer;

/**
 * 16进制转化辅助工具.
 *
 */
public final class Hexifys {

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private static final char[] HEXCHARS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F'};

    private static final char[] hexchars = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 删除末尾换行符.
     *
     * @param buff 缓存
     */
    private static final void deleteLastLineSeparator(final StringBuilder buff) {
        if (buff == null) {
            return;
        }

        // This is negative when the buffer is shorter than the separator, and then nothing is
        // removed.
        int start = buff.length() - LINE_SEPARATOR.length();
        if (start < 0) {
            return;
        }

        if (LINE_SEPARATOR.equals(buff.substring(start))) {
            buff.delete(start, buff.length());
        }
    }

    /**
     * 将 {@code value } 二进制数据值, 转化为16进制形式.
     *
     * @param value 二进制数据
     * @param len   输出的16进制位数
     * @return 16进制形式
     */
    private static final StringBuilder hexify(final long value, int len) {
        StringBuilder builder = new StringBuilder("");
        for (int digit = len - 1; digit >= 0; digit--) {
            // Each digit takes 4 bits, from the top down; hexify(0x1A2B, 8) gives "00001A2B". Only
            // the low len*4 bits are used, so a negative byte with len 2 still prints two digits,
            // e.g. -1 gives "FF".
            builder.append(HEXCHARS[(int) ((value >> (digit << 2)) & 0x0F)]);
        }
        return builder;
    }

    /**
     * 将缓存中从当前位置开始的剩余数据, 以16进制及可见ASC码形式输出.
     *
     * @param linePrefix 输出时, 行首添加的字符串, 比如空格
     * @param data       原始数据
     * @return 输出内容; 如果 {@code data } 为 {@code null }, 返回空内容
     * @see #LINE_SEPARATOR
     */
    public static final StringBuilder dump(final String linePrefix,
                                           ByteBuffer data) {
        if (data == null) {
            return new StringBuilder("");
        }
        // Reads the backing array without moving the buffer position. A buffer without an
        // accessible array throws here.
        return dump(linePrefix, data.array(), data.arrayOffset() + data.position(),
                data.remaining());
    }


    /**
     * 将全部数据以16进制及可见ASC码形式输出.
     *
     * @param linePrefix 输出时, 行首添加的字符串, 比如空格
     * @param data       原始数据
     * @return 输出内容; 如果 {@code data } 为 {@code null }, 返回空内容
     * @see #LINE_SEPARATOR
     */
    public static final StringBuilder dump(final String linePrefix, byte[] data) {
        if (data == null) {
            return new StringBuilder("");
        }
        return dump(linePrefix, data, 0, data.length);
    }

    /**
     * 从 {@code offset } 位置开始, 将 {@code len } 个字节数据以每行16字节的16进制形式输出,
     * 行尾附加可见ASC码字符, 非可见字符以 {@code '.' } 占位.
     *
     * @param linePrefix 输出时, 行首添加的字符串, 比如空格
     * @param data       原始数据
     * @param offset     起始偏移量
     * @param len        字节长度
     * @return 输出内容
     */
    public static final StringBuilder dump(final String linePrefix, byte[] data,
                                           int offset, int len) {
        if (data == null) {
            return new StringBuilder("");
        }
        // A zero or negative length, or an offset at or past the end, gives empty output. A
        // negative offset is moved to 0 and the end is clamped to the array.
        if (len <= 0 || (offset >= data.length)) {
            return new StringBuilder("");
        }
        if (offset < 0) {
            offset = 0;
        }
        int end = offset + len;
        if (end > data.length) {
            end = data.length;
        }
        char[] ascii = new char[16];
        StringBuilder out = new StringBuilder(256);
        // Each line is the prefix, an 8-digit offset into data, ":  ", 16 byte values with an
        // extra space after the eighth, then the ASCII column. The offset is absolute, so dumping
        // from offset 16 starts at "00000010".
        for (int i = offset; i < end; ) {
            out.append(linePrefix);
            out.append(hexify(i, 8));
            out.append(":  ");
            for (int j = 0; j < ascii.length; j++, i++) {
                if (i < end) {
                    byte b = data[i];
                    if (j == 7) {
                        out.append(hexify(b, 2)).append("  ");
                    } else {
                        out.append(hexify(b, 2)).append(" ");
                    }
                    // Bytes 0x80 and above are negative here, so they fall outside the range and
                    // print as '.' just like control characters.
                    ascii[j] = (b >= 0x20 && b < 0x7F) ? (char) b : '.';
                } else {
                    out.append(j == 7 ? "    " : "   ");
                    ascii[j] = ' ';
                }
            }
            out.append(' ').append(ascii).append(LINE_SEPARATOR);
        }
        // The result never ends with a line separator, so callers can embed it inside a larger
        // message.
        deleteLastLineSeparator(out);
        return out;
    }

    /**
     * 原始缓存,转化为16进制字符串的缩写. 该转化方法仅将缓存原始数据转化为16进制格式,但不换行与加明文展示.
     *
     * @param data 原始数据
     * @return 转化后字符串
     * @see #hexify(byte[], int, int)
     */
    public static final String hexify(final byte[] data) {
        if (data == null) {
            return "";
        }
        return hexify(data, 0, data.length);
    }

    /**
     * 原始缓存,转化为16进制字符串的缩写. 该转化方法仅将缓存原始数据转化为16进制格式,但不换行与加明文展示.
     *
     * @param data   原始数据
     * @param offset 起始偏移量
     * @param length 字节长度
     * @return 转化后字符串
     */
    public static final String hexify(final byte[] data, final int offset,
                                      final int length) {
        // An offset equal to data.length gives "", and a negative offset is not checked. Output is
        // lowercase, e.g. {0x0A, 0xFF} gives "0aff", unlike the uppercase dump.
        if (data == null || data.length < offset) {
            return "";
        }
        StringBuilder builder = new StringBuilder(data.length << 1);
        for (int i = offset, k = 0, n = 0; i < data.length && n < length; n++, i++) {
            k = (data[i] & 0xFF);
            builder.append(hexchars[(k >>> 4)]);
            builder.append(hexchars[(k & 0x0F)]);
        }
        return builder.toString();
    }
}
