/*
 * Loads an image resource as raw bytes, recolors palette entries that lie near a key color, and
 * returns the modified bytes. PNG input is patched in place inside its PLTE chunk, and that
 * chunk's CRC-32 is recomputed. Any other input is treated as a BMP: load copies its palette into
 * a float array, and getBytes writes it back. setRange limits which entries applyColorKey tests,
 * and its units depend on the mode chosen at load.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class ImageFilter {

  public ImageFilter(String path) {
    load(path);
  }

  // the 54-byte BMP header is followed by 255 four-byte palette entries
  private void decodeBmp() {
    palette = null;

    // 1020 is 255 entries of 4 bytes, and 1074 is 54 + 1020; each byte is stored as 0 to 255, not
    // as a signed value.
    palette = new float[1020];
    for (int addr = 54; addr < 1074; addr += 4) {
      for (int i = 0; i < 4; i++)
        palette[addr + i - 54] = toUnsigned(bytes[addr + i]);
    }
  }
  private void encodeBmp() {
    for (int addr = 0; addr < palette.length; addr += 4) {
      for (int i = 0; i < 4; i++)
        bytes[54 + addr + i] = toByte(palette[addr + i]);
    }
  }
  private int rangeStart = 0, rangeEnd = 255;
  public final void setRange(int start, int end) {
    if (mode == MODE_BMP) {
      // BMP offsets index the flat four-floats-per-entry palette with an exclusive end, so
      // setRange(10, 20) covers floats 40 up to 84.
      rangeStart = start * 4;
      rangeEnd = (end + 1) * 4;
    } else {
      rangeStart = start;
      rangeEnd = end;
    }
  }
  
  /**
   * colorKeyData holds the key red, green and blue at 0 to 2, the replacement at 3 to 5 and a
   * tolerance at 6. An entry matches when every channel is strictly within the tolerance of the
   * key. It then becomes the replacement plus the same offset, clamped to 0 to 255. Example: key
   * (255,0,255), replacement (0,0,0) and tolerance 16 turn (250,3,252) into (0,3,0).
   */
  public final void applyColorKey(int[] colorKeyData) {
    if (mode == MODE_PNG) {
      // Byte 25 is the IHDR color type, and type 3 marks a paletted PNG.
      if (bytes[25] != 3) {
        System.out.println("ERROR: PNG is not indexed!!");
        return;
      }
      try {
        DataInputStream pngStream = new DataInputStream(new ByteArrayInputStream(bytes));
        pngStream.skipBytes(8);

        boolean patched = false;
        int length;
        byte redByte;
        int type;
        int r, g, blue;
        // offset mirrors the stream position, so entries read from the stream can be overwritten
        // at the same place in bytes.
        int offset = 8;
        while (!patched) {
          if (pngStream.available() <= 0) {
            break;
          }
          length = pngStream.readInt();
          offset += 4;
          // chunkStart marks the chunk type, because the PNG CRC covers the type and data but not
          // the length.
          int chunkStart = offset;
          type = pngStream.readInt();
          offset += 4;
          // PLTE chunk
          if (type == (0x50 << 24 | 0x4C << 16 | 0x54 << 8 | 0x45)) {
            patched = true;
            offset += (rangeStart * 3);
            pngStream.skipBytes(rangeStart * 3);
            // PLTE entries are three bytes in red, green, blue order, and the scan runs from
            // rangeStart to the end of the chunk.
            for (int entry = rangeStart; entry < (length / 3); entry++, offset += 3) {
              redByte = pngStream.readByte();
              g = pngStream.readByte();
              blue = pngStream.readByte();
              r = redByte < 0 ? redByte + 256 : redByte;
              g = g < 0 ? g + 256 : g;
              blue = blue < 0 ? blue + 256 : blue;
              int deltaB = blue - colorKeyData[2];
              int deltaG = g - colorKeyData[1];
              int deltaR = r - colorKeyData[0];
              if (Math.abs(deltaB) < colorKeyData[6] && Math.abs(deltaG) < colorKeyData[6] && Math.abs(deltaR) < colorKeyData[6]) {
                bytes[offset]     = (byte) Math.min(Math.max(0, colorKeyData[3] + deltaR), 255);
                bytes[offset + 1] = (byte) Math.min(Math.max(0, colorKeyData[4] + deltaG), 255);
                bytes[offset + 2] = (byte) Math.min(Math.max(0, colorKeyData[5] + deltaB), 255);
              }
            }
            // recompute the chunk crc
            if (crcTable == null) {
              buildCrcTable();
            }
            resetCrc();
            updateCrc(bytes, chunkStart, 4);
            updateCrc(bytes, chunkStart + 4, offset - chunkStart - 4);
            int chunkCrc = (int) getCrc();

            // offset now sits just past the palette data, where the chunk CRC is stored
            // big-endian.
            bytes[offset]     = (byte) ((chunkCrc & 0xFF000000) >> 24);
            bytes[offset + 1] = (byte) ((chunkCrc & 0x00FF0000) >> 16);
            bytes[offset + 2] = (byte) ((chunkCrc & 0x0000FF00) >> 8);
            bytes[offset + 3] = (byte) ((chunkCrc & 0x000000FF));

          } else {
            pngStream.skipBytes(length + 4);
            offset += length + 4;
          }
        }
      } catch (Exception e) {
        System.out.println(e);
      }

    } else {
      if (colorKeyData == null || colorKeyData.length != 7) {
        return;
      }
      
      for (int addr = rangeStart; addr < rangeEnd; addr += 4) {
        // BMP entries are stored blue, green, red and then a fourth byte that stays unchanged, so
        // the indices are swapped relative to colorKeyData.
        int deltaB = (int) palette[addr]   - colorKeyData[2];
        int deltaG = (int) palette[addr+1] - colorKeyData[1];
        int deltaR = (int) palette[addr+2] - colorKeyData[0];

        if (Math.abs(deltaB) < colorKeyData[6] && Math.abs(deltaG) < colorKeyData[6] && Math.abs(deltaR) < colorKeyData[6]) {
          palette[addr]   = Math.min(Math.max(0, colorKeyData[5] + deltaB), 255);
          palette[addr+1] = Math.min(Math.max(0, colorKeyData[4] + deltaG), 255);
          palette[addr+2] = Math.min(Math.max(0, colorKeyData[3] + deltaR), 255);
        }
      }
    }
  }

  public byte[] bytes = null;
  public float[] palette = null;
  
  private static final byte MODE_PNG = 1;
  private static final byte MODE_BMP = 0;
  
  public byte mode;

  private void load(String path) {
    bytes = ResourceLoader.readReversedResource(path);
    // Compares the first four bytes with the start of the PNG signature; a null or non-matching
    // buffer selects BMP mode.
    if (bytes == null || !(bytes[0] == (byte) 0x89 && bytes[1] == (byte)0x50 && bytes[2] == (byte)0x4E && bytes[3] == (byte)0x47)) {
      System.out.print("mode=BMP");
      mode = MODE_BMP;
      decodeBmp();
    } else {
      System.out.print("mode=PNG");
      mode = MODE_PNG;
    }
  }
  
  // CRC-32 over PNG chunk data
  public static int[] crcTable = null;
  private int crc = 0;
  
  /**
   * CRC-32 table for the reflected polynomial 0xedb88320. It is static, so every instance shares
   * it, and it is built on first use.
   */
  private static void buildCrcTable() {
    if (crcTable == null) {
      crcTable = new int[256];
    }

    for (int n = 0; n < 256; n++) {
      int c = n;
      for (int k = 8; --k >= 0; ) {
        if ((c & 1) != 0) {
          c = 0xedb88320 ^ (c >>> 1);
        } else {
          c >>>= 1;
        }
      }
      crcTable[n] = c;
    }
  }
  private void resetCrc() {
    crc = 0;
  }
  private void updateCrc(byte[] buf, int offset, int len) {
    // Inverting on entry and exit lets a reset value of 0 act as the usual all-ones start, and
    // lets calls chain over split ranges.
    int c = ~crc;
    while (--len >= 0) {
      c = crcTable[(c ^ buf[offset++]) & 0xff] ^ (c >>> 8);
    }
    crc = ~c;
  }
  private long getCrc() {
    return (crc) & 0xFFFFFFFFL;
  }

  public final byte[] getBytes() {
    // BMP edits live only in palette until this copies them back into bytes.
    if (mode == MODE_BMP) {
      encodeBmp();
    }
    
    return bytes;
  }


  public final void release() {
    bytes = null;
    palette = null;
  }

  private static int toUnsigned(byte b) {
    return (b < 0) ? b + 256 : b;
  }
  private static byte toByte(float f) {
    // Maps 128 to 255 back into the signed byte range, so the stored bits match the unsigned
    // value.
    return (byte) ((f >= 128) ? f - 256 : f);
  }
}
