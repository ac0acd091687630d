/*
 * Produces plain text for printers that take no ESC/POS commands, and createForProtocol picks it
 * for PLAIN. Styling, alignment, image, cut and drawer methods return this without writing, so the
 * buffer holds only text and line breaks. Bytes come from writeText and newLine here, plus the
 * inherited writeRepeated, append and writeRow. A QR code becomes its text followed by a newline.
 */
package com.lorbedex.oos.pos.business.peripheral.protocol;

import com.lorbedex.oos.common.util.StringHelper;

import java.io.IOException;

public class PlainPosDocument extends EscPosDocument {

    /**
     * Starts with no pending lines; cut is a no-op in this class anyway, so pendingLines never
     * causes extra feeds here.
     */
    public PlainPosDocument() {
        super(null);
    }

    @Override
    public EscPosDocument setImageScale(char width, char height, ImageScaleFactor widthFactor, ImageScaleFactor heightFactor) {
        return this;
    }

    public EscPosDocument printQrCode(final String text) {
        // we can not print qr codes on plain text printers. The text will be appended to the document
        writeText(text).newLine();
        return this;
    }

    public EscPosDocument printQrCodeSized(String text, int size) {
        // we can not support any size here so just pass the text
        return printQrCode(text);
    }

    public EscPosDocument setReverseOff() {
        return this;
    }

    public EscPosDocument setReverseOn() {
        return this;
    }

    public EscPosDocument setCharacterTable(CharacterTable table) {
        return this;
    }

    /**
     * Sets the international character set.
     *
     * @param characterSet The character set to use.
     * @return The document.
     */
    public EscPosDocument setInternationalCharacterSet(CharacterSet characterSet) {
        return this;
    }

    public EscPosDocument setCharacterSize(CharacterSize widthFactor, CharacterSize heightFactor) {
        return this;
    }

    public EscPosDocument setDefaultLineSpacing() {
        return this;
    }

    public EscPosDocument setFont(Font font) {
        return this;
    }

    public EscPosDocument setLineSpacing(int value) {
        return this;
    }

    /**
     * Writes text to the document as plain bytes, splitting texts longer than 60 characters into lines.
     *
     * @param text The text to write.
     * @return The EscPosDocument.
     */
    public EscPosDocument writeText(String text) {
        try {
            // Texts over 60 characters are split by StringHelper.splitByLength and the pieces are
            // joined with "\n", with no break after the last piece. Null writes nothing, and
            // unlike the base class, empty text reaches getBytes and writes zero bytes.
            if (text != null && text.length() > 60) {
                String[] lines = StringHelper.splitByLength(text, 60);
                boolean isFirst = true;
                for (String line : lines) {
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        buffer.write("\n".getBytes());
                    }
                    buffer.write(line.getBytes());
                }
            } else if (text != null) {
                // getBytes uses the platform default charset, not the PC858 mapping in the
                // inherited encode, so characters such as umlauts or € may come out as different
                // bytes.
                buffer.write(text.getBytes());
            }
        } catch (IOException e) {
            log.warn("unable to write text to buffer", e);
        }

        return this;
    }

    public EscPosDocument cut(boolean isFull, int feed) {
        return this;
    }

    public EscPosDocument setDoubleStrikeOff() {
        return this;
    }

    public EscPosDocument setDoubleStrikeOn() {
        return this;
    }

    public EscPosDocument setBoldOff() {
        return this;
    }

    public EscPosDocument setBoldOn() {
        return this;
    }

    @Override
    public EscPosDocument openDrawer(EscPosDrawerSelector selector) {
        return this;
    }

    @Override
    public EscPosDocument initialize() {
        // super.initialize only calls hardReset, setInternationalCharacterSet, setCharacterTable
        // and setFont, which are all no-ops here, so nothing is written.
        return super.initialize();
    }

    @Override
    public EscPosDocument hardReset() {
        return this;
    }

    @Override
    public EscPosDocument alignCenter() {
        return this;
    }

    @Override
    public EscPosDocument alignLeft() {
        return this;
    }

    @Override
    public EscPosDocument alignRight() {
        return this;
    }

    @Override
    public EscPosDocument newLine() {
        // Goes through writeText, so the single "\n" is written with getBytes.
        writeText("\n");
        return this;
    }

    @Override
    public EscPosDocument printBitmap(final byte[] bitmap, int width, int height) {
        return this;
    }

    @Override
    public EscPosDocument printNvBitmap() {
        return this;
    }

    public PlainPosDocument(Long lines) {
        super(lines);
    }

}
