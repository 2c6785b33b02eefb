/*
 * Decodes a binary signature record and renders its pen strokes as BMP, GIF, JPEG or PNG bytes.
 * The record is an 87-byte header followed by a stroke block, a text block of signer details and,
 * optionally, extended-point and device-extent blocks. Each public get...ImageBytes method runs
 * readHeader, then readContent, which fills signPoints through bytesToArray or signPointsEx
 * through bytesToArrayEx. It then picks drawSign, drawSignEx or drawSignDevExtents from
 * extpoints_exist and devextpoints_exist. All parsed values and the drawing state lastFlag and
 * prevPoint live in instance fields, so each call overwrites the previous record.
 */
package norritia.webclient;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * Holds one decoded record at a time; the pen width read from header byte 0 widens the extent that
 * drawSign fits into the output box.
 */
class SaveImage {
	/*****************
	 * signature details
	 **************/
	private byte m_penWidth;

	/**
	 * Opaque RGB from header bytes 1 to 3, byte 1 as red, byte 2 green, byte 3 blue; every segment
	 * is drawn in this colour.
	 */
	private Color m_signColor;

	/**
	 * m_signerName and m_signerRemarks are the first and fifth text tokens from readContent;
	 * m_SignerUID is the hex form of header bytes 10 to 27.
	 */
	private String m_signerName,  m_SignerUID,  m_signerRemarks;

	/**
	 * Raw IEEE 754 double rebuilt from header bytes 65 to 72, least significant byte first.
	 */
	private double m_SignDate;

	/**
	 * m_signWidth and m_signHeight start from the header and are raised by bytesToArray to the
	 * largest x and y seen.
	 */
	private short m_signLocale,  m_signWidth,  m_signHeight;

	private byte m_key1,  m_key2;

	private String m_Data1;

	private byte[] m_checksum;

	private byte m_CheckSumVersion;

	/**
	 * Set once either point decoder finishes.
	 */
	private boolean m_isSigned;

	private Image backGround;

	/*********************
	 * trace format flags
	 ******************/
	private byte Trace_Info;

	/**
	 * Bit of Trace_Info: when set, each basic point stores x in one byte instead of two.
	 */
	private static final int WIDTH_IS_BYTE = 1;

	/**
	 * Bit of Trace_Info: when set, time and pen state take two bytes instead of four.
	 */
	private static final byte TIME_IS_SHORT = 2;

	/**
	 * Basic point count, the stroke block size divided by the per-point size.
	 */
	private short m_NoOfPoints;

	/**
	 * TracePoint list drawn by drawSign; readContent replaces it on each parse.
	 */
	private Vector signPoints;

	private byte[] rawBytes;

	/*********************
	 * length of point arrays 
	 **************/
	private int TrcSize,  STSize;

	/****************
	 * hidden signer details 
	 ****************/
	private String m_signerDesignation,  m_signerOrganisation,  m_signerAddress,  m_signPassword,  m_version,  m_deviceinfo,  m_Footer;

	private String m_Tag1,  m_Tag2,  m_Data2;

	/**
	 * Bits of Trace_InfoEx; each set bit selects the narrower encoding of one field in
	 * bytesToArrayEx.
	 */
	private final static int X_IS_BYTE = 0x1;

	private final static int Y_IS_BYTE = 0x2;

	private final static int TIME_IS_WORD = 0x4;

	private final static int PRESSURE_IS_BYTE = 0x8;

	private final static int SEQNUM_IS_BYTE = 0x10;

	/**
	 * Read from the EXTPOINTS block: MaxX and MaxY are the divisors that scale extended points
	 * into the output, and each Min value is added back to the matching stored offset of every
	 * extended point.
	 */
	private int MaxX,  MaxY,  MinX,  MinY,  MinTime,  MinPressure,  MinSequenceNo;

	/**
	 * Flag byte that follows the minima in the EXTPOINTS block.
	 */
	byte Trace_InfoEx;

	/**
	 * Position of "EXTPOINTS" in the decoded text, counted from the first text byte; readContent
	 * turns it into an offset in Content.
	 */
	int index_extpoints;

	boolean extpoints_exist = false;

	/**
	 * Set by bytesToArrayEx; selects drawSignDevExtents over drawSignEx.
	 */
	int index_devextpoints;

	boolean devextpoints_exist = false;

	/**
	 * Physical device width and height as doubles from the DEVEXTENTS block; only their ratio to
	 * the output size affects drawing.
	 */
	double dev_physicalX;

	double dev_physicalY;

	/**
	 * Turns off antialiasing in drawLine; getPngImageBytes sets it and no shown code clears it, so
	 * later calls on the same instance also draw without antialiasing.
	 */
	private boolean isPNG = false;

	/**
	 * Stroke width in pixels for drawLine; default 2, changed through setSignImageThickness.
	 */
	private byte signImageThickness = 2;

	/** signature points with full range
	*/
	private short m_NoOfPointsEx;

	/**
	 * TracePoint list from the EXTPOINTS block, drawn by drawSignEx or drawSignDevExtents.
	 */
	private Vector signPointsEx;

	private static final byte[] key = {};

	/**
	 * True when the next pen-down point begins a new stroke and is drawn as a zero-length line;
	 * any pen-up point sets it back to true.
	 */
	private boolean lastFlag;

	/**
	 * Last point visited by a draw loop, used as the start of the next segment.
	 */
	private TracePoint prevPoint;

	/**
	 * Total input length, set by each public method before readContent uses it to size the text
	 * block.
	 */
	int recordLength;

	/**
	 * Hex string of the 16 bytes after the stroke block, present only when that block's first byte
	 * is non-zero.
	 */
	String m_managerUID;

	/**
	 * Raw copy of those 16 bytes, filled by readUID.
	 */
	byte[] uid;

	public SaveImage() {
	}

	/**
	* Draws the stored signature points onto the Graphics.
	* The signature extent (plus pen width) is scaled to fit the given
	* width and height, and centred along the axis with spare room.
	 * @param graphics
	 * @param width
	 * @param height
	 */
	private synchronized void drawSign(Graphics graphics, int width, int height) {
		// Points are plotted in their own units times one uniform scale plus an offset; the axis
		// that fits most tightly (extent plus four pen widths) sets the scale and the other axis
		// is centred.
		Rectangle rect = new Rectangle(width, height);

		if (signPoints.size() > 0) {
			float scale = 1.0f;
			int start_x = 0;
			int start_y = 0;
			/*
			 * Calculate width scale and height scale
			 */
			float w_scale = (float) (m_signWidth + 4 * m_penWidth) / (rect.width - 3);
			float h_scale = (float) (m_signHeight + 4 * m_penWidth) / (rect.height - 3);

			// Example: sign 200×50, pen 2, box 300×100 gives w_scale = 208/297 ≈ 0.70 and h_scale
			// = 58/97 ≈ 0.60, so the else branch sets scale ≈ 1.43, start_x = (int)5.7 + 4 = 9 and
			// start_y = (int)(97 − 71.4) / 2 = 12.
			if (h_scale > w_scale) {
				scale = 1 / h_scale;
				/* The following code is for centering the sign in the available box */
				start_x = (int) (rect.width - 3 - m_signWidth * scale) / 2;
				// The int cast in the centring line runs before the division by 2, so the centre
				// offset is truncated and then halved with integer division.
				start_y = (int) (2 * m_penWidth * scale) + 4;
			} else {

				scale = 1 / w_scale;
				start_y = (int) (rect.height - 3 - m_signHeight * scale) / 2;
				start_x = (int) (2 * m_penWidth * scale) + 4;
			}

			// Makes the first pen-down point a dot instead of joining a prevPoint left over from
			// an earlier record.
			lastFlag = true;
			// go through all the points
			for (int cntr = 0; cntr < signPoints.size(); cntr++) {
				TracePoint point = (TracePoint) signPoints.elementAt(cntr);
				putPoint(point, graphics, scale, start_x, start_y);
				prevPoint = point;
			}
		}
		// Left true so the next draw call starts a fresh stroke, also when there were no points.
		lastFlag = true;
	}

	/**
	 * Scales each axis on its own, x by width/MaxX and y by height/MaxY, so the device range fills
	 * the whole box. For example MaxX 1000, width 300 and x 500 give 150. A pen-up point only sets
	 * lastFlag.
	 */
	private synchronized void drawSignEx(Graphics graphics, int width, int height) {
		TracePoint point;
		Rectangle rect = new Rectangle(width, height);

		if (signPointsEx.size() > 0) {
			lastFlag = true;
			for (int cntr = 0; cntr < signPointsEx.size(); cntr++) {
				point = (TracePoint) signPointsEx.elementAt(cntr);
				if (point.mouseStatus) {
					if (lastFlag) {
						graphics.setColor(m_signColor);
						drawLine(point.x * rect.width / MaxX, point.y * rect.height / MaxY,
						point.x * rect.width / MaxX, point.y * rect.height / MaxY,
						graphics);
						lastFlag = false;
					} else {
						graphics.setColor(m_signColor);
						drawLine(prevPoint.x * rect.width / MaxX, prevPoint.y * rect.height / MaxY,
						point.x * rect.width / MaxX, point.y * rect.height / MaxY, graphics);
					}
				} else {
					lastFlag = true;
				}
				prevPoint = point;
			}
		}
		lastFlag = true;
	}

	/**
	 * Maps each point to physical units (dev_physicalX × x / MaxX) and multiplies both axes by the
	 * smaller of width/dev_physicalX and height/dev_physicalY, so the physical shape keeps its
	 * proportions.
	 */
	private void drawSignDevExtents(Graphics graphics, int width, int height) {
		TracePoint point;
		Rectangle rect = new Rectangle(width, height);
		lastFlag = true;
		double x_val, y_val;
		double previous_x, previous_y;

		double xFac = rect.width / dev_physicalX;
		double yFac = rect.height / dev_physicalY;
		double screenRatioXFac;

		// Example: physical 100×50 in a 300×100 box gives xFac 3 and yFac 2; the factor is 2, so a
		// point at x = MaxX/2 lands at 50 × 2 = 100.
		if (yFac > xFac) {
			screenRatioXFac = xFac;
		} else {
			screenRatioXFac = yFac;
		}
		boolean findroundval = true;
		// With no extended points this elementAt(0) throws, and the calling get...ImageBytes
		// method catches it and returns null.
		point = (TracePoint) signPointsEx.elementAt(0);
		for (int cntr = 0; cntr < signPointsEx.size(); cntr++) {
			point = (TracePoint) signPointsEx.elementAt(cntr);
			if (point.mouseStatus) {
				if (lastFlag) {
					graphics.setColor(m_signColor);
					x_val = ((dev_physicalX * point.x / MaxX) * screenRatioXFac);
					y_val = ((dev_physicalY * point.y / MaxY) * screenRatioXFac);
					previous_x = ((dev_physicalX * point.x / MaxX) * screenRatioXFac);
					previous_y = ((dev_physicalY * point.y / MaxY) * screenRatioXFac);
					int x11 = 0;
					int y11 = 0;
					int prevx11 = 0;
					int prevy11 = 0;
					// Rounds half away from zero, so 2.5 becomes 3 and −2.5 becomes −3; a stroke's
					// first point is passed as both ends of the line.
					if (findroundval) {
						if (x_val >= 0) {
							x11 = (int) (x_val + 0.5);
						} else {
							x11 = (int) (x_val - 0.5);
						}
						if (y_val >= 0) {
							y11 = (int) (y_val + 0.5);
						} else {
							y11 = (int) (y_val - 0.5);
						}
						prevx11 = x11;
						prevy11 = y11;
					} else {
						x11 = (int) x_val;
						prevx11 = (int) x_val;
						y11 = (int) y_val;
						prevy11 = (int) y_val;
					}
					drawLine(x11, y11, prevx11, prevy11, graphics);
					lastFlag = false;
				} else {
					graphics.setColor(m_signColor);
					// Here x_val and y_val come from prevPoint while previous_x and previous_y
					// come from the current point, so the segment runs between the two consecutive
					// points.
					x_val = ((dev_physicalX * prevPoint.x / MaxX) * screenRatioXFac);
					y_val = ((dev_physicalY * prevPoint.y / MaxY) * screenRatioXFac);
					previous_x = ((dev_physicalX * point.x / MaxX) * screenRatioXFac);
					previous_y = ((dev_physicalY * point.y / MaxY) * screenRatioXFac);
					int x11 = 0;
					int y11 = 0;
					int prevx11 = 0;
					int prevy11 = 0;
					if (findroundval) {
						if (x_val >= 0) {
							x11 = (int) (x_val + 0.5);
						} else {
							x11 = (int) (x_val - 0.5);
						}
						if (y_val >= 0) {
							y11 = (int) (y_val + 0.5);
						} else {
							y11 = (int) (y_val - 0.5);
						}
						if (previous_x >= 0) {
							prevx11 = (int) (previous_x + 0.5);
						} else {
							prevx11 = (int) (previous_x - 0.5);
						}
						if (previous_y >= 0) {
							prevy11 = (int) (previous_y + 0.5);
						} else {
							prevy11 = (int) (previous_y - 0.5);
						}
					} else {
						x11 = (int) x_val;
						prevx11 = (int) previous_x;
						y11 = (int) y_val;
						prevy11 = (int) previous_y;
					}
					drawLine(x11, y11, prevx11, prevy11, graphics);
				}
			} else {
				lastFlag = true;
			}
			prevPoint = point;
		}
	}

	/**
	 * Draws one basic point with the shared lastFlag and prevPoint: the first pen-down point after
	 * a lift becomes a zero-length line and later ones join to prevPoint, which the caller updates
	 * after each call. Coordinates are scaled, truncated to int, then offset.
	 */
	private void putPoint(TracePoint point, Graphics graphics, float scale, int start_x, int start_y) {
		if (point.mouseStatus) {
			if (lastFlag) {
				graphics.setColor(m_signColor);
				drawLine((int) (point.x * scale) + start_x, (int) (point.y * scale) + start_y,
				(int) (point.x * scale) + start_x, (int) (point.y * scale) + start_y, graphics);
				lastFlag = false;
			} else {
				graphics.setColor(m_signColor);
				drawLine((int) (prevPoint.x * scale) + start_x, (int) (prevPoint.y * scale) + start_y,
				(int) (point.x * scale) + start_x, (int) (point.y * scale) + start_y, graphics);
			}
		} else {
			lastFlag = true;
		}
	}

	/**
	 * Reads the first 87 bytes as the header and hands the rest to readContent. Any exception is
	 * printed and makes the result null, including input shorter than 87 bytes, where the second
	 * array size goes negative.
	 */
	public byte[] getBMPImageBytes(byte[] bArray,
	int width,
	int height) {
		byte temp1[];
		byte temp2[];
		try {

			ByteArrayInputStream bArrayInpStr = new ByteArrayInputStream(bArray);
			// For a ByteArrayInputStream available() is the whole array length, so recordLength
			// equals bArray.length.
			recordLength = bArrayInpStr.available();
			temp1 = new byte[87];
			for (int i = 0; i <= 86; i++) {
				temp1[i] = (byte) bArrayInpStr.read();
			}
			readHeader(temp1);
			temp2 = new byte[recordLength - 87];
			for (int n = 0; n <= (recordLength - 87 - 1); n++) {
				temp2[n] = (byte) bArrayInpStr.read();
			}

			readContent(temp2);

			Frame frame = new Frame();
			// addNotify makes the frame displayable, which AWT's createImage needs to return an
			// image; in a headless runtime constructing the Frame throws, so this method returns
			// null there.
			frame.addNotify();

			Image image = frame.createImage(width, height);
			Graphics graphicscontext = image.getGraphics();
			// Extended points with device extents come first, then extended points, then basic
			// points.
			if (extpoints_exist) {
				if (devextpoints_exist) {
					drawSignDevExtents(graphicscontext, width, height);
				} else {
					drawSignEx(graphicscontext, width, height);
				}
			} else {
				drawSign(graphicscontext, width, height);
			}
			// The image is passed to BMPWriter.write, and the result of BMPWriter.getBMPBytes is
			// returned after the graphics and frame are released.
			BMPWriter.write(image);
			graphicscontext.dispose();
			frame.dispose();

			return BMPWriter.getBMPBytes();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same decoding and drawing path as getBMPImageBytes; the returned bytes are whatever the
	 * ImageToGif constructor writes into bas.
	 */
	public byte[] getGifImageBytes(byte[] bArray,
	int width,
	int height) {
		byte temp1[];
		byte temp2[];
		try {

			ByteArrayInputStream bArrayInpStr = new ByteArrayInputStream(bArray);
			recordLength = bArrayInpStr.available();
			temp1 = new byte[87];
			for (int i = 0; i <= 86; i++) {
				temp1[i] = (byte) bArrayInpStr.read();
			}
			readHeader(temp1);
			temp2 = new byte[recordLength - 87];
			for (int n = 0; n <= (recordLength - 87 - 1); n++) {
				temp2[n] = (byte) bArrayInpStr.read();
			}
			readContent(temp2);

			Frame frame = new Frame();
			frame.addNotify();

			Image image = frame.createImage(width, height);
			Graphics graphicscontext = image.getGraphics();

			if (extpoints_exist) {
				if (devextpoints_exist) {
					drawSignDevExtents(graphicscontext, width, height);
				} else {
					drawSignEx(graphicscontext, width, height);
				}
			} else {
				drawSign(graphicscontext, width, height);
			}
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			new ImageToGif(image, bas, true);
			graphicscontext.dispose();
			frame.dispose();
			return bas.toByteArray();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same path again; quality goes to JpegEncoder, and Compress runs before bas is read.
	 */
	public byte[] getJpegImageBytes(byte[] bArray,
	int width,
	int height, int quality) {
		byte temp1[];
		byte temp2[];
		try {

			ByteArrayInputStream bArrayInpStr = new ByteArrayInputStream(bArray);
			recordLength = bArrayInpStr.available();
			temp1 = new byte[87];
			for (int i = 0; i <= 86; i++) {
				temp1[i] = (byte) bArrayInpStr.read();
			}
			readHeader(temp1);

			temp2 = new byte[recordLength - 87];
			for (int n = 0; n <= (recordLength - 87 - 1); n++) {
				temp2[n] = (byte) bArrayInpStr.read();
			}
			readContent(temp2);

			Frame frame = new Frame();
			frame.addNotify();

			Image image = frame.createImage(width, height);
			Graphics graphicscontext = image.getGraphics();
			if (extpoints_exist) {
				if (devextpoints_exist) {
					drawSignDevExtents(graphicscontext, width, height);
				} else {
					drawSignEx(graphicscontext, width, height);
				}
			} else {
				drawSign(graphicscontext, width, height);
			}
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			JpegEncoder jpe = new JpegEncoder(image, quality, bas);
			jpe.Compress();
			graphicscontext.dispose();
			frame.dispose();
			return bas.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Draws into an 8-bit indexed BufferedImage with no Frame; setIsPNG(true) comes first so every
	 * line is drawn without antialiasing.
	 */
	public byte[] getPngImageBytes(byte[] bArray,
	int width, int height, boolean png_transparent_bg) {
		byte temp1[], temp2[];
		setIsPNG(true);
		try {
			ByteArrayInputStream bArrayInpStr = new ByteArrayInputStream(bArray);
			recordLength = bArrayInpStr.available();
			temp1 = new byte[87];
			for (int i = 0; i <= 86; i++) {
				temp1[i] = (byte) bArrayInpStr.read();
			}
			readHeader(temp1);

			temp2 = new byte[recordLength - 87];
			for (int n = 0; n <= (recordLength - 87 - 1); n++) {
				temp2[n] = (byte) bArrayInpStr.read();
			}

			readContent(temp2);

			BufferedImage bufImage;
			IndexColorModel model;
			Graphics2D d2 = null;

			if (png_transparent_bg) {

				// A new raster's pixels are all index 0, so the first palette entry is the
				// background: alpha zero in this branch, opaque white in the other.
				int[] cmap = new int[]{0x00000000, 0xFF000000, 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00};
				// A trans index of −1 names no transparent entry; with hasAlpha true, each entry's
				// own alpha applies.
				model = new IndexColorModel(8, cmap.length, cmap, 0, true, -1, DataBuffer.TYPE_BYTE);

				bufImage = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, model);
				d2 = bufImage.createGraphics();
				d2.setBackground(new Color(1, 255, 255, 255));

			} else {
				// This is to make background white color other then transparent
				int[] cmap = new int[]{0xFFFFFFFF, 0xFF000000, 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00};
				model = new IndexColorModel(8, cmap.length, cmap, 0, true, -1, DataBuffer.TYPE_BYTE);

				bufImage = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, model);
				d2 = bufImage.createGraphics();
				d2.setBackground(new Color(0, 255, 255, 255));
			}

			if (extpoints_exist) {
				if (devextpoints_exist) {
					drawSignDevExtents(d2, width, height);
				} else {
					drawSignEx(d2, width, height);
				}
			} else {
				drawSign(d2, width, height);
			}

			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			ImageIO.write(bufImage, "PNG", bas);

			return bas.toByteArray();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Turns hex digit pairs into bytes, high digit first, so "1A" gives 26; a final unpaired digit
	 * is dropped, and a non-hex character counts as −1 from Character.digit.
	 */
	private byte[] convertToByte(String str) {
		byte arrays[] = new byte[str.length() / 2];
		int k = 0;
		int index = 0;
		for (int i = 0; i <= str.length() - 1; i++) {
			index = Character.digit(str.charAt(i), 16);
			i++;
			if (i == str.length())
				break;
			int value1 = Character.digit(str.charAt(i), 16);
			arrays[k] = (byte) (index * 16 + value1);
			k++;
		}
		return arrays;
	}

	private void readHeader(byte[] bytes) {
		// Reads fixed offsets of the 87-byte header; multi-byte numbers are little-endian.
		int xfactor;
		int color;
		m_penWidth = bytes[0];

		color = (bytes[3] & 0xFF) | (bytes[2] & 0xFF) << 8 | (bytes[1] & 0xFF) << 16;

		m_signColor = new Color(color);

		// Locale is byte 5 plus byte 6 shifted left 8, and a byte 6 above 128 makes it negative:
		// byte 5 = 16 and byte 6 = 129 give xfactor 1 and locale −(16 + 256) = −272.
		m_signLocale = (short) (bytes[5] & 0xFF);

		xfactor = bytes[6] & 0xFF;
		if (xfactor > 128) {
			xfactor -= 128;
			m_signLocale = (short) -(m_signLocale + (xfactor << 8));
		} else {
			m_signLocale = (short) (m_signLocale + (xfactor << 8));
		}
		// Width spans bytes 7 and 8; height is byte 9 alone.
		m_signWidth = (short) ((bytes[7] & 0xFF) | (bytes[8] & 0xFF) << 8);
		m_signHeight = (short) (bytes[9] & 0xFF);

		// Each of bytes 10 to 27 becomes two hex digits, low nibble first, so 0xAB yields "ba".
		StringBuffer suid = new StringBuffer(36);
		for (int i = 0; i < 18; i++) {
			suid.append(Character.forDigit(bytes[10 + i] & 0x0F, 16));
			suid.append(Character.forDigit((bytes[10 + i] & 0xF0) >> 4, 16));
		}
		m_SignerUID = suid.toString();

		long iLong = 0L;
		for (int cntr = 65; cntr < 73; cntr++)
			iLong |= ((long) bytes[cntr] & 0xFF) << ((cntr - 65) * 8);
		m_SignDate = Double.longBitsToDouble(iLong);
		// stroke data size and trace format flags
		STSize = bytes[82] & 0xff |
		((bytes[83] & 0xff) << 8) |
		((bytes[84] & 0xff) << 16) | ((bytes[85] & 0xff) << 24);
		// Byte 86 carries the WIDTH_IS_BYTE and TIME_IS_SHORT bits; STSize, read just above from
		// bytes 82 to 85, sizes the stroke block.
		Trace_Info = (bytes[86]);

	}

	private void readContent(byte[] Content) {

		// Content holds STSize + 1 stroke bytes, a marker byte, an optional 16-byte manager UID,
		// then text to the end of the record. If STSize is zero or less nothing is parsed,
		// signPoints stays empty and the image comes out blank.
		byte[] tempContent = null;
		String readRecData;
		int tempContentLen;
		signPoints = new Vector();
		extpoints_exist = false;
		if (STSize > 0) {
			byte rawStroke[] = new byte[STSize + 1];
			System.arraycopy(Content, 0, rawStroke, 0, STSize + 1);
			int ptr = STSize + 1;
			// A non-zero marker starts a 16-byte UID that readUID reads from the marker itself, so
			// the text begins 17 bytes after ptr; with a zero marker it begins one byte after ptr.
			// Either way its length runs to the end of the record.
			if (!(Content[ptr] == 0)) {
				m_managerUID = readUID(Content, ptr);
				ptr = ptr + 16;
				tempContentLen = recordLength - 87 - STSize - 1 - 17;
				tempContent = new byte[tempContentLen];
			} else {
				tempContentLen = recordLength - 87 - STSize - 1 - 1;
				tempContent = new byte[tempContentLen];
			}
			readRecData = dumpStringBytes(tempContent, Content, ptr + 1, 0, tempContentLen);
			index_extpoints = readRecData.indexOf("EXTPOINTS");
			if (index_extpoints >= 0) {
				extpoints_exist = true;
			}

			// Tokens are split on backspace characters, and extractString joins each pair of chars
			// in a token into one character. Every token after the first loses its first char
			// through substring(1) before pairing. A missing token throws NoSuchElementException,
			// and the caller returns null.
			StringTokenizer tokenize = new StringTokenizer(readRecData, "\b");

			//signername
			m_signerName = tokenize.nextToken();
			m_signerName = extractString(m_signerName);
			//signerdesignation,
			m_signerDesignation = tokenize.nextToken();
			m_signerDesignation = m_signerDesignation.substring(1);
			m_signerDesignation = extractString(m_signerDesignation);
			//signer organisation
			m_signerOrganisation = tokenize.nextToken();
			m_signerOrganisation = m_signerOrganisation.substring(1);
			m_signerOrganisation = extractString(m_signerOrganisation);
			//signer address
			m_signerAddress = tokenize.nextToken();
			m_signerAddress = m_signerAddress.substring(1);
			m_signerAddress = extractString(m_signerAddress);
			//signer comments
			m_signerRemarks = tokenize.nextToken();
			m_signerRemarks = m_signerRemarks.substring(1);
			m_signerRemarks = extractString(m_signerRemarks);
			//------------------------------------------------------------------------------
			//signer Password , re-synch version and hardware identifiers
			m_signPassword = tokenize.nextToken();
			m_signPassword = m_signPassword.substring(1);
			m_signPassword = extractString(m_signPassword);
			m_version = tokenize.nextToken();
			m_version = m_version.substring(1);
			m_version = extractString(m_version);
			// The seventh token holds version and device info joined by '~'.
			StringTokenizer temptokenize = new StringTokenizer(m_version, "~");
			m_version = temptokenize.nextToken();
			m_deviceinfo = temptokenize.nextToken();
			//------------------------------------------------------------------------------
			//read the stroke information
			if (extpoints_exist) {
				// Example: ptr 100 and index 40 put "EXTPOINTS" at Content[141..149]; temp_ptr is
				// 150, so the copy starts at 151, skipping the name and one byte, and runs to the
				// end.
				int temp_ptr = ptr + index_extpoints + 9 + 1;
				int temp_size = Content.length - temp_ptr - 1;
				byte temp_pt[] = new byte[temp_size];
				System.arraycopy(Content, temp_ptr + 1, temp_pt, 0, temp_size);
				bytesToArrayEx(temp_pt);
			} else {
				// Without EXTPOINTS the basic points come from the stroke bytes copied at the
				// start.
				bytesToArray(rawStroke);
			}
		}
	}

	private String readUID(byte[] Content, int ptr) {
		// Copies 16 bytes from ptr into uid and writes each as two hex digits of its signed value
		// plus 128, low digit first: byte 5 gives 133, hence "58", and byte −128 gives "00".
		int itemp, ft, st;
		uid = new byte[16];
		char[] ctemp = new char[2];
		String temps = "";
		for (int i = 0; i <= 16 - 1; i++) {
			uid[i] = Content[ptr];
			itemp = 128 + Content[ptr];
			ft = itemp % 16;
			st = itemp / 16;
			ctemp[0] = Character.forDigit(ft, 16);
			ctemp[1] = Character.forDigit(st, 16);
			temps = temps + new String(ctemp);
			ptr++;
		}
		return temps;
	}

	private String extractString(String str) {
		// Joins each pair of chars into one, the first as low byte and the second as high, so 'A'
		// followed by '\0' gives 'A'; an odd length makes charAt(i + 1) throw.
		char[] name = new char[str.length() / 2];
		int c = 0;
		int i = 0;
		char s;
		while (i <= (str.length() - 1)) {
			s = str.charAt(i);
			name[c] = (char) (s + str.charAt(i + 1) * 256);
			i++;
			i++;
			c++;
		}
		return new String(name);
	}

	private String dumpStringBytes(byte dest[], byte src[], int srcptr, int destptr, int size) {
		char s[] = new char[size];
		for (int i = 0; i <= size - 1; i++) {
			dest[i + destptr] = src[i + srcptr];
			s[i] = (char) dest[i + destptr];
		}
		return new String(s);
	}

	/**
	* this is to covert the bytes to array 
	 * @param bytes
	 */
	private void bytesToArray(byte[] bytes) {
		// Each basic point is x (one or two bytes), y (one byte), then time with the pen state in
		// its top byte; the count is (STSize + 1) divided by the point size.
		int l1, l2;
		int l3, l4;
		// bytes per point: one for y, plus x and time sizes
		int pointSize = 1;
		// Example: Trace_Info 3 gives 1 + 1 + 2 = 4 bytes per point, so 400 stroke bytes hold 100
		// points; Trace_Info 0 gives 1 + 2 + 4 = 7.
		if ((Trace_Info & WIDTH_IS_BYTE) != 0)
			pointSize++;
		else
			pointSize += 2; //is a word
		if ((Trace_Info & TIME_IS_SHORT) != 0)
			pointSize += 2;
		else
			pointSize += 4;
		m_NoOfPoints = (short) ((STSize + 1) / pointSize);
		signPoints = new Vector(m_NoOfPoints);
		for (int cntr = 0, bytecntr = 0; cntr <= m_NoOfPoints - 1; cntr++) {
			TracePoint mtp = new TracePoint();
			if ((Trace_Info & WIDTH_IS_BYTE) != 0) {
				mtp.x = bytes[bytecntr] & 0xff;
				bytecntr++;
			} else {
				l1 = (bytes[bytecntr] & 0xff);
				l2 = (bytes[bytecntr + 1] & 0xff) << 8;
				mtp.x = l1 | l2;
				bytecntr += 2; //is a word
			}

			mtp.y = bytes[bytecntr++] & 0xff;
			/*****************************
			 * Mouse status
			 ******************************/
			if ((Trace_Info & TIME_IS_SHORT) != 0) {
				int Data1;
				l1 = (bytes[bytecntr] & 0xff);
				// The top time byte also carries the pen flag, with values below 128 meaning pen
				// down; 127 is subtracted from it before it is shifted into the timer.
				l2 = (bytes[bytecntr + 1] & 0xff) - 127 << 8;
				Data1 = bytes[bytecntr + 1] & 0xff;
				mtp.timer = l1 | l2;
				if (Data1 < 128)
					mtp.mouseStatus = true;
				else
					mtp.mouseStatus = false;
				bytecntr += 2;
			} else {
				l1 = (bytes[bytecntr] & 0xff);
				l2 = (bytes[bytecntr + 1] & 0xff) << 8;
				l3 = (bytes[bytecntr + 2] & 0xff) << 16;
				l4 = (bytes[bytecntr + 3] & 0xff) - 127 << 24;
				mtp.timer = l1 | l2 | l3 | l4;
				if ((bytes[bytecntr + 3] & 0xff) < 128)
					mtp.mouseStatus = true;
				else
					mtp.mouseStatus = false;
				bytecntr += 4;
			}
			// Raising width and height to the largest coordinates keeps every point inside
			// drawSign's scaled box.
			m_signWidth = (short) Math.max(m_signWidth, mtp.x);
			m_signHeight = (short) Math.max(m_signHeight, mtp.y);
			signPoints.addElement(mtp);
		}
		m_isSigned = true;
	}

	/**
	* to convert bytes array to Array
	 * @param tempbytes
	 */
	private void bytesToArrayEx(byte[] tempbytes) {
		// Little-endian layout: a 4-byte blockLength, MaxX, MaxY, 4 skipped bytes, MinX, MinY,
		// MinTime, MinPressure, MinSequenceNo, the Trace_InfoEx byte, then blockLength − 37 bytes
		// of points. The bytes from blockLength + 4 onward are searched for "DEVEXTENTS".
		int l1, l2;
		int l3, l4;
		String readRecData = "";
		int bytecnt = 0;
		int blockLength = ((tempbytes[bytecnt]) & 0xFF) |
		((tempbytes[bytecnt + 1] & 0xFF) << 8) |
		((tempbytes[bytecnt + 2] & 0xFF) << 16) |
		((tempbytes[bytecnt + 3] & 0xFF) << 24);

		bytecnt += 4;
		int temp_size = tempbytes.length - blockLength - 4;
		byte temp_pt[] = new byte[temp_size];
		//look for the device extents block after the points
		int start_pos = blockLength + 4;
		// dev_size equals temp_pt's length, so the whole tail is copied and read as text.
		int dev_size = tempbytes.length - start_pos;

		readRecData = dumpStringBytes(temp_pt, tempbytes, start_pos, 0, dev_size);

		index_devextpoints = readRecData.indexOf("DEVEXTENTS");
		devextpoints_exist = false;
		if (index_devextpoints >= 0) {
			devextpoints_exist = true;
		}
		MaxX = ((tempbytes[bytecnt]) & 0xFF) |
		((tempbytes[bytecnt + 1] & 0xFF) << 8) |
		((tempbytes[bytecnt + 2] & 0xFF) << 16) |
		((tempbytes[bytecnt + 3] & 0xFF) << 24);
		bytecnt += 4;
		MaxY = ((tempbytes[bytecnt]) & 0xFF) |
		((tempbytes[bytecnt + 1] & 0xFF) << 8) |
		((tempbytes[bytecnt + 2] & 0xFF) << 16) |
		((tempbytes[bytecnt + 3] & 0xFF) << 24);
		// Steps over MaxY and the four bytes after it.
		bytecnt += 8;
		MinX = ((tempbytes[bytecnt]) & 0xFF) |
		((tempbytes[bytecnt + 1] & 0xFF) << 8) |
		((tempbytes[bytecnt + 2] & 0xFF) << 16) |
		((tempbytes[bytecnt + 3] & 0xFF) << 24);
		bytecnt += 4;
		MinY = ((tempbytes[bytecnt]) & 0xFF) |
		((tempbytes[bytecnt + 1] & 0xFF) << 8) |
		((tempbytes[bytecnt + 2] & 0xFF) << 16) |
		((tempbytes[bytecnt + 3] & 0xFF) << 24);
		bytecnt += 4;
		MinTime = ((tempbytes[bytecnt]) & 0xFF) |
		((tempbytes[bytecnt + 1] & 0xFF) << 8) |
		((tempbytes[bytecnt + 2] & 0xFF) << 16) |
		((tempbytes[bytecnt + 3] & 0xFF) << 24);
		bytecnt += 4;
		MinPressure = ((tempbytes[bytecnt]) & 0xFF) |
		((tempbytes[bytecnt + 1] & 0xFF) << 8) |
		((tempbytes[bytecnt + 2] & 0xFF) << 16) |
		((tempbytes[bytecnt + 3] & 0xFF) << 24);
		bytecnt += 4;
		MinSequenceNo = ((tempbytes[bytecnt]) & 0xFF) |
		((tempbytes[bytecnt + 1] & 0xFF) << 8) |
		((tempbytes[bytecnt + 2] & 0xFF) << 16) |
		((tempbytes[bytecnt + 3] & 0xFF) << 24);

		bytecnt += 4;
		Trace_InfoEx = tempbytes[bytecnt];
		// 37 is nine 4-byte ints plus the flag byte, so the point data starts at offset 37.
		int tmp1 = (blockLength - (4 + 4 + 4 + 4 + 4 + 4 + 4 + 4 + 4 + 1));
		byte[] Content1 = new byte[tmp1];
		System.arraycopy(tempbytes, (bytecnt + 1), Content1, 0, tmp1);
		int xSize, ySize, timeSize, pressureSize, seqNumSize;
		xSize = ySize = timeSize = pressureSize = seqNumSize = 0;
		if ((Trace_InfoEx & X_IS_BYTE) != 0) {
			xSize = xSize + 1;
		} else {
			xSize = xSize + 2;
		}

		if ((Trace_InfoEx & Y_IS_BYTE) != 0) {
			ySize = ySize + 1;
		} else {
			ySize = ySize + 2;
		}
		if ((Trace_InfoEx & TIME_IS_WORD) != 0)
			timeSize = timeSize + 2;
		else
			timeSize = timeSize + 4;

		if ((Trace_InfoEx & PRESSURE_IS_BYTE) != 0) {
			pressureSize = pressureSize + 1;
		} else {
			pressureSize = pressureSize + 4;
		}
		if ((Trace_InfoEx & SEQNUM_IS_BYTE) != 0)
			seqNumSize = seqNumSize + 1;
		else
			seqNumSize = seqNumSize + 4;

		// Example: Trace_InfoEx 0x1F gives 1 + 1 + 2 + 1 + 1 = 6 bytes per point; 0 gives 2 + 2 +
		// 4 + 4 + 4 = 16.
		m_NoOfPointsEx = (short) ((tmp1 + 1) / (xSize + ySize + timeSize + pressureSize + seqNumSize));
		signPointsEx = new Vector(m_NoOfPoints);
		//to collect points
		for (int cntr = 0, bytecntr = 0; cntr <= m_NoOfPointsEx - 1; cntr++) {
			TracePoint mtp = new TracePoint();
			if ((Trace_InfoEx & X_IS_BYTE) != 0) {
				// Each field is stored as an offset from its minimum, which is added back here.
				mtp.x = MinX + (Content1[bytecntr] & 0xFF);
				bytecntr++;
			} else {
				//x will be greater then 255
				mtp.x = MinX + (((Content1[bytecntr]) & 0xFF) | ((Content1[bytecntr + 1] & 0xFF) << 8));
				bytecntr = bytecntr + 2;
			}

			if ((Trace_InfoEx & Y_IS_BYTE) != 0) {
				mtp.y = MinY + (Content1[bytecntr] & 0xFF);
				bytecntr++;
			} else {
				//y will be greater then 255
				mtp.y = MinY + (((Content1[bytecntr]) & 0xFF) | ((Content1[bytecntr + 1] & 0xFF) << 8));
				bytecntr = bytecntr + 2;
			}
			if ((Trace_InfoEx & TIME_IS_WORD) != 0) {
				int Data1;
				l1 = (Content1[bytecntr] & 0xff);
				l2 = (Content1[bytecntr + 1] & 0xff) - 127 << 8;
				Data1 = Content1[bytecntr + 1] & 0xff;
				// The pen flag works as in the basic format: a top time byte below 128 means pen
				// down.
				mtp.timer = MinTime + (l1 | l2);
				if (Data1 < 128)
					mtp.mouseStatus = true;
				else
					mtp.mouseStatus = false;
				bytecntr += 2;
			} else {
				l1 = (Content1[bytecntr] & 0xff);
				l2 = (Content1[bytecntr + 1] & 0xff) << 8;
				l3 = (Content1[bytecntr + 2] & 0xff) << 16;
				l4 = (Content1[bytecntr + 3] & 0xff) - 127 << 24;
				mtp.timer = MinTime + (l1 | l2 | l3 | l4);
				if ((Content1[bytecntr + 3] & 0xff) < 128)
					mtp.mouseStatus = true;
				else
					mtp.mouseStatus = false;
				bytecntr += 4;
			}
			if ((Trace_InfoEx & PRESSURE_IS_BYTE) != 0) {
				mtp.Pressure = MinPressure + (Content1[bytecntr] & 0xFF);
				bytecntr++;
			} else {
				mtp.Pressure = MinPressure + (((Content1[bytecntr]) & 0xFF) |
				((Content1[bytecntr + 1] & 0xFF) << 8) |
				((Content1[bytecntr + 2] & 0xFF) << 16) |
				((Content1[bytecntr + 3] & 0xFF) << 24));
				bytecntr += 4;
			}
			if ((Trace_InfoEx & SEQNUM_IS_BYTE) != 0) {
				mtp.SequenceNo = MinSequenceNo + (Content1[bytecntr] & 0xFF);
				bytecntr++;
			} else {
				mtp.SequenceNo = MinSequenceNo + (((Content1[bytecntr]) & 0xFF) |
				((Content1[bytecntr + 1] & 0xFF) << 8) |
				((Content1[bytecntr + 2] & 0xFF) << 16) |
				((Content1[bytecntr + 3] & 0xFF) << 24));
				bytecntr += 4;
			}
			signPointsEx.addElement(mtp);
		}
		if (devextpoints_exist) {
			// Device extents are read only after the points, from the tail copied above.
			readDeviceExtents(temp_pt);
		}
		m_isSigned = true;
	}

	/***
	 * if devextents exists then read the values from the buffer
	 */
	private void readDeviceExtents(byte[] temp_pt) {
		// Reads two little-endian doubles, physical X then physical Y, from offsets 15 to 30 of
		// the tail; the position is fixed and does not use index_devextpoints.
		int bytecnt = 11;
		// the int after the name is not needed
		bytecnt += 4;
		byte temp_extents[] = new byte[16];
		System.arraycopy(temp_pt, bytecnt, temp_extents, 0, 16);
		long lLong1 = 0L;
		long lLong2 = 0L;

		//device pointsData copying X
		for (int cntr = 0; cntr < 8; cntr++)
			lLong1 |= ((long) temp_extents[cntr] & 0xFF) << (cntr * 8);

		for (int cntr = 0; cntr < 8; cntr++)
			lLong2 |= ((long) temp_extents[cntr + 8] & 0xFF) << (cntr * 8);

		dev_physicalX = Double.longBitsToDouble(lLong1);
		dev_physicalY = Double.longBitsToDouble(lLong2);
	}

	/**
	* The following method takes x1, y1, x2, y2, Graphics object and draw the line
	* on the Graphics object passed
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @param graphics
	 */
	private void drawLine(int x1, int y1, int x2, int y2, Graphics graphics) {

		// Every segment uses round caps and joins at signImageThickness; only the antialiasing
		// hint differs, off for PNG output and on otherwise. The cast requires a Graphics2D.
		if (isPNG) {
			Graphics2D g2 = (Graphics2D) graphics;
			g2.setStroke(new BasicStroke(signImageThickness, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			//this hint is for anti aliasing
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			Line2D.Double line = new Line2D.Double(x1, y1, x2, y2);
			g2.draw(line);
		} else {

			Graphics2D g2 = (Graphics2D) graphics;
			g2.setStroke(new BasicStroke(signImageThickness, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			//this hint is for anti aliasing
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			Line2D.Double line = new Line2D.Double(x1, y1, x2, y2);
			g2.draw(line);
		}
	}

	private void setIsPNG(boolean isPNGParam) {
		// Only getPngImageBytes calls this.
		this.isPNG = isPNGParam;
	}

	public void setSignImageThickness(byte signImageThicknessParam) {
		// Applies from the next line drawn, since drawLine builds a new BasicStroke for every
		// segment.
		this.signImageThickness = signImageThicknessParam;
	}
}
