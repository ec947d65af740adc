/*
 * Parses a packed binary sprite resource and draws it, and also draws bitmap-font text through it.
 * loadData fills parallel arrays for four things: elements (palette images or shapes), part
 * records that place elements or nested frames, frames that list parts, and animation entries
 * grouped into animations. drawAnimFrame and drawFrame walk these tables down to drawElementAt.
 * That method either paints a shape through GLLib or decodes palette pixels into a shared scratch
 * buffer, optionally caching the result per palette in a static ring shared by all instances. Text
 * methods map characters to glyph frames through the table built by setCharMap, and they share
 * static substring limits and the textWidth/textHeight results. Bounds queries run the drawing
 * path with measuringBounds set, which makes drawElementAt grow static min/max bounds instead of
 * painting.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import java.lang.reflect.Array;

public final class SpriteMap
{
  /**
   * Reused buffer for right-to-left reordering in drawTextRun; it grows on demand and starts at
   * 1024 chars or more.
   */
  private static char[] textBuffer;
  /**
   * When set, drawTextRun copies the visible text into textBuffer, wraps it in palette codes and
   * hands it to GLLib.reorderBidi before drawing.
   */
  private static boolean bidiEnabled;
  /**
   * When true, the backslash-digit and \001 palette codes in text are consumed but do not change
   * the palette.
   */
  private static boolean ignorePaletteCodes;
  /**
   * Shared 120000-int decode target; decodePixels writes every element here, so the pixels it
   * returns are overwritten by the next decode.
   */
  private static int[] scratchPixels;
  /**
   * Second scratch buffer, created the first time selectScratchBuffer is asked for a buffer other
   * than scratchPixels.
   */
  private static int[] scratchPixels2;
  /**
   * Bounds accumulated by drawElementAt while measuringBounds is 1; callers reset them to MAX/MIN
   * before measuring.
   */
  private static int boundsLeft;
  private static int boundsTop;
  private static int boundsRight;
  private static int boundsBottom;
  /**
   * Output of wrapText, reused on every call: index 0 is the line count, then four shorts per
   * line.
   */
  private static short[] lineInfo;
  /**
   * Per cache slot, a ring of packed entries (palette << 24 | element index); -1 marks an empty
   * entry.
   */
  private static int[][] cacheEntries;
  /**
   * Per cache slot, the ring position that the next cacheImage call overwrites.
   */
  private static int[] cacheNext;
  private static int[] cacheSizes;
  /**
   * Instance whose cache arrays hold each ring entry, so that eviction can clear the right
   * object's entry.
   */
  private static SpriteMap[][] cacheOwners;
  /**
   * Palette restored by the \001 code with value 0xFF, and after a draw that asked to keep the
   * palette.
   */
  private static int savedPalette;
  /**
   * Results of measureText: width of the widest line and total height.
   */
  static int textWidth;
  static int textHeight;
  public static int screenWidth = 800;
  public static int screenHeight = 480;
  private static int scratchCounter = 0;
  // Maps a transform (flip x, flip y, rotate) to the region transform used when drawing images
  private static int[] transformToRegion = { 0, 2, 1, 3, 5, 7, 4, 6 };
  /**
   * Composes a horizontal flip with a 3-bit transform (1 flip x, 2 flip y, 4 swap axes): values
   * 0-3 toggle bit 1, and 4-7 toggle bit 2 because after an axis swap a horizontal flip acts on
   * the other axis. For example, 5 flipped becomes 7.
   */
  private static final int[] FLIP_X_TABLE = { 1, 0, 3, 2, 6, 7, 4, 5 };
  /**
   * Composes a vertical flip the same way, for example 1 becomes 3 and 4 becomes 5.
   */
  private static final int[] FLIP_Y_TABLE = { 2, 3, 0, 1, 5, 4, 7, 6 };
  /**
   * Composes an axis swap: 0-3 gain bit 4, and 4-7 map to 3, 2, 1, 0.
   */
  private static final int[] ROTATE_TABLE = { 4, 5, 6, 7, 3, 2, 1, 0 };
  /**
   * Shared four-int scratch holding sizes, rotated sizes and rectangles; getTempRect hands it out,
   * so its contents last only until the next call that writes it.
   */
  private static int[] tempRect = new int[4];
  private static boolean defaultEnabled = true;
  public static boolean loggingEnabled = false;
  private static char markerChar = '|';
  private static boolean debugEnabled = false;
  private static int lastAnim = -1;
  private static int lastFrame = -1;
  private static final boolean TRACE;
  private static int[] sharedIntBuffer;
  /**
   * Start and end of the char range used by measureText and drawTextRun; -1 means the whole text.
   */
  private static int substringStart;
  private static int substringEnd;
  /**
   * Caps the end index of drawTextRun when not negative; drawWrappedText resets it to -1.
   */
  private static int maxChars;
  private static int lineStartLimit;
  private static int lineEndLimit;
  /**
   * Set to 1 while a bounds query runs a draw with null graphics, so drawElementAt records extents
   * instead of painting.
   */
  private static int measuringBounds;
  
  /**
   * Number of elements (images and shapes); it sizes frameWidths, frameHeights, elementTypes and
   * the per-palette cache rows.
   */
  private int frameCount;
  private short[] frameSourceX;
  private short[] frameSourceY;
  private short[] frameWidths;
  private short[] frameHeights;
  /**
   * Shape parameters of all shape elements, concatenated; findFrameParams gives each element's
   * start.
   */
  private short[] frameParams;
  /**
   * Pairs of (element index, start in frameParams), searched linearly.
   */
  private short[] frameParamIndex;
  /**
   * Per frame: number of parts (read as 0-255) and index of the first part record.
   */
  private byte[] partCounts;
  private short[] partStarts;
  /**
   * Per frame bounding box as x, y, width, height; bytes are used unless header bit 0x400 or draw
   * flag 0x4 selects shorts.
   */
  private byte[] matrixBytes;
  private short[] matrixShorts;
  private byte[] rectBytes;
  private short[] rectShorts;
  private short[] rectStarts;
  /**
   * Current palette per palette layer; text and per-part palette switching change entry 0.
   */
  private int[] activePalettes;
  /**
   * Set while palettes load, when any entry is not fully opaque; semi means an alpha other than 0
   * and 0xFF was seen.
   */
  private boolean hasTransparency;
  private boolean hasSemiTransparency;
  /**
   * Bit 0x1 caches raw int pixel arrays instead of images; bit 0x10 turns off per-part palettes;
   * bit 0x4 forces short box fields.
   */
  private int drawFlags;
  private short pixelFormat;
  /**
   * Per layer mask and shift that split a run-length byte into palette index and run count.
   */
  private int[] runLengthMasks;
  private int[] runLengthShifts;
  /**
   * Cached pixels or images indexed [palette][element]; entries are filled by cacheImage or
   * cacheFrameRange.
   */
  private int[][][] cachedPixels;
  private RasterImage[][] cachedImages;
  /**
   * Per element: low 7 bits are the shape type (0 image, 1 rect outline, 2 filled rect, 3 arc, 4
   * filled arc, 5 point, 6 triangle outline, 7 filled triangle, 8 line, 9 gradient); bit 7 is a
   * packed flag.
   */
  private byte[] elementTypes;
  private byte[] elementGroups;
  private int[] elementColors;
  private byte[] elementIdBytes;
  private short[] elementIdShorts;
  /**
   * Per part: low 3 bits transform, bit 0x10 makes the id a nested frame, and bits 0xC0 extend an
   * 8-bit id.
   */
  private byte[] elementFlags;
  private short[] elementXs;
  private short[] elementYs;
  private byte[] elementPalettes;
  private byte[] groupIds;
  private short[] groupStarts;
  /**
   * Per animation entry: low 8 bits of the frame id, a second byte, x/y offsets (byte or short)
   * and flags whose low 4 bits hold a transform and top 2 bits extend the frame id.
   */
  private byte[] regionXBytes;
  private byte[] regionYBytes;
  private short[] regionU16;
  private short[] regionV16;
  private byte[] regionUBytes;
  private byte[] regionVBytes;
  private byte[] regionFlags;
  /**
   * Up to 16 element substitution tables; remapIndex selects one, and -1 disables remapping.
   */
  private short[][] remapTables;
  private int remapIndex;
  /**
   * All element pixel data concatenated, with each element's start in dataOffsets.
   */
  private byte[] pixelData;
  private int[] dataOffsets;
  int formatFlags;
  /**
   * Decoded ARGB palettes indexed [layer][palette][color].
   */
  private int[][][] palettes;
  private byte[] extraData;
  /**
   * Largest palette count across layers, used to size the cache arrays.
   */
  int paletteCount;
  int[] paletteSlots;
  private int[] paletteSizes;
  private int baselineOffset;
  /**
   * Hash buckets from setCharMap: each is a (char, glyph) pair followed by collision pairs.
   */
  private int[][] charMap;
  private int charMapSize;
  private int ascent;
  private int lineSpacing;
  int letterSpacing;
  private int spaceWidth;
  private int drawDepth = 0;
  private int paintCount = 0;
  private byte layerCount = 1;
  private int blendMode = -1;
  private int cacheSlot = -1;
  private int currentAnim = -1;
  private int currentFrame = -1;
  private boolean looping = false;
  private int frameTimer = 0;
  private boolean underlined = false;
  private boolean bold = false;
  /**
   * Text scale in 1/256 units, so 256 is unscaled; a negative value turns scaling off.
   */
  private int scale256 = -1;
  private boolean paused = false;
  private boolean visible = true;
  private int tick = 0;
  
  static
  {
    TRACE = false;
    sharedIntBuffer = null;
    substringStart = -1;
    substringEnd = -1;
    maxChars = -1;
    lineStartLimit = -1;
    lineEndLimit = -1;
    measuringBounds = 0;
  }
  
  private void allocateElementArrays(int count)
  {
    // Created lazily when the first shape marker appears and sized for all elements, so types set
    // earlier survive later calls.
    if (this.elementTypes == null)
    {
      this.elementTypes = new byte[count];
      for (int j = 0; j < count; j++) {
        this.elementTypes[j] = 0;
      }
    }
    if (this.elementColors == null) {
      this.elementColors = new int[count];
    }
  }
  
  private int getPartCount(int frame)
  {
    // Masked so counts up to 255 are read as positive.
    return this.partCounts[frame] & 0xFF;
  }
  
  private int getRegionU(int regionIndex)
  {
    // Offsets are signed; header bit 0x40000 selects 16-bit storage.
    return ((this.formatFlags & 0x40000) != 0) ? this.regionU16[regionIndex] : this.regionUBytes[regionIndex];
  }
  
  private int getRegionV(int regionIndex)
  {
    return ((this.formatFlags & 0x40000) != 0) ? this.regionV16[regionIndex] : this.regionVBytes[regionIndex];
  }
  
  private int getElementId(int partIndex)
  {
    // Without header bit 0x100000 ids are 8 bits plus the top two flag bits, up to 1023: id byte
    // 0x05 with flags 0x80 gives 0x05 | 0x200 = 517.
    int j = getElementFlags(partIndex);
    int k = (this.formatFlags & 0x100000) != 0 ? this.elementIdShorts[partIndex] & 0xFFFF : this.elementIdBytes[partIndex] & 0xFF;
    return (this.formatFlags & 0x100000) == 0 ? k | (j & 0xC0) << 2 : k;
  }
  
  private int getElementFlags(int partIndex)
  {
    return this.elementFlags[partIndex] & 0xFF;
  }
  
  private int getElementGroup(int frameIndex)
  {
    // Elements have no layer byte unless header bit 0x4 was set, so they default to layer 0.
    return this.elementGroups == null ? 0 : this.elementGroups[frameIndex];
  }
  
  private int getPartDataOffset(int frameIndex)
  {
    return this.dataOffsets != null ? this.dataOffsets[frameIndex] : -1;
  }
  
  private boolean isPacked(int frameIndex)
  {
    // True only when bit 7 of the type byte is set: 0x81 masks to 0x80, and shifting by 7 gives 1.
    return ((this.elementTypes != null ? this.elementTypes[frameIndex] & 0xFE : 0) >> 7 == 1);
  }
  
  public static void initCaches(int unused)
  {
    // Two cache slots; each needs initCacheSlot before an instance with that slot caches anything.
    cacheEntries = new int[2][];
    cacheOwners = new SpriteMap[2][];
    cacheNext = new int[2];
    cacheSizes = new int[2];
  }
  
  /**
   * Expands one element's compressed bytes into ARGB in scratchPixels, using the palette of its
   * layer. Returns null when pixel data or palettes were freed or the palette index is out of
   * range. Width times height must fit the 120000-int buffer.
   */
  private int[] decodePixels(int frameIndex)
  {
    int out = 0;
    if (!((this.dataOffsets != null) && (this.pixelData != null))) {
      return null;
    }
    int group = getElementGroup(frameIndex);
    byte[] data = this.pixelData;
    int offset = getPartDataOffset(frameIndex);
    int count = (this.frameWidths[frameIndex] & 0xFFFF) * (this.frameHeights[frameIndex] & 0xFFFF);
    if (scratchPixels == null) {
      scratchPixels = new int[120000];
    }
    int[] palette = null;
    // With per-part palettes active, drawElementList has already set activePalettes[0] for this
    // part; otherwise, or if that index is out of range, the layer's own active palette is used.
    if (((this.formatFlags & 0x4000) != 0) && ((this.drawFlags & 0x10) == 0)) {
      palette = (int[])getCachedFrame(group, this.activePalettes[0]);
    }
    if (palette == null) {
      palette = (int[])getCachedFrame(group, this.activePalettes[group]);
    }
    if (palette == null) {
      return null;
    }
    // Each byte holds a palette index in its low bits and a run in its high bits; the loop writes
    // run + 1 pixels. With a 16-color mask of 0x0F and shift 4, byte 0x32 gives four pixels of
    // color 2.
    if (this.pixelFormat == 25840)
    {
      while (out < count)
      {
        int value = data[(offset++)] & 0xFF;
        int color = palette[(this.runLengthMasks[group] & value)];
        int run = value >> this.runLengthShifts[group];
        while (run-- >= 0) {
          scratchPixels[(out++)] = color;
        }
      }
    }
    else if (this.pixelFormat == 10225)
    {
      while (out < count)
      {
        int value = data[(offset++)] & 0xFF;
        if (value > 127)
        {
          int color = palette[(data[(offset++)] & 0xFF)];
          int run = value - 128;
          while (run-- > 0) {
            scratchPixels[(out++)] = color;
          }
        }
        else
        {
          scratchPixels[(out++)] = palette[value];
        }
      }
    }
    else if (this.pixelFormat == 22258)
    {
      int pos = offset - 1;
      int last = -1;
      int end = count - 1;
      if (end >= 0) {
        do
        {
          pos++;
          int run = data[pos];
          if (run < 0)
          {
            run += 128;
            do
            {
              last++;
              pos++;
              scratchPixels[last] = palette[(data[pos] & 0xFF)];
            } while (--run > 0);
          }
          else
          {
            pos++;
            int color = palette[(data[pos] & 0xFF)];
            do
            {
              last++;
              scratchPixels[last] = color;
            } while (--run > 0);
          }
        } while (last < end);
      }
    }
    else if (this.pixelFormat == 5632)
    {
      // Two 4-bit indices per byte, high nibble first; the byte count rounds up, so a 5-pixel
      // element reads 3 bytes and writes 6 entries into the scratch buffer.
      int bytes = ((count & 1) == 0 ? 0 : 2) + count >> 1;
      while (--bytes >= 0)
      {
        byte b = data[offset];
        scratchPixels[(out++)] = palette[(b >> 4 & 0xF)];
        scratchPixels[(out++)] = palette[(b & 0xF)];
        offset++;
      }
    }
    else if (this.pixelFormat == 1024)
    {
      // Four 2-bit indices per byte, top bits first; 10 pixels read (4 + 10) >> 2 = 3 bytes.
      int bytes = ((count & 3) == 0 ? 0 : 4) + count >> 2;
      while (--bytes >= 0)
      {
        byte b = data[(offset++)];
        scratchPixels[(out++)] = palette[(b >> 6 & 0x3)];
        scratchPixels[(out++)] = palette[(b >> 4 & 0x3)];
        scratchPixels[(out++)] = palette[(b >> 2 & 0x3)];
        scratchPixels[(out++)] = palette[(b & 0x3)];
      }
    }
    else if (this.pixelFormat == 512)
    {
      // Eight 1-bit indices per byte, most significant bit first.
      int bytes = ((count & 7) == 0 ? 0 : 8) + count >> 3;
      while (--bytes >= 0)
      {
        byte b = data[(offset++)];
        scratchPixels[(out++)] = palette[(b >> 7 & 0x1)];
        scratchPixels[(out++)] = palette[(b >> 6 & 0x1)];
        scratchPixels[(out++)] = palette[(b >> 5 & 0x1)];
        scratchPixels[(out++)] = palette[(b >> 4 & 0x1)];
        scratchPixels[(out++)] = palette[(b >> 3 & 0x1)];
        scratchPixels[(out++)] = palette[(b >> 2 & 0x1)];
        scratchPixels[(out++)] = palette[(b >> 1 & 0x1)];
        scratchPixels[(out++)] = palette[(b & 0x1)];
      }
    }
    else if (this.pixelFormat == 22018)
    {
      while (--count >= 0)
      {
        scratchPixels[out] = palette[(data[offset] & 0xFF)];
        out++;
        offset++;
      }
    }
    else if (this.pixelFormat == -23198)
    {
      // Each pixel is an alpha byte followed by an index; the alpha replaces the palette color's
      // own alpha.
      while (--count >= 0)
      {
        int alpha = (data[(offset++)] & 0xFF) << 24;
        scratchPixels[(out++)] = (palette[(data[(offset++)] & 0xFF)] & 0xFFFFFF | alpha);
      }
    }
    else if (this.pixelFormat == -23978)
    {
      // Color indices first, then an alpha channel run-length pass
      int pos = 0;
      // The first pass reverses the run-length sense above: a byte over 127 is followed by (byte -
      // 128) literal indices, and a smaller byte repeats one index.
      while (pos < count)
      {
        int value = data[(offset++)] & 0xFF;
        if (value > 127)
        {
          value -= 128;
          while (value-- > 0)
          {
            scratchPixels[(pos++)] = palette[(data[offset] & 0xFF)];
            offset++;
          }
        }
        else
        {
          int color = palette[(data[(offset++)] & 0xFF)];
          while (value-- > 0) {
            scratchPixels[(pos++)] = color;
          }
        }
      }
      // The second pass writes alpha over the colors: byte 254 is followed by a run and an alpha
      // value, and any other byte is the alpha of one pixel. Bytes 254, 10, 128 set alpha 0x80 on
      // ten pixels.
      while (out < count)
      {
        int alpha = data[(offset++)] & 0xFF;
        if (alpha == 254)
        {
          int run = data[(offset++)] & 0xFF;
          int value = data[(offset++)] & 0xFF;
          while (run-- > 0)
          {
            scratchPixels[out] = (value << 24 | scratchPixels[out] & 0xFFFFFF);
            out++;
          }
        }
        else
        {
          scratchPixels[out] = (alpha << 24 | scratchPixels[out] & 0xFFFFFF);
          out++;
        }
      }
    }
    return scratchPixels;
  }
  
  private int charToGlyph(int ch)
  {
    int glyph = 0;
    // With no map loaded, the result is glyph 0 after a debug message.
    if (this.charMap == null)
    {
      GLLib.debugPrint("ERROR: _pMapCharInt and _pMapCharShort are null!!! Did you set the Char Map?");
    }
    else if (this.charMap != null)
    {
      // Bucket is the code modulo the table size; with 97 buckets, 'A' (65) lands in bucket 65,
      // its first pair is checked, and then collision pairs at offsets 2, 4 and on. Unknown
      // characters map to glyph 1.
      int bucket = ch % this.charMapSize;
      if (this.charMap[bucket][0] == ch)
      {
        glyph = this.charMap[bucket][1];
      }
      else
      {
        int length = this.charMap[bucket].length;
        int j;
        for (j = 2; (j < length) && (this.charMap[bucket][j] != ch); j += 2) {}
        glyph = j >= length ? 1 : this.charMap[bucket][(j + 1)];
      }
    }
    else if (((short[])null)[0] == ch)
    {
      glyph = ((short[])null)[1];
    }
    else
    {
      int length = ((Object[])null).length;
      int j;
      for (j = 2; (j < length) && (((short[])null)[j] != ch); j += 2) {}
      if (j >= length)
      {
        glyph = 1;
      }
      else
      {
        j++;
        glyph = ((short[])null)[j];
      }
    }
    return glyph;
  }
  
  private final int getGlyphAdvance(int glyph)
  {
    // The advance is the x of the glyph frame's first part, scaled: x 12 at scale 384 gives 12 *
    // 384 >> 8 = 18.
    return this.scale256 >= 0 ? getPartX(glyph, 0) * this.scale256 >> 8 : getPartX(glyph, 0);
  }
  
  private void allocateDecodedFrames(int groupCount)
  {
    if (this.palettes == null)
    {
      // Leaves room for 26 palettes per layer; allocated only once, on the first layer read.
      int[] dimensions = { groupCount, 26 };
      this.palettes = ((int[][][])Array.newInstance(int[].class, dimensions));
    }
  }
  
  /**
   * Reads all palettes of one layer, starting at offset, in the given color format. Each palette
   * has colorCount entries, and transparency flags are raised as entries are seen. Returns the
   * offset after the last palette so loadData can continue.
   */
  private int decodeFrameData(int offset, byte[] data, int format, int colorCount, int group)
  {
    // With header bit 0x40000000 each layer has its own palette count; otherwise every layer uses
    // paletteCount.
    for (int j = 0; j < (((this.formatFlags & 0x40000000) != 0) ? this.paletteSlots[group] : this.paletteCount); j++)
    {
      this.palettes[group][j] = new int[colorCount];
      int[] colors = this.palettes[group][j];
      if (format == -30584)
      {
        // Four bytes per color, little-endian ARGB; alpha 0xFF is opaque, and any other alpha
        // except 0 also counts as semi-transparent.
        for (int k = 0; k < colorCount; k++)
        {
          int color = data[(offset++)] & 0xFF;
          color += ((data[(offset++)] & 0xFF) << 8);
          color += ((data[(offset++)] & 0xFF) << 16);
          color += ((data[(offset++)] & 0xFF) << 24);
          if ((color & 0xFF000000) != -16777216)
          {
            this.hasTransparency = true;
            if ((color & 0xFF000000) != 0) {
              this.hasSemiTransparency = true;
            }
          }
          colors[k] = color;
        }
      }
      else if (format == 17476)
      {
        for (int k = 0; k < colorCount; k++)
        {
          // Four bits per channel, each nibble repeated to fill a byte: 0xF8C4 becomes alpha 0xFF,
          // red 0x88, green 0xCC, blue 0x44.
          short color = (short)((data[(offset++)] & 0xFF) + ((data[(offset++)] & 0xFF) << 8));
          if ((0xF000 & color) != 61440)
          {
            this.hasTransparency = true;
            if ((0xF000 & color) != 0) {
              this.hasSemiTransparency = true;
            }
          }
          colors[k] = (color & 0xF | ((0xF000 & color) << 16 | (0xF000 & color) << 12 | (color & 0xF00) << 12 | (color & 0xF00) << 8 | (color & 0xF0) << 8 | (color & 0xF0) << 4 | (color & 0xF) << 4));
        }
      }
      else if (format == 21781)
      {
        for (int k = 0; k < colorCount; k++)
        {
          // One alpha bit plus 5 bits per channel moved to the top of each byte; 0xFC00 becomes
          // red 0xF8. A clear top bit gives alpha 0.
          short color = (short)((data[(offset++)] & 0xFF) + ((data[(offset++)] & 0xFF) << 8));
          int alpha = -16777216;
          if ((0x8000 & color) != 32768)
          {
            alpha = 0;
            this.hasTransparency = true;
          }
          int argb = alpha | (color & 0x7C00) << 9 | (color & 0x3E0) << 6 | (color & 0x1F) << 3;
          // The compared value has no alpha bits, so this substitution can only hit entries whose
          // alpha was cleared.
          if (argb == 16253176) {
            argb = 16711935;
          }
          colors[k] = argb;
        }
      }
      else if (format == 25861)
      {
        for (int k = 0; k < colorCount; k++)
        {
          // 5-6-5 channels moved to the top of each byte; 0x07E0 becomes green 0xFC. One reserved
          // 16-bit value marks a transparent entry.
          short color = (short)((data[(offset++)] & 0xFF) + ((data[(offset++)] & 0xFF) << 8));
          int alpha = -16777216;
          if ((0xFFFF & color) == 63519)
          {
            alpha = 0;
            this.hasTransparency = true;
          }
          int argb = alpha | (0xF800 & color) << 8 | (color & 0x7E0) << 5 | (color & 0x1F) << 3;
          if (argb == 16253176) {
            argb = 16711935;
          }
          colors[k] = argb;
        }
      }
      GLLib.yieldLoading();
    }
    return offset;
  }
  
  /**
   * wrapText records start at index 1 and hold start, length, width and height, so offset 4i + 3
   * is line i's width.
   */
  private static int getRecordField3(short[] data, int recordIndex)
  {
    return data[((recordIndex << 2) + 3)];
  }
  
  static void resetMarker(char element)
  {
    // The marker is always set back to '|'; drawing and measuring skip that character.
    markerChar = '|';
  }
  
  /**
   * Draws one element of size (w, h) from size[] at x, y with a 3-bit transform. Shapes are
   * painted with GLLib when graphics is non-null. Otherwise the element either grows the measuring
   * bounds or, if on screen, is drawn from cached or freshly decoded pixels, optionally through
   * effects and the cache ring.
   */
  private void drawElementAt(javax.microedition.b.s graphics, int index, int x, int y, int transform, int[] size)
  {
    // Remapping swaps the element index before any lookup, so sizes come from the caller while
    // pixels and shape data come from the substitute.
    if (this.remapIndex >= 0) {
      index = this.remapTables[this.remapIndex][index] & 0xFFFF;
    }
    if (((GLLib.effectFlags & 0x40000) != 0) && (GLLib.effectParams[18][5] != 0))
    {
      // Scale factors are percentages: scale 150 moves x 40 to 60.
      int scaleX = GLLib.getScaleX();
      int scaleY = GLLib.getScaleY();
      x = scaleX * x / 100;
      y = y * scaleY / 100;
    }
    int srcWidth = size[0];
    int srcHeight = size[1];
    int drawHeight;
    int drawWidth;
    // An axis swap exchanges the on-screen width and height.
    if ((transform & 0x4) != 0)
    {
      drawHeight = srcWidth;
      drawWidth = srcHeight;
    }
    else
    {
      drawHeight = srcHeight;
      drawWidth = srcWidth;
    }
    // Shapes are painted only with a real graphics target; during a bounds query graphics is null,
    // so shapes fall through to the measuring branch and add their box too.
    if (((this.elementTypes != null ? this.elementTypes[index] & 0x7F : 0) != 0) && (graphics != null))
    {
      if ((GLLib.effectFlags & 0x40000) != 0)
      {
        int scaleX = GLLib.getScaleX();
        int scaleY = GLLib.getScaleY();
        drawWidth = drawWidth * scaleX / 100;
        drawHeight = drawHeight * scaleY / 100;
      }
      int color;
      // Color priority: the effect's color transform, then a fixed override color, then the
      // element's own color.
      if ((GLLib.effectFlags & 0x200) != 0) {
        color = GLLib.transformColor(this.elementColors[index]);
      } else if ((GLLib.effectFlags & 0x4000) != 0) {
        color = GLLib.effectParams[14][0];
      } else if (((this.elementTypes != null ? this.elementTypes[index] & 0x7F : 0) != 0) && (this.elementColors != null)) {
        color = this.elementColors[index];
      } else {
        color = 0;
      }
      graphics.setColor(GLLib.toGraphicsColor(color));
      switch (this.elementTypes != null ? this.elementTypes[index] & 0x7F : 0)
      {
      case 1: 
        // Outline uses a box one pixel smaller in each direction than the element size.
        drawWidth--;
        drawHeight--;
        if ((GLLib.effectFlags & 0x1000) != 0)
        {
          GLLib.drawAlphaRect(graphics, x, y, drawWidth, drawHeight, GLLib.effectParams[12][1] << 24 | color & 0xFFFFFF);
          break;
        }
        GLLib.drawRect(graphics, x, y, drawWidth, drawHeight, true);
        break;
      case 2: 
        // A color with partial alpha goes through the alpha fill; the global alpha effect applies
        // its own alpha to an opaque color.
        if (((color & 0xFF000000) != -16777216) && ((color & 0xFF000000) != 0))
        {
          GLLib.setAlphaColor(color);
          GLLib.fillAlphaRect(graphics, x, y, drawWidth, drawHeight);
          break;
        }
        if ((GLLib.effectFlags & 0x1000) != 0)
        {
          GLLib.setAlphaColor(color | GLLib.effectParams[12][1] << 24);
          GLLib.fillAlphaRect(graphics, x, y, drawWidth, drawHeight);
          break;
        }
        GLLib.fillRect(graphics, x, y, drawWidth, drawHeight, true);
        break;
      case 3: 
      case 4: 
      {
        int paramIndex = findFrameParams(index);
        if (paramIndex != -1)
        {
          // Parameters are start angle and sweep: flipping x mirrors the start about 90 degrees
          // and reverses the sweep (30, 60 becomes 150, -60), flipping y negates both, and an axis
          // swap subtracts 90.
          int startAngle = this.frameParams[paramIndex];
          int arcAngle = this.frameParams[(paramIndex + 1)];
          if ((transform & 0x1) != 0) {
            startAngle = 180 - startAngle;
            arcAngle = -arcAngle;
          }
          if ((transform & 0x2) != 0)
          {
            startAngle = -startAngle;
            arcAngle = -arcAngle;
          }
          if ((transform & 0x4) != 0) {
            startAngle -= 90;
          }
          if ((this.elementTypes != null ? this.elementTypes[index] & 0x7F : 0) == 3)
          {
            GLLib.drawArc(graphics, x, y, drawWidth, drawHeight, startAngle, arcAngle, true);
            break;
          }
          GLLib.fillArc(graphics, x, y, drawWidth, drawHeight, startAngle, arcAngle, true);
        }
        break;
      }
      case 6: 
      case 7: 
      {
        int paramIndex = findFrameParams(index);
        if (paramIndex != -1)
        {
          // Two vertex offsets from the origin corner. A flip negates them and moves the origin by
          // the largest magnitude so the triangle stays inside its box: dx1 10, dx2 -4 flipped in
          // x gives -10, 4 with originX = x + 10. An axis swap then exchanges the axes.
          int dx1 = this.frameParams[paramIndex];
          int dy1 = this.frameParams[(paramIndex + 1)];
          int dx2 = this.frameParams[(paramIndex + 2)];
          int dy2 = this.frameParams[(paramIndex + 3)];
          if ((GLLib.effectFlags & 0x40000) != 0)
          {
            int scaleX = GLLib.getScaleX();
            int scaleY = GLLib.getScaleY();
            dx1 = dx1 * scaleX / 100;
            dy1 = dy1 * scaleY / 100;
            dx2 = scaleX * dx2 / 100;
            dy2 = dy2 * scaleY / 100;
          }
          int originX;
          if ((transform & 0x1) != 0)
          {
            dx1 = -dx1;
            dx2 = -dx2;
            originX = x + (Math.abs(dx1) > Math.abs(dx2) ? Math.abs(dx1) : Math.abs(dx2));
          }
          else
          {
            originX = x;
          }
          int flippedY;
          if ((transform & 0x2) != 0)
          {
            dy1 = -dy1;
            dy2 = -dy2;
            flippedY = y + (Math.abs(dy1) > Math.abs(dy2) ? Math.abs(dy1) : Math.abs(dy2));
          }
          else
          {
            flippedY = y;
          }
          int originY;
          int secondDy;
          int firstDx;
          if ((transform & 0x4) != 0)
          {
            int extent = Math.abs(dy1) > Math.abs(dy2) ? Math.abs(dy1) : Math.abs(dy2);
            originY = y + (originX - x);
            firstDx = -dy1;
            secondDy = dx2;
            dx2 = -dy2;
            dy1 = dx1;
            originX = x - (flippedY - y) + extent;
          }
          else
          {
            secondDy = dy2;
            originY = flippedY;
            firstDx = dx1;
          }
          if ((this.elementTypes != null ? this.elementTypes[index] & 0x7F : 0) == 6)
          {
            GLLib.drawLine(graphics, originX, originY, originX + firstDx, originY + dy1, true);
            GLLib.drawLine(graphics, originX + firstDx, originY + dy1, originX + dx2, originY + secondDy, true);
            GLLib.drawLine(graphics, originX, originY, originX + dx2, originY + secondDy, true);
            break;
          }
          GLLib.fillTriangle(graphics, originX, originY, originX + firstDx, originY + dy1, originX + dx2, originY + secondDy, true);
        }
        break;
      }
      case 8: 
      {
        // The line runs between opposite corners of the box; flips swap its ends, and an axis swap
        // picks the other diagonal, so transform 4 draws from (x + w, y) to (x, y + h).
        int endX = x + drawWidth;
        int endY = drawHeight + y;
        int startX;
        if ((transform & 0x1) != 0)
        {
          startX = endX;
          endX = x;
        }
        else
        {
          startX = x;
        }
        if ((transform & 0x2) != 0)
        {
          int swap = y;
          y = endY;
          endY = swap;
        }
        int lineX;
        if ((transform & 0x4) != 0)
        {
          lineX = endX;
        }
        else
        {
          lineX = startX;
          startX = endX;
        }
        GLLib.drawLine(graphics, lineX, y, startX, endY, true);
        break;
      }
      case 9: 
      {
        int paramIndex = findFrameParams(index);
        if (paramIndex != -1)
        {
          // Parameters are the end color as two shorts, then a direction from 0 to 3; the element
          // color is the start color.
          int endColor = this.frameParams[paramIndex] & 0xFFFF | this.frameParams[(paramIndex + 1)] << 16 & 0xFFFF0000;
          if ((GLLib.effectFlags & 0x200) != 0) {
            endColor = GLLib.transformColor(endColor);
          } else if ((GLLib.effectFlags & 0x4000) != 0) {
            endColor = GLLib.effectParams[14][0];
          }
          short direction = this.frameParams[(paramIndex + 2)];
          int toColor;
          // By default the gradient runs from the start color to the end color; a flip along the
          // gradient's axis (x for directions 0 and 1, y for 2 and 3) swaps them.
          if (((transform & 0x1) != 0) && (direction < 2))
          {
            toColor = endColor;
          }
          else
          {
            toColor = color;
            color = endColor;
          }
          int fromColor;
          if (((transform & 0x2) != 0) && (direction > 1))
          {
            fromColor = color;
          }
          else
          {
            fromColor = toColor;
            toColor = color;
          }
          int gradient;
          // Directions map to GLLib gradient codes 4, 8, 16, 32, and an axis swap permutes them in
          // a cycle 4 -> 16 -> 8 -> 32 -> 4.
          if (direction == 0) {
            gradient = 4;
          } else if (direction == 1) {
            gradient = 8;
          } else if (direction == 2) {
            gradient = 16;
          } else {
            gradient = 32;
          }
          if ((transform & 0x4) != 0) {
            if (gradient == 4) {
              gradient = 16;
            } else if (gradient == 8) {
              gradient = 32;
            } else if (gradient == 16) {
              gradient = 8;
            } else if (gradient == 32) {
              gradient = 4;
            }
          }
          // The plain gradient is used only when both ends are fully opaque.
          if ((fromColor >>> 24 == 255) && (toColor >>> 24 == 255))
          {
            GLLib.fillGradientRect(graphics, x, y, drawWidth, drawHeight, fromColor, toColor, gradient);
            break;
          }
          GLLib.fillAlphaGradientRect(graphics, x, y, drawWidth, drawHeight, fromColor, toColor, gradient);
        }
        break;
      }
      default: 
        break;
      }
    }
    else
    {
      // With a rotation effect that is not a whole turn (256 units), the rotation bit becomes +64
      // units. The position is moved so the rotated box stays around the pivot that
      // drawElementList stored in params 7 and 8.
      if (((GLLib.effectFlags & 0x40000) != 0) && (GLLib.effectParams[18][6] % 256 != 0))
      {
        int angle = GLLib.effectParams[18][6];
        if ((transform & 0x4) != 0)
        {
          transform &= 0xFFFFFFFB;
          angle += 64;
        }
        GLLib.getRotatedSize(GLLib.sin(GLLib.quarterTurn - angle), GLLib.sin(angle), drawWidth, drawHeight, tempRect);
        int rotatedWidth = tempRect[0];
        int rotatedHeight = tempRect[1];
        int pivotX = GLLib.effectParams[18][7];
        int pivotY = GLLib.effectParams[18][8];
        int scaledPivotX = pivotX * GLLib.getScaleX() / 100;
        int scaledPivotY = pivotY * GLLib.getScaleY() / 100;
        drawWidth = drawWidth * GLLib.getScaleX() / 100;
        drawHeight = drawHeight * GLLib.getScaleY() / 100;
        int scaledWidth = rotatedWidth * GLLib.getScaleX() / 100;
        int scaledHeight = rotatedHeight * GLLib.getScaleY() / 100;
        GLLib.rotatePoint(GLLib.sin(GLLib.quarterTurn - angle), GLLib.sin(angle), (drawWidth >> 1) - scaledPivotX, (drawHeight >> 1) - scaledPivotY, tempRect);
        x += tempRect[0] - scaledWidth / 2 + scaledPivotX;
        y += tempRect[1] - scaledHeight / 2 + scaledPivotY;
      }
      if (measuringBounds == 1)
      {
        if ((GLLib.effectFlags & 0x40000) != 0)
        {
          int scaleX = GLLib.getScaleX();
          int scaleY = GLLib.getScaleY();
          drawWidth = scaleX * drawWidth / 100;
          drawHeight = drawHeight * scaleY / 100;
        }
        // Point elements are centered on their position, so they add a box centered on it.
        if ((this.elementTypes != null ? this.elementTypes[index] & 0x7F : 0) == 5)
        {
          x -= (drawWidth >> 1);
          y -= (drawHeight >> 1);
        }
        if (x < boundsLeft) {
          boundsLeft = x;
        }
        if (y < boundsTop) {
          boundsTop = y;
        }
        if (x + drawWidth > boundsRight) {
          boundsRight = x + drawWidth;
        }
        if (y + drawHeight > boundsBottom) {
          boundsBottom = y + drawHeight;
        }
      }
      else if ((drawWidth > 0) && (drawHeight > 0) && ((graphics == null) || (isInsideClip(graphics, x, y, drawWidth, drawHeight))))
      {
        int[] pixels = null;
        RasterImage image = null;
        // Pixel drawing needs the header bits that mark palette and pixel data.
        if ((this.formatFlags & 0x1000008) != 0)
        {
          if ((this.cachedImages != null) && (this.cachedImages[this.activePalettes[0]] != null)) {
            image = this.cachedImages[this.activePalettes[0]][index];
          }
          if ((this.cachedPixels != null) && (this.cachedPixels[this.activePalettes[0]] != null)) {
            pixels = this.cachedPixels[this.activePalettes[0]][index];
          }
          boolean transparent = this.hasTransparency;
          // Pixel-array mode draws the int array directly, and the source width is the row stride.
          if ((this.drawFlags & 0x1) != 0)
          {
            if (pixels == null) {
              pixels = decodePixels(index);
            }
            if ((GLLib.effectFlags & 0xCD7E0) != 0)
            {
              int[] result = GLLib.applyEffects(graphics, pixels, x, y, srcWidth, srcHeight, transform, transparent, this.hasSemiTransparency, false);
              if (result != null)
              {
                boolean hasAlpha = GLLib.effectHasAlpha;
                int effectX = GLLib.effectX;
                int effectY = GLLib.effectY;
                GLLib.drawImage(graphics, RasterImage.createRGBImage(result, GLLib.effectWidth, GLLib.effectHeight, hasAlpha), effectX, effectY, 20, false);
              }
            }
            else if (pixels != null)
            {
              GLLib.drawRGB(graphics, pixels, 0, srcWidth, x, y, srcWidth, srcHeight, transparent, transparent, transform, this.blendMode, true);
            }
          }
          else
          {
            // Image mode: without a cached image the pixels are decoded and turned into an image.
            if (image == null)
            {
              if (pixels == null) {
                pixels = decodePixels(index);
              }
              if (pixels == null) {
                return;
              }
              // When effects are active, the effect output is drawn and nothing is cached.
              if ((GLLib.effectFlags & 0xCD7E0) != 0)
              {
                if ((GLLib.effectFlags & 0xCD7E0) != 0)
                {
                  int[] result = GLLib.applyEffects(graphics, pixels, x, y, srcWidth, srcHeight, transform, transparent, this.hasSemiTransparency, false);
                  if (result != null)
                  {
                    boolean hasAlpha = GLLib.effectHasAlpha;
                    int effectX = GLLib.effectX;
                    int effectY = GLLib.effectY;
                    GLLib.drawImage(graphics, RasterImage.createRGBImage(result, GLLib.effectWidth, GLLib.effectHeight, hasAlpha), effectX, effectY, 20, false);
                  }
                  return;
                }
                if (this.cacheSlot >= 0)
                {
                  if (this.cachedImages == null)
                  {
                    this.cachedImages = new RasterImage[this.paletteCount][];
                    for (int j = 0; j < this.paletteCount; j++) {
                      this.cachedImages[j] = new RasterImage[this.frameCount];
                    }
                  }
                  RasterImage newImage;
                  if ((transform & 0x4) != 0) {
                    newImage = RasterImage.createRGBImage(pixels, drawHeight, drawWidth, this.hasTransparency);
                  } else {
                    newImage = RasterImage.createRGBImage(pixels, drawWidth, drawHeight, this.hasTransparency);
                  }
                  cacheImage(index, newImage);
                  if (newImage != null)
                  {
                    if (transformToRegion[(transform & 0x7)] == 0)
                    {
                      GLLib.drawImage(graphics, newImage, x, y, 20, false);
                      return;
                    }
                    if ((transform & 0x4) != 0)
                    {
                      GLLib.drawRegion(graphics, newImage, 0, 0, drawHeight, drawWidth, transformToRegion[(transform & 0x7)], x, y, 20, false);
                      return;
                    }
                    GLLib.drawRegion(graphics, newImage, 0, 0, drawWidth, drawHeight, transformToRegion[(transform & 0x7)], x, y, 20, false);
                  }
                  return;
                }
                GLLib.drawRGB(graphics, pixels, 0, srcWidth, x, y, srcWidth, srcHeight, transparent, transparent, transform, -1, true);
                return;
              }
              // Width and height were swapped for a rotated draw, so passing them back in swapped
              // order gives the source orientation.
              if ((transform & 0x4) != 0) {
                image = RasterImage.createRGBImage(pixels, drawHeight, drawWidth, this.hasTransparency);
              } else {
                image = RasterImage.createRGBImage(pixels, drawWidth, drawHeight, this.hasTransparency);
              }
            }
            // With effects, the image's pixels are read back into the scratch buffer so the effect
            // has an int array to work on.
            if ((GLLib.effectFlags & 0xCD7E0) != 0)
            {
              boolean semiTransparent = this.hasSemiTransparency;
              int[] buffer = selectScratchBuffer(null);
              GLLib.getRGB(image, buffer, 0, srcWidth, 0, 0, srcWidth, srcHeight);
              int[] result = GLLib.applyEffects(graphics, buffer, x, y, srcWidth, srcHeight, transform, transparent, semiTransparent, false);
              if (result != null)
              {
                boolean hasAlpha = GLLib.effectHasAlpha;
                int effectX = GLLib.effectX;
                int effectY = GLLib.effectY;
                GLLib.drawImage(graphics, RasterImage.createRGBImage(result, GLLib.effectWidth, GLLib.effectHeight, hasAlpha), effectX, effectY, 20, false);
              }
            }
            else
            {
              // cacheImage does nothing when no slot is set or the entry is already cached;
              // drawRegion receives the transform mapped through transformToRegion.
              cacheImage(index, image);
              if (image != null) {
                if (transformToRegion[(transform & 0x7)] == 0) {
                  GLLib.drawImage(graphics, image, x, y, 20, false);
                } else {
                  GLLib.drawRegion(graphics, image, 0, 0, srcWidth, srcHeight, transformToRegion[(transform & 0x7)], x, y, 20, false);
                }
              }
            }
          }
        }
      }
    }
  }
  
  private void drawString(javax.microedition.b.s graphics, String text, int x, int y, int anchor, boolean arrangePalettes)
  {
    drawTextRun(graphics, text, null, x, y, anchor, -1, arrangePalettes, true, false);
  }
  
  /**
   * Draws text from a String or a char array, handling escape and control codes. shadowPalette not
   * -1 first draws four diagonal one-pixel copies in that palette, and shadowRender marks those
   * recursive copies so they skip baseline and anchor adjustment. arrangePalettes restores palette
   * 0 afterwards.
   */
  private void drawTextRun(javax.microedition.b.s graphics, String text, char[] chars, int x, int y, int anchor, int shadowPalette, boolean arrangePalettes, boolean measureFirst, boolean shadowRender)
  {
    boolean useString = text != null;
    if ((text == null) && (chars == null)) {
      return;
    }
    // Baseline offset moves y down first; then anchor bits 0x8/0x1 make x the right edge or center
    // and 0x20/0x2 do the same for y. A 50-pixel-wide text with anchor 0x1 starts at x - 25.
    if (!shadowRender)
    {
      if (this.scale256 >= 0) {
        y += this.baselineOffset * this.scale256 >> 8;
      } else {
        y += this.baselineOffset;
      }
      if (measureFirst) {
        measureText(text, chars);
      }
      if ((anchor & 0x2B) != 0)
      {
        if (!measureFirst) {
          measureText(text, chars);
        }
        if ((anchor & 0x8) != 0) {
          x -= textWidth;
        } else if ((anchor & 0x1) != 0) {
          x -= (textWidth >> 1);
        }
        if ((anchor & 0x20) != 0) {
          y -= textHeight;
        } else if ((anchor & 0x2) != 0) {
          y -= (textHeight >> 1);
        }
      }
    }
    if (arrangePalettes) {
      savedPalette = this.activePalettes[0];
    }
    // Substring limits narrow the range, and maxChars caps its end.
    int start = substringStart >= 0 ? substringStart : 0;
    int end;
    if (useString) {
      end = substringEnd >= 0 ? substringEnd : text.length();
    } else {
      end = substringEnd >= 0 ? substringEnd : chars.length;
    }
    if ((maxChars >= 0) && (end > maxChars)) {
      end = maxChars;
    }
    if (end <= start) {
      return;
    }
    int length;
    char[] buffer;
    String string;
    if (bidiEnabled)
    {
      // Wrap the text in palette codes and reorder it for right-to-left display
      length = end - start + 4;
      if (textBuffer == null) {
        textBuffer = new char[Math.max(1024, length)];
      }
      if (textBuffer.length < length) {
        textBuffer = new char[length];
      }
      if (chars == null)
      {
        text.getChars(start, end, textBuffer, 2);
        useString = false;
        text = null;
        buffer = textBuffer;
      }
      else
      {
        GLLib.copyChars(chars, start, textBuffer, 2, end - start);
        buffer = textBuffer;
      }
      textBuffer[0] = '\001';
      textBuffer[1] = ((char)this.activePalettes[0]);
      textBuffer[(length - 2)] = '\001';
      textBuffer[(length - 1)] = ((char)this.activePalettes[0]);
      start = 0;
      GLLib.reorderBidi(buffer, length, true, true);
      string = text;
    }
    else
    {
      length = end;
      buffer = chars;
      string = text;
    }
    if (shadowPalette != -1)
    {
      boolean savedBidi = bidiEnabled;
      boolean savedIgnore = ignorePaletteCodes;
      ignorePaletteCodes = false;
      int previousPalette = this.activePalettes[0];
      selectPalette(shadowPalette);
      bidiEnabled = false;
      setPaletteCodesEnabled(false);
      int savedStart = substringStart;
      int savedEnd = substringEnd;
      substringStart = start;
      substringEnd = length;
      drawTextRun(graphics, string, buffer, x - 1, y - 1, 0, -1, false, false, true);
      drawTextRun(graphics, string, buffer, x - 1, y + 1, 0, -1, false, false, true);
      drawTextRun(graphics, string, buffer, x + 1, y + 1, 0, -1, false, false, true);
      drawTextRun(graphics, string, buffer, x + 1, y - 1, 0, -1, false, false, true);
      substringStart = savedStart;
      substringEnd = savedEnd;
      setPaletteCodesEnabled(!savedIgnore);
      bidiEnabled = savedBidi;
      selectPalette(previousPalette);
    }
    int penX = x;
    // Underline and bold are instance fields toggled by escape codes, so their state carries over
    // to later calls.
    for (; start < length; start++)
    {
      char c = useString ? string.charAt(start) : buffer[start];
      if (c == '\\')
      {
        start++;
        char code = useString ? string.charAt(start) : buffer[start];
        if (code == '_')
        {
          this.underlined = (!this.underlined);
        }
        else if (code == '^')
        {
          this.bold = (!this.bold);
        }
        else
        {
          // After a backslash, any char other than '_' or '^' selects palette (char - '0'), so
          // "\2" picks palette 2.
          int palette = code & 0xFF;
          if (!ignorePaletteCodes)
          {
            palette -= 48;
            selectPalette(palette);
          }
        }
      }
      else if (c != markerChar)
      {
        int glyph;
        if (c > ' ')
        {
          glyph = charToGlyph(c);
        }
        else
        {
          // Chars at or below space are control codes: space advances by spaceWidth, newline
          // returns to x one line lower, \001 takes a palette code, \002 takes a raw glyph index
          // from the next char, and others are skipped.
          if (c == ' ')
          {
            if (this.underlined)
            {
              int underline = charToGlyph(95);
              // The underline glyph is centered in the gap: space 8 and underline 6 give an offset
              // of 1.
              drawFrame(graphics, underline, penX + (getSpaceWidth() - getGlyphAdvance(underline) >> 1), y, 0);
            }
            penX += getSpaceWidth();
            continue;
          }
          if (c == '\n')
          {
            // Line step is spacing plus ascent, the same step measureText uses for height.
            y += getLineSpacing() + getLineAscent();
            penX = x;
            continue;
          }
          if (c == '\001')
          {
            start++;
            char code = useString ? string.charAt(start) : buffer[start];
            if ((code < this.paletteCount) && (!ignorePaletteCodes)) {
              selectPalette(code);
            }
            // Code 0xFF restores savedPalette.
            if ((code == '\u00FF') && (!ignorePaletteCodes)) {
              this.activePalettes[0] = savedPalette;
            }
            continue;
          }
          if (c != '\002') {
            continue;
          }
          start++;
          glyph = useString ? string.charAt(start) : buffer[start];
        }
        drawFrame(graphics, glyph, penX, y, 0);
        if (this.underlined)
        {
          int underline = charToGlyph(95);
          // Centered under the glyph: advance 10 and underline 6 give an offset of 2.
          drawFrame(graphics, underline, penX + (getGlyphAdvance(glyph) - getGlyphAdvance(underline) >> 1), y, 0);
        }
        if (this.bold)
        {
          penX++;
          drawFrame(graphics, glyph, penX, y, 0);
        }
        penX = getGlyphAdvance(glyph) + getLetterSpacing() + penX;
      }
    }
    if (arrangePalettes) {
      this.activePalettes[0] = savedPalette;
    }
  }
  
  /**
   * Only boxes wholly outside the clip are rejected. Because the left and top tests are strict, a
   * box ending exactly at the clip's left edge still counts as inside.
   */
  private static boolean isInsideClip(javax.microedition.b.s graphics, int x, int y, int width, int height)
  {
    boolean inside = true;
    int clipX = GLLib.getClipX(graphics, true);
    int clipY = GLLib.getClipY(graphics, true);
    int clipWidth = GLLib.getClipWidth(graphics, true);
    int clipHeight = GLLib.getClipHeight(graphics, true);
    // With the scale effect the box is scaled (and its position too when param 5 is set), and
    // enlarged to its rotated size.
    if ((GLLib.effectFlags & 0x40000) != 0)
    {
      int scaleX = GLLib.getScaleX();
      int scaleY = GLLib.getScaleY();
      width = width * scaleX / 100;
      height = scaleY * height / 100;
      if (GLLib.effectParams[18][5] != 0)
      {
        x = x * scaleX / 100;
        y = y * scaleY / 100;
      }
      int angle = GLLib.effectParams[18][6];
      if (angle % 256 != 0)
      {
        GLLib.getRotatedSize(GLLib.sin(GLLib.quarterTurn - angle), GLLib.sin(angle), width, height, tempRect);
        width = tempRect[0];
        height = tempRect[1];
      }
    }
    return (x + width < clipX) || (y + height < clipY) || (x >= clipX + clipWidth) || (y >= clipY + clipHeight) ? false : inside;
  }
  
  /**
   * Returns a scratch buffer different from the one passed in, so a caller can read one and write
   * the other: passing scratchPixels yields scratchPixels2, and anything else yields
   * scratchPixels.
   */
  public static int[] selectScratchBuffer(int[] currentBuffer)
  {
    if ((currentBuffer != null) && (currentBuffer == scratchPixels))
    {
      if ((currentBuffer != null) && (currentBuffer == scratchPixels2)) {
        return null;
      }
      if (scratchPixels2 == null) {
        scratchPixels2 = new int[120000];
      }
      return scratchPixels2;
    }
    if (scratchPixels == null) {
      scratchPixels = new int[120000];
    }
    return scratchPixels;
  }
  
  /**
   * Rewrites width x height pixels under a 3-bit transform into the other scratch buffer and
   * returns it, or returns the input when the transform is 0. The result is shared and overwritten
   * by later scratch use.
   */
  public static final int[] transformPixels(int[] pixels, int width, int height, int transform, int[] unused)
  {
    int srcIndex = 0;
    if ((transform & 0x7) != 0)
    {
      int[] result = selectScratchBuffer(pixels);
      switch (transform & 0x7)
      {
      // Mirrors each row: the source is read forward while the destination fills backward from the
      // end of the matching row.
      case 1: 
      {
        int dst = width * height;
        int src = (height - 1) * width;
        while (--height >= 0)
        {
          int col = width;
          while (--col >= 0)
          {
            dst--;
            result[dst] = pixels[src];
            src++;
          }
          src -= (width << 1);
        }
        break;
      }
      case 2: 
      {
        // Copies rows in reverse order.
        int dst = (height - 1) * width;
        while (--height >= 0)
        {
          System.arraycopy(pixels, srcIndex, result, dst, width);
          dst -= width;
          srcIndex += width;
        }
        break;
      }
      case 3: 
      {
        // Reverses the whole array, which is a flip in both axes.
        int src = width * height - 1;
        int dst = 0;
        while (src >= 0)
        {
          result[dst] = pixels[src];
          src--;
          dst++;
        }
        break;
      }
      case 4: 
      {
        // Cases 4-7 read the source as width rows of height pixels, stepping by height, and write
        // height rows of width pixels; they differ in the column the read starts from and its
        // direction.
        int dst = width * height;
        int row = height;
        while (--row >= 0)
        {
          int col = width;
          int src = row;
          while (--col >= 0)
          {
            dst--;
            result[dst] = pixels[src];
            src += height;
          }
        }
        break;
      }
      case 5: 
      {
        int dst = width * height;
        int row = height;
        while (--row >= 0)
        {
          int src = height - 1 - row;
          int col = width;
          while (--col >= 0)
          {
            dst--;
            result[dst] = pixels[src];
            src += height;
          }
        }
        break;
      }
      case 6: 
      {
        int dst = width * height;
        int src = dst - 1;
        int row = height;
        while (--row >= 0)
        {
          int next = src - 1;
          int col = width;
          while (--col >= 0)
          {
            dst--;
            result[dst] = pixels[src];
            src -= height;
          }
          src = next;
        }
        break;
      }
      case 7: 
      {
        int dst = width * height;
        int src = dst - height;
        int row = height;
        while (--row >= 0)
        {
          int next = src + 1;
          int col = width;
          while (--col >= 0)
          {
            dst--;
            result[dst] = pixels[src];
            src -= height;
          }
          src = next;
        }
        break;
      }
      default: 
        break;
      }
      pixels = result;
    }
    return pixels;
  }
  
  private void ensureCellCache(int paletteSlot)
  {
    // Allocates only the cache row of one palette, in the current caching mode.
    if ((this.drawFlags & 0x1) != 0)
    {
      if (this.cachedPixels == null) {
        this.cachedPixels = new int[this.paletteCount][][];
      }
      if (this.cachedPixels[paletteSlot] == null) {
        this.cachedPixels[paletteSlot] = new int[this.frameCount][];
      }
    }
    else
    {
      if (this.cachedImages == null) {
        this.cachedImages = new RasterImage[this.paletteCount][];
      }
      if (this.cachedImages[paletteSlot] == null) {
        this.cachedImages[paletteSlot] = new RasterImage[this.frameCount];
      }
    }
  }
  
  private int findFrameParams(int frameIndex)
  {
    // Linear scan of the (element, start) pairs; -1 when the element has no parameters.
    if (this.frameParamIndex != null) {
      for (int j = 0; j < this.frameParamIndex.length; j += 2) {
        if (this.frameParamIndex[j] == frameIndex) {
          return this.frameParamIndex[(j + 1)];
        }
      }
    }
    return -1;
  }
  
  private int skipFrameData(int offset, byte[] data, int frameIndex)
  {
    return offset;
  }
  
  private static int getRecordField4(short[] data, int recordIndex)
  {
    return data[((recordIndex << 2) + 4)];
  }
  
  /**
   * Records a newly built image in the shared ring of this instance's cache slot. The oldest ring
   * entry is evicted by clearing its owner's cached entry, found from the packed palette and
   * index, before the new entry (palette << 24 | element) is stored. Palette 2 and element 300
   * pack to 0x0200012C.
   */
  private final void cacheImage(int frameIndex, Object image)
  {
    if ((this.cacheSlot < 0) || (((this.drawFlags & 0x1) != 0) ? 
      this.cachedPixels[this.activePalettes[0]][frameIndex] != null : 
      this.cachedImages[this.activePalettes[0]][frameIndex] != null)) {
      return;
    }
    int j = cacheNext[this.cacheSlot];
    int k = cacheEntries[this.cacheSlot][j];
    int m = k >> 24;
    int n = k & 0xFFFFFF;
    // A negative entry is still empty, so nothing is evicted.
    if (k >= 0)
    {
      SpriteMap owner = cacheOwners[this.cacheSlot][j];
      if (owner != null) {
        if ((this.drawFlags & 0x1) != 0) {
          owner.cachedPixels[m][n] = null;
        } else {
          owner.cachedImages[m][n] = null;
        }
      }
    }
    cacheEntries[this.cacheSlot][j] = ((frameIndex & 0xFFFFFF) + (this.activePalettes[0] << 24));
    cacheOwners[this.cacheSlot][j] = this;
    // The ring wraps: with 100 entries, position 99 is followed by 0.
    cacheNext[this.cacheSlot] = ((cacheNext[this.cacheSlot] + 1) % cacheSizes[this.cacheSlot]);
    if ((this.drawFlags & 0x1) != 0)
    {
      if ((this.cachedPixels[this.activePalettes[0]][frameIndex] == null) || (this.cachedPixels[this.activePalettes[0]][frameIndex].length != 0)) {
        this.cachedPixels[this.activePalettes[0]][frameIndex] = new int[0];
      }
      System.arraycopy((int[])image, 0, this.cachedPixels[this.activePalettes[0]][frameIndex], 0, 0);
    }
    else
    {
      this.cachedImages[this.activePalettes[0]][frameIndex] = ((RasterImage)image);
    }
  }
  
  public static final int[] getTransformBuffer(int[] pixels, int width, int height)
  {
    // The width and height are not used; this is the buffer that does not alias pixels.
    return selectScratchBuffer(pixels);
  }
  
  public static int[] getTempRect()
  {
    return tempRect;
  }
  
  private int getLetterSpacing()
  {
    return this.scale256 >= 0 ? this.letterSpacing * this.scale256 >> 8 : this.letterSpacing;
  }
  
  private int getGroupRegionU(int anim, int frame)
  {
    // The animation's first entry index plus frame selects the entry.
    return getRegionU(this.groupStarts[anim] + frame);
  }
  
  private int getGroupRegionV(int anim, int frame)
  {
    return getRegionV(this.groupStarts[anim] + frame);
  }
  
  private static void setPaletteCodesEnabled(boolean enabled)
  {
    ignorePaletteCodes = !enabled;
  }
  
  private int getPartFlags(int frame, int part)
  {
    return getElementFlags(getPartIndex(frame, part));
  }
  
  private int getPartIndex(int frame, int part)
  {
    // Part index is masked to 16 bits, so start values up to 65535 work.
    return this.partStarts[frame] + part & 0xFFFF;
  }
  
  private int getPartX(int frame, int part)
  {
    int index = this.partStarts[frame] + part;
    // For glyph frames this x is the glyph advance, and setCharMap also reads font metrics from
    // part positions.
    return this.elementXs[index];
  }
  
  /**
   * Frame id is 10 bits: the entry's low byte plus the flag bits 0xC0 shifted up two. Byte 0x10
   * with flags 0x40 gives 272.
   */
  private int getGroupRegionIndex(int anim, int frame)
  {
    int index = this.groupStarts[anim] + frame;
    int low = this.regionXBytes[index] & 0xFF;
    return (this.regionFlags[index] & 0xC0) << 2 | low;
  }
  
  /**
   * Returns palettes[layer][index], or null when the index is outside the layer's palette count or
   * palettes were freed.
   */
  private Object getCachedFrame(int paletteSlot, int frameIndex)
  {
    return (frameIndex >= 0) && (frameIndex < (((this.formatFlags & 0x40000000) != 0) ? this.paletteSlots[paletteSlot] : this.paletteCount)) && (this.palettes != null) && (frameIndex < this.palettes[paletteSlot].length) ? this.palettes[paletteSlot][frameIndex] : null;
  }
  
  /**
   * Counts parts of a frame that point straight at point elements (type 5, not nested frames);
   * element -1 counts all of them, otherwise only that id.
   */
  private int countSelectableParts(int frame, int element)
  {
    int partCount = getPartCount(frame);
    int count = 0;
    for (int j = 0; j < partCount; j++)
    {
      int id = getPartElementId(frame, j);
      if (((getPartFlags(frame, j) & 0x10) == 0) && ((this.elementTypes != null ? this.elementTypes[id] & 0x7F : 0) == 5) && ((element == -1) || (element == id))) {
        count++;
      }
    }
    return count;
  }
  
  private void setElementType(int type, int elementIndex)
  {
    // Keeps the packed bit and replaces the type bits; after masking the low bits are zero, so the
    // addition acts as an OR.
    this.elementTypes[elementIndex] &= 0x80;
    this.elementTypes[elementIndex] += (type & 0x7F);
  }
  
  /**
   * The ring is 100 entries long, and every entry starts empty at -1.
   */
  public static void initCacheSlot(int index, int size)
  {
    cacheSizes[index] = 100;
    cacheEntries[index] = new int[100];
    cacheOwners[index] = new SpriteMap[100];
    for (int j = 0; j < cacheEntries[index].length; j++) {
      cacheEntries[index][j] = -1;
    }
  }
  
  public final int getGroupId(int index)
  {
    return this.groupIds[index] & 0xFF;
  }
  
  public final int getPartWidth(int frame)
  {
    // Box width and height are unsigned; getPartOffsetX/Y read the signed offsets from the same
    // four-field record.
    return ((this.formatFlags & 0x400) == 0) && ((this.drawFlags & 0x4) == 0) ? this.matrixBytes[((frame << 2) + 2)] & 0xFF : this.matrixShorts[((frame << 2) + 2)] & 0xFFFF;
  }
  
  public final int getPartHeight(int frame)
  {
    return ((this.formatFlags & 0x400) == 0) && ((this.drawFlags & 0x4) == 0) ? this.matrixBytes[((frame << 2) + 3)] & 0xFF : this.matrixShorts[((frame << 2) + 3)] & 0xFFFF;
  }
  
  public final int getPartOffsetX(int frame)
  {
    return ((this.formatFlags & 0x400) == 0) && ((this.drawFlags & 0x4) == 0) ? this.matrixBytes[(frame << 2)] : this.matrixShorts[(frame << 2)];
  }
  
  public final int getPartOffsetY(int frame)
  {
    return ((this.formatFlags & 0x400) == 0) && ((this.drawFlags & 0x4) == 0) ? this.matrixBytes[((frame << 2) + 1)] : this.matrixShorts[((frame << 2) + 1)];
  }
  
  /**
   * Turns on ring caching and allocates cache arrays for all palettes in the mode chosen by
   * enableCaching, so that call should come first.
   */
  public final void setCacheSlot(int slot)
  {
    this.cacheSlot = slot;
    if ((this.drawFlags & 0x1) != 0)
    {
      if (this.cachedPixels == null)
      {
        this.cachedPixels = new int[this.paletteCount][][];
        for (int j = 0; j < this.paletteCount; j++) {
          this.cachedPixels[j] = new int[this.frameCount][];
        }
      }
    }
    else if (this.cachedImages == null)
    {
      this.cachedImages = new RasterImage[this.paletteCount][];
      for (int j = 0; j < this.paletteCount; j++) {
        this.cachedImages[j] = new RasterImage[this.frameCount];
      }
    }
  }
  
  /**
   * Applied to each layer on its own, and only where the palette exists: with layers of 4 and 2
   * palettes, palette 3 changes layer 0 and leaves layer 1.
   */
  public final void selectPalette(int palette)
  {
    byte count = this.layerCount;
    for (int k = 0; k < count; k++) {
      if ((palette < this.paletteSlots[k]) && (palette >= 0)) {
        this.activePalettes[k] = palette;
      }
    }
  }
  
  /**
   * Decodes elements firstFrame..lastFrame (-1 means the last) with the given palette into this
   * instance's cache, without using the ring. Each element's layer palette is switched for the
   * decode and then restored. Only image elements with a nonzero size are decoded; effects are
   * applied at this time.
   */
  public final void cacheFrameRange(int palette, int firstFrame, int lastFrame, int unused)
  {
    ensureCellCache(palette);
    if (this.frameCount == 0) {
      return;
    }
    if (lastFrame == -1) {
      lastFrame = this.frameCount - 1;
    }
    if ((this.formatFlags & 0x1000008) != 0) {
      for (; firstFrame <= lastFrame; firstFrame++)
      {
        int group = getElementGroup(firstFrame);
        if (palette < (((this.formatFlags & 0x40000000) != 0) ? this.paletteSlots[group] : this.paletteCount))
        {
          int previous = this.activePalettes[group];
          this.activePalettes[group] = palette;
          if ((this.elementTypes != null ? this.elementTypes[firstFrame] & 0x7F : 0) == 0)
          {
            int width = this.frameWidths[firstFrame] & 0xFFFF;
            int height = this.frameHeights[firstFrame] & 0xFFFF;
            if ((width > 0) && (height > 0))
            {
              int[] pixels = decodePixels(firstFrame);
              if (pixels != null)
              {
                if ((GLLib.effectFlags & 0xCD7E0) != 0)
                {
                  pixels = GLLib.applyEffects(null, pixels, 0, 0, width, height, 0, this.hasTransparency, this.hasSemiTransparency, false);
                  width = GLLib.effectWidth;
                  height = GLLib.effectHeight;
                }
                int size = width * height;
                // In image mode the alpha flag is set only when some pixel is not fully opaque.
                if ((this.drawFlags & 0x1) == 0)
                {
                  boolean alpha = false;
                  for (int j = 0; j < size; j++) {
                    if ((pixels[j] & 0xFF000000) != -16777216)
                    {
                      alpha = true;
                      break;
                    }
                  }
                  this.cachedImages[palette][firstFrame] = RasterImage.createRGBImage(pixels, width, height, alpha);
                }
                else
                {
                  if ((this.cachedPixels[palette][firstFrame] == null) || (this.cachedPixels[palette][firstFrame].length != size)) {
                    this.cachedPixels[palette][firstFrame] = new int[size];
                  }
                  System.arraycopy(pixels, 0, this.cachedPixels[palette][firstFrame], 0, size);
                }
              }
            }
          }
          this.activePalettes[group] = previous;
        }
      }
    }
  }
  
  /**
   * Sets textWidth to the widest line and textHeight to ascent plus (spacing + ascent) per
   * newline, within the substring range. Bold adds one pixel per glyph. One trailing letter
   * spacing is removed: advances 5 and 6 with spacing 1 give 6 + 7 - 1 = 12.
   */
  public final void measureText(String text, char[] chars)
  {
    if ((text == null) && (chars == null)) {
      return;
    }
    textWidth = 0;
    textHeight = getLineAscent();
    boolean useString = text != null;
    int pos = substringStart >= 0 ? substringStart : 0;
    int end = useString ? (substringEnd >= 0 ? substringEnd : text.length()) : (substringEnd >= 0 ? substringEnd : chars.length);
    boolean isBold = this.bold;
    int lineWidth = 0;
    for (; pos < end; pos++)
    {
      char c = useString ? text.charAt(pos) : chars[pos];
      // Only the bold toggle changes width; other escape codes are skipped with their argument.
      if (c == '\\')
      {
        pos++;
        if ((useString ? text.charAt(pos) : chars[pos]) == '^') {
          isBold = !isBold;
        }
      }
      else
      {
        int glyph;
        if ((c > ' ') && (c != markerChar))
        {
          glyph = charToGlyph(c);
        }
        else
        {
          if (c == markerChar) {
            continue;
          }
          if (c == ' ')
          {
            lineWidth = getSpaceWidth() + lineWidth;
            continue;
          }
          if (c == '\n')
          {
            if (lineWidth > textWidth) {
              textWidth = lineWidth;
            }
            textHeight += getLineSpacing() + getLineAscent();
            lineWidth = 0;
            continue;
          }
          if (c == '\001')
          {
            pos++;
            continue;
          }
          if (c != '\002') {
            continue;
          }
          pos++;
          glyph = useString ? text.charAt(pos) : chars[pos];
        }
        lineWidth = getGlyphAdvance(glyph) + getLetterSpacing() + lineWidth;
        if (isBold) {
          lineWidth++;
        }
      }
    }
    if (lineWidth > textWidth) {
      textWidth = lineWidth;
    }
    if (textWidth > 0) {
      textWidth -= getLetterSpacing();
    }
  }
  
  /**
   * Draws one animation entry: the entry's transform is combined with the caller's through the
   * flip and swap tables, and its offset is negated or swapped the same way. Entry flags 1 with
   * caller transform 1 give 0, and offset 8 becomes -8.
   */
  public final void drawAnimFrame(javax.microedition.b.s graphics, int anim, int frame, int x, int y, int transform)
  {
    int index = this.groupStarts[anim] + frame;
    int frameId = this.regionXBytes[index] & 0xFF | (this.regionFlags[index] & 0xC0) << 2;
    int offsetX = getRegionU(index);
    int offsetY = getRegionV(index);
    int flags = this.regionFlags[index] & 0xF;
    if ((transform & 0x1) != 0)
    {
      flags = FLIP_X_TABLE[(flags & 0x7)] | flags & 0xFFFFFFF8;
      offsetX = -offsetX;
    }
    if ((transform & 0x2) != 0)
    {
      flags = FLIP_Y_TABLE[(flags & 0x7)] | flags & 0xFFFFFFF8;
      offsetY = -offsetY;
    }
    if ((transform & 0x4) != 0)
    {
      flags = ROTATE_TABLE[(flags & 0x7)] | flags & 0xFFFFFFF8;
      // With a rotation effect active, the offset is not swapped here; the rotation comes from the
      // effect instead.
      if (((GLLib.effectFlags & 0x40000) == 0) || (GLLib.effectParams[18][6] % 256 == 0))
      {
        int swap = offsetX;
        offsetX = -offsetY;
        offsetY = swap;
      }
    }
    if (((GLLib.effectFlags & 0x40000) != 0) && (GLLib.effectParams[18][5] == 0))
    {
      int scaleX = GLLib.getScaleX();
      int scaleY = GLLib.getScaleY();
      offsetX = offsetX * scaleX / 100;
      offsetY = offsetY * scaleY / 100;
    }
    drawFrame(graphics, frameId, x + offsetX, y + offsetY, flags);
  }
  
  public final void drawElementAt(javax.microedition.b.s graphics, int index, int x, int y, int transform, int width, int height)
  {
    // Writes the size into the shared tempRect, overwriting what a previous call left there.
    tempRect[0] = width;
    tempRect[1] = height;
    drawElementAt(graphics, index, x, y, transform, tempRect);
  }
  
  public final void drawStringDefault(javax.microedition.b.s graphics, String text, int x, int y, int anchor)
  {
    drawString(graphics, text, x, y, anchor, true);
  }
  
  /**
   * Draws text split by wrapText, one line at a time via the substring limits. Total height is
   * every line height plus spacing between lines: heights 12, 12, 12 with spacing 2 give 40, so
   * anchor 0x2 moves y up by 20. Lines far above the clip are skipped, and drawing stops below it.
   */
  public final void drawWrappedText(javax.microedition.b.s graphics, String text, short[] lines, int x, int y, int unused1, int unused2, int anchor, int unused3)
  {
    short lineCount = lines[0];
    int totalHeight = getRecordField4(lines, 0);
    for (int j = 1; j < lineCount; j++) {
      totalHeight += getRecordField4(lines, j) + getLineSpacing();
    }
    if ((anchor & 0x20) != 0) {
      y -= totalHeight;
    } else if ((anchor & 0x2) != 0) {
      y -= (totalHeight >> 1);
    }
    savedPalette = this.activePalettes[0];
    int clipY = GLLib.getClipY(graphics, true);
    int clipBottom = GLLib.getClipHeight(graphics, true) + clipY;
    int top = clipY - totalHeight;
    int bottom = clipBottom + totalHeight;
    for (int line = 0; line < lineCount; line++)
    {
      substringEnd = (substringStart = lines[((line << 2) + 1)]) + lines[((line << 2) + 2)];
      // A line that starts at a newline skips it, so the break char is not drawn.
      if ((substringStart < text.length()) && (text.charAt(substringStart) == '\n')) {
        substringStart += 1;
      }
      // The first line moves by its height minus ascent, and each later line by spacing plus its
      // height.
      y += (line == 0 ? getRecordField4(lines, line) - this.ascent : getLineSpacing() + getRecordField4(lines, line));
      if (y >= top)
      {
        if (y > bottom) {
          break;
        }
        int lineX;
        if ((anchor & 0x2B) != 0)
        {
          // Horizontal anchoring uses each line's stored width, scaled; >> 9 halves the scaled
          // width for centering.
          if (this.scale256 >= 0)
          {
            if ((anchor & 0x8) != 0) {
              lineX = x - (getRecordField3(lines, line) * this.scale256 >> 8);
            } else if ((anchor & 0x1) != 0) {
              lineX = x - (getRecordField3(lines, line) * this.scale256 >> 9);
            } else {
              lineX = x;
            }
          }
          else if ((anchor & 0x8) != 0) {
            lineX = x - getRecordField3(lines, line);
          } else if ((anchor & 0x1) != 0) {
            lineX = x - (getRecordField3(lines, line) >> 1);
          } else {
            lineX = x;
          }
        }
        else
        {
          lineX = x;
        }
        drawString(graphics, text, lineX, y, 0, false);
      }
    }
    // Clears the shared substring limits so later text calls use whole strings again.
    substringStart = -1;
    substringEnd = -1;
    maxChars = -1;
    this.activePalettes[0] = savedPalette;
  }
  
  /**
   * Measures an animation entry by drawing it with null graphics while measuringBounds is set;
   * output is left, top, right, bottom, measured with transform 0. If nothing is recorded, the
   * values stay at MAX/MIN.
   */
  public final void getAnimFrameBounds(int[] boundsOutput, int anim, int frame, int x, int y, int transform)
  {
    boundsLeft = Integer.MAX_VALUE;
    boundsTop = Integer.MAX_VALUE;
    boundsRight = Integer.MIN_VALUE;
    boundsBottom = Integer.MIN_VALUE;
    measuringBounds = 1;
    drawAnimFrame((javax.microedition.b.s)null, anim, frame, x, y, 0);
    measuringBounds = 0;
    boundsOutput[0] = boundsLeft;
    boundsOutput[1] = boundsTop;
    boundsOutput[2] = boundsRight;
    boundsOutput[3] = boundsBottom;
  }
  
  /**
   * Without computeFromParts and with at least one part, the frame's stored box is transformed
   * directly. Otherwise the frame is drawn in measuring mode. Output is left, top, right, bottom.
   */
  public final void computePartBounds(int[] boundsOutput, int frame, int x, int y, int transform, boolean unused, boolean computeFromParts)
  {
    if ((!computeFromParts) && (getPartCount(frame) > 0))
    {
      int left = getPartOffsetX(frame);
      int top = getPartOffsetY(frame);
      int width = getPartWidth(frame);
      int height = getPartHeight(frame);
      // A flip mirrors the box about the origin: box x -5 with width 20 flipped becomes -15.
      if ((transform & 0x1) != 0) {
        left = -left - width;
      }
      if ((transform & 0x2) != 0) {
        top = -top - height;
      }
      int boxWidth;
      int boxHeight;
      int boxTop;
      // An axis swap exchanges the axes: the new top is the old left, and the new left is the
      // negated bottom.
      if ((transform & 0x4) != 0)
      {
        boxTop = left;
        left = -top - height;
        boxHeight = width;
        boxWidth = height;
      }
      else
      {
        boxTop = top;
        boxHeight = height;
        boxWidth = width;
      }
      if ((GLLib.effectFlags & 0x40000) != 0)
      {
        if (GLLib.effectParams[18][5] != 0)
        {
          x = GLLib.getScaleX() * x / 100;
          y = GLLib.getScaleY() * y / 100;
        }
        left = left * GLLib.getScaleX() / 100;
        boxTop = boxTop * GLLib.getScaleY() / 100;
        boxWidth = boxWidth * GLLib.getScaleX() / 100;
        boxHeight = boxHeight * GLLib.getScaleY() / 100;
      }
      boundsLeft = left + x;
      boundsTop = boxTop + y;
      boundsRight = boxWidth + boundsLeft;
      boundsBottom = boundsTop + boxHeight;
    }
    else
    {
      boundsLeft = Integer.MAX_VALUE;
      boundsTop = Integer.MAX_VALUE;
      boundsRight = Integer.MIN_VALUE;
      boundsBottom = Integer.MIN_VALUE;
      measuringBounds = 1;
      drawFrame(null, frame, x, y, transform);
      measuringBounds = 0;
    }
    boundsOutput[0] = boundsLeft;
    boundsOutput[1] = boundsTop;
    boundsOutput[2] = boundsRight;
    boundsOutput[3] = boundsBottom;
  }
  
  /**
   * Returns the point elements of an entry's frame as x, y pairs moved by the entry offset and
   * mirrored by its flip bits, or null when the frame has none.
   */
  public final int[] getPartPoints(int anim, int frame, int[] unusedOutput, int unused1, int unused2)
  {
    int frameId = getGroupRegionIndex(anim, frame);
    int[] points = getPartOutline(frameId, null, 0, -1);
    if (points != null)
    {
      int count = countSelectableParts(frameId, -1);
      int flags = this.regionFlags[(this.groupStarts[anim] + frame)] & 0xF;
      int offsetX = getGroupRegionU(anim, frame);
      int offsetY = getGroupRegionV(anim, frame);
      int pos = 0;
      for (int j = 0; j < count; j++)
      {
        points[pos] += offsetX;
        points[(pos + 1)] += offsetY;
        // Mirroring gives offset minus the part coordinate: part x 4 at offset 10 gives 14, or 6
        // when flipped.
        if ((flags & 0x1) != 0)
        {
          points[pos] = (-points[pos]);
          points[pos] += (offsetX << 1);
        }
        if ((flags & 0x2) != 0)
        {
          points[(pos + 1)] = (-points[(pos + 1)]);
          points[(pos + 1)] += (offsetY << 1);
        }
        pos += 2;
      }
    }
    return points;
  }
  
  /**
   * Lists the frame's point elements. Mode 0 gives x, y pairs and mode 1 gives x, y, element id
   * and part index; modes 2 and 3 add a leading count. The result array is reused when large
   * enough, and null is returned when no part matches.
   */
  public final int[] getPartOutline(int frame, int[] result, int mode, int element)
  {
    int pos = 1;
    int count = countSelectableParts(frame, element);
    if (count > 0)
    {
      // Shift binds looser than addition, so this is count << ((mode & 1) + 1): three points in
      // mode 3 need 1 + 12 = 13 ints.
      int size = (mode > 1 ? 1 : 0) + (count << (mode & 0x1) + 1);
      if ((result == null) || (result.length < size)) {
        result = new int[size];
      }
      int partCount = getPartCount(frame);
      if (mode > 1)
      {
        mode -= 2;
        result[0] = count;
      }
      else
      {
        pos = 0;
      }
      for (int j = 0; j < partCount; j++)
      {
        int id = getPartElementId(frame, j);
        if (((getPartFlags(frame, j) & 0x10) == 0) && ((this.elementTypes != null ? this.elementTypes[id] & 0x7F : 0) == 5) && ((element == -1) || (element == id)))
        {
          result[pos] = getPartX(frame, j);
          result[(pos + 1)] = getPartY(frame, j);
          if (mode == 0)
          {
            pos += 2;
          }
          else
          {
            result[(pos + 2)] = id;
            result[(pos + 3)] = j;
            pos += 4;
          }
        }
      }
    }
    else
    {
      result = null;
    }
    return result;
  }
  
  /**
   * Greedy line breaking into the shared lineInfo. Between iterations pos holds the index of the
   * last space, so a word that overflows is measured again from just after that space on a new
   * line. With breakAnywhere, or with no space on the line, the line breaks before the overflowing
   * char instead.
   */
  public final short[] wrapText(String text, int maxWidth, boolean breakAnywhere)
  {
    if (lineInfo == null) {
      lineInfo = new short[400];
    }
    int length = text.length();
    short lineWidth = 0;
    short lineStart = 0;
    short linePos = 1;
    int lineHeight = this.ascent;
    int pos = 0;
    boolean savedBold = this.bold;
    int hasBreak = 0;
    short widthSinceBreak = 0;
    boolean currentBold = this.bold;
    int index = 0;
    // Each line is stored as start, length, width and height; entry 0 holds the line count
    while (index < length)
    {
      char c = text.charAt(index);
      int advance = getGlyphAdvance(charToGlyph(c));
      charToGlyph(c);
      int height = getLineAscent();
      if (lineHeight >= height) {
        height = lineHeight;
      }
      int nextPos;
      measured: {
        if ((c != ' ') && (c != markerChar))
        {
          if (c == '\\')
          {
            int codePos = index + 1;
            // '\^' toggles bold for width purposes; setting pos to the code index makes the next
            // iteration skip both chars.
            currentBold = text.charAt(codePos) == '^' ? !currentBold : currentBold;
            lineHeight = height;
            nextPos = pos;
            pos = codePos;
          }
          else if (c == '\n')
          {
            lineInfo[(linePos++)] = lineStart;
            lineInfo[(linePos++)] = ((short)(index - lineStart));
            lineInfo[(linePos++)] = lineWidth;
            lineInfo[(linePos++)] = ((short)height);
            lineStart = (short)(index + 1);
            lineWidth = 0;
            lineHeight = this.ascent;
            hasBreak = 0;
            nextPos = pos;
            pos = index;
          }
          else
          {
            if (c < ' ')
            {
              if ((c == '\001') || (c != '\002'))
              {
                nextPos = pos;
                lineHeight = height;
                pos = index;
                break measured;
              }
              // \002 takes the next char as a raw glyph index and consumes it.
              advance = getGlyphAdvance(text.charAt(++index));
            }
            int charWidth;
            if (c == ' ') {
              charWidth = getSpaceWidth();
            } else {
              charWidth = getLetterSpacing() + advance;
            }
            if (currentBold) {
              charWidth++;
            }
            widthSinceBreak = (short)((short)charWidth + widthSinceBreak);
            lineWidth = (short)((short)charWidth + lineWidth);
            if (lineWidth > maxWidth)
            {
              int breakHere;
              // A line with a space breaks at that space unless breakAnywhere is set; otherwise it
              // breaks before the current char.
              if ((!breakAnywhere) && (hasBreak != 0)) {
                breakHere = 0;
              } else {
                breakHere = 1;
              }
              int extra = 0;
              short width;
              if (breakHere != 0)
              {
                // Mid-word break: the current char is left out of the line, and pos is set so it
                // is processed again as the first char of the next line.
                width = (short)(lineWidth - (short)charWidth);
                nextPos = 0;
                pos = index - 1;
                widthSinceBreak = 0;
                extra = 1;
              }
              else
              {
                // Word break: the trailing space, and the partial word counted in widthSinceBreak,
                // are taken off the recorded width.
                width = (short)(lineWidth - (short)getSpaceWidth());
                nextPos = pos;
              }
              lineInfo[(linePos++)] = lineStart;
              lineInfo[(linePos++)] = ((short)(extra + (pos - lineStart)));
              lineInfo[(linePos++)] = ((short)(width - widthSinceBreak));
              lineInfo[(linePos++)] = ((short)height);
              if (breakHere != 0) {
                widthSinceBreak = 0;
              } else {
                // Rewinding to the word start restores the bold state saved at the space.
                currentBold = savedBold;
              }
              lineStart = (short)(pos + 1);
              lineHeight = this.ascent;
              lineWidth = 0;
              savedBold = currentBold;
              hasBreak = 0;
            }
            else
            {
              lineHeight = height;
              nextPos = pos;
              pos = index;
            }
          }
        }
        else
        {
          // Space or marker: the break point and the width since the break reset. A space that
          // pushes the line past maxWidth ends the line there, without its own width.
          if (c == ' ') {
            lineWidth = (short)((short)getSpaceWidth() + lineWidth);
          }
          nextPos = (short)index;
          widthSinceBreak = 0;
          if ((lineWidth > maxWidth) && (!breakAnywhere))
          {
            if (text.charAt(nextPos) == ' ') {
              lineWidth = (short)(lineWidth - (short)getSpaceWidth());
            }
            lineInfo[(linePos++)] = lineStart;
            lineInfo[(linePos++)] = ((short)(nextPos - lineStart));
            lineInfo[(linePos++)] = lineWidth;
            lineInfo[(linePos++)] = ((short)height);
            lineHeight = this.ascent;
            lineWidth = 0;
            lineStart = (short)((short)(nextPos - lineStart + 1) + lineStart);
            savedBold = currentBold;
            hasBreak = 0;
            pos = index;
          }
          else
          {
            savedBold = currentBold;
            lineHeight = height;
            pos = index;
            hasBreak = 1;
          }
        }
      }
      pos++;
      index = pos;
      pos = nextPos;
    }
    // The last line is always appended, even when empty.
    lineInfo[(linePos++)] = lineStart;
    lineInfo[(linePos++)] = ((short)(text.length() - lineStart));
    lineInfo[(linePos++)] = lineWidth;
    lineInfo[linePos] = ((short)lineHeight);
    // Each record has four shorts after the count slot: one line ends at index 4, so (4 + 1) / 4
    // gives 1.
    lineInfo[0] = ((short)((short)(linePos + 1) / 4));
    return lineInfo;
  }
  
  /**
   * Gives palette paletteIndex of layer 0 the alpha stored in the red channel of layer 0's last
   * palette, entry by entry. Fully transparent entries and one reserved RGB value are skipped. The
   * palette is changed in place, so pixels or images cached earlier keep their old colors.
   */
  public final void applyAlphaChannel(int paletteIndex)
  {
    int j = 0;
    int alphaPalette = this.paletteCount - 1;
    this.hasTransparency = true;
    this.hasSemiTransparency = true;
    int[] colors = (int[])getCachedFrame(0, paletteIndex);
    int[] alphaSource = (int[])getCachedFrame(0, alphaPalette);
    for (; j < colors.length; j++) {
      if (((colors[j] & 0xFFFFFF) != 16711935) && (colors[j] >> 24 != 0))
      {
        colors[j] &= 0xFFFFFF;
        colors[j] |= ((alphaSource[j] & 0xFF0000) << 8);
      }
    }
  }
  
  public final void drawFrame(javax.microedition.b.s graphics, int frame, int x, int y, int transform)
  {
    drawElementList(graphics, frame, x, y, transform);
  }
  
  public final void drawFrameStoringRect(javax.microedition.b.s graphics, int frame, int x, int y, int transform, int unused)
  {
    // Stores the frame box as left, top, right, bottom in tempRect before drawing, so the caller
    // can read it after the call.
    if (((this.formatFlags & 0x400) == 0) && ((this.drawFlags & 0x4) == 0))
    {
      tempRect[0] = this.matrixBytes[(frame << 2)];
      tempRect[1] = this.matrixBytes[((frame << 2) + 1)];
      tempRect[2] = ((this.matrixBytes[((frame << 2) + 2)] & 0xFF) + tempRect[0]);
      tempRect[3] = ((this.matrixBytes[((frame << 2) + 3)] & 0xFF) + tempRect[1]);
    }
    else
    {
      tempRect[0] = this.matrixShorts[(frame << 2)];
      tempRect[1] = this.matrixShorts[((frame << 2) + 1)];
      tempRect[2] = ((this.matrixShorts[((frame << 2) + 2)] & 0xFFFF) + tempRect[0]);
      tempRect[3] = ((this.matrixShorts[((frame << 2) + 3)] & 0xFFFF) + tempRect[1]);
    }
    drawFrame(graphics, frame, x, y, 0);
  }
  
  /**
   * map[0] is the bucket count, then one (char, glyph) pair per bucket, then any number of
   * overflow records of (bucket, n, n pairs) that replace the bucket with its pair plus the
   * extras.
   */
  public final void setCharMap(int[] map)
  {
    this.charMapSize = map[0];
    this.charMap = new int[this.charMapSize][];
    int pos = 1;
    for (int j = 0; j < this.charMapSize; j++)
    {
      this.charMap[j] = new int[2];
      this.charMap[j][0] = map[(pos++)];
      this.charMap[j][1] = map[(pos++)];
    }
    while (pos < map.length)
    {
      int bucket = map[(pos++)];
      int extra = map[(pos++)];
      int[] entries = new int[(extra << 1) + 2];
      entries[0] = this.charMap[bucket][0];
      entries[1] = this.charMap[bucket][1];
      for (int k = 0; k < extra; k++)
      {
        entries[((k << 1) + 2)] = map[(pos++)];
        entries[((k << 1) + 3)] = map[(pos++)];
      }
      this.charMap[bucket] = entries;
    }
    // Font metrics come from frame 0's parts: part y values -10, 2 and 5 give baseline offset 10,
    // ascent 12 and spacing 3. Space width is the advance of the space glyph.
    this.baselineOffset = (-getPartY(0, 0));
    this.ascent = (getPartY(0, 1) + this.baselineOffset);
    this.lineSpacing = (getPartY(0, 2) - getPartY(0, 1));
    this.spaceWidth = getPartX(charToGlyph(32), 0);
  }
  
  /**
   * Computes the bounds of an animation entry under an extra transform: the entry flags are
   * composed with it, and its offset is negated and swapped like in drawAnimFrame. The frame's
   * stored box then goes through computePartBounds.
   */
  public final void transformPartTo(int[] boundsOutput, int anim, int frame, int x, int y, int transform)
  {
    int flags = this.regionFlags[(this.groupStarts[anim] + frame)] & 0xF;
    if ((transform & 0x1) != 0) {
      flags = FLIP_X_TABLE[(flags & 0x7)] | flags & 0xFFFFFFF8;
    }
    if ((transform & 0x2) != 0) {
      flags = FLIP_Y_TABLE[(flags & 0x7)] | flags & 0xFFFFFFF8;
    }
    if ((transform & 0x4) != 0) {
      flags = ROTATE_TABLE[(flags & 0x7)] | flags & 0xFFFFFFF8;
    }
    int frameId = getGroupRegionIndex(anim, frame);
    int offsetX = getGroupRegionU(anim, frame);
    int offsetY = getGroupRegionV(anim, frame);
    if ((transform & 0x1) != 0) {
      offsetX = -offsetX;
    }
    if ((transform & 0x2) != 0) {
      offsetY = -offsetY;
    }
    int dx;
    int dy;
    if ((transform & 0x4) != 0)
    {
      dx = -offsetY;
      dy = offsetX;
    }
    else
    {
      dx = offsetX;
      dy = offsetY;
    }
    computePartBounds(boundsOutput, frameId, x + dx, y + dy, flags, false, false);
  }
  
  public final int getGroupCount()
  {
    return this.groupIds == null ? 0 : this.groupIds.length;
  }
  
  public final int getElementCount()
  {
    return this.partCounts == null ? 0 : this.partCounts.length;
  }
  
  /**
   * Metric getters scale by scale256/256 when scaling is on: spacing 4 at 512 gives 8.
   */
  public final int getLineSpacing()
  {
    return this.scale256 >= 0 ? this.lineSpacing * this.scale256 >> 8 : this.lineSpacing;
  }
  
  public final int getAscent()
  {
    return this.scale256 >= 0 ? this.ascent * this.scale256 >> 8 : this.ascent;
  }
  
  public final int getSpaceWidth()
  {
    return this.scale256 >= 0 ? this.spaceWidth * this.scale256 >> 8 : this.spaceWidth;
  }
  
  public final int getLineAscent()
  {
    return this.scale256 >= 0 ? this.ascent * this.scale256 >> 8 : this.ascent;
  }
  
  public final int getActivePalette()
  {
    return this.activePalettes[0];
  }
  
  /**
   * Draws each part of a frame, moving its offset by the frame transform. Parts flagged 0x10
   * recurse into another frame, and others go to drawElementAt with the part's transform composed
   * with the frame's. drawDepth counts the nesting.
   */
  public final void drawElementList(javax.microedition.b.s graphics, int frame, int x, int y, int transform)
  {
    this.drawDepth += 1;
    int count = getPartCount(frame);
    if (count > 0) {
      for (int j = 0; j < count; j++)
      {
        int part = getPartIndex(frame, j);
        int flags = getElementFlags(part);
        int elementId = getElementId(part);
        if (((this.formatFlags & 0x4000) != 0) && ((this.drawFlags & 0x10) == 0)) {
          this.activePalettes[0] = (this.elementPalettes[part] & 0xFF);
        }
        int width = 0;
        int height = 0;
        int target;
        if (((flags & 0x10) == 0) && (this.remapIndex >= 0)) {
          target = 0xFFFF & this.remapTables[this.remapIndex][elementId];
        } else {
          target = elementId;
        }
        if ((flags & 0x10) == 0)
        {
          width = this.frameWidths[target] & 0xFFFF;
          height = this.frameHeights[target] & 0xFFFF;
        }
        int offsetX = this.elementXs[part] + 0;
        int offsetY = this.elementYs[part] + 0;
        int extentY;
        int extentX;
        if ((flags & 0x4) != 0)
        {
          extentY = width;
          extentX = height;
        }
        else
        {
          extentY = height;
          extentX = width;
        }
        // A flip mirrors the part about the frame origin using its drawn extent: a part at x 3 and
        // 10 wide becomes -13.
        if ((transform & 0x1) != 0)
        {
          flags = flags & 0xFFFFFFF8 | FLIP_X_TABLE[(flags & 0x7)];
          offsetX = -offsetX - extentX;
        }
        if ((transform & 0x2) != 0)
        {
          flags = flags & 0xFFFFFFF8 | FLIP_Y_TABLE[(flags & 0x7)];
          offsetY = -offsetY - extentY;
        }
        // Axis swap: the new x is the negated bottom edge and the new y is the old x.
        if ((transform & 0x4) != 0)
        {
          flags = flags & 0xFFFFFFF8 | ROTATE_TABLE[(flags & 0x7)];
          if (((GLLib.effectFlags & 0x40000) == 0) || (GLLib.effectParams[18][6] % 256 == 0))
          {
            int rotated = -offsetY - extentY;
            offsetY = offsetX;
            offsetX = rotated;
          }
        }
        if (((GLLib.effectFlags & 0x40000) != 0) && (measuringBounds != 1))
        {
          // With a rotation effect, the negated part offset is passed to drawElementAt as the
          // rotation pivot through params 7 and 8.
          if (GLLib.effectParams[18][6] % 256 != 0)
          {
            GLLib.effectParams[18][7] = (-offsetX);
            GLLib.effectParams[18][8] = (-offsetY);
          }
          if (GLLib.effectParams[18][5] == 0)
          {
            int scaleX = GLLib.getScaleX();
            int scaleY = GLLib.getScaleY();
            offsetX = offsetX * scaleX / 100;
            offsetY = offsetY * scaleY / 100;
          }
        }
        int drawX = x + offsetX;
        int drawY = y + offsetY;
        if ((flags & 0x10) != 0) {
          drawFrame(graphics, target, drawX, drawY, flags & 0xF);
        } else {
          drawElementAt(graphics, elementId, drawX, drawY, flags & 0xF, width, height);
        }
      }
    }
    this.drawDepth -= 1;
  }
  
  /**
   * Parses the whole resource in order: header, elements, part records, optional rectangle table,
   * frames, animation entries, animations, then palettes and pixel data. Multi-byte values are
   * little-endian, and sizes or coordinates use one byte or two depending on header bits. Any
   * exception ends parsing silently, leaving the fields read so far.
   */
  public final void loadData(byte[] data, int unused)
  {
    if (data == null) {
      return;
    }
    try
    {
      // Bytes 2-5 hold the format flags and bytes 6-7 the element count; element descriptors start
      // at byte 8.
      this.formatFlags = ((data[2] & 0xFF) + ((data[3] & 0xFF) << 8) + ((data[4] & 0xFF) << 16) + ((data[5] & 0xFF) << 24));
      int low = data[6] & 0xFF;
      int pos = 8;
      this.frameCount = (((data[7] & 0xFF) << 8) + low);
      if (this.frameCount > 0)
      {
        if ((this.formatFlags & 0x20) != 0)
        {
          this.frameSourceX = new short[this.frameCount];
          this.frameSourceY = new short[this.frameCount];
        }
        this.frameWidths = new short[this.frameCount];
        this.frameHeights = new short[this.frameCount];
        if ((this.formatFlags & 0x4) != 0) {
          this.elementGroups = new byte[this.frameCount];
        }
        int hasColor = 0;
        int hasSource = 0;
        int hasSize = 0;
        short[][] params = null;
        int paramTotal = 0;
        int paramFrames = 0;
        pos = 8;
        for (int frame = 0; frame < this.frameCount; frame++)
        {
          int hasArc = 0;
          int hasTriangle;
          int hasGradient;
          // A leading marker byte selects a plain image or one of the shape types
          if ((data[pos] & 0xFF) == 0)
          {
            pos++;
            // An image marker may be followed by a layer byte, then optional source position and
            // size.
            if ((this.formatFlags & 0x4) != 0)
            {
              this.elementGroups[frame] = data[pos];
              hasSource = 1;
              hasColor = 0;
              hasTriangle = 0;
              pos++;
              hasSize = 1;
              hasGradient = 0;
            }
            else
            {
              hasSize = 1;
              hasGradient = 0;
              hasSource = 1;
              hasTriangle = 0;
              hasColor = 0;
            }
          }
          else if ((data[pos] & 0xFF) == 255)
          {
            pos++;
            allocateElementArrays(this.frameCount);
            setElementType(1, frame);
            pos = skipFrameData(pos, data, frame);
            hasSource = 0;
            hasColor = 1;
            hasTriangle = 0;
            hasSize = 1;
            hasGradient = 0;
          }
          else if ((data[pos] & 0xFF) == 254)
          {
            pos++;
            allocateElementArrays(this.frameCount);
            setElementType(2, frame);
            pos = skipFrameData(pos, data, frame);
            hasSource = 0;
            hasColor = 1;
            hasTriangle = 0;
            hasSize = 1;
            hasGradient = 0;
          }
          else if ((data[pos] & 0xFF) == 253)
          {
            allocateElementArrays(this.frameCount);
            this.elementTypes[frame] = 5;
            hasSource = 0;
            hasColor = 0;
            hasTriangle = 0;
            pos++;
            hasSize = 1;
            hasGradient = 0;
          }
          else if ((data[pos] & 0xFF) == 252)
          {
            pos++;
            allocateElementArrays(this.frameCount);
            setElementType(3, frame);
            pos = skipFrameData(pos, data, frame);
            hasSource = 0;
            hasColor = 1;
            hasTriangle = 0;
            hasArc = 1;
            hasGradient = 0;
            hasSize = 1;
          }
          else if ((data[pos] & 0xFF) == 251)
          {
            pos++;
            allocateElementArrays(this.frameCount);
            setElementType(4, frame);
            pos = skipFrameData(pos, data, frame);
            hasSource = 0;
            hasColor = 1;
            hasTriangle = 0;
            hasArc = 1;
            hasGradient = 0;
            hasSize = 1;
          }
          else if ((data[pos] & 0xFF) == 250)
          {
            allocateElementArrays(this.frameCount);
            setElementType(6, frame);
            pos = skipFrameData(pos + 1, data, frame);
            hasSource = 0;
            hasColor = 1;
            hasTriangle = 1;
            hasSize = 0;
            hasGradient = 0;
          }
          else if ((data[pos] & 0xFF) == 249)
          {
            allocateElementArrays(this.frameCount);
            setElementType(7, frame);
            pos = skipFrameData(pos + 1, data, frame);
            hasSource = 0;
            hasColor = 1;
            hasTriangle = 1;
            hasSize = 0;
            hasGradient = 0;
          }
          else if ((data[pos] & 0xFF) == 248)
          {
            allocateElementArrays(this.frameCount);
            setElementType(8, frame);
            pos = skipFrameData(pos + 1, data, frame);
            hasSource = 0;
            hasColor = 1;
            hasTriangle = 0;
            hasSize = 1;
            hasGradient = 0;
          }
          else if ((data[pos] & 0xFF) == 247)
          {
            allocateElementArrays(this.frameCount);
            this.elementTypes[frame] = 9;
            hasSource = 0;
            hasColor = 1;
            hasTriangle = 0;
            pos++;
            hasSize = 1;
            hasGradient = 1;
          }
          else
          {
            hasTriangle = 0;
            hasGradient = 0;
          }
          // Packed elements read no color.
          if (isPacked(frame)) {
            hasColor = 0;
          }
          if (hasColor != 0)
          {
            int color = data[(pos++)] & 0xFF;
            color += ((data[(pos++)] & 0xFF) << 8);
            color += ((data[(pos++)] & 0xFF) << 16);
            color += ((data[(pos++)] & 0xFF) << 24);
            this.elementColors[frame] = color;
          }
          // Gradients store the end color split into two shorts, followed by a direction byte.
          if (hasGradient != 0)
          {
            if (params == null) {
              params = new short[this.frameCount][];
            }
            short[] values = new short[3];
            int color = data[(pos++)] & 0xFF;
            color += ((data[(pos++)] & 0xFF) << 8);
            color += ((data[(pos++)] & 0xFF) << 16);
            color += ((data[(pos++)] & 0xFF) << 24);
            values[0] = ((short)color);
            values[1] = ((short)(color >> 16));
            values[2] = ((short)data[(pos++)]);
            params[frame] = values;
            paramFrames++;
            paramTotal += 3;
          }
          if ((hasSource != 0) && ((this.formatFlags & 0x20) != 0))
          {
            this.frameSourceX[frame] = ((short)((data[(pos++)] & 0xFF) + ((data[(pos++)] & 0xFF) << 8)));
            this.frameSourceY[frame] = ((short)((data[(pos++)] & 0xFF) + ((data[(pos++)] & 0xFF) << 8)));
          }
          // Size is one byte per dimension unless header bit 0x10 selects two.
          if (hasSize != 0) {
            if ((this.formatFlags & 0x10) == 0)
            {
              this.frameWidths[frame] = ((short)(data[(pos++)] & 0xFF));
              this.frameHeights[frame] = ((short)(data[(pos++)] & 0xFF));
            }
            else
            {
              this.frameWidths[frame] = ((short)((data[(pos++)] & 0xFF) + ((data[(pos++)] & 0xFF) << 8)));
              this.frameHeights[frame] = ((short)((data[(pos++)] & 0xFF) + ((data[(pos++)] & 0xFF) << 8)));
            }
          }
          if (hasArc != 0)
          {
            if (params == null) {
              params = new short[this.frameCount][];
            }
            short[] values = new short[2];
            values[0] = ((short)((data[(pos++)] & 0xFF) + ((data[(pos++)] & 0xFF) << 8)));
            values[1] = ((short)((data[(pos++)] & 0xFF) + ((data[(pos++)] & 0xFF) << 8)));
            params[frame] = values;
            paramFrames++;
            paramTotal += 2;
          }
          if (hasTriangle != 0)
          {
            if (params == null) {
              params = new short[this.frameCount][];
            }
            short[] values = new short[4];
            values[0] = ((short)((data[(pos++)] & 0xFF) + ((data[(pos++)] & 0xFF) << 8)));
            values[1] = ((short)((data[(pos++)] & 0xFF) + ((data[(pos++)] & 0xFF) << 8)));
            values[2] = ((short)((data[(pos++)] & 0xFF) + ((data[(pos++)] & 0xFF) << 8)));
            values[3] = ((short)((data[(pos++)] & 0xFF) + ((data[(pos++)] & 0xFF) << 8)));
            params[frame] = values;
            paramFrames++;
            paramTotal += 4;
          }
        }
        // Temporary per-element arrays are flattened into frameParams with an index entry for each
        // shape: two values for arcs, four for triangles, three for gradients.
        if (paramFrames > 0)
        {
          this.frameParams = new short[paramTotal];
          this.frameParamIndex = new short[paramFrames << 1];
          int entry = 0;
          int valuePos = 0;
          for (int frame = 0; frame < this.frameCount; frame++, frame = (short)frame)
          {
            int valueCount;
            if (((this.elementTypes != null ? this.elementTypes[frame] & 0x7F : 0) != 3) && ((this.elementTypes != null ? this.elementTypes[frame] & 0x7F : 0) != 4))
            {
              if (((this.elementTypes != null ? this.elementTypes[frame] & 0x7F : 0) != 6) && ((this.elementTypes != null ? this.elementTypes[frame] & 0x7F : 0) != 7))
              {
                if (this.elementTypes[frame] == 9) {
                  valueCount = 3;
                } else {
                  valueCount = -1;
                }
              }
              else {
                valueCount = 4;
              }
            }
            else {
              valueCount = 2;
            }
            if (valueCount > 0)
            {
              this.frameParamIndex[(entry << 1)] = ((short)frame);
              this.frameParamIndex[((entry << 1) + 1)] = ((short)valuePos);
              for (int k = 0; k < valueCount; k++)
              {
                this.frameParams[valuePos] = params[frame][k];
                valuePos++;
                valuePos = (short)valuePos;
              }
              params[frame] = null;
              entry++;
            }
          }
        }
      }
      // Each part record: element id (1 byte, or 2 with 0x100000), x and y (signed bytes, or
      // shorts with 0x400), an optional palette byte (0x4000), then the flags byte.
      int elementCount = (data[(pos++)] & 0xFF) + ((data[(pos++)] & 0xFF) << 8);
      if (elementCount > 0)
      {
        if ((this.formatFlags & 0x100000) != 0) {
          this.elementIdShorts = new short[elementCount];
        } else {
          this.elementIdBytes = new byte[elementCount];
        }
        this.elementXs = new short[elementCount];
        this.elementYs = new short[elementCount];
        this.elementFlags = new byte[elementCount];
        if ((this.formatFlags & 0x4000) != 0) {
          this.elementPalettes = new byte[elementCount];
        }
        for (int j = 0; j < elementCount; j++)
        {
          if ((this.formatFlags & 0x100000) != 0) {
            this.elementIdShorts[j] = ((short)((data[(pos++)] & 0xFF) + ((data[(pos++)] & 0xFF) << 8)));
          } else {
            this.elementIdBytes[j] = data[(pos++)];
          }
          if ((this.formatFlags & 0x400) != 0)
          {
            this.elementXs[j] = ((short)((data[(pos++)] & 0xFF) + ((data[(pos++)] & 0xFF) << 8)));
            this.elementYs[j] = ((short)((data[(pos++)] & 0xFF) + ((data[(pos++)] & 0xFF) << 8)));
          }
          else
          {
            this.elementXs[j] = ((short)data[(pos++)]);
            this.elementYs[j] = ((short)data[(pos++)]);
          }
          if ((this.formatFlags & 0x4000) != 0) {
            this.elementPalettes[j] = data[(pos++)];
          }
          this.elementFlags[j] = data[(pos++)];
        }
      }
      if ((this.formatFlags & 0x8000) != 0)
      {
        int rectCount = (data[(pos++)] & 0xFF) + ((data[(pos++)] & 0xFF) << 8);
        if ((this.formatFlags & 0x400) == 0)
        {
          this.rectBytes = new byte[rectCount << 2];
          System.arraycopy(data, pos, this.rectBytes, 0, rectCount << 2);
          pos += (rectCount << 2);
        }
        else
        {
          this.rectShorts = new short[rectCount << 2];
          int size = rectCount << 2;
          for (int k = 0; k < size; k++) {
            this.rectShorts[k] = ((short)((data[(pos++)] & 0xFF) + ((data[(pos++)] & 0xFF) << 8)));
          }
        }
      }
      int framesCount = (data[(pos++)] & 0xFF) + ((data[(pos++)] & 0xFF) << 8);
      if (framesCount > 0)
      {
        this.partCounts = new byte[framesCount];
        this.partStarts = new short[framesCount];
        if ((this.formatFlags & 0x8000) != 0) {
          this.rectStarts = new short[framesCount + 1];
        }
        // rectStarts holds running totals plus one final total: rect counts 2, 0, 3 give starts 0,
        // 2, 2, 5.
        short rectTotal = 0;
        for (int j = 0; j < framesCount; j++)
        {
          this.partCounts[j] = data[(pos++)];
          this.partStarts[j] = ((short)((data[(pos++)] & 0xFF) + ((data[(pos++)] & 0xFF) << 8)));
          if ((this.formatFlags & 0x8000) != 0)
          {
            this.rectStarts[j] = rectTotal;
            rectTotal = (short)(rectTotal + data[(pos++)]);
          }
        }
        if ((this.formatFlags & 0x8000) != 0) {
          this.rectStarts[(this.rectStarts.length - 1)] = rectTotal;
        }
        // With header bit 0x1000 no boxes are stored, and they are computed after loading.
        if ((this.formatFlags & 0x1000) == 0)
        {
          int size = framesCount << 2;
          if ((this.formatFlags & 0x400) == 0)
          {
            this.matrixBytes = new byte[size];
            for (int k = 0; k < size; k++) {
              this.matrixBytes[k] = data[(pos++)];
            }
          }
          else
          {
            this.matrixShorts = new short[size];
            for (int k = 0; k < size; k++) {
              this.matrixShorts[k] = ((short)((data[(pos++)] & 0xFF) + ((data[(pos++)] & 0xFF) << 8)));
            }
          }
        }
      }
      int animFrameCount = (data[(pos++)] & 0xFF) + ((data[(pos++)] & 0xFF) << 8);
      if (animFrameCount > 0)
      {
        this.regionXBytes = new byte[animFrameCount];
        this.regionYBytes = new byte[animFrameCount];
        if ((this.formatFlags & 0x40000) != 0)
        {
          this.regionU16 = new short[animFrameCount];
          this.regionV16 = new short[animFrameCount];
        }
        else
        {
          this.regionUBytes = new byte[animFrameCount];
          this.regionVBytes = new byte[animFrameCount];
        }
        this.regionFlags = new byte[animFrameCount];
        // Each entry: frame id low byte, a second byte, x/y offsets (bytes, or shorts with
        // 0x40000), flags.
        for (int j = 0; j < animFrameCount; j++)
        {
          this.regionXBytes[j] = data[(pos++)];
          this.regionYBytes[j] = data[(pos++)];
          if ((this.formatFlags & 0x40000) != 0)
          {
            this.regionU16[j] = ((short)((data[(pos++)] & 0xFF) + ((data[(pos++)] & 0xFF) << 8)));
            this.regionV16[j] = ((short)((data[(pos++)] & 0xFF) + ((data[(pos++)] & 0xFF) << 8)));
          }
          else
          {
            this.regionUBytes[j] = data[(pos++)];
            this.regionVBytes[j] = data[(pos++)];
          }
          this.regionFlags[j] = data[(pos++)];
        }
      }
      int groupCount = (data[(pos++)] & 0xFF) + ((data[(pos++)] & 0xFF) << 8);
      if (groupCount > 0)
      {
        this.groupIds = new byte[groupCount];
        this.groupStarts = new short[groupCount];
        for (int j = 0; j < groupCount; j++)
        {
          this.groupIds[j] = data[(pos++)];
          this.groupStarts[j] = ((short)((data[(pos++)] & 0xFF) + ((data[(pos++)] & 0xFF) << 8)));
        }
      }
      if (this.frameCount > 0)
      {
        // Palette and pixel sections need header bit 0x1000000 and bytes left after the
        // animations.
        if (((this.formatFlags & 0x1000000) != 0) && (pos < data.length))
        {
          short paletteFormat = (short)((data[(pos++)] & 0xFF) + ((data[(pos++)] & 0xFF) << 8));
          byte groups;
          if ((this.formatFlags & 0x40000000) != 0)
          {
            groups = this.layerCount = data[pos];
            pos++;
          }
          else
          {
            groups = 1;
          }
          this.paletteSlots = new int[groups];
          if (this.paletteSizes == null) {
            this.paletteSizes = new int[groups];
          }
          for (int j = 0; j < groups; j++)
          {
            // paletteCount becomes the largest per-layer count; a color count of 0 means 256.
            int slots = data[(pos++)] & 0xFF;
            this.paletteSlots[j] = slots;
            if (this.paletteCount < slots) {
              this.paletteCount = slots;
            }
            int colors = data[(pos++)] & 0xFF;
            if (colors == 0) {
              colors = 256;
            }
            this.paletteSizes[j] = colors;
            allocateDecodedFrames(groups);
            pos = decodeFrameData(pos, data, paletteFormat, colors, j);
          }
          this.pixelFormat = ((short)((data[(pos++)] & 0xFF) + ((data[(pos++)] & 0xFF) << 8)));
          if ((this.pixelFormat == -23978) || (this.pixelFormat == -23198))
          {
            this.hasTransparency = true;
            this.hasSemiTransparency = true;
          }
          if ((this.pixelFormat == 25840) || (this.pixelFormat == -22976))
          {
            if (this.runLengthMasks == null)
            {
              this.runLengthMasks = new int[groups];
              this.runLengthShifts = new int[groups];
            }
            for (int j = 0; j < groups; j++)
            {
              // Finds the bits needed to index the palette: 16 colors give 15 -> 4 shifts, mask
              // 15; 13 colors also give shift 4 and mask 15.
              int bits = this.paletteSizes[j] - 1;
              this.runLengthMasks[j] = 1;
              this.runLengthShifts[j] = 0;
              while (bits != 0)
              {
                bits >>= 1;
                this.runLengthMasks[j] <<= 1;
                this.runLengthShifts[j] += 1;
              }
              this.runLengthMasks[j] -= 1;
            }
          }
          if (this.frameCount > 0)
          {
            this.dataOffsets = new int[this.frameCount];
            int total = 0;
            int scan = pos;
            // First pass only scans the size fields (4 bytes with 0x80, else 2) to record offsets
            // and the total without moving pos; the second pass copies each block.
            for (int j = 0; j < this.frameCount; j++)
            {
              int size;
              if ((this.formatFlags & 0x80) != 0) {
                size = (data[(scan++)] & 0xFF) + ((data[(scan++)] & 0xFF) << 8) + ((data[(scan++)] & 0xFF) << 16) + ((data[(scan++)] & 0xFF) << 24);
              } else {
                size = (data[(scan++)] & 0xFF) + ((data[(scan++)] & 0xFF) << 8);
              }
              this.dataOffsets[j] = total;
              total += size;
              scan += size;
            }
            this.pixelData = new byte[total];
            for (int j = 0; j < this.frameCount; j++)
            {
              int size;
              if ((this.formatFlags & 0x80) != 0) {
                size = (data[(pos++)] & 0xFF) + ((data[(pos++)] & 0xFF) << 8) + ((data[(pos++)] & 0xFF) << 16) + ((data[(pos++)] & 0xFF) << 24);
              } else {
                size = (data[(pos++)] & 0xFF) + ((data[(pos++)] & 0xFF) << 8);
              }
              System.arraycopy(data, pos, this.pixelData, getPartDataOffset(j), size);
              pos += size;
            }
          }
        }
        if (this.activePalettes == null) {
          // One active palette per layer, or one when no palette section was read.
          this.activePalettes = new int[this.paletteSlots != null ? this.paletteSlots.length : 1];
        }
        this.remapIndex = -1;
        this.remapTables = new short[16][];
        if ((this.formatFlags & 0x1000) != 0)
        {
          // Frame rectangles are not stored, so compute them from the parts
          int frames = getElementCount();
          if (frames > 0) {
            if (((this.formatFlags & 0x400) == 0) && ((this.drawFlags & 0x4) == 0))
            {
              this.matrixBytes = new byte[frames << 2];
              int k = 0;
              for (int j = 0; j < frames; j++)
              {
                // computeFromParts makes computePartBounds measure the frame by drawing; byte
                // storage truncates values outside -128..127.
                computePartBounds(tempRect, j, 0, 0, 0, false, true);
                this.matrixBytes[(k++)] = ((byte)tempRect[0]);
                this.matrixBytes[(k++)] = ((byte)tempRect[1]);
                this.matrixBytes[(k++)] = ((byte)(tempRect[2] - tempRect[0]));
                this.matrixBytes[(k++)] = ((byte)(tempRect[3] - tempRect[1]));
              }
            }
            else
            {
              this.matrixShorts = new short[frames << 2];
              int k = 0;
              for (int j = 0; j < frames; j++)
              {
                computePartBounds(tempRect, j, 0, 0, 0, false, true);
                this.matrixShorts[(k++)] = ((short)tempRect[0]);
                this.matrixShorts[(k++)] = ((short)tempRect[1]);
                this.matrixShorts[(k++)] = ((short)(tempRect[2] - tempRect[0]));
                this.matrixShorts[(k++)] = ((short)(tempRect[3] - tempRect[1]));
              }
            }
          }
        }
        else if ((this.drawFlags & 0x4) != 0)
        {
          // With stored boxes the 0x4 draw flag is cleared, so the getters read the array that
          // loadData filled.
          this.drawFlags &= 0xFFFFFFFB;
        }
      }
    }
    catch (Exception e) {}
  }
  
  public final int getRegionYAt(int anim, int frame)
  {
    return this.regionYBytes[(this.groupStarts[anim] + frame)] & 0xFF;
  }
  
  public final void clearCaches(boolean force)
  {
    // After this, decodePixels returns null, so only elements already cached can be drawn as
    // pixels.
    this.extraData = null;
    this.palettes = null;
    this.runLengthMasks = null;
    this.runLengthShifts = null;
    this.pixelData = null;
    this.dataOffsets = null;
  }
  
  public final void enableCaching(boolean enable)
  {
    // Chooses int-array caching instead of image caching; cache arrays are allocated in this mode,
    // so set it before setCacheSlot or cacheFrameRange.
    this.drawFlags = enable ? this.drawFlags | 0x1 : this.drawFlags & 0xFFFFFFFE;
  }
  
  public final int getPartElementId(int frame, int part)
  {
    return getElementId(getPartIndex(frame, part));
  }
  
  public final int getPartY(int frame, int part)
  {
    int index = this.partStarts[frame] + part;
    return this.elementYs[index];
  }
  
  /**
   * Changes the alpha of palette paletteIndex of layer 0 in place. With semi-transparent palettes
   * every alpha is scaled (0xFF with alpha 128 becomes 127). With only on/off transparency,
   * visible entries except one reserved RGB value are set to alpha. Otherwise every entry gets
   * alpha.
   */
  public final void applyPaletteAlpha(int paletteIndex, int alpha)
  {
    boolean transparent = this.hasTransparency;
    boolean semiTransparent = this.hasSemiTransparency;
    int[] colors = (int[])getCachedFrame(0, paletteIndex);
    int length = colors.length;
    if (semiTransparent)
    {
      for (int k = length - 1; k >= 0; k--) {
        colors[k] = (((colors[k] >>> 24) * alpha >> 8 & 0xFF) << 24 | colors[k] & 0xFFFFFF);
      }
    }
    else if (transparent)
    {
      int alphaBits = (alpha & 0xFF) << 24;
      for (int k = length - 1; k >= 0; k--) {
        if (((colors[k] & 0xFFFFFF) != 16711935) && (colors[k] >> 24 != 0)) {
          colors[k] = (colors[k] & 0xFFFFFF | alphaBits);
        }
      }
    }
    else
    {
      int alphaBits = (alpha & 0xFF) << 24;
      for (int k = length - 1; k >= 0; k--) {
        colors[k] = (colors[k] & 0xFFFFFF | alphaBits);
      }
    }
  }
}
