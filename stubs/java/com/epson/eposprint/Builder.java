// Stand-in for the Epson ePOS-Print SDK's Builder (com.epson.eposprint), an SDK no registry serves:
// collects the commands of a print job (image, paper feed, cut) for Print.sendData.
package com.epson.eposprint;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Builder {

    /** One command: a bitmap, or a text line for the print-out file. */
    static final class Command {
        final Bitmap bitmap;
        final String text;

        Command(Bitmap bitmap, String text) {
            this.bitmap = bitmap;
            this.text = text;
        }
    }

    private final String printerModel;
    private final List<Command> commands = new ArrayList<Command>();

    public Builder(String printerModel, int language) throws EposException {
        if (printerModel == null) {
            throw new EposException(1); // ERR_PARAM
        }
        this.printerModel = printerModel;
    }

    public void addImage(Bitmap bitmap, int x, int y, int width, int height, int color) throws EposException {
        if (bitmap == null || width <= 0 || height <= 0) {
            throw new EposException(1);
        }
        Bitmap part = x == 0 && y == 0 && width == bitmap.getWidth() && height == bitmap.getHeight()
                ? bitmap
                : Bitmap.createBitmap(bitmap, x, y, width, height);
        commands.add(new Command(part, null));
    }

    public void addFeedUnit(int units) throws EposException {
        commands.add(new Command(null, "[feed " + units + " units]"));
    }

    public void addCut(int type) throws EposException {
        commands.add(new Command(null, "----- cut -----"));
    }

    public void clearCommandBuffer() {
        commands.clear();
    }

    String getPrinterModel() {
        return printerModel;
    }

    List<Command> getCommands() {
        return commands;
    }
}
