/*
 * Reads a record file in which a header index maps record offsets to blocks, and each block begins
 * with a table of 16-bit record bounds pointing at record bytes inside the same block. The
 * constructor parses the index once. seekRecord finds the block that holds a record, loads that
 * block into buffer unless it is already there, and sets recordStart and recordLength, which
 * readString and readBytes then use. In single-file mode one stream stays open and only moves
 * forward, and it is reopened when an earlier block is needed. In split mode the index and each
 * block are separate files, opened and closed for each load.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class IndexedDataFile {

    private String baseName;
    private boolean fromResource;
    private boolean split;
    private FileConnection fileConnection = null;
    private InputStream stream = null;
    private byte flags;

    /**
     * Number of blocks listed in the index, read as a 16-bit value.
     */
    public int entryCount;
    /**
     * The last key, one past the highest record offset the index covers; it is also the length of
     * rawData.
     */
    public int totalSize;

    private int headerSize;
    
    /**
     * Cumulative exclusive upper record offsets, one per block: block i (1-based) holds offsets
     * from keys[i-2] (or 0) up to keys[i-1]-1.
     */
    public int[] keys = null;

    /**
     * In single-file mode, the cumulative end of each block measured from headerSize; in split
     * mode, each block file's own length.
     */
    private int[] offsets = null;
    /**
     * Lower-cased string for each block when flag 0x01 is set; otherwise every slot stays null.
     */
    public String[] strings = null;
    public byte[] rawData = null;

    /**
     * Bytes of the block loaded last; recordStart indexes into it.
     */
    byte[] buffer = null;
    /**
     * Bytes already consumed from the open single-file stream, used to decide between skipping
     * forward and reopening.
     */
    private int streamPos;
    /**
     * 1-based number of the block held in buffer.
     */
    private int bufferedIndex;
    int recordStart;
    private int recordLength;

    private boolean hasStrings;
    private boolean hasRawData;

    /**
     * Errors in loadIndex are logged, not thrown, so a bad file can leave the arrays unset; later
     * seeks then fall into their catch and answer empty records.
     */
    public IndexedDataFile(String baseName, boolean fromResource, boolean split) {
        this.baseName = baseName;
        this.fromResource = fromResource;
        this.split = split;
        this.hasStrings = false;
        this.hasRawData = false;
        this.loadIndex();
        this.buffer = null;
        // -1 matches no block, so the first seekRecord always loads one.
        this.bufferedIndex = -1;
    }

    private void loadIndex() {
        String string = null;
		int tempInt = 0;
        try {
            String urlPath = this.baseName;
            if (this.split) {
                // In split mode the index is file baseName+"0" and block i is baseName+i.
                urlPath = this.baseName + "0";
            }
            if (this.fromResource) {
				this.stream = getClass().getResourceAsStream(urlPath);
            }
            else {
                this.fileConnection = (FileConnection) Connector.open(urlPath, Connector.READ);
                this.stream = this.fileConnection.openInputStream();
            }
            // skip the first byte
            this.stream.read();
            // read the flags byte
            this.flags = (byte) this.stream.read();
            if ((this.flags & 0x01) != 0) {
                // entries have string keys
                this.hasStrings = true;
            }
            if ((this.flags & 0x02) != 0) {
                // a raw data block follows the index entries
                this.hasRawData = true;
            }
            // read the number of entries
            this.entryCount = MemoDictMIDlet.readInt16(this.stream);
            // headerSize counts the whole header from the file's first byte, including the 8 bytes
            // already read.
            this.headerSize = MemoDictMIDlet.readInt32(this.stream);
            byte[] headerData = new byte[this.headerSize];
            // Reading into index 8 keeps headerData positions equal to file positions; entries are
            // parsed from byte 16.
            this.stream.read(headerData, 8, this.headerSize-8);
            int pos = 16;
            this.keys = new int[this.entryCount];
            this.offsets = new int[this.entryCount];
            this.strings = new String[this.entryCount];
            int len;
            // Each entry is a 4-byte key and a 4-byte offset; with string keys these are followed
            // by a length byte (0-255 characters) and that many 2-byte characters.
            for (int i = 0; i < this.entryCount; i++) {
                this.keys[i] = MemoDictMIDlet.readIntAt(headerData, pos);
                pos += 4;
                this.offsets[i] = MemoDictMIDlet.readIntAt(headerData, pos);
                pos += 4;
                if (this.hasStrings) {
                    string = "";
                    len = MemoDictMIDlet.unsignedByte(headerData[pos++]);
                    for (int k = 0; k < len; k++) {
                        tempInt = MemoDictMIDlet.readUnsignedShort(headerData, pos);
                        pos += 2;
                        if (tempInt == 0) {
                            // a zero character ends the key
                            break;
                        }
                        string += (char) tempInt;
                    }
                    this.strings[i] = string.toLowerCase();
                }
            }
            // With zero entries this index is -1, which throws and is logged by the catch.
            this.totalSize = this.keys[this.entryCount-1];
            if (this.hasRawData) {
                this.rawData = new byte[this.totalSize];
                // Raw data is the totalSize bytes that directly follow the last entry.
                System.arraycopy(headerData, pos, this.rawData, 0, this.totalSize);
            }
            // Split mode needs the index file only once, so it is closed here; single-file mode
            // keeps the stream open, positioned at the end of the header.
            if (this.split) {
                if (this.fromResource) {
                    this.stream.close();
                }
                else {
                    this.stream.close();
                    this.fileConnection.close();
                }
            }
            else {
                this.streamPos = this.headerSize;
            }

        }
        catch (Exception ex) {
            MemoDictMIDlet.logMessage(ex.toString());
        }
    }

    /**
     * Locates the record at offset and leaves its bounds in recordStart and recordLength. An
     * offset at or past the last key runs off the keys array, and the catch then gives length 0.
     */
    public final synchronized void seekRecord(int offset) {
        int tempInt;
        
		int i = 1;
		
		int previous = 0;

		int start = 0;
		int size = 0;
		
		int n = 0;
        try {
			// Example: keys {100, 250} and offset 120. The loop passes block 1 (120 >= 100) and
			// stops at block 2 with previous 100, so n = (120-100)*2 = 40.
			while (true) {
                tempInt = this.keys[i-1];
                if (offset < tempInt) {
                    break;
                }
                previous = tempInt;
                i++;
            }
            // Each record has a 2-byte entry in its block's table, so the byte index is twice the
            // record's position within the block.
            n = (offset - previous) << 1;
            
            // The load is skipped only when buffer already holds block i.
            boolean updateBuffer =
                this.bufferedIndex >= 0 && this.bufferedIndex == i ? false : true;
            if (updateBuffer) {
                start = 0;
                this.buffer = null;
                // in split mode each block lives in its own file, read from its start
                if (this.split) {
                    size = this.offsets[i-1];
                }
                // otherwise we calculate start and size based on the offsets of the
                // previous and current block
                else {
                    // Block 1 starts right after the header; block i starts at headerSize plus the
                    // end of block i-1, and its size is the difference of the two ends.
                    if (i == 1) {
                        size = this.offsets[0];
                        start = this.headerSize;
                    }
                    else {
                        size = this.offsets[i-1] - this.offsets[i-2];
                        start = this.headerSize + this.offsets[i-2];
                    }
                    // the block lies before the current stream position; the stream
                    // cannot be repositioned backwards, so close it and reopen it.
                    if (start < streamPos) {
                        if (this.fromResource) {
                            this.stream.close();
                        }
                        else {
                            this.stream.close();
                            this.fileConnection.close();
                        }
                    }
                }
                // in split mode the block's file is always opened fresh
                if (this.split || start < streamPos) {
                    String urlPath = null;
                    if (this.split) {
                        urlPath = this.baseName + i;
                    }
                    else {
                        urlPath = this.baseName;
                    }
                    if (this.fromResource) {
                        this.stream = getClass().getResourceAsStream(urlPath);
                    }
                    else {
                        this.fileConnection = (FileConnection) Connector.open(urlPath, Connector.READ);
                        this.stream = this.fileConnection.openInputStream();
                    }
                    // A freshly opened stream is at position 0 of its file.
                    this.streamPos = 0;
                }
                // skip forward to the start of the block
                if (!this.split && start > this.streamPos) {
                    this.stream.skip(start-this.streamPos);
                }
                this.buffer = new byte[size];
                // streamPos moves to just past the bytes actually read, ready for the next seek's
                // skip-or-reopen choice.
                this.streamPos = start + this.stream.read(this.buffer, 0, size);
                this.bufferedIndex = i;
            }
            // Bounds are little-endian 16-bit values. The length is the next entry's start minus
            // this one's, so table entry n+1 bounds record n.
            this.recordStart = MemoDictMIDlet.unsignedByte(this.buffer[n]);
            this.recordStart |= (MemoDictMIDlet.unsignedByte(this.buffer[n+1]) << 8);
            this.recordLength = MemoDictMIDlet.unsignedByte(this.buffer[n+2]);
            this.recordLength |= (MemoDictMIDlet.unsignedByte(this.buffer[n+3]) << 8);
            this.recordLength -= this.recordStart;
            // A split block file is closed once it has been read; a cached buffer opened no
            // stream.
            if (updateBuffer && this.split) {
                if (this.fromResource) {
                    this.stream.close();
                }
                else {
                    this.stream.close();
                    this.fileConnection.close();
                }
            }
        }
        catch (Exception ex) {
            MemoDictMIDlet.logMessage(ex.toString());
            // no record was found: readString and readBytes answer an empty record
            this.recordLength = 0;
        }
    }

    public final synchronized String readString(int offset) {
        this.seekRecord(offset);
        // A failed or empty seek yields the empty string.
        if (this.recordLength == 0) {
            return "";
        }
        char[] tempChars = new char[this.recordLength >> 1];
        int i, j;
		// Each byte pair is a little-endian char, unmasked by XOR with a fixed constant and with
		// its byte position i (0, 2, 4 …). An odd last byte is ignored, and surrounding whitespace
		// is trimmed.
		for (i = 0; i < this.recordLength-1; i += 2) {
            j = MemoDictMIDlet.unsignedByte(this.buffer[this.recordStart+i]);
            j += MemoDictMIDlet.unsignedByte(this.buffer[this.recordStart+i+1]) << 8;
				tempChars[i>>1] = (char) ((j ^ 0x7149) ^ i);
			}
            String value = new String(tempChars, 0, this.recordLength >> 1);
			return value.trim();
				}

    /**
     * Returns a copy of the record's bytes, or null for an empty or unfound record; playVoiceClip
     * treats null as silence.
     */
    public final synchronized byte[] readBytes(int offset) {
        this.seekRecord(offset);
        if (this.recordLength == 0) {
            return null;
        }
        byte[] bytes = new byte[this.recordLength];
        // copy bytes from buffer to new byte array
        System.arraycopy(this.buffer, this.recordStart, bytes, 0, this.recordLength);
        return bytes;
    }
}
