/*
 * Pins down Hexifys output. hexify gives lowercase hex of a byte range clipped to the array. dump
 * gives lines of sixteen bytes, each with an eight-digit hex offset, uppercase hex in two groups
 * of eight and an ASCII column. dump works on arrays, array ranges and ByteBuffers, its offsets
 * follow the position in the backing array, and null or empty input gives an empty string.
 */
package cfca.sadk.tls.util;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;

public class HexifysTest {

	private static final String NL = System.getProperty("line.separator");

	/**
	 * Byte i is 0x30 + i, so the ASCII column reads 0, 1, 2 and onward, and each expected line is
	 * easy to check.
	 */
	private static byte[] counting(int length) {
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++) {
			data[i] = (byte) (0x30 + i);
		}
		return data;
	}

	private static String spaces(int count) {
		return new String(new char[count]).replace('\0', ' ');
	}

	@Test
	public void hexifyGivesLowercaseHexOfTheRange() {
		byte[] data = { 0x0A, (byte) 0xFF, 0x10 };
		assertEquals("0aff10", Hexifys.hexify(data));
		assertEquals("ff", Hexifys.hexify(data, 1, 1));
		// Length 10 from offset 1 is clipped to the two bytes that remain.
		assertEquals("ff10", Hexifys.hexify(data, 1, 10));
		assertEquals("", Hexifys.hexify(null));
	}

	@Test
	public void dumpShowsSixteenBytesALineWithOffsetsAndAscii() {
		String dump = Hexifys.dump("> ", counting(18)).toString();

		// The second line starts at offset 0x10. Its two bytes and 43 spaces fill the 49-character
		// hex area, and 14 spaces pad the ASCII column to sixteen characters.
		assertEquals("> 00000000:  30 31 32 33 34 35 36 37  38 39 3A 3B 3C 3D 3E 3F  0123456789:;<=>?" + NL
				+ "> 00000010:  40 41 " + spaces(43) + " @A" + spaces(14), dump);
	}

	@Test
	public void dumpFromAnOffsetShowsOnlyTheGivenLength() {
		String dump = Hexifys.dump("", counting(40), 4, 3).toString();

		assertEquals("00000004:  34 35 36 " + spaces(40) + " 456" + spaces(13), dump);
	}

	@Test
	public void dumpOfABufferShowsItsRemainingBytesInTheBackingArray() {
		ByteBuffer buffer = ByteBuffer.wrap(counting(40));
		// Only positions 2 and 3 remain, and their offset is shown as 00000002.
		buffer.position(2).limit(4);

		assertEquals("00000002:  32 33 " + spaces(43) + " 23" + spaces(14), Hexifys.dump("", buffer).toString());
		// The slice starts at position 0 of its own, yet the dump shows 00000008, so the offset is
		// counted in the backing array.
		ByteBuffer slice = ByteBuffer.wrap(counting(40), 8, 2).slice();
		assertEquals("00000008:  38 39 " + spaces(43) + " 89" + spaces(14), Hexifys.dump("", slice).toString());
	}

	@Test
	public void dumpClampsALengthPastTheEndAndGivesNothingForNull() {
		String dump = Hexifys.dump("", counting(20), 18, 100).toString();

		// From offset 18 (0x12) only two of the requested 100 bytes exist, 0x42 and 0x43, shown as
		// BC.
		assertEquals("00000012:  42 43 " + spaces(43) + " BC" + spaces(14), dump);
		assertEquals("", Hexifys.dump("", (byte[]) null).toString());
		assertEquals("", Hexifys.dump("", (ByteBuffer) null).toString());
		// An offset equal to the array length leaves nothing to dump.
		assertEquals("", Hexifys.dump("", counting(4), 4, 1).toString());
	}
}
