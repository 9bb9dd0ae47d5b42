/*
 * An on-screen keyboard for typing Arabic text with the direction keys. The first paint lays out
 * the letter grid, picks a font that fits and draws the grid once into an offscreen image. Later
 * paints copy that image, draw the cursor frame and show the typed text right-aligned in a box
 * near the top. keyPressed moves the cursor with wraparound. On FIRE it appends the letter under
 * the cursor, deletes or adds a space, then repaints only the changed area. The grid and layout
 * fields hold values only after the first paint.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ArabicKeyboard extends Canvas {
	/**
	 * Typed text; letters from the grid are added only while it is under 20 characters, and it is
	 * shown right-aligned because Arabic runs right to left.
	 */
	public String text="";
	private int originX,originY;
	private int rowCount=5;
	private int colCount=7;
	private char[][] grid;
	private Image buffer;
	private Font font;
	private int cellWidth,cellHeight;
	/**
	 * Starts in the top-right cell, which holds the first alphabet letter.
	 */
	private int cursorRow=0,cursorCol=colCount-1; // 0..rowCount-1, 0..colCount-1
	private int rightX,statusY;
	protected final void paint(Graphics g) {
		// A null font marks the first paint, when all layout is computed.
		if (font==null) {
			final int widthWithMargin=g.getClipWidth()-10;
			final int heightWithMargin=g.getClipHeight()-10;
			char[] alphabet=new ArabicMatcher().getAlphabet();
			grid=new char[rowCount][colCount];
			boolean shrinking=true;
			// Upper rows are filled right to left: row 0 column 6 gets alphabet[0], column 0 gets
			// alphabet[6], and row 1 column 6 gets alphabet[7].
			for (int j=0;j<rowCount-1;j++) for (int k=0;k<colCount;k++)
				grid[j][k]=alphabet[j*colCount+colCount-k-1];
			// The right five cells of the bottom row get extra letters; its cells 0 and 1 stay 0
			// and act as the delete and space keys.
			grid[rowCount-1][colCount-1]='ء';
			grid[rowCount-1][colCount-2]='ؤ';
			grid[rowCount-1][colCount-3]='ئ';
			grid[rowCount-1][colCount-4]='ى';
			grid[rowCount-1][colCount-5]='ة';
			font=Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_LARGE);
			// Tries weaker fonts in turn (bold to plain, then monospace, system and smaller
			// proportional faces) until the widest letter plus 20% fits seven columns and the
			// height fits five rows plus one for the text box; the small plain system font ends
			// the loop whether it fits or not.
			for (;shrinking;) {
				cellWidth=0;
				for (int i=0;i<alphabet.length;i++) {
					int tmp;
					if ((tmp=font.charWidth(alphabet[i]))>cellWidth) cellWidth=tmp;
				}
				cellWidth=cellWidth*12/10;
				cellHeight=font.getHeight()*12/10;
				if (cellWidth*colCount>widthWithMargin || cellHeight*(rowCount+1)>heightWithMargin) {
					int face=font.getFace();
					int style=font.getStyle();
					int size=font.getSize();
					if (style==Font.STYLE_BOLD) style=Font.STYLE_PLAIN;
					else if (face==Font.FACE_PROPORTIONAL) {
						face=Font.FACE_MONOSPACE;
						style=Font.STYLE_BOLD;
					} else if (face==Font.FACE_MONOSPACE) {
						face=Font.FACE_SYSTEM;
						style=Font.STYLE_BOLD;
					} else if (size==Font.SIZE_LARGE) {
						face=Font.FACE_PROPORTIONAL;
						size=Font.SIZE_MEDIUM;
						style=Font.STYLE_BOLD;
					} else if (size==Font.SIZE_MEDIUM) {
						face=Font.FACE_PROPORTIONAL;
						size=Font.SIZE_SMALL;
						style=Font.STYLE_BOLD;						
					} else 	{ // Rien à faire
						shrinking=false;
						cellWidth=widthWithMargin/colCount;
					}
					font=Font.getFont(face,style,size);
				} else {
					shrinking=false;
					// In both branches the cells are widened to share the whole usable width
					// evenly.
					cellWidth=widthWithMargin/colCount;
				}
			}
			/* We first prepare the buffer */
			buffer=Image.createImage(cellWidth*colCount,cellHeight*rowCount);
			Graphics buffg=buffer.getGraphics();
			buffg.setFont(font);
			for (int j=0;j<rowCount;j++) for (int k=0;k<colCount;k++) {
				char c;
				if ((c=grid[j][k])!=0) {
					if (c=='ه' || c=='ئ') {
						// À encadrer d'un seul côté
						StringBuffer sb=new StringBuffer().append(c).append('ـ');
						// Subtraction binds before the shift, so this centres the text: a 30-pixel
						// cell and 12-pixel text give an offset of 9.
						int offset=cellWidth-font.stringWidth(sb.toString())>>1;
						buffg.drawString(sb.toString(),k*cellWidth+offset,j*cellHeight,0);
					} else if (c=='ة') {
						// Avec du kashida
						StringBuffer sb=new StringBuffer().append('ـ').append(c);
						int offset=cellWidth-font.stringWidth(sb.toString())>>1;
						buffg.drawString(sb.toString(),k*cellWidth+offset,j*cellHeight,0);
					} else {
						// On trouve le décalage pour que le texte soit dans la cellule
						int offset=cellWidth-font.charWidth(c) >>1;
						buffg.drawChar(c,k*cellWidth+offset,j*cellHeight,0);
					}
				}
			}
			// The arrow uses a monospace font so that its dashes have equal widths.
			Font arrowFont=Font.getFont(Font.FACE_MONOSPACE,font.getStyle(),font.getSize());
			buffg.setFont(arrowFont);
			int x=0*cellWidth+(cellWidth-arrowFont.stringWidth("-->"))/2;
			int y=(rowCount-1)*cellHeight+(cellHeight-arrowFont.getHeight())/2;
			// Draws the delete arrow in the bottom-left cell from three dashes spaced half a dash
			// apart, with the head over the last dash.
			buffg.drawChar('-',x,y,0);
			x+=arrowFont.charWidth('-')/2;
			buffg.drawChar('-',x,y,0);
			x+=arrowFont.charWidth('-')/2;
			buffg.drawChar('-',x,y,0);
			buffg.drawChar('>',x,y,0);

			
			String space="__";			
			// Draws a bracket-shaped space symbol in the second bottom cell: a base line at two
			// thirds of the cell height with two upright ends.
			x=1*cellWidth+(cellWidth-arrowFont.stringWidth(space))/2;
			y=(rowCount-1)*cellHeight+2*cellHeight/3;
			buffg.drawLine(x,y,x+arrowFont.stringWidth(space),y);
			buffg.drawLine(x,y,x,y-cellHeight/3);
			buffg.drawLine(x+arrowFont.stringWidth(space),y,x+arrowFont.stringWidth(space),y-cellHeight/3);

			// Centres the keyboard horizontally, 10 pixels above the bottom edge; the text box
			// sits half a cell below the top.
			originX=getWidth()-(colCount*cellWidth) >> 1;
			originY=getHeight()-(rowCount*cellHeight)-10;
			rightX=getWidth()-(cellHeight/2);
			statusY=cellHeight/2;

			// The screen is cleared only on the first paint; later paints redraw just the keyboard
			// and the text box.
			g.setColor(255,255,255);
			g.fillRect(g.getClipX(),g.getClipY(),g.getClipWidth(),g.getClipHeight());
		}
		g.setFont(font);
		g.setColor(0);
		g.drawImage(buffer,originX,originY,0);
		// A single-int setColor takes 0xRRGGBB, so 255 draws the cursor frame in blue.
		g.setColor(255);
		g.drawRect(originX+cursorCol*cellWidth,originY+(cursorRow)*cellHeight,cellWidth-1,cellHeight-1);

		g.setColor(255,255,255);
		// Clears the text band first so that a shorter string leaves no old glyphs behind.
		g.fillRect(0,statusY,getWidth(),cellHeight);
		g.setColor(0);
		g.drawRect(cellHeight/2,statusY,getWidth()-cellHeight,cellHeight);
		g.drawString(text,rightX-font.stringWidth(text)-cellHeight/2,statusY,0);
	}
	protected final void keyPressed(int keyCode) {
		int gameAction=getGameAction(keyCode);
		boolean cursorMoved=false;
		int oldCursorRow=cursorRow,oldCursorCol=cursorCol;
		switch (gameAction) {
			case UP:
				// Adding rowCount-1 and taking the remainder below moves up with wraparound: row 0
				// becomes 4.
				cursorRow+=rowCount-1;
				cursorMoved=true;
				break;
			case LEFT:
				// The same trick moves left: column 6 becomes 12, then 5 after the remainder.
				cursorCol+=colCount-1;
				cursorMoved=true;
				break;
			case RIGHT:
				cursorCol+=1;
				cursorMoved=true;
				break;
			case DOWN:
				cursorRow+=1;
				cursorMoved=true;
				break;
			case FIRE:
				char c;
				// A letter cell adds its letter only while the text is under 20 characters; once
				// the text is full, letters do nothing and do not reach the empty-cell branch.
				if ((c=grid[cursorRow][cursorCol])!=0 && text.length()<20) {
					text+=c;
				} else if (c==0) {
					if (cursorCol==0 && text.length()>0)
						text=text.substring(0,text.length()-1);
					else if (cursorCol==1) text+=' ';
				}
				repaint(0,statusY,getWidth(),cellHeight);
				break;
			default: break;
		}
		// Keypad shortcuts work beside the grid: star or pound delete the last character, and 0
		// appends a space.
		switch (keyCode) {
			case KEY_STAR:
			case KEY_POUND:
				if (text.length()>0) {
					text=text.substring(0,text.length()-1);
					repaint(0,statusY,getWidth(),cellHeight);
				}
				break;
			case KEY_NUM0:
				text+=" ";
				repaint(0,statusY,getWidth(),cellHeight);
				break;
			default: break;
		}
		// The cursor wraps only after both switches have run, and the repaint bounds below use the
		// wrapped values.
		cursorRow%=rowCount;
		cursorCol%=colCount;
		if (cursorMoved) {
			int x,y,width,height;
			// Repaints the box spanning the old and new cells so the old frame is erased; wrapping
			// right from column 6 to 0 repaints the whole row.
			if (oldCursorCol<cursorCol) {
				x=originX+cellWidth*oldCursorCol;
				width=cellWidth*(cursorCol-oldCursorCol+1);
			} else {
				x=originX+cellWidth*cursorCol;
				width=cellWidth*(oldCursorCol-cursorCol+1);
			}
			if (oldCursorRow<cursorRow) {
				y=originY+cellHeight*oldCursorRow;
				height=cellHeight*(cursorRow-oldCursorRow+1);
			} else {
				y=originY+cellHeight*cursorRow;
				height=cellHeight*(oldCursorRow-cursorRow+1);
			}
			repaint(x,y,width,height);
		}
	}
	protected final void keyRepeated(int keyCode) {
		switch (getGameAction(keyCode)) {
			// A held FIRE is ignored so a letter is not typed again and again; held arrows keep
			// moving the cursor.
			case FIRE: break;
			default: keyPressed(keyCode); break;
		}
	} 
}
