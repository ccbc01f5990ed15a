package de.raltenia.payment.logic.printer.star;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * The frame of a document in Star raster mode: the commands that enter raster mode and set up the
 * page before the raster lines ({@link StarBitmap}), and the commands that end the page or the
 * document after them. Commands as in Star's raster mode command specification:
 * <pre>
 * ESC * r A                enter raster mode         ESC * r B          quit raster mode
 * ESC * r Q n NUL          print quality (speed)     ESC * r T n NUL    top margin
 * ESC * r P n NUL          page length (0: endless)  ESC * r m l n NUL  left margin
 * ESC * r m r n NUL        right margin              ESC * r F n NUL    action at a form feed
 * ESC * r E n NUL          action at the end of the document
 * ESC FF NUL               form feed (page break)    ESC FF EOT         end of document
 * </pre>
 * The parameters n are decimal numbers written as ASCII digits.
 */
public class RasterDocument {

    private static final Charset ASCII = Charset.forName("US-ASCII");
    private static final byte ESC = 0x1b;
    private static final byte FF = 0x0c;
    private static final byte NUL = 0x00;
    private static final byte EOT = 0x04;

    /**
     * Print speed, as print quality: 1 is the normal (medium) speed.
     */
    public enum RasSpeed {
        Medium(1);

        private final int mCode;

        RasSpeed(int code) {
            mCode = code;
        }
    }

    /**
     * What the printer does at the end of a page or document: 9 feeds the paper to the cutter and
     * cuts it fully.
     */
    public enum RasPageEndMode {
        FeedAndFullCut(9);

        private final int mCode;

        RasPageEndMode(int code) {
            mCode = code;
        }
    }

    /**
     * The top margin: 0 is the printer's standard margin.
     */
    public enum RasTopMargin {
        Standard(0);

        private final int mCode;

        RasTopMargin(int code) {
            mCode = code;
        }
    }

    private final RasSpeed mSpeed;
    private final RasPageEndMode mPageEndMode;
    private final RasPageEndMode mDocumentEndMode;
    private final RasTopMargin mTopMargin;
    private final int mPageLength;
    private final int mLeftMargin;
    private final int mRightMargin;

    /**
     * @param pageEndMode     the action at a page break ({@link #PageBreakCommandData()})
     * @param documentEndMode the action at the end of the document ({@link #EndDocumentCommandData()})
     * @param pageLength      page length in raster lines, 0 for endless paper
     * @param leftMargin      left margin in dots
     * @param rightMargin     right margin in dots
     */
    public RasterDocument(RasSpeed speed, RasPageEndMode pageEndMode, RasPageEndMode documentEndMode,
                          RasTopMargin topMargin, int pageLength, int leftMargin, int rightMargin) {
        mSpeed = speed;
        mPageEndMode = pageEndMode;
        mDocumentEndMode = documentEndMode;
        mTopMargin = topMargin;
        mPageLength = pageLength;
        mLeftMargin = leftMargin;
        mRightMargin = rightMargin;
    }

    /**
     * Enters raster mode and sets speed, top margin, page length, margins and the page and
     * document end actions.
     */
    public byte[] BeginDocumentCommandData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeRasterCommand(out, "A", null);
        writeRasterCommand(out, "Q", mSpeed.mCode);
        writeRasterCommand(out, "T", mTopMargin.mCode);
        writeRasterCommand(out, "P", mPageLength);
        writeRasterCommand(out, "ml", mLeftMargin);
        writeRasterCommand(out, "mr", mRightMargin);
        writeRasterCommand(out, "F", mPageEndMode.mCode);
        writeRasterCommand(out, "E", mDocumentEndMode.mCode);
        return out.toByteArray();
    }

    /**
     * Ends the document (the printer then does the document end action) and quits raster mode.
     */
    public byte[] EndDocumentCommandData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ESC);
        out.write(FF);
        out.write(EOT);
        writeRasterCommand(out, "B", null);
        return out.toByteArray();
    }

    /**
     * Ends the page; the printer then does the page end action.
     */
    public byte[] PageBreakCommandData() {
        return new byte[]{ESC, FF, NUL};
    }

    /**
     * Writes ESC * r, the command letters and, for a command with a parameter, the parameter's
     * decimal digits and NUL.
     */
    private static void writeRasterCommand(ByteArrayOutputStream out, String command, Integer parameter) {
        byte[] bytes = ("\u001b*r" + command).getBytes(ASCII);
        out.write(bytes, 0, bytes.length);
        if (parameter != null) {
            byte[] digits = Integer.toString(parameter).getBytes(ASCII);
            out.write(digits, 0, digits.length);
            out.write(NUL);
        }
    }
}
