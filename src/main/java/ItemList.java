/*
 * Keeps a vertical list of typed rows and paints the visible part of it into a fixed rectangle on
 * a MIDP Graphics. Each add method wraps text in a TextCell, appends it to the items Vector and
 * grows contentHeight by the cell's height, so rows must be added before navigating or drawing.
 * The navigation methods only change selectedIndex and scrollOffset, which draw, hitTest and the
 * value accessors then read. A cell's flags hold its type in the low byte and its checked state in
 * bit 256, which the checkbox and radio helpers set and clear.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ItemList
{
    /**
     * Layout mode that adds a drawn frame with a shadow and makes moveUp and moveDown wrap around
     * the ends.
     */
    public static final int OPTION_DOWNFLAG = 1;

    /**
     * Type codes live in the low byte of a cell's flags; isSelectable treats every code above
     * TYPE_LABEL as one that can take the selection.
     */
    public static final int TYPE_LINK = 7;
    public static final int TYPE_LABEL = 1;

    public static final int TYPE_BUTTON = 2;
    public static final int TYPE_CHECK = 3;

    public static final int COLOR_BLACK = 0x000000;

    /**
     * Bit in a cell's flags marking a checkbox or radio as checked.
     */
    private static final int STYLE_CHECKED = 256;

    public static final int TYPE_FIELD = 5;

    public static final int TYPE_RADIO = 4;
    public static final int COLOR_WHITE = 0xFFFFFF;

    static final int rectIcon[] = {
        1023, 513, 513, 513, 513, 513, 513, 513, 513, 1023
    };

    static final int circleIcon[] = {
        1023, 513, 515, 519, 655, 733, 761, 625, 545, 1023
    };
    static final int arcIconLeft[] = { 120, 390, 258, 513, 513, 513, 513, 258, 390, 120 };
    static final int arcIconRight[] = { 120, 390, 306, 633, 765, 765, 633, 306, 390, 120 };

    private String title;
    private int left;
    private int top;
    private int width;
    private int height;
    /**
     * Theme index 0, 1 or any other value; it picks the colors in applyTheme and the edge color in
     * draw.
     */
    private int theme;
    Font font;
    String caption;
    String footer;
    /**
     * Content rectangle inside the border; rows are clipped to it and its height sets how much of
     * the list is visible at once.
     */
    int innerLeft;
    int innerTop;
    int innerWidth;
    int innerHeight;
    /**
     * Pixels moved by pageUp and pageDown, in whole rows only: 57 inner pixels with 12-pixel rows
     * give 4 rows and a 48-pixel step.
     */
    private int pageStep;
    /**
     * Step used when moveUp or moveDown scroll without moving the selection.
     */
    int rowHeight;
    /**
     * Content-space pixel offset of the first visible line; rows are compared to it through their
     * rowOffset.
     */
    int scrollOffset;
    /**
     * Sum of the heights of all added cells, used as the scroll range.
     */
    int contentHeight;
    private Graphics graphics;
    private Vector items;
    /**
     * Index into items of the highlighted row; it is not range-checked against the item count.
     */
    private int selectedIndex;
    int backColor;
    int scrollColor;
    int textColor;
    /**
     * Mode passed to the constructor: OPTION_DOWNFLAG changes borders, frame and wrapping, and 3
     * pre-fills a page of rows.
     */
    private int layoutMode;
    private int rowsPerPage;
    
    /**
     * Static, so the edge color from the most recent draw of any list is shared by all instances;
     * savedEdgeColor mirrors it at package level.
     */
    private static int edgeColor;
    static int savedEdgeColor;

    public ItemList(String title, Graphics graphics, int x, int y, int width, int height, int rowHeight,
                    int theme, int mode)
    {
        this.title = title;
        this.graphics = graphics;
        font = graphics.getFont();
        font.getHeight();
        
        left = x;
        top = y;
        this.width = width;
        this.height = height;
        layoutMode = mode;
        // The default border leaves one column on the right for the scroll bar; OPTION_DOWNFLAG
        // widens it for the frame and shadow.
        int borderLeft = 0;
        int borderRight = 1;
        int borderTop = 0;
        int borderBottom = 0;
        
        if (mode == OPTION_DOWNFLAG)
        {
            borderLeft = 2;
            borderRight = 3;
            borderTop = 1;
            borderBottom = 2;
        }
        
        // In OPTION_DOWNFLAG mode with x 10, width 100 and height 60 this gives innerLeft 12,
        // innerWidth 95 and innerHeight 57.
        innerLeft = x + borderLeft;
        innerTop = y + borderTop;
        innerWidth = width - borderLeft - borderRight;
        innerHeight = height - borderTop - borderBottom;
        this.rowHeight = rowHeight;
        // Integer division drops a partial row: innerHeight 57 with rowHeight 12 gives 4 rows per
        // page.
        rowsPerPage = innerHeight / rowHeight;
        pageStep = rowsPerPage * rowHeight;
        scrollOffset = 0;
        contentHeight = 0;
        items = new Vector();
        selectedIndex = 0;
        // Colors are set before the placeholder rows are created, and applyTheme sets them again
        // below with the same values.
        scrollColor = themeTextColor(theme);
        backColor = themeBackColor(theme);
        
        // fill a whole page with placeholder rows
        if (mode == 3)
        {
            for (int idx = 0; idx < rowsPerPage; idx++) {
                // Each placeholder is a link cell with style 1024, which addStyledLink keeps in
                // the second byte of its flags.
                addStyledLink(".", 1024);
            }
        }

        this.theme = theme;
        applyTheme(theme);
    }

    public final void setCaptions(String left, String right)
    {
        caption = left;
        footer = right;
    }

    public final void setColors(int bg, int fg, int border, int text)
    {
        backColor = bg;
        scrollColor = fg;
        textColor = text;
    }

    /**
     * Theme 0 gives a white background with a black scroll bar, theme 1 green with white, any
     * other value black with a light blue bar; the text color is white in all three.
     */
    public final void applyTheme(int theme)
    {
        if (theme == 0) 
        {
            setColors(COLOR_WHITE, COLOR_BLACK, 192, COLOR_WHITE);
        } 
        else if (theme == 1) 
        {
            setColors(0x198F3E, COLOR_WHITE, 192, COLOR_WHITE);
        } 
        else
        {
            setColors(COLOR_BLACK, 0x7E9FD2, 192, COLOR_WHITE);
        }
    }

    /**
     * Shrinks the box to fit its rows and sizes it to the widest row. When the content is shorter
     * than the box, the height becomes contentHeight plus 4 and top moves down so the new bottom
     * sits 2 pixels above the old one: height 60 with contentHeight 30 gives height 34 and top
     * plus 24; otherwise the height stays and the box moves up 2.
     */
    public final void relayout()
    {
        int newHeight = height;
        if (contentHeight + 4 < height) 
        {
            newHeight = contentHeight + 4;
        }
        top = top + height - newHeight - 2;
        height = newHeight;
        // A fixed 2-pixel border on every side from here on, whatever layoutMode set in the
        // constructor.
        innerTop = top + 2;
        innerHeight = height - 4;
        int maxWidth = 0;

        // Widest cell plus 2, so widths 40 and 55 give 57; every cell is then set to that width
        // and the box becomes 61 wide.
        for (int idx = 0; idx < items.size(); idx++) 
        {
            TextCell item = (TextCell)items.elementAt(idx);
            int value = item.width + 2;
            if (value > maxWidth) 
            {
                maxWidth = value;
            }
        }

        for (int idx = 0; idx < items.size(); idx++) 
        {
            TextCell item = (TextCell)items.elementAt(idx);
            item.width = maxWidth;
        }

        width = maxWidth + 4;
        innerWidth = width - 4;
    }

    public final Font getFont()
    {
        return font;
    }

    public final int getContentHeight()
    {
        return contentHeight;
    }

    public final int getItemCount()
    {
        return items.size();
    }

    /**
     * Every add method follows the same steps, building the cell, adding its height to
     * contentHeight and appending it, so contentHeight stays the sum of all row heights.
     */
    public final TextCell addLabel(String text)
    {
        TextCell item = new TextCell(this, TYPE_LABEL, text);
        contentHeight += item.height;
        items.addElement(item);
        return item;
    }

    public final TextCell addLabel(String text, int style)
    {
        // The style's low byte moves to bits 16 to 23 while its bits 8 to 15 and 24 to 30 stay in
        // place next to type 1: style 0x0203 gives flags 0x030201.
        TextCell item = new TextCell(this, TYPE_LABEL | (style & 255) << 16 | style & 0x7f00ff00, text);
        contentHeight += item.height;
        items.addElement(item);
        return item;
    }

    public final TextCell addButton(String text)
    {
        TextCell item = new TextCell(this, TYPE_BUTTON, text);
        contentHeight += item.height;
        items.addElement(item);
        return item;
    }

    public final TextCell addCheck(String text)
    {
        TextCell item = new TextCell(this, TYPE_CHECK, text);
        contentHeight += item.height;
        items.addElement(item);
        return item;
    }

    public final TextCell addRadio(String text)
    {
        TextCell item = new TextCell(this, TYPE_RADIO, text);
        contentHeight += item.height;
        items.addElement(item);
        return item;
    }

    public final TextCell addField(String text)
    {
        TextCell item = new TextCell(this, TYPE_FIELD, text);
        contentHeight += item.height;
        items.addElement(item);
        return item;
    }

    public final TextCell addChoice(String text)
    {
        TextCell item = new TextCell(this, TYPE_LINK, text);
        contentHeight += item.height;
        items.addElement(item);

        return item;
    }
    
    public final TextCell addStyledLink(String text, int style)
    {
        // Like addLabel with a style, but only bits 8 to 15 are kept besides the shifted low byte:
        // style 1024 gives flags 0x0407.
        TextCell item = new TextCell(this, TYPE_LINK | (style & 255) << 16 | style & 0x0000ff00, text);
        contentHeight += item.height;
        items.addElement(item);
        return item;
    }
    
    public final TextCell addLinkWithValue(String text, int style)
    {
        TextCell item = new TextCell(this, TYPE_LINK, text);
        // A plain link whose style is kept in spare, read back through getValueField, instead of
        // in its flags.
        item.spare = style;
        contentHeight += item.height;
        items.addElement(item);
        return item;
    }

    /**
     * Adds one cell of type 6 for each nonzero style and skips zero entries, so item indices need
     * not match array indices. Bits 8 to 23 of the style go into flags and its low byte into
     * spare; styles must be at least as long as labels.
     */
    public final void addOptions(String[] labels, int[] styles)
    {
        for (int idx = 0; idx < labels.length; idx++)
        {
            if (styles[idx] != 0) 
            {
                TextCell item = new TextCell(this, 6 | styles[idx] & 0xffff00, labels[idx]);
                item.spare = styles[idx] & 0xff;
                contentHeight += item.height;
                items.addElement(item);
            }
        }
    }

    /**
     * Paints the background, frame, scroll bar and every row overlapping the view, then restores
     * the caller's clip.
     */
    public final void draw()
    {
        int savedClipX = graphics.getClipX();
        int savedClipY = graphics.getClipY();
        int savedClipWidth = graphics.getClipWidth();
        int savedClipHeight = graphics.getClipHeight();
        
        // Light themes get a dark edge and the other theme a light one; the value lands in the
        // static fields shared by all lists.
        if (theme == 0)
        {
            edgeColor = 0x333333;
        }
        else if (theme == 1)
        {
            edgeColor = 0x333333;
        }
        else 
        {
            edgeColor = 0xCCCCCC;
        }

        savedEdgeColor = edgeColor;
        
        graphics.setColor(backColor);
        
        // In OPTION_DOWNFLAG the fill stops one pixel short, so the right and bottom shadow lines
        // drawn below stay outside it.
        if (layoutMode == OPTION_DOWNFLAG)
        {
            graphics.fillRect(left, top, width - 1, height - 1);
        }
        else
        {
            graphics.fillRect(left, top, width, height);
        }
        
        if (layoutMode == OPTION_DOWNFLAG)
        {
            graphics.setColor(edgeColor);
            graphics.drawRect(left, top, width - 2, height - 2);
            graphics.setColor(edgeColor);
            // The shadow lines along the right and bottom edges start 3 pixels in from the corner,
            // which offsets them from the frame.
            graphics.drawLine(left + width - 1, top + 3, left + width - 1, top + height - 1);
            graphics.drawLine(left + 3, top + height - 1, left + width - 1, top + height - 1);
        }
        
        // paint scroll bar if necessary
        if (contentHeight > innerHeight)
        {
            // The bar spans the visible fraction of the content: innerTop 10, innerHeight 50,
            // contentHeight 200 and scrollOffset 100 give pixels 35 to 46, drawn two pixels wide
            // at the right edge.
            int scrollX = innerLeft + innerWidth;
            int scrollTop = innerTop + scrollOffset * innerHeight / contentHeight;
            int scrollBottom = innerTop + (scrollOffset + innerHeight) * innerHeight / contentHeight - 1;
            graphics.setColor(scrollColor);
            graphics.drawLine(scrollX, scrollTop, scrollX, scrollBottom);
            graphics.drawLine(scrollX - 1, scrollTop, scrollX - 1, scrollBottom);
        }
        
        // Clipping to the content area cuts partly visible rows at its edges.
        graphics.setClip(innerLeft, innerTop, innerWidth - 1, innerHeight - 1);
        
        for (int idx = 0; idx < items.size(); idx++) 
        {
            TextCell item = (TextCell)items.elementAt(idx);
            
            // A row overlaps the view when it starts before the view's bottom and ends at or after
            // scrollOffset; paint's second argument is 1 only for the selected row.
            if (item.rowOffset < scrollOffset + innerHeight && item.rowOffset + item.height - 1 >= scrollOffset)
            {
                if (idx != selectedIndex) 
                {
                    item.paint(graphics, 0);
                }
                else 
                {
                    item.paint(graphics, 1);
                }
            }
        }
        
        // Restoring the saved clip leaves later painting by the caller unaffected.
        graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }

    /**
     * Only labels and type 0 are skipped; buttons, checks, radios, fields, option cells and links
     * can take the selection.
     */
    private static boolean isSelectable(TextCell item)
    {
        if ((item.flags & 0x000000ff) > 1) 
        {
            return true;
        }

        return false;
    }

    /**
     * Selects the nearest selectable row above and scrolls just enough to show its top. With none
     * left, OPTION_DOWNFLAG wraps to the last row and aligns its bottom with the view's bottom,
     * while other modes keep the selection and scroll up one row, stopping at 0.
     */
    public final void moveUp()
    {
        int index = selectedIndex - 1;
        TextCell item = null;
        
        while (index >= 0 && !isSelectable(item = (TextCell)items.elementAt(index))) 
        {
            index--;
        }

        if (index >= 0)
        {
            selectedIndex = index;
            if (item.rowOffset >= scrollOffset) 
            {
                return;
            }

            scrollOffset = item.rowOffset;
            return;
        }
        
        if (layoutMode == OPTION_DOWNFLAG)
        {
            selectedIndex = items.size() - 1;
            item = (TextCell)items.elementAt(selectedIndex);
            // A last row at rowOffset 100 with height 12 in a 57-pixel view gives scrollOffset 55;
            // a negative result, when the content is shorter than the view, is clamped below.
            scrollOffset = item.rowOffset + item.height - innerHeight;
        }
        else
        {
            scrollOffset = scrollOffset - rowHeight;
        }

        if (scrollOffset < 0)
        {
            scrollOffset = 0;
            return;
        }
    }

    /**
     * Selects the next selectable row and scrolls so its bottom is visible. With none left,
     * OPTION_DOWNFLAG wraps to row 0 at the top, and other modes scroll one row down while the
     * content still extends past the view.
     */
    public final void moveDown()
    {
        int index = selectedIndex + 1;
        TextCell item = null;

        while (index < items.size() && !isSelectable(item = (TextCell)items.elementAt(index))) 
        {
            index++;
        }
        
        if (index < items.size()) 
        {
            selectedIndex = index;
            if (item.rowOffset + item.height - 1 < scrollOffset + innerHeight)
            {
                return;
            }

            scrollOffset = item.rowOffset + item.height - innerHeight;
            return;
        }

        if (layoutMode == OPTION_DOWNFLAG)
        {
            selectedIndex = 0;
            scrollOffset = 0;
            return;
        }
        
        if (scrollOffset + innerHeight >= contentHeight) 
        {
            return;
        }

        // The clamp keeps the view from passing the end: contentHeight 100, innerHeight 57 and
        // scrollOffset 40 step to 52, then settle at 43.
        scrollOffset = scrollOffset + rowHeight;
        
        if (scrollOffset + innerHeight <= contentHeight)
        {
            return;
        }

        scrollOffset = contentHeight - innerHeight;
    }

    /**
     * Scrolls one page unless the new offset would be at or past the end of the content, then
     * moves the selection into the new view. With contentHeight 60 and pageStep 48, offset 0 moves
     * to 48 and a second call does nothing.
     */
    public final void pageDown()
    {
        int delta = scrollOffset + pageStep;
        
        if (delta >= contentHeight)
        {
            return;
        }

        scrollOffset = delta;
        updateSelection();
    }

    /**
     * Scrolls one page back, clamped at 0, and reselects inside the view.
     */
    public final void pageUp()
    {
        int scrollDelta = scrollOffset - pageStep;

        if (scrollDelta < 0)
        {
            scrollDelta = 0;
        }

        scrollOffset = scrollDelta;
        updateSelection();
    }

    /**
     * Picks the first selectable row overlapping the view, or else the first overlapping row of
     * any type; if no row overlaps, the selection is left as is. The early break assumes rowOffset
     * grows with index.
     */
    private void updateSelection()
    {
        int selectedHalp = -1;
        TextCell item = null;
        
        for (int i = 0; i < items.size(); i++) 
        {
            item = (TextCell)items.elementAt(i);
            
            if (item.rowOffset >= scrollOffset + innerHeight) 
            {
                break;
            }
            
            if (item.rowOffset + item.height - 1 >= scrollOffset) 
            {
                if (selectedHalp < 0) 
                {
                    selectedHalp = i;
                }
                
                if (isSelectable(item))
                {
                    selectedHalp = i;
                    break;
                }
            }
        }

        if (selectedHalp < 0) 
        {
            return;
        }
        
        selectedIndex = selectedHalp;
    }

    /**
     * Checkboxes flip their checked bit; radios become the one checked entry of their group; other
     * types are left alone.
     */
    public final void commit()
    {
        TextCell item = (TextCell)items.elementAt(selectedIndex);
        
        if ((item.flags & 0x000000ff) == TYPE_CHECK) 
        {
            // Mask 0xfffeff clears bit 256 and keeps the type and style bits below bit 24.
            int v1 = (item.flags & STYLE_CHECKED) == 0 ? item.flags | STYLE_CHECKED : item.flags & 0xfffeff;
            item.flags = v1;
            return;
        }

        if ((item.flags & 0x000000ff) == TYPE_RADIO) 
        {
            selectChoice(selectedIndex);
        }
    }

    public final boolean isFirst()
    {
        if (selectedIndex == 0) 
        {
            return true;
        }

        return false;
    }
    
    public final boolean isLast()
    {
        // An empty list has selectedIndex 0 and size 0, so this returns false.
        if (selectedIndex + 1 == items.size()) 
        {
            return true;
        }

        return false;
    }

    /**
     * Copies text and spare one row up, walking forward so each source is read before it is
     * overwritten; the last row keeps its values, so it ends up duplicated, and flags stay in
     * place.
     */
    public final void shiftValuesUp()
    {
        for (int idx = 0; idx < items.size() - 1; idx++) 
        {
            TextCell item1 = (TextCell)items.elementAt(idx);
            TextCell item2 = (TextCell)items.elementAt(idx + 1);
            item1.text = item2.text;
            item1.spare = item2.spare;
        }
    }

    public final void shiftValuesDown()
    {
        // Walks backward for the same reason, so the first row keeps its values.
        for (int i = items.size() - 1; i > 0; i--) 
        {
            TextCell item1 = (TextCell)items.elementAt(i);
            TextCell item2 = (TextCell)items.elementAt(i - 1);
            item1.text = item2.text;
            item1.spare = item2.spare;
        }

    }

    /**
     * Does nothing unless the row is a checkbox; radios are checked through selectChoice.
     */
    public final void setChecked(int index, boolean checked)
    {
        TextCell item = (TextCell)items.elementAt(index);
        
        if ((item.flags & 0x000000ff) == TYPE_CHECK)
        {
            int newFlags;
            
            if (checked)
            {
                newFlags = item.flags | STYLE_CHECKED;
            }
            else
            {
                newFlags = item.flags & 0xfffeff;
            }

            item.flags = newFlags;
        }
    }

    /**
     * A radio group is the unbroken run of radio rows around checkedIndex: the chosen row is
     * checked, and scanning in each direction unchecks radios until the first row of another type.
     */
    public final void selectChoice(int checkedIndex)
    {
        TextCell item = (TextCell)items.elementAt(checkedIndex);
        
        if ((item.flags & 0x000000ff) != TYPE_RADIO)
        {
            return;
        }

        int flags = item.flags;

        item.flags = flags | STYLE_CHECKED;

        // Uncheck items before
        for (int idx = checkedIndex - 1; idx >= 0; idx--)
        {
            item = (TextCell)items.elementAt(idx);
            int itemFlags = item.flags;
            
            if ((itemFlags & 0x000000ff) != TYPE_RADIO) 
            {
                break;
            }

            int newFlags = itemFlags & 0xfffeff;
            item.flags = newFlags;
        }

        // Uncheck items after
        for (int idx = checkedIndex + 1; idx < items.size(); idx++)
        {
            item = (TextCell)items.elementAt(idx);
            int itemFlags = item.flags;

            if ((itemFlags & 0x000000ff) != TYPE_RADIO) 
            {
                break;
            }

            int newFlags = itemFlags & 0xfffeff;
            item.flags = newFlags;
        }
    }

    /**
     * Tests the checked bit whatever the row's type.
     */
    public final boolean isChecked(int index)
    {
        TextCell item = (TextCell)items.elementAt(index);
        int flags = item.flags;
        
        if ((flags & STYLE_CHECKED) != 0) 
        {
            return true;
        }

        return false;
    }

    /**
     * Returns how far past startIndex the first checked radio lies in the run starting there:
     * radios at 3, 4 and 5 with 5 checked give 2 for startIndex 3. No checked radio, or a
     * non-radio at startIndex, also gives 0.
     */
    public final int getChoice(int startIndex)
    {
        int count = 0;
        
        for (int idx = startIndex; idx < items.size(); idx++)
        {
            TextCell item = (TextCell)items.elementAt(idx);
            int flags = item.flags;
            
            if ((flags & 0x000000ff) != TYPE_RADIO) 
            {
                break;
            }
            
            if ((flags & STYLE_CHECKED) != 0) 
            {
                count = idx - startIndex;
                break;
            }
        }
        
        return count;
    }

    /**
     * These accessors use Vector.elementAt, which throws ArrayIndexOutOfBoundsException for an
     * index outside the list.
     */
    public final void setText(int index, String text)
    {
        TextCell item = (TextCell)items.elementAt(index);
        item.text = text;
    }

    public final String getText(int index)
    {
        TextCell item = (TextCell)items.elementAt(index);
        return item.text;
    }

    public final void setItem(int index, int spare, String text)
    {
        TextCell item = (TextCell)items.elementAt(index);
        item.spare = spare;
        item.text = text;
    }

    public final int getValueField(int index)
    {
        TextCell item = (TextCell)items.elementAt(index);
        return item.spare;
    }

    public final int getItemStyle(int index)
    {
        TextCell item = (TextCell)items.elementAt(index);
        return item.flags;
    }

    /**
     * Sets the selection without checking the index or scrolling it into view; draw highlights it
     * only while it overlaps the view.
     */
    public final void setCursor(int index)
    {
        selectedIndex = index;
    }

    public final int getSelectedIndex()
    {
        return selectedIndex;
    }

    public final String getTitle()
    {
        return title;
    }

    /**
     * The same background colors applyTheme picks, available without an instance; themes other
     * than 0 and 1 get black.
     */
    public static int themeBackColor(int theme)
    {
        int color;
        
        if (theme == 0)
        {
            color = 0xffffff;
        }
        else if (theme == 1)
        {
            color = 0x198f3e;
        }
        else
        {
            color = COLOR_BLACK;
        }

        return color;
    }

    /**
     * Matches the scroll bar color applyTheme picks for each theme.
     */
    public static int themeTextColor(int theme)
    {
        int color;

        if (theme == 0)
        {
            color = COLOR_BLACK;
        }
        else if (theme == 1)
        {
            color = COLOR_WHITE;
        }
        else
        {
            color = 0x7E9FD2;
        }

        return color;
    }

    /**
     * Maps a screen y into content space and returns the first row covering it, or -1 if none
     * does; mouseX is not consulted. With innerTop 12, scrollOffset 24 and mouseY 30, the content
     * position checked is 42.
     */
    public final int hitTest(int mouseX, int mouseY)
    {
        int index = mouseY - innerTop + scrollOffset;
        
        for (int idx = 0; idx < items.size(); idx++) 
        {
            TextCell item = (TextCell)items.elementAt(idx);
            
            if (index < item.rowOffset || index >= item.rowOffset + item.height)
            {
                continue;
            }
            
            return idx;
        }

        return -1;
    }
}
