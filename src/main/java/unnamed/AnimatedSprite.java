/*
 * Parses a binary animation resource into region, cell and sequence tables, then draws the current
 * frame of the chosen sequence through Graphics.drawRegion. A sequence lists cells. A cell lists
 * modules placed at offsets from the sprite origin. Each module names either a region of one sheet
 * image or, in separate-image mode, an image of its own. A static cache lets sprites with the same
 * data key share parsed tables and sprites with the same image path share images. Callers pick a
 * sequence with setSequence, step it with nextFrame and render it with paint or draw.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite {
   // Result of combining a module transform (row) with a sequence transform (column).
   private static int[][] flipTable;
   /**
    * One row per sequence: [0] row length in shorts, [1] frame count, [2] set to 1 when each frame
    * takes two shorts, [3] whole-sequence transform, then the frame entries, whose first short is
    * a cellData index.
    */
   private short[][] frameData;
   private int frameCount;
   /**
    * One row per cell: [0] row length, [1] module count, [2] and [3] the sizes of the two
    * following groups, [4] to [7] four values from the file. Then come 4 shorts per module (source
    * index, x and y offset, transform), 4 per second-group entry and 2 per point.
    */
   private short[][] cellData;
   private int cellCount;
   /**
    * Source rectangles on the sheet as x, y, width and height; left null in separate-image mode,
    * although regionCount is still read.
    */
   private short[][] regionData;
   private int regionCount;
   private int currentSequence;
   private int currentFrame;
   private Image image;
   /**
    * Per-region images used in place of the sheet in separate-image mode; indexed like regionData
    * and shared by reference with cached sprites of the same path.
    */
   private Image[] images;
   private int[] imageFlags;
   private boolean separateImages;
   private String baseName;
   private String extension;
   private int flags;
   private int x;
   private int y;
   private boolean loaded;
   private long lastUpdateTime;
   private boolean stepped;
   private boolean mirrored;
   private String key;
   private String path;
   /**
    * Holds every sprite built with a key or path not seen before; it is searched in insertion
    * order, so the first match wins.
    */
   private static Vector spriteCache;

   /**
    * Empties the cache for all sprites, so later constructions parse and load again. Sprites
    * already built keep their shared tables, and only this one drops its sheet reference.
    */
   public final void clearCache() {
      spriteCache.removeAllElements();
      this.image = null;
   }

   /**
    * key names the binary data resource passed to load and path names the sheet image; both are
    * matched against the cache by string equality.
    */
   public AnimatedSprite(String key, String path) {
      this.key = key;
      this.path = path;
      boolean keyFound = false;
      boolean pathFound = false;

      // Reuse already loaded data and images of sprites with the same key or image path.
      for(int i = 0; i < spriteCache.size() && (!keyFound || !pathFound); ++i) {
         AnimatedSprite cached = (AnimatedSprite)spriteCache.elementAt(i);
         if (!keyFound && cached.key.equals(key)) {
            keyFound = true;
            this.frameData = cached.frameData;
            this.frameCount = cached.frameCount;
            this.cellData = cached.cellData;
            this.cellCount = cached.cellCount;
            this.regionData = cached.regionData;
            this.regionCount = cached.regionCount;
            this.images = cached.images;
            this.imageFlags = cached.imageFlags;
            this.separateImages = cached.separateImages;
            this.baseName = cached.baseName;
            this.extension = cached.extension;
            this.flags = cached.flags;
         }

         // The key test runs first in each iteration. When one cached sprite matches both, its
         // separateImages value is therefore already copied and decides whether the per-region
         // images or the sheet are shared.
         if (!pathFound && cached.path.equals(path)) {
            pathFound = true;
            if (this.separateImages) {
               this.baseName = cached.baseName;
               this.extension = cached.extension;
               this.images = cached.images;
               this.imageFlags = cached.imageFlags;
            } else {
               this.image = cached.image;
            }
         }
      }

      // Registered whenever something was new, so the next sprite with this key or path can reuse
      // it; a full hit adds nothing.
      if (!pathFound || !keyFound) {
         spriteCache.addElement(this);
      }

      if (!pathFound) {
         // separateImages can be true here only when it was copied from a cached sprite with the
         // same key, because load is the only code that sets it.
         if (this.separateImages) {
            int length = path.length();

            // Splits at the last dot: "/img/a.png" gives baseName "/img/a" and extension ".png".
            // Without a dot, the whole path becomes the base and the extension is empty.
            for(int i = length - 1; i >= 0; --i) {
               if (path.charAt(i) == '.') {
                  this.extension = path.substring(i);
                  this.baseName = path.substring(0, i);
                  break;
               }
            }

            if (this.extension == null) {
               this.baseName = path;
               this.extension = "";
            }

            this.images = new Image[this.regionCount];
            this.imageFlags = new int[this.regionCount];
         } else {
            Image sheet = null;

            // A missing image only prints a message; load still parses the data and leaves image
            // null.
            try {
               sheet = Image.createImage(path);
            } catch (IOException e) {
               System.out.println("can't load spx image\n");
            }

            // Runs even when the key was found in the cache, so the tables are then parsed again
            // from the key resource.
            this.load(key, sheet);
         }
      } else if (!keyFound) {
         // A new key on a shared sheet still needs its own tables.
         this.load(key, this.image);
      }

      this.loaded = true;
   }

   /**
    * Shares the parsed tables and sheet image by reference and copies the position and animation
    * state. The copy is not added to the cache, and key, path and the separate-image fields are
    * not copied.
    */
   public AnimatedSprite(AnimatedSprite other) {
      this.frameCount = other.frameCount;
      this.cellCount = other.cellCount;
      this.regionCount = other.regionCount;
      this.frameData = other.frameData;
      this.cellData = other.cellData;
      this.regionData = other.regionData;
      this.currentSequence = other.currentSequence;
      this.currentFrame = other.currentFrame;
      this.image = other.image;
      this.y = other.y;
      this.x = other.x;
      this.loaded = other.loaded;
      this.lastUpdateTime = other.lastUpdateTime;
      this.stepped = other.stepped;
      this.mirrored = other.mirrored;
      this.loaded = true;
   }

   /**
    * Reads a big-endian DataInputStream in a fixed order: header, regions, cells, then sequences,
    * where each count is an int and most values are shorts. Any exception, including a missing
    * resource, is printed and ends parsing with the fields filled so far. image is assigned only
    * after the whole stream has parsed.
    */
   private void load(String resource, Image sheet) {
      try {
         // getClass() on a String is java.lang.String, so a key without a leading slash resolves
         // under java/lang/ rather than the root of the JAR.
         InputStream in = resource.getClass().getResourceAsStream(resource);
         DataInputStream stream = new DataInputStream(in);
         // SpriteX file header
         if (stream.readInt() != 1397772888) {
            throw new Exception("invalid SpriteX format\n");
         }

         // The version byte must be exactly 34 and bit 0 of the next byte must be set, or parsing
         // stops.
         if (stream.readByte() != 34) {
            throw new Exception("version no matching\n");
         }

         byte formatFlags;
         if (((formatFlags = stream.readByte()) & 1) != 1) {
            throw new Exception("byte sequence error\n");
         }

         // Bit 1 selects one image per region instead of a shared sheet.
         if ((formatFlags & 2) != 0) {
            this.separateImages = true;
         }

         this.regionCount = stream.readInt();
         // In separate-image mode the file holds only the region count, with no rectangles after
         // it.
         if (!this.separateImages) {
            this.regionData = new short[this.regionCount][4];

            for(int i = 0; i < this.regionCount; ++i) {
               this.regionData[i][0] = stream.readShort();
               this.regionData[i][1] = stream.readShort();
               this.regionData[i][2] = stream.readShort();
               this.regionData[i][3] = stream.readShort();
            }
         }

         this.cellCount = stream.readInt();
         this.cellData = new short[this.cellCount][];

         int i;
         int moduleCount;
         int secondCount;
         int pointCount;
         for(i = 0; i < this.cellCount; ++i) {
            moduleCount = stream.readInt();
            secondCount = stream.readInt();
            pointCount = stream.readInt();
            // Row length in shorts is 8 header slots, 4 per module, 4 per second-group entry and 2
            // per point. For example, 2 modules, 1 entry and 3 points give 8+8+4+6 = 26.
            int size = 8 + (moduleCount << 2) + (secondCount << 2) + (pointCount << 1);
            this.cellData[i] = new short[size];
            this.cellData[i][0] = (short)size;
            this.cellData[i][1] = (short)moduleCount;
            this.cellData[i][2] = (short)secondCount;
            this.cellData[i][3] = (short)pointCount;
            this.cellData[i][4] = stream.readShort();
            this.cellData[i][5] = stream.readShort();
            this.cellData[i][6] = stream.readShort();
            this.cellData[i][7] = stream.readShort();
            int offset = 8;

            int j;
            for(j = 0; j < moduleCount; ++j) {
               this.cellData[i][offset + 0] = stream.readShort();
               this.cellData[i][offset + 1] = stream.readShort();
               this.cellData[i][offset + 2] = stream.readShort();
               this.cellData[i][offset + 3] = stream.readShort();
               offset += 4;
            }

            for(j = 0; j < secondCount; ++j) {
               this.cellData[i][offset + 0] = stream.readShort();
               this.cellData[i][offset + 1] = stream.readShort();
               this.cellData[i][offset + 2] = stream.readShort();
               this.cellData[i][offset + 3] = stream.readShort();
               offset += 4;
            }

            for(j = 0; j < pointCount; ++j) {
               this.cellData[i][offset + 0] = stream.readShort();
               this.cellData[i][offset + 1] = stream.readShort();
               offset += 2;
            }
         }

         this.frameCount = stream.readInt();
         this.frameData = new short[this.frameCount][];

         for(i = 0; i < this.frameCount; ++i) {
            int length = stream.readInt();
            byte paired;
            int size;
            if ((paired = stream.readByte()) == 1) {
               // Paired frames take two shorts each, so 3 frames need 4+6 = 10 shorts, against 4+3
               // = 7 when unpaired.
               size = 4 + (length << 1);
            } else {
               size = length + 4;
            }

            this.frameData[i] = new short[size];
            this.frameData[i][0] = (short)size;
            this.frameData[i][1] = (short)length;
            this.frameData[i][2] = (short)paired;
            this.frameData[i][3] = (short)stream.readInt();
            int offset = 4;
            if (paired == 1) {
               for(int j = 0; j < length; ++j) {
                  this.frameData[i][offset + 0] = stream.readShort();
                  this.frameData[i][offset + 1] = stream.readShort();
                  offset += 2;
               }
            } else {
               for(int j = 0; j < length; ++j) {
                  this.frameData[i][offset] = stream.readShort();
                  ++offset;
               }
            }
         }

         this.image = sheet;
         this.loaded = true;
         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Nulls every per-region image and flag. The arrays are shared with cached sprites of the same
    * path, so those sprites lose them too. Does nothing in sheet mode.
    */
   public final void clearImages() {
      if (this.separateImages) {
         for(int i = 0; i < this.regionCount; ++i) {
            this.images[i] = null;
            this.imageFlags[i] = 0;
         }

      }
   }

   public final void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   /**
    * Selecting the current sequence again keeps the frame position. A different one restarts at
    * frame 0, and indices outside 0 to frameCount-1 throw.
    */
   public final void setSequence(int sequence) {
      if (sequence != this.currentSequence) {
         if (sequence >= 0 && sequence < this.frameCount) {
            this.currentSequence = sequence;
            this.currentFrame = 0;
            this.stepped = false;
         } else {
            throw new IndexOutOfBoundsException();
         }
      }
   }

   public final int getCurrentFrame() {
      return this.currentFrame;
   }

   /**
    * Wraps to 0 after the last frame, so frame 3 of a 4-frame sequence becomes 0. A sequence of
    * length 0 makes the modulo throw ArithmeticException.
    */
   public final void nextFrame() {
      this.currentFrame = (this.currentFrame + 1) % this.getSequenceLength();
      this.stepped = false;
   }

   /**
    * Returns the cellData index for the current frame, taken from the first short of each pair in
    * paired sequences. Frame 2 is read from slot 6 when unpaired and slot 8 when paired.
    */
   private int getFrameIndex() {
      boolean paired;
      if (!(paired = this.frameData[this.currentSequence][2] == 1)) {
         return this.frameData[this.currentSequence][4 + this.currentFrame];
      } else {
         return this.frameData[this.currentSequence][4 + (this.currentFrame << 1)];
      }
   }

   public final int getSequenceLength() {
      return this.frameData[this.currentSequence][1];
   }

   /**
    * Edges are inclusive, so a module that only touches the clip border still counts as visible
    * and is drawn.
    */
   private static boolean overlaps(int x, int y, int width, int height, int clipX, int clipY, int clipWidth, int clipHeight) {
      if (clipY + clipHeight >= y && clipY <= y + height && clipX + clipWidth >= x && clipX <= x + width) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Draws the current frame with its origin at (x, y), making one drawRegion call per module of
    * the frame's cell and skipping modules whose bounds miss the clip. Nothing is drawn while
    * loaded is false.
    */
   public final void draw(Graphics g, int x, int y) {
      if (g == null) {
         throw new NullPointerException();
      } else {
         if (this.loaded) {
            int originX = x;
            int originY = y;
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            short sequenceTransform;
            // Transform 0 means the sequence itself is untransformed, so each module is drawn at
            // the origin plus its stored offset, with its own transform.
            if ((sequenceTransform = this.frameData[this.currentSequence][3]) == 0) {
               int cell = this.getFrameIndex();
               short moduleCount = this.cellData[cell][1];
               int offset = 8;

               for(int m = 0; m < moduleCount; ++m) {
                  if (this.separateImages) {
                     short index = this.cellData[cell][offset + 0];
                     int drawX = this.cellData[cell][offset + 1] + originX;
                     int drawY = this.cellData[cell][offset + 2] + originY;
                     short transform = this.cellData[cell][offset + 3];
                     int width = this.images[index].getWidth();
                     int height = this.images[index].getHeight();
                     int boundsWidth;
                     int boundsHeight;
                     // Bit 2 marks the transforms that rotate by 90 or 270 degrees. These swap
                     // width and height, so the bounds used for the clip test are swapped too.
                     if ((transform & 4) != 0) {
                        boundsWidth = height;
                        boundsHeight = width;
                     } else {
                        boundsWidth = width;
                        boundsHeight = height;
                     }

                     if (overlaps(drawX, drawY, boundsWidth, boundsHeight, clipX, clipY, clipWidth, clipHeight)) {
                        drawRegion(g, this.images[index], 0, 0, width, height, transform, drawX, drawY, 20);
                     }
                  } else {
                     short index = this.cellData[cell][offset + 0];
                     int drawX = this.cellData[cell][offset + 1] + originX;
                     int drawY = this.cellData[cell][offset + 2] + originY;
                     short transform = this.cellData[cell][offset + 3];
                     short srcX = this.regionData[index][0];
                     short srcY = this.regionData[index][1];
                     short srcWidth = this.regionData[index][2];
                     short srcHeight = this.regionData[index][3];
                     short boundsWidth;
                     short boundsHeight;
                     if ((transform & 4) != 0) {
                        boundsWidth = srcHeight;
                        boundsHeight = srcWidth;
                     } else {
                        boundsWidth = srcWidth;
                        boundsHeight = srcHeight;
                     }

                     if (overlaps(drawX, drawY, boundsWidth, boundsHeight, clipX, clipY, clipWidth, clipHeight)) {
                        drawRegion(g, this.image, srcX, srcY, srcWidth, srcHeight, transform, drawX, drawY, 20);
                     }
                  }

                  offset += 4;
               }

               return;
            }

            // The whole sequence is transformed: mirror/rotate each module around the origin.
            int cell = this.getFrameIndex();
            short moduleCount = this.cellData[cell][1];
            int offset = 8;

            for(int m = 0; m < moduleCount; ++m) {
               if (this.separateImages) {
                  short index = this.cellData[cell][offset + 0];
                  int drawX = this.cellData[cell][offset + 1] + originX;
                  int drawY = this.cellData[cell][offset + 2] + originY;
                  short transform = this.cellData[cell][offset + 3];
                  int width = this.images[index].getWidth();
                  int height = this.images[index].getHeight();
                  int boundsWidth;
                  int boundsHeight;
                  if ((transform & 4) != 0) {
                     boundsWidth = height;
                     boundsHeight = width;
                  } else {
                     boundsWidth = width;
                     boundsHeight = height;
                  }

                  // dx and dy are the module's offset negated, that is, the distance from the
                  // module's corner back to the origin.
                  int dx = originX - drawX;
                  int dy = originY - drawY;
                  // Composes the module's transform with the sequence's. For example, a mirrored
                  // module (2) in a mirrored sequence gives flipTable[2][2] = 0, so it is drawn
                  // unmirrored.
                  int combined = flipTable[transform][sequenceTransform];
                  switch(sequenceTransform) {
                  case 1:
                     drawY = originY - (boundsHeight - dy);
                     break;
                  case 2:
                     // Mirrors across the vertical line through the origin. A module 6 wide at
                     // offset +10 spanned x+10 to x+16; with dx = -10 it starts at x-(6+10) and
                     // spans x-16 to x-10.
                     drawX = originX - (boundsWidth - dx);
                     break;
                  case 3:
                     drawX = originX - (boundsWidth - dx);
                     drawY = originY - (boundsHeight - dy);
                     break;
                  case 4:
                     // Transforms 4 to 7 swap the axes, so the old y distance sets the new x and
                     // the swapped bounds are used.
                     drawX = originX - dy;
                     drawY = originY - dx;
                     break;
                  case 5:
                     drawX = originX - (boundsHeight - dy);
                     drawY = originY - dx;
                     break;
                  case 6:
                     drawX = originX - dy;
                     drawY = originY - (boundsWidth - dx);
                     break;
                  case 7:
                     drawX = originX - (boundsHeight - dy);
                     drawY = originY - (boundsWidth - dx);
                  }

                  int finalWidth;
                  int finalHeight;
                  // The clip test uses the combined transform, whose swap bit can differ from the
                  // module's own.
                  if ((combined & 4) != 0) {
                     finalWidth = height;
                     finalHeight = width;
                  } else {
                     finalWidth = width;
                     finalHeight = height;
                  }

                  if (overlaps(drawX, drawY, finalWidth, finalHeight, clipX, clipY, clipWidth, clipHeight)) {
                     drawRegion(g, this.images[index], 0, 0, width, height, combined, drawX, drawY, 20);
                  }

                  offset += 4;
               } else {
                  // Same placement as the separate-image branch, but the bounds come from the
                  // module's region rectangle on the sheet.
                  short index = this.cellData[cell][offset + 0];
                  int drawX = this.cellData[cell][offset + 1] + originX;
                  int drawY = this.cellData[cell][offset + 2] + originY;
                  short transform = this.cellData[cell][offset + 3];
                  short srcX = this.regionData[index][0];
                  short srcY = this.regionData[index][1];
                  short srcWidth = this.regionData[index][2];
                  short srcHeight = this.regionData[index][3];
                  short boundsWidth;
                  short boundsHeight;
                  if ((transform & 4) != 0) {
                     boundsWidth = srcHeight;
                     boundsHeight = srcWidth;
                  } else {
                     boundsWidth = srcWidth;
                     boundsHeight = srcHeight;
                  }

                  int dx = originX - drawX;
                  int dy = originY - drawY;
                  int combined = flipTable[transform][sequenceTransform];
                  switch(sequenceTransform) {
                  case 1:
                     drawY = originY - (boundsHeight - dy);
                     break;
                  case 2:
                     drawX = originX - (boundsWidth - dx);
                     break;
                  case 3:
                     drawX = originX - (boundsWidth - dx);
                     drawY = originY - (boundsHeight - dy);
                     break;
                  case 4:
                     drawX = originX - dy;
                     drawY = originY - dx;
                     break;
                  case 5:
                     drawX = originX - (boundsHeight - dy);
                     drawY = originY - dx;
                     break;
                  case 6:
                     drawX = originX - dy;
                     drawY = originY - (boundsWidth - dx);
                     break;
                  case 7:
                     drawX = originX - (boundsHeight - dy);
                     drawY = originY - (boundsWidth - dx);
                  }

                  short finalWidth;
                  short finalHeight;
                  if ((combined & 4) != 0) {
                     finalWidth = srcHeight;
                     finalHeight = srcWidth;
                  } else {
                     finalWidth = srcWidth;
                     finalHeight = srcHeight;
                  }

                  if (overlaps(drawX, drawY, finalWidth, finalHeight, clipX, clipY, clipWidth, clipHeight)) {
                     drawRegion(g, this.image, srcX, srcY, srcWidth, srcHeight, combined, drawX, drawY, 20);
                  }

                  offset += 4;
               }
            }

         }
      }
   }

   /**
    * Draws at the position last passed to setPosition, which is (0, 0) until then.
    */
   public final void paint(Graphics g) {
      this.draw(g, this.x, this.y);
   }

   // The anchor argument is ignored; the region is always drawn with anchor 20 (TOP | LEFT).
   private static void drawRegion(Graphics g, Image source, int srcX, int srcY, int srcWidth, int srcHeight, int transform, int x, int y, int anchor) {
      g.drawRegion(source, srcX, srcY, srcWidth, srcHeight, transform, x, y, 20);
   }

   static {
      int[][] unusedTable = new int[][]{{6, 5, 2, 1}, {7, 4, 3, 0}, {4, 7, 0, 3}, {5, 6, 1, 2}, {1, 2, 5, 6}, {0, 3, 4, 7}, {3, 0, 7, 4}, {2, 1, 6, 5}};
      // Values follow the MIDP Sprite transform numbering that drawRegion takes; row 0 maps each
      // sequence transform to itself.
      flipTable = new int[][]{{0, 1, 2, 3, 4, 5, 6, 7}, {1, 0, 3, 2, 5, 4, 7, 6}, {2, 3, 0, 1, 6, 7, 4, 5}, {3, 2, 1, 0, 7, 6, 5, 4}, {4, 6, 5, 7, 0, 2, 1, 3}, {5, 7, 4, 6, 1, 3, 0, 2}, {6, 4, 7, 5, 2, 0, 3, 1}, {7, 5, 6, 4, 3, 1, 2, 0}};
      spriteCache = new Vector();
   }
}
