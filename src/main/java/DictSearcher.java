/**
 * Looks up and pages through dictionary entries stored in an IndexedDataFile, decoding one record
 * at a time into a shared char buffer. search either finds the scroll position for a headword,
 * using a binary search over the index keys and then a linear scan, or finds the first entry whose
 * definition contains a substring. decodeEntry splits a record into headword, phonetic and
 * definition ranges inside the buffer, and the static accessors expose those ranges and counters
 * to other code. moveNext and movePrev step the current index under the mode, group mask and level
 * state kept by MemoDictMIDlet.
 */
public final class DictSearcher {
    private String fileName;
    /**
     * Set to 'J' by the constructor; showExample redraws synchronously only in mode 1 when this
     * holds a different value.
     */
    public char kind;
    private int entryCount;
    /**
     * Holds one decoded record; a record longer than 16384 chars makes decodeEntry throw, which is
     * caught and leaves len at 0.
     */
    private char[] buffer;
    private int cursor;
    /**
     * Headword length after the latest decode; 0 signals a failed or empty record.
     */
    private int len;
    /**
     * The buffer is laid out as headword [0, firstLen), phonetic [firstLen, firstLen+secondLen),
     * definition [thirdStart, thirdStart+thirdLen), with thirdStart equal to firstLen+secondLen.
     */
    private int firstLen;
    private int secondLen;
    private int thirdStart;
    private int thirdLen;
    /**
     * Current entry for moveNext/movePrev, set by setPosition or by a successful move.
     */
    private int index;
    public IndexedDataFile data;
    private final MemoDictMIDlet midlet;

    public DictSearcher(MemoDictMIDlet owner, String fn, boolean fromRes, boolean hasIndex) {
        midlet = owner;
        cursor = 0;
        len = 0;
        firstLen = 0;
        secondLen = 0;
        thirdStart = 0;
        thirdLen = 0;
        data = null;

        fileName = fn;
        data = new IndexedDataFile(fileName, fromRes, hasIndex);
        // entryCount is the record total, while the binary search in search bounds itself by
        // data.entryCount, the number of index keys.
        entryCount = data.totalSize;
        kind = 'J';
        buffer = new char[16384];
    }



    public final void search(String key) {
        long  found  = 0;

        int lo,hi,mid;
        int i=0;
        long t1,t2;
        int c;

        int lastProgress = MemoDictMIDlet.getSearchStart();
        int start = MemoDictMIDlet.getSearchStart();


        // Mode 1 is a headword lookup; the index search only narrows the point where the linear
        // scan below starts.
        if(MemoDictMIDlet.getSearchMode()==1){
            lo=0;
            hi=(int)(data.entryCount-1);

            // binary search over the index keys to find the block to scan from
            t1=System.currentTimeMillis();
            for (;;) {
                // The loop keeps strings[lo] <= key < strings[hi] where it can; for example, with
                // keys {"a","m","t"} and key "p": mid=1, lo=1, lo+1==hi, "p" < "t", so lo stays 1.
                mid=(lo+hi)>>1;
                if ((c=key.compareTo(data.strings[mid]))<0) hi=mid;
                else lo=mid;
                if (lo==hi) break;
                if (lo+1 ==hi){
                    if (key.compareTo(data.strings[hi])>0) lo=hi;
                    break;
                }
            }
            t2=System.currentTimeMillis();

            found=lo;
            // Block lo begins at the record offset stored for the previous key, so the scan starts
            // at keys[lo-1], or at record 0 for the first block.
            if(lo==0)start=0;
            else  start = data.keys[(int)(found-1)];
        }

        for (i=start;i<entryCount;i++) {
            if(MemoDictMIDlet.getSearchMode()==1){

                if (MemoDictMIDlet.isSearchCancelled()) return;
                decodeKey(i);
                // A zero-length headword stops the scan, and control falls through to scrolling to
                // the last entry.
                if(len==0) break;
                c = key.compareTo(new String(buffer,0,len));
                // Stops at the first headword that sorts at or after the key, giving the insertion
                // point when there is no exact match.
                if (c<=0) {
                    MemoDictMIDlet.setScrollPos(i);
                    return;
                }
            }

            else if(MemoDictMIDlet.getSearchMode()==2){

                if (MemoDictMIDlet.isSearchCancelled()){
                    MemoDictMIDlet.setMatchIndex(-1);
                    return;
                }
                decodeEntry(i);

                // Only the definition range is searched, not the headword or the phonetic part.
                String toSearch=new String(buffer,thirdStart,thirdLen);
                int pan=toSearch.indexOf(key);
                // The progress bar is redrawn only every few entries; for example, with i=500, a
                // 200-pixel bar and 1000 entries the width is 100.
                if(i-lastProgress > MemoDictMIDlet.getProgressInterval() ){
                    lastProgress = i;
                    MemoDictMIDlet.setProgressWidth(i*MemoDictMIDlet.getStatusBarWidth()/entryCount);
                    MemoDictMIDlet.getCanvas(midlet).drawStatusBar();
                    MemoDictMIDlet.getCanvas(midlet).repaint(MemoDictMIDlet.getStatusBarX(), MemoDictMIDlet.getStatusBarY(), MemoDictMIDlet.getStatusBarWidth(), MemoDictMIDlet.getStatusBarHeight());
                    MemoDictMIDlet.getCanvas(midlet).serviceRepaints();
                    }
                if(pan>=0) {
                    MemoDictMIDlet.setMatchIndex(i);
                    MemoDictMIDlet.setMatchText(toSearch);
                    return;
                }
           }//else

        }
        // Reached when the scan runs off the end: mode 1 scrolls to the last entry, mode 2 reports
        // no match.
        if(MemoDictMIDlet.getSearchMode()==1)MemoDictMIDlet.setScrollPos(entryCount-1);
        else MemoDictMIDlet.setMatchIndex(-1);
    }


    private synchronized void decodeEntry(int index) {

        data.seekRecord(index);
        int ptr = data.recordStart, i=0;
        cursor = len = 0;
        try {
            int c1,c2;
            int pos;
            // The first byte is the headword length in chars, not in bytes, since each char takes
            // one or two bytes.
            len = data.buffer[ptr++];

            for (i=0;i<len;i++) {
                // A negative byte starts a two-byte token; adding 256 turns it back into its
                // unsigned value before it is combined with the next byte.
                if ((c1=data.buffer[ptr++])<0) {
                    c1+=256;
                    c1 = decodeToken(c1, data.buffer[ptr++]);
                }

                buffer[i]=(char)c1;
            }

            // len stays the headword length; pos continues past it
            len = i; firstLen = len;
            pos = len;


// 解析注音
            for (;;) {
                c1=data.buffer[ptr++];
                if (c1==0) break;
                // Phonetic bytes are shifted down by 33 and placed in a private-use block above
                // 0xfa00; for example, byte 40 becomes 0xfa07.
                if (c1>0)  buffer[pos++] = (char) (0xfa00 | (c1-33) );
                else System.out.println("Error:\u97f3\u6807\u9519\u8bef " + c1);
            }

            // 解析解释

            secondLen=pos-firstLen;  thirdStart=pos;
            for(;;) {
                c1=data.buffer[ptr++];
                if (c1==0) break;
                else if (c1>0) buffer[pos++]=(char)c1;
                else {
                    c1+=256;c2=data.buffer[ptr++];
                    if (c2<0) c2+=256;
                    // Same arithmetic as decodeToken, written inline for the definition part.
                    c1 = ((c1-128+32)<<8)+c2;
                    if(        (c1 >= 0x2700) && (c1<0x3000))   c1 -= 0x2700;
                    else if(   (c1 >= 0x3400) && (c1<0x4e00))   c1 = c1 - 0x3400 + 0xe700;
                    buffer[pos++]=(char)c1;
                }
            }
            thirdLen=pos-thirdStart;
        }
        catch (Exception ex) {
            // Any decode failure, including overrunning the buffer, leaves len at 0 so callers see
            // an empty entry.
            MemoDictMIDlet.logException(ex);
            len = 0;
        }

    }

    // combines a two-byte code into a char value, remapping two code ranges
    private static int decodeToken(int c1, int c2) {
      if (c1<0) c1+=256;
      if (c2<0)c2+=256;
      // For example, bytes 0x87 and 0x41 give ((135-96)<<8)+65 = 0x2741, which falls in the first
      // range and becomes 0x41; a result of 0x4010 is outside both ranges and stays as it is.
      int i = ((c1-128+32)<<8)+c2;
      if((i >= 0x2700) && (i<0x3000)) i-= 0x2700;
      else if(( i >= 0x3400) && (i<0x4e00)) i =  i-0x3400+0xe700;
      return i;
    }

    /**
     * Decodes only the headword into buffer[0, len) and, unlike decodeEntry, catches no
     * exceptions.
     */
    private void decodeKey(int index) {
        data.seekRecord(index);
        int ptr = data.recordStart, i=0;
        len = data.buffer[ptr++];
        for (i=0;i<len;i++){
          int c1=data.buffer[ptr++];
          if (c1<0) {
              int c2=data.buffer[ptr++];
              c1=decodeToken(c1,c2);
          }
          buffer[i]=(char)c1;
        }
        len=i;
    }

    public final String getText() {
        return new String(buffer,0,len);
    }

    public final void setPosition(int n) {
        index = n;
    }

    public final int currentIndex() {
        return index;
    }

    public final int getEntryCount() {
        return entryCount;
    }

    /**
     * Returns true when no move happened, either at the end of the list or when mode 3 finds no
     * other entry, and false after moving and decoding the new entry.
     */
    public final boolean moveNext() {
        int h1 = MemoDictMIDlet.getWordPosition();
        int i = index;
        while (true) {
            i++;
            if (i >= entryCount) {
                // Outside mode 3 the walk stops at the end, and the word position is restored
                // because mode 2 may have advanced it for skipped entries.
                if (MemoDictMIDlet.getMode() != 3) {
                    MemoDictMIDlet.setWordPosition(h1);
                    decodeEntry(index);
                    return true;
                }
                i = 0;
            }
            if (MemoDictMIDlet.getMode() == 2) {
                int mask = MemoDictMIDlet.getGroupMask();
                int flags = MemoDictMIDlet.getWordSearcher(midlet).data.rawData[i];
                if((mask & flags) == 0){
                    continue;
                }
                // The position counts every entry in the group, including mastered ones that are
                // then skipped.
                MemoDictMIDlet.incrementWordPosition();
                int h2 = MemoDictMIDlet.getLevels(midlet)[i];
                if((h2 & 7) >= 5){
                    if(MemoDictMIDlet.getIncludeMastered() == 0) continue;
                }
            } else if (MemoDictMIDlet.getMode() == 3 && MemoDictMIDlet.getLevels(midlet)[i] >= 0) {
                if (i == index) {
                    MemoDictMIDlet.setRemainingCount(0);
                    decodeEntry(index);
                    return true;
                }
                continue;
            }
            index = i;
            decodeEntry(index);
            return false;
        }
    }

    /**
     * Mirror of moveNext, walking backwards with the same return meaning.
     */
    public final boolean movePrev() {
        int startIndex = index;
        int cachedHalf = MemoDictMIDlet.getWordPosition();
        int k2 = index;

        do {
            if (--k2 < 0) {
                if (MemoDictMIDlet.getMode() != 3) {
                    MemoDictMIDlet.setWordPosition(cachedHalf);
                    decodeEntry(index);
                    return true;
                }
                k2 = entryCount - 1;
            }

            if (MemoDictMIDlet.getMode() == 2) {
                final int rawItem = MemoDictMIDlet.getGroupMask();
                final int targetData = MemoDictMIDlet.getWordSearcher(midlet).data.rawData[k2];
                if ((rawItem & targetData) == 0) {
                    continue;
                }

                // The word position is kept from going below zero when moving backwards.
                if (MemoDictMIDlet.getWordPosition() > 0) {
                    MemoDictMIDlet.decrementWordPosition();
                }

                final int entry = MemoDictMIDlet.getLevels(midlet)[k2];
                if ((entry & 7) >= 5 && MemoDictMIDlet.getIncludeMastered() == 0) {
                    continue;
                }
            } else if (MemoDictMIDlet.getMode() == 3 && MemoDictMIDlet.getLevels(midlet)[k2] >= 0) {
                if (k2 == startIndex) {
                    MemoDictMIDlet.setRemainingCount(0);
                    decodeEntry(index);
                    return true;
                }
                continue;
            }

            index = k2;
            decodeEntry(index);
            return false;
        } while (true);
    }

    /**
     * Mode 1 with a kind other than 'J' redraws on the calling thread; every other case hands the
     * update to a ScreenUpdateTask thread.
     */
    public final void showExample() {
        if(MemoDictMIDlet.getMode()==1 && kind!='J') {
            MemoDictMIDlet.getCanvas(midlet).drawWordLines();
            MemoDictMIDlet.getCanvas(midlet).redraw();
            MemoDictMIDlet.getCanvas(midlet).repaint();
        }
        else
            new Thread(new ScreenUpdateTask(this)).start();
    }

    public final String lookupEntry(int i){
        String result = "";
        try {
            // The shared dictionary file is opened without an index on first use and then reused
            // for later lookups.
            if(MemoDictMIDlet.dictFile == null)
                MemoDictMIDlet.dictFile = new IndexedDataFile(new
                    StringBuffer().append(MemoDictMIDlet.getBasePath(midlet)).append(
                                              "dict.dat").toString(), false,
                                          false);
            result = MemoDictMIDlet.dictFile.readString(i);
        }
        catch (Exception exception) {
            MemoDictMIDlet.logException(exception);
        }
        // Returns the empty string if opening or reading throws.
        return result;
    }

    /**
     * These static accessors let other classes read this searcher's decode state and trigger
     * decodes without access to the private fields.
     */
    static char[] bufferOf(DictSearcher ds) {
        return ds.buffer;
    }

    static int lenOf(DictSearcher ds) {
        return ds.len;
    }

    static int firstLenOf(DictSearcher ds) {
        return ds.firstLen;
    }

    static int secondLenOf(DictSearcher ds) {
        return ds.secondLen;
    }

    static int thirdStartOf(DictSearcher ds) {
        return ds.thirdStart;
    }

    static int thirdLenOf(DictSearcher ds) {
        return ds.thirdLen;
    }

    static int indexOf2(DictSearcher ds) {
        return ds.index;
    }

    static void decodeEntryOf(DictSearcher ds, int i) {
        ds.decodeEntry(i);
    }

    static void decodeKeyOf(DictSearcher ds, int i) {
        ds.decodeKey(i);
    }

    static int entryCountOf(DictSearcher ds) {
        return ds.entryCount;
    }

    static MemoDictMIDlet midletOf(DictSearcher ds) {
        return ds.midlet;
    }
}
