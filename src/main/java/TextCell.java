/*
 * Lays out and draws one row of an ItemList. The constructor reads the style, the flag bits and
 * the list's current content height to fix the row's indent, width, vertical offset and wrapped
 * height. paint then combines those values with the list's scroll offset to draw the background,
 * marks or icon, and the text. Characters in the 0xFA00-0xFAFF range are taken from
 * MemoDictMIDlet.glyphData as 13-row bitmaps instead of the font, both when measuring and when
 * drawing. The static helpers plot bitmaps, measure those glyphs and fill vertical color
 * gradients.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Single line/wrapping text row with optional check/separator/decor/header styling and simple gradients. */
public final class TextCell {
    /**
     * Style and option bits as described on the constructor; paint reads them again on every call.
     */
    int flags;
    String text;
    /**
     * Vertical position of the row within the list content; paint subtracts the list's scroll
     * offset from it.
     */
    int rowOffset;
    /**
     * Pixel height: one row height, or one row height per wrapped line.
     */
    int height;
    /**
     * Width used for selection backgrounds, borders and the arrow position, set per style in the
     * constructor.
     */
    int width; 
    int spare;
    /**
     * Left inset from the list's inner left edge; also moved to center or right-align one-line
     * labels.
     */
    private int indent;
    /**
     * Normal text color, copied from the list's scroll color at construction.
     */
    private int textColor; 
    /**
     * Fill for an unselected decor row, copied from the list's back color.
     */
    private int fillColor; 
    private ItemList ctx;
    
    /** @param flags bits 0-7 row style, bit 8 checked state, bit 10 single line only, bit 11 arrow,
     * bits 12-13 alignment, bits 16-23 mark count or icon index, bits 24-31 text length limit
     */
    public TextCell(ItemList ctx,int flags,String text){
        Font F=ctx.getFont();
        this.ctx=ctx;        
        this.indent=0;
        // The offset is whatever the list reports as its content height at this moment and is
        // never updated afterwards.
        this.rowOffset=ctx.getContentHeight(); 
        this.flags=flags;
        int style=flags&255; 
        this.textColor=ctx.scrollColor; 
        this.fillColor=ctx.backColor;
        this.text=text;

        int wrapWidth;
        
        if (style==1) { 
            // Style 1 with a 0x7 high nibble in bits 16-23 means the low nibble is a count of
            // 5-pixel check marks drawn before the text, so wrapping loses 5 pixels per mark and
            // the 2-pixel gap after them.
            if (((flags>>>16)&0xF0)==0x70) { // checks
                wrapWidth=ctx.innerWidth-3 - ((flags>>>16)&0xF)*5;
            } else { 
                wrapWidth=ctx.innerWidth-2;
            }
            width=ctx.innerWidth-2; // main "label" 
        }
        else if (style==2) { // header
            indent=2;
            wrapWidth=ctx.innerWidth-3;
            width=F.stringWidth(text)+2;
        }
        else if (style==3 || style==4) { // checkbox or radio
            indent=5;
            int btn=10;
            // Text room after the indent, the 5 pixels before the button, the 10-pixel button and
            // the 3-pixel gap that paint also uses.
            wrapWidth=ctx.innerWidth - btn - 5 - 3 - indent;
            width=ctx.innerWidth-indent;
        }
        else if (style==5) { // decor 
            indent=2;
            wrapWidth=ctx.innerWidth-indent-1;
            width=ctx.innerWidth-indent-2;
        }
        else if (style==6) { // sep
            indent=0;
            wrapWidth=ctx.innerWidth-indent-1;
            width=F.stringWidth(text);
            if ((this.flags&0x800)!=0) {
                width+=9; // to make room for the menu arrow
            }
        } 
        else if (style==7) { // icon row
            // A nonzero icon index reserves 16 pixels for the icon plus 1 of spacing, matching the
            // 17-pixel advance in paint.
            if (((flags>>>16)&0xFF)!=0) { 
                wrapWidth=ctx.innerWidth-2-16-1-0; // icon
            } else {
                wrapWidth=ctx.innerWidth-2;
            }
            width=ctx.innerWidth-2;
        }
        else wrapWidth=ctx.innerWidth;
        // Bit 10 forces a single row; otherwise the text is wrapped at wrapWidth. Example:
        // wrapWidth 100 and twenty 6-pixel characters give two lines, since the 17th character
        // would reach 102, so the height is twice the row height.
        if ((this.flags&0x400)!=0) {
            this.height=ctx.rowHeight;
        } else {
            this.height=ctx.rowHeight * getLineCount(wrapWidth,text);
        }
        // Alignment applies only to one-line style 1 rows: value 2 centers and value 3
        // right-aligns by moving the indent. With an inner width of 120 and text 40 pixels wide,
        // centering gives indent 40 and right alignment gives 79.
        if (height==ctx.rowHeight && style==1) {
            int align=(flags>>>12)&0x3;
            if (align==2) {
                this.width=F.stringWidth(text);
                this.indent=(ctx.innerWidth-width)/2;
            } else if (align==3) {
                this.width=F.stringWidth(text);
                this.indent=ctx.innerWidth-width-1;
            }
        }
    }
    /**
     * Bit 0 of state marks the row as selected. Drawing goes in this order: background, text
     * color, optional check marks or icon, the text, and last the menu arrow. Each step moves tx
     * right.
     */
    public final void paint(Graphics g,int state){
        int iteration;
        int x=ctx.innerLeft + indent;
        int y=ctx.innerTop + rowOffset - ctx.scrollOffset;
        int tx, ty; // where the text starts
        int header=flags&255; 
        int p=0; 
        int initialProgress=0;

      // background and borders
      if (header==3 || header==4 || header==6 || header==7) {
        // selection gradient, one line per pixel row
        if ((state&1)!=0){
          int ly=y+1;  // offset for gradient
          for (p=0; p < height; p++){
            initialProgress=p;
            // Color runs from (8,49,217) at the top toward (0,17,102) at the bottom, using integer
            // division. For height 10, line p=5 gets (4,33,160).
            g.setColor(8 + ((initialProgress * -8) / height),
                       49 + ((initialProgress * -32) / height),
                       217 + ((initialProgress * -115) / height));
            g.drawLine(x, ly, x+width, ly);
            ly = ly + 1;
          }
        }
      }
      if (header == 2) { 
        // header
        int xOffset, yOffset; 
        if ((state&1)!=0) {
          g.setColor(0x80);
        } else {
          g.setColor(0);
        }
        // The four edges are drawn without their end pixels, so the corners stay open.
        g.drawLine(x+1,y+0,x+width-2,y+0);            
        g.drawLine(x+1,y+height-1,x+width-2,y+height-1);
        g.drawLine(x+0,y+1,x+0,y+height-2);
        g.drawLine(x+width-1,y+1,x+width-1,y+height-2);
        xOffset=x+1; yOffset=y+1;
        if ((state&1)!=0) {
          // Inside the frame, the upper half fades from near white to a base color, and the lower
          // half fades from that base to a light tint. The base is blue when selected and gray
          // otherwise.
          fillGradient(g,xOffset,yOffset,xOffset+width-3,yOffset+(height/2),0xfc,0xfd,0xfd,8,49,217);
          fillGradient(g,xOffset,yOffset+(height/2),xOffset+width-3,yOffset+height-2,8,49,217,219,235,235);
        } else {
          fillGradient(g,xOffset,yOffset,xOffset+width-3,yOffset+(height/2),0xfc,0xfd,0xfd,183,194,204);
          fillGradient(g,xOffset,yOffset+(height/2),xOffset+width-3,yOffset+height-2,183,194,204,219,235,235);
        }
        tx=x+1; ty=y+1; 
      } else if (header==3) { 
        // checkbox
        p=0;
        if ((state&1)!=0) {
          g.setColor(ctx.textColor);
        } else { 
          g.setColor(ctx.scrollColor);
        }
        int bx=x+5;
        int ddr;
        // The 10x10 box is centered in the first row and drawn only when it lies fully inside the
        // list's visible area. For a row height of 16, it sits 3 pixels below the row top.
        if (((ddr=y+((ctx.rowHeight-10)/2))>=ctx.innerTop) && (ddr+10 <= ctx.innerTop + ctx.innerHeight)) {
	  // Bit 8 clear draws the empty box bitmap; set draws the filled one.
	  if ((flags&0x100)==0) {
            drawBitmap(g,bx,ddr,ItemList.rectIcon,10,10);
          } else { 
            drawBitmap(g,bx,ddr,ItemList.circleIcon,10,10);
          }
        }
        tx=x+5+10+3;
        ty=y+1;
      } else if (header == 4) { 
        // round
        p=0;
        if ((state&1)!=0) {
          g.setColor(ctx.textColor);
        } else { 
          g.setColor(ctx.scrollColor);
        }
        int bx=x+5;
        int ddr;
        // Same visibility test as the checkbox; bit 8 picks between the two arc bitmaps.
        if (((ddr=y+((ctx.rowHeight-10)/2))>=ctx.innerTop) && (ddr+10 <= ctx.innerTop + ctx.innerHeight)) {
	  if ((flags&0x100)==0) {
            drawBitmap(g,bx,ddr,ItemList.arcIconLeft,10,10);
          } else { 
            drawBitmap(g,bx,ddr,ItemList.arcIconRight,10,10);
          }
        }
        tx=x+5+10+3;
        ty=y+1;
      } else if (header == 5) { 
        // decor
        if ((state&1)!=0) {
          int ly=y+2;  // offset for gradient
          p=0;
          // The gradient covers height-4 lines inset 2 pixels, while its color steps are still
          // scaled by the full height.
          for (p=0; p < height-2-2; p++){
            initialProgress=p;
            g.setColor(8 + ((initialProgress * -8) / height),
                       49 + ((initialProgress * -32) / height),
                       217 + ((initialProgress * -115) / height));
            g.drawLine(x+2, ly, (x+width)-3, ly);
            ly = ly + 1;
          }
          g.setColor(ItemList.savedEdgeColor);
          g.drawRect(x, y, width-1, height-1);
        } else {
          g.setColor(ItemList.savedEdgeColor);
          g.drawRect(x, y-0, width-1, height-1);
          g.setColor(fillColor);
            g.fillRect(x+1, y-0 + 1, width-2, height-2);
        }
        tx = x + 1; ty = y + 1;
      } else if ((header==6)||(header==7)) {
        if ((state&1)!=0) {
          // selection gradient, one line per pixel row
          int ly=y+1;
          p=0;
          for (p=0; p<height; p++){
            initialProgress=p;
            g.setColor(8 + ((initialProgress * -8) / height),
                       49 + ((initialProgress * -32) / height),
                       217 + ((initialProgress * -115) / height));
            g.drawLine(x, ly, x+width, ly);
            ly = ly + 1;
          }
        }
        tx = x + 1; ty = y + 1;
      } else {
        tx = x + 1; ty = y + 1;
      }
      // text color
      if (header==2) { 
        g.setColor(0); 
      }
      else if (header==7) {
        g.setColor(ctx.scrollColor);
      } else {
        g.setColor(textColor);
      }
      // selected
      if ((state&1)!=0) { 
        if  (!((header==3)||(header==4)||(header==5)||(header==6)||(header==7))){
          if (header==2) { 
            g.setColor(0xffffff); 
          }
        } 
        else g.setColor(ctx.textColor); 
      }
      int count;
      // The low nibble counts diamond marks 5 pixels wide, centered on the whole cell height and
      // followed by a 2-pixel gap before the text.
      if ((header==1)&&(((count=(flags>>>16)&0xFF)&0xF0)==0x70)) { // checks
        iteration=((count&0xF));
        int cy = ty+(height-5)/2;
        for (p=0; p<iteration; p=p+1) { 
          g.drawLine(tx+2,cy+0,tx+2,cy+0);
          g.drawLine(tx+1,cy+1,tx+3,cy+1);
          g.drawLine(tx+1,cy+1,tx+3,cy+1);
          g.drawLine(tx+0,cy+2,tx+4,cy+2);
          g.drawLine(tx+1,cy+3,tx+3,cy+3);
          g.drawLine(tx+1,cy+3,tx+3,cy+3);
          g.drawLine(tx+2,cy+4,tx+2,cy+4);
          tx += 5; 
        }
        tx += 2; 
      }
      // icon draw
      if (header==7 && (count=(flags>>>16)&0xFF)!=0) {
        int iy = ty+(height-16)/2;
        if (count==1) {
          g.drawImage(MemoDictMIDlet.dirIcon,tx,iy,Graphics.LEFT|Graphics.TOP);
          tx+=17;
        }
        else if (count==2) {
          g.drawImage(MemoDictMIDlet.fileIcon,tx,iy,Graphics.LEFT|Graphics.TOP);
          tx+=17;
        }
        else if (count==3) {
          g.drawImage(MemoDictMIDlet.dictIcon,tx,iy,Graphics.LEFT|Graphics.TOP);
          tx+=17;
        }
        else if (count==4) {
          g.drawImage(MemoDictMIDlet.memoIcon,tx,iy,Graphics.LEFT|Graphics.TOP);
          tx+=17;
        }
        else if (count==5) {
          g.drawImage(MemoDictMIDlet.reviewIcon,tx,iy,Graphics.LEFT|Graphics.TOP);
          tx+=17;
        }
        else if (count==6) {
          g.drawImage(MemoDictMIDlet.noteIcon,tx,iy,Graphics.LEFT|Graphics.TOP);
          tx+=17;
        }
        else if (count==7) {
          g.drawImage(MemoDictMIDlet.optionIcon,tx,iy,Graphics.LEFT|Graphics.TOP);
          tx+=17;
        }
        else if (count==8) {
          g.drawImage(MemoDictMIDlet.aboutIcon,tx,iy,Graphics.LEFT|Graphics.TOP);
          tx+=17;
        }
      }
      // do the actual text
      int leftedge=tx; 
      int maxc=0;
      // A length limit is read from bits 24-31 only when bits 16-22 are nonzero. From index
      // limit-1 on, every character is drawn as '_': with limit 10, characters 0 to 8 show and the
      // rest become underscores. Because the shift is signed, a set bit 31 makes the limit
      // negative, which disables it.
      if ((flags&0x7F0000)!=0) { 
        maxc=(flags>>24);
      }
      int theight=ty;
      for (iteration=0; iteration<text.length(); iteration++) {
        char ch=text.charAt(iteration);
        int cw;
        if (maxc>0 && iteration>=maxc-1) ch='_';
        if ((ch&0xFF00)==0xFA00) { 
          cw=MemoDictMIDlet.glyphData[(ch&255)*14]+1;
        } else {
          cw=ctx.font.charWidth(ch);
        }
        // Wrapping checks the list's inner right edge and restarts each new line at leftedge,
        // which lies after any marks or icon. Single-line cells stop drawing at the edge.
        if (tx+cw>ctx.innerLeft+ctx.innerWidth) {
          if ((flags&0x400)!=0) { 
            break; // is single line only
          }
          else {
            tx=leftedge; theight+=ctx.rowHeight; // wrapping
          }
        }
        // Lines above or below the visible area are skipped, but tx still advances so later lines
        // wrap the same way.
        if (theight>ctx.innerTop+ctx.innerHeight || theight+ctx.rowHeight<ctx.innerTop) {
          tx+=cw;
          continue; // this line is out of bounds
        }
        if ((ch&0xFF00)==0xFA00) { 
          // draw special character: first entry is the glyph width, then 13 row bitmasks
          int glyphWidth,dy,mask,index; 
          glyphWidth=MemoDictMIDlet.glyphData[(ch&255)*14];
          // The 13-pixel glyph is centered in the row; for a row height of 17 it starts 2 pixels
          // down. Bit 0 of each row mask is the rightmost pixel.
          dy=theight+(ctx.rowHeight-13>>1);
          index=(ch&255)*14+1;
          for (int row=0; row<13; row++) {
            mask=0x01;
            for (int dx=glyphWidth-1; dx>=0; dx--) {
              if ((MemoDictMIDlet.glyphData[index]&mask)!=0) {
                g.drawLine(tx+dx,dy+row,tx+dx,dy+row);
              }
              mask=mask<<1;
            }
            index++;
          }
        } else g.drawChar(ch,tx,theight,Graphics.LEFT|Graphics.TOP);
        tx+=cw;
      }
      // draw a little menu arrow if needed
      if (header==6 && (flags&0x800)!=0) {
        int ax,ay;
        // Five vertical lines shrinking from 9 pixels to 1 form a right-pointing triangle whose
        // tip is at x+width-3. The constructor widened the cell by 9 pixels for it.
        ax=x+width-5-2;
        ay=y+height/2;
        for (iteration=0; iteration<5; iteration++) {
          g.drawLine(ax+iteration,ay-(5-iteration-1),ax+iteration,ay+(5-iteration-1));
        }
      }
    }
    /**
     * Plots a bitmap stored as one int per row, pixel by pixel, in the current color. Bit 0 is the
     * rightmost column and bit width-1 the leftmost, and the mask restarts for each row. data must
     * hold at least height entries.
     */
    private static void drawBitmap(Graphics g,int cx,int cy,int[] data,int width,int height) {
        int mask,index;
        int iteration;
        int dx;
        index=0;
        {
          mask=0x01;
          for (iteration=0; iteration<height; iteration++) {
            for (dx=width-1; dx>=0; dx--) {
              if ((data[index]&mask)!=0) {
                g.drawLine(cx+dx,cy+iteration,cx+dx,cy+iteration);
              }
              mask=mask<<1;
            }
            index++;
            mask=0x01;
          }
        }
    }
    

      /**
       * Width of a glyphData character plus one pixel of spacing, the same advance paint uses.
       */
      private static int charwidth(int i){
        return MemoDictMIDlet.glyphData[(i&255)*14] + 1;
      }
      /**
       * Counts wrapped lines greedily: a character that would overflow the current line starts a
       * new one. An empty string still counts as one line, and a character wider than width adds a
       * line even at the start of a line.
       */
      private int getLineCount(int width,String string){
        int lineWidth=0;
        int char_width, lineCount=1;
        Font font = ctx.font;
        for (int j=0; j < string.length(); j++){
          char_width = 0;
          char ch = string.charAt(j);
          // 65280 and 64000 are 0xFF00 and 0xFA00, the same glyph range paint tests.
          if ((ch & 65280) == 64000){
            char_width = charwidth(ch);
          } else {
            char_width = font.charWidth(ch);
          }
          if (lineWidth + char_width > width){
            lineWidth = 0;
            lineCount = lineCount + 1;
          }
          lineWidth = lineWidth + char_width;
        }
        return lineCount;
      }         
      /**
       * Fills rows from ys up to, but not including, ye, interpolating each channel linearly from
       * the start color, so the end color itself is never drawn. For ys 0, ye 4 and red going from
       * 0 to 100, the rows get red 0, 25, 50 and 75. Nothing is drawn when ys is not below ye.
       */
      private static void fillGradient(Graphics g, int xs, int ys, int xe, int ye, int rs, int gs, int bs, int re, int ge, int be){
        int j=0;
        int r=0;
        int gr=0;
        int b=0;
        for (j=ys; j<ye; j=j+1){
          if (ys < ye){
             r = rs + (j-ys)*(re-rs)/(ye-ys);
             gr = gs + (j-ys)*(ge-gs)/(ye-ys);
             b = bs + (j-ys)*(be-bs)/(ye-ys);
          }
          else{
             r = rs;
             gr = gs;
             b = bs;
          }
          g.setColor(r, gr, b);
          g.drawLine(xs, j, xe, j);
          }
      }
}
