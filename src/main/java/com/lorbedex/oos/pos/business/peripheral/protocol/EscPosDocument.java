package com.lorbedex.oos.pos.business.peripheral.protocol;

import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.entity.config.PrinterConfiguration.PrinterProtocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is our DSL (domain specific language) for speaking escpos.
 */
public class EscPosDocument {

    protected static Logger log = LoggerFactory.getLogger(EscPosDocument.class);
    protected CharacterTable characterTable = CharacterTable.PAGE_19_PC858_EURO;
    protected final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    protected Long pendingLines;

    protected EscPosDocument(Long lines) {
        this.pendingLines = lines;
    }

    public static EscPosDocument create(PrinterProtocol protocol) {
        return createForProtocol(protocol, null);
    }

    public static EscPosDocument createForProtocol(PrinterProtocol protocol, Long lines) {
        if (protocol == PrinterProtocol.ESC_POS || protocol == PrinterProtocol.ESC_POS_CLASSIC ||
                protocol == PrinterProtocol.ESC_POS_CLASSIC_NV) {
            return new EscPosDocument(lines);
        } else if (protocol == PrinterProtocol.ESC_POS_SUNMI) {
            return new EscPosSunmiDocument(lines);
        } else if (protocol == PrinterProtocol.PLAIN) {
            return new PlainPosDocument(lines);
        }
        throw new IllegalStateException("Invalid protocol " + protocol);
    }

    public EscPosDocument setImageScale(char width, char height, ImageScaleFactor widthFactor, ImageScaleFactor heightFactor) {
        buffer.write('\u001D');
        buffer.write('(');
        buffer.write('L');
        buffer.write('\u0006');
        buffer.write('\u0000');
        buffer.write('0');
        buffer.write('E');
        buffer.write(width);
        buffer.write(height);
        buffer.write(widthFactor.value);
        buffer.write(heightFactor.value);
        return this;
    }

    public EscPosDocument printQrCode(String text) {
        return printQrCodeSized(text, 0x02);
    }

    public EscPosDocument printQrCodeSized(String text, int size) {
        byte[] data = encode(text);
        buffer.write(0x1D);    // 29 GS
        buffer.write(0x28);    // 40 (
        buffer.write(0x6B);    // 107 k
        // pL and pH set the length of the data
        buffer.write(0x03);    // pL, lowest byte
        buffer.write(0x00);    // pH, highest byte
        buffer.write(0x31);    // 49 (1) 1 == 31h
        buffer.write(0x43);    // 67 (C) C == 43h
        buffer.write(size);    // size of dots
        buffer.write(0x1D);    // 29
        buffer.write(0x28);    // 40 (
        buffer.write(0x6B);    // 107 k
        buffer.write(0x03);    // pL
        buffer.write(0x00);    // pH
        buffer.write(0x31);    // 49 (1)
        buffer.write(0x45);    // 69 (E) E == 45h
        buffer.write(0x31);    // 49 (1)
        buffer.write(0x1D);    // 29
        buffer.write(0x28);    // 40 (
        buffer.write(0x6B);    // 107 k
        buffer.write(clampByte((data.length + 3) % 256));     // pL
        buffer.write(clampByte((data.length + 3) / 256));     // pH
        buffer.write(0x31);    // 49 = 1
        buffer.write(0x50);    // 80 (P) P 50h
        buffer.write(0x30);    // 48 0
        try {
            buffer.write(data);
        } catch (IOException e) {
            throw new RuntimeException("failed qr write", e);
        }
        buffer.write(0x1D);    // 29
        buffer.write(0x28);    // 40 (
        buffer.write(0x6B);    // 107 k
        buffer.write(0x03);    // pL
        buffer.write(0x00);    // pH
        buffer.write(0x31);    // 49 = 1
        buffer.write(0x51);    // 81 (Q) Q = 51h
        buffer.write(0x30);    // 48 0
        return this;
    }

    /**
     * Disables the reverse (black/white) printing mode.
     */
    public EscPosDocument setReverseOff() {
        buffer.write('\u001D');
        buffer.write('B');
        buffer.write('\u0000');
        return this;
    }

    /**
     * Enables the reverse (black/white) printing mode.
     */
    public EscPosDocument setReverseOn() {
        buffer.write('\u001D');
        buffer.write('B');
        buffer.write('\u0001');
        return this;
    }

    public EscPosDocument setCharacterTable(CharacterTable table) {
        buffer.write('\u001B');
        buffer.write('t');
        buffer.write(table.value);
        characterTable = table;

        return this;
    }

    /**
     * Sets the international character set.
     *
     * @param characterSet The character set to use.
     * @return The document.
     */
    public EscPosDocument setInternationalCharacterSet(CharacterSet characterSet) {
        buffer.write('\u001B');
        buffer.write('R');
        buffer.write(characterSet.value);

        return this;
    }

    /**
     * Sets the text size.
     *
     * @param widthFactor  The text size factor for width.
     * @param heightFactor The text size factor for height.
     * @return The document.
     */
    public EscPosDocument setCharacterSize(CharacterSize widthFactor, CharacterSize heightFactor) {
        buffer.write('\u001D');
        buffer.write('!');
        buffer.write(heightFactor.value + widthFactor.value * 16);

        return this;
    }

    public EscPosDocument setDefaultLineSpacing() {
        buffer.write('\u001B');
        buffer.write(50);
        return this;
    }

    public EscPosDocument setFont(Font font) {
        buffer.write('\u001B');
        buffer.write(77);
        buffer.write(font.value);
        return this;
    }

    public EscPosDocument setLineSpacing(int value) {
        buffer.write(27);
        buffer.write(51);
        buffer.write(clampByte(value));
        return this;
    }

    public byte[] toBytes() {
        return buffer.toByteArray();
    }

    public EscPosDocument append(EscPosDocument document) {
        try {
            buffer.write(document.toBytes());
        } catch (IOException e) {
            // ignored, because we write to a buffer
        }
        return this;
    }

    /**
     * Writes text to the document using the PC858 character table (with € symbol).
     * To be sure that the character symbols are put out correctly we take care of that in this method.
     *
     * @param text The text to write.
     * @return The EscPosDocument.
     */
    public EscPosDocument writeText(String text) {
        if (!StringHelper.hasText(text)) {
            return this;
        }
        try {
            buffer.write(encode(text));
        } catch (IOException e) {
            // ignore since this is operating on a byte array stream
        }

        return this;
    }

    protected byte[] encode(String text) {
        if (characterTable != CharacterTable.PAGE_19_PC858_EURO) {
            throw new IllegalStateException("Invalid character table " + characterTable + " set for printing");
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        for (int i = 0; i < text.length(); i++) {
            int ch = text.charAt(i);
            switch (ch) {

                case 'ä':
                    ch = 0x84;
                    break;
                case 'Ä':
                    ch = 0x8E;
                    break;
                case 'ö':
                    ch = 0x94;
                    break;
                case 'Ö':
                    ch = 0x99;
                    break;
                case 'ü':
                    ch = 0x81;
                    break;
                case 'Ü':
                    ch = 0x9A;
                    break;
                case 'ß':
                    ch = 0xE1;
                    break;
                case '§':
                    ch = 0xF5;
                    break;
                case '€':
                    ch = 0xD5;
                    break;
            }
            byteArrayOutputStream.write(ch);
        }

        return byteArrayOutputStream.toByteArray();
    }

    public EscPosDocument cut(boolean isFull, int feed) {
        if (pendingLines != null) {
            for (long i = 0; i < pendingLines; ++i)
                newLine();
        }
        buffer.write('\u001D');
        buffer.write('V');
        if (isFull) {
            buffer.write('A');
        } else {
            buffer.write('B');
        }

        buffer.write(clampByte(feed));
        return this;
    }

    public EscPosDocument setDoubleStrikeOff() {
        buffer.write('\u001B');
        buffer.write('G');
        buffer.write('\u0000');

        return this;
    }

    public EscPosDocument setDoubleStrikeOn() {
        buffer.write('\u001B');
        buffer.write('G');
        buffer.write('\u0001');

        return this;
    }

    public EscPosDocument setBoldOff() {
        buffer.write('\u001B');
        buffer.write('E');
        buffer.write('\u0000');

        return this;
    }

    public EscPosDocument setBoldOn() {
        buffer.write('\u001B');
        buffer.write('E');
        buffer.write('\u0001');

        return this;
    }

    protected int clampByte(int value) {
        return Math.max(0, Math.min(value, 255));
    }

    public EscPosDocument writeRow(String text, String price, int width) {
        return writeRowPadded(text, price, width, ' ');
    }

    public EscPosDocument writeRowPadded(String text, String price, int width, char padding) {
        String line = String.format("%s%s", text, new String(new char[width]).replace('\0', padding));
        line = line.substring(0, Math.min(line.length(), (width - price.length())));
        writeText(line + price);
        return this;
    }

    public EscPosDocument openDrawer(EscPosDrawerSelector selector) {
        // ESC p m t1 t2: drawer kick pulse on the selected pin
        buffer.write('\u001B');
        buffer.write('p');
        buffer.write(clampByte(selector.value));
        buffer.write(0x40);
        buffer.write(0x80);
        return this;
    }

    public EscPosDocument writeDots(int count) {
        return writeRepeated(count, '.');
    }

    public EscPosDocument writeDashes(int count) {
        return writeRepeated(count, '-');
    }

    public EscPosDocument writeUnderscores(int count) {
        return writeRepeated(count, '_');
    }

    public EscPosDocument writeRepeated(int count, char character) {
        for (int x = 0; x < count; x++) {
            buffer.write(character);
        }
        return this;
    }

    public EscPosDocument initialize() {
        hardReset();
        setInternationalCharacterSet(CharacterSet.GERMANY);
        setCharacterTable(CharacterTable.PAGE_19_PC858_EURO);
        setFont(Font.FONT_A);
        return this;
    }

    public EscPosDocument hardReset() {
        buffer.write('\u001B');
        buffer.write('@');
        return this;
    }

    public EscPosDocument alignCenter() {
        buffer.write('\u001B');
        buffer.write('a');
        buffer.write(1);

        return this;
    }

    public EscPosDocument alignLeft() {
        buffer.write('\u001B');
        buffer.write('a');
        buffer.write(0);

        return this;
    }

    @Override
    public String toString() {
        return buffer.toString();
    }

    public EscPosDocument alignRight() {
        buffer.write('\u001B');
        buffer.write('a');
        buffer.write(2);

        return this;
    }

    public EscPosDocument newLine() {
        buffer.write('\n');

        return this;
    }

    public EscPosDocument printBitmap(byte[] bitmap, int width, int height) {
        /*
         * [GS] [v] [0] [m] [xL] [xH] [yL] [yH] [d1]...[dk] - print
         *
         */
        buffer.write(29);
        buffer.write('v');
        buffer.write('0');
        buffer.write('0');
        int widthBytes = width / 8 + (width % 8 == 0 ? 0 : 1);
        buffer.write(clampByte(widthBytes % 256));
        buffer.write(clampByte(widthBytes / 256));
        buffer.write(clampByte(height % 256));
        buffer.write(clampByte(height / 256));
        try {
            buffer.write(bitmap);
        } catch (IOException e) {
            log.error("error printing bitmap graphics", e);
        }
        return this;
    }

    public EscPosDocument printNvBitmap() {
        buffer.write(28);
        buffer.write('p');
        buffer.write(1);
        buffer.write(0);
        return this;
    }

    /**
     * Defines the possible character tables.
     */
    public enum CharacterTable {
        PAGE_0_PC437_USA_STANDARD_EUROPE(0),
        PAGE_1_KATAKANA(1),
        PAGE_2_PC850_MULTILINGUAL(2),
        PAGE_3_PC860_PORTUGUESE(3),
        PAGE_4_PC863_CANADIAN_FRENCH(4),
        PAGE_5_PC865_NORDIC(5),
        PAGE_6_HIRAGANA(6),
        PAGE_7_KANJI(7),
        PAGE_8_KANJI(8),
        PAGE_11_PC851_GREEK(11),
        PAGE_12_PC853_TURKISH(12),
        PAGE_13_PC857_TURKISH(13),
        PAGE_14_PC737_GREEK(14),
        PAGE_15_ISO8859_7_GREEK(15),
        PAGE_16_WPC1252(16),
        PAGE_17_PC866_CYRILLIC_2(17),
        PAGE_18_PC852_LATIN_2(18),
        PAGE_19_PC858_EURO(19);

        private final int value;

        CharacterTable(int value) {
            this.value = value;
        }
    }

    /**
     * Defines the possible character sets.
     */
    public enum CharacterSet {
        USA(0),
        FRANCE(1),
        GERMANY(2),
        UK(3),
        DENMARK_I(4),
        SWEDEN(5),
        ITALY(6),
        SPAIN_I(7),
        JAPAN(8),
        NORWAY(9),
        DENMARK_II(10),
        SPAIN_II(11),
        LATIN_AMERIKA(12),
        KOREA(13),
        SLOVENIA_CROATIA(14),
        CHINA(15),
        VIETNAM(16),
        ARABIA(17);

        private final int value;

        CharacterSet(int value) {
            this.value = value;
        }
    }

    public enum CharacterSize {
        NORMAL(0), X2(1), X3(2), X4(3), X5(4), X6(5), X7(6), X8(7);

        private final int value;

        CharacterSize(int value) {
            this.value = value;
        }
    }

    public enum ImageScaleFactor {
        NORMAL(1), DOUBLE(2);

        private final int value;

        ImageScaleFactor(int value) {
            this.value = value;
        }
    }

    public enum Font {
        FONT_A(0), FONT_B(1);

        private final int value;

        Font(int value) {
            this.value = value;
        }
    }

    public enum EscPosDrawerSelector {
        PIN_2(0), PIN_5(1);

        private final int value;

        EscPosDrawerSelector(int value) {
            this.value = value;
        }
    }
}
