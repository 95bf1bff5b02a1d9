/*
 * Polls a folder for a semicolon-separated result file, erg.csv, and shows it in a window either
 * as a scrolling table (Ergebnis) or as a bar chart of points per pair (Anzeige). All parsed rows
 * live in the shared Vector ergzeile. Rows 0 and 1 are titles, and row 1 also carries the display
 * mode and its parameters in extra fields. Row 2 is the column header and rows 3 onward are data.
 * A read timer runs readupdateAction, which calls readergebnis, picks the mode, may swap in board
 * files through readbds, and lays the table out through getbreite; a second timer runs
 * scrollupdateAction, which moves the scroll offset posyplus and repaints. Delays, font sizes, the
 * separator-line setting and the start folder come from vugraph.ini and can be written back from
 * the menu.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;

//TODO:Fehlermeldungen bei Lesefehler ausgeben es wird eine alte ergebnisliste zur Anzeige benutzt

class Vugraph2 {

	/**
	 * Bar chart of the points column with one 40-unit slot per pair in pair-number order, drawn in
	 * a fixed logical space (axis from y 370 up to 70) that is scaled to the window width.
	 */
	class Anzeige extends JPanel {
		Font fontLabel;
		/**
		 * Usable axis height in logical units; the constructor sets it to 300, matching the axis
		 * running from y 370 up to 70.
		 */
		int maxhoch;
		Font fontAxis;
		String turt;
		String titel;
		/**
		 * Lowest and highest points in tenths; paint overwrites both before using them, so these
		 * initial values have no effect.
		 */
		int minpkt = 10000000;
		int maxpkt = 0;
		int maxdif;//Differenz zwischen größten und kleisten Wert
		int ein = 1;

		/**
		 * Scans the data rows for the lowest and highest points and widens that range by 5 points
		 * on each side. It then draws the titles, the percentage grid and one colored bar per
		 * pair. The vertical scale maps only that range onto maxhoch units, so bar heights show a
		 * score's distance above the lowest one, not from zero.
		 */
		@Override
		public void paint(Graphics g) {
			super.paint(g);

			// Setting turmodus positive on each paint selects the percent scale and labels below.
			turmodus = 26;//Anzeige in Prozent
			Graphics2D g2 = (Graphics2D) g;
			maxpkt = 0;
			// The minimum starts at the 100 % value in tenths, so it never exceeds top*10 even if
			// every score is higher.
			minpkt = top*10;//Punktzahl ist noch mit Faktor 10 behaftet
			
			// Data rows start at index 3; a row whose points cell is missing or does not parse is
			// skipped by the empty catch.
			for (int i = 3; i < ergzeile.size(); i++) {
				try {
					String[] z = (String[]) ergzeile.elementAt(i);
					// pktformater expects a decimal comma: "52,3" parses to 52.3 and is kept as
					// 523 tenths.
					int pkt = (int) (10 * pktformater.parse(
							z[pktspalte].trim()).doubleValue());
					maxpkt = Math.max(maxpkt, pkt);
					minpkt = Math.min(minpkt, pkt);
				} catch (Exception e) {
					;
				}
			}//Anzahl Spalten ist gleich Anzahl Ergebniszeilen - Titel(2 Zeilen) - Kopf

			anzsp = Math.max(0, ergzeile.size() - 3);
			int gr = 50;
			// Example: scores 42,0 to 58,0 give 420 and 580, widened to 370 and 630; maxdif is
			// then 360, so faktor below is 300/360, about 0.83 units per tenth.
			minpkt = minpkt - gr;
			maxpkt = maxpkt + gr;
			maxdif = maxpkt - minpkt + 100;
			if (maxdif==30) top=maxpkt*2;

			// The horizontal scale fits the logical width into the window width less 20 px: 55
			// units of left margin, 40 per bar and the width of the axis caption. With 10 bars and
			// a 45-px caption that width is 500 units.
			double dx = (double) (vuwin.getWidth() - 20)
					/ (55 + anzsp * 40 + g2.getFontMetrics(fontLabel).stringWidth("Paarnr."));
			// Vertical scale: 300 px for maxhoch plus 100 units of margin, which is 0.75 when
			// maxhoch is 300.
			double dy = 300.0 / (maxhoch + 100);
			// With no data rows the scale stays 1:1, so the empty axes are still drawn.
			if (anzsp == 0) {
				dx = 1;
				dy = 1;
			}
			// The panel is resized during paint to the current window width and a height of 300
			// px.
			diagramm.setPreferredSize(new Dimension(vuwin.getWidth() - 10, 300));
			diagramm.setSize(new Dimension(vuwin.getWidth() - 10, 300));
			g2.setFont(fontAxis);
			g2.setColor(getBackground());
			g2.fillRect(0, 0, getWidth(), getHeight());
			g2.setColor(Color.black);
			
			g2.setFont(fontTitel);
			// Titles are drawn before scaling, so they use pixel coordinates; (width - text width)
			// * 5 / 10 is half the free space, which centers them.
			if (ergzeile.size()>2) {
			String[] z = (String[]) ergzeile.elementAt(0);
			g2.drawString(z[0].trim(), (getWidth() - g2.getFontMetrics(fontTitel).stringWidth(z[0].trim())) * 5 / 10, g2.getFontMetrics(fontTitel).getHeight());
			z = (String[]) ergzeile.elementAt(1);
			g2.drawString(z[0].trim(), (getWidth() - g2.getFontMetrics(fontTitel).stringWidth(z[0].trim()))* 5 / 10, g2.getFontMetrics(fontTitel).getHeight() * 2+2);
			}
			
			
			g2.setFont(fontAxis);
			// Everything after this call is in logical units scaled by dx and dy; the y axis runs
			// from 370 at the bottom up to 70, with an arrowhead at the top.
			g2.scale(dx, dy);
			g2.drawLine(50, 70, 50, 370);
			g2.drawLine(45, 75, 50, 70);
			g2.drawLine(55, 75, 50, 70);
			g2.drawLine(50, 370, 50 + anzsp * 40, 370);
			int v = 0;
			// faktor turns tenths above minpkt into logical units: a value v is drawn at y = 370 -
			// (v - minpkt) * faktor.
			double faktor = (double) maxhoch / maxdif;

			String beschr = "IMPs";
			if (turmodus > 0) {
				beschr = "Prozent";
			}
			g2.setFont(fontLabel);
			g2.drawString(beschr, 20, 68);
			String s1 = "Paarnr.";
			g2.drawString(s1, 55 + anzsp * 40, 390);
			if (turmodus > 0) {
				int anzlabel = 0;//Anzahl der auf der y-Achse ausgeschriebenen #% Werte
				// Main lines at every 10 percent. top is in whole points and 100 % is top*10
				// tenths, so i*top tenths is i*10 %. With top 60, i = 5 gives 300 tenths, the 50 %
				// line. A line is drawn only above minpkt and at least 10 units below the axis
				// top.
				for (int i = 1; i < 10; i++) {
					g2.setStroke(new BasicStroke(1));
					if (((i * top - minpkt)>0) && ((i * top - minpkt) * faktor < (maxhoch - 10) )) {
						g2.drawLine(50, (int) (370 - (i * top - minpkt) * faktor), 50 + anzsp * 40, (int) (370 - (i * top - minpkt) * faktor));
						String s = i*10 + " %";
						g2.drawString(s, 50 - g2.getFontMetrics(fontLabel).stringWidth(s), (int) (375 - (i * top - minpkt) * faktor));
						anzlabel++;
					}
				}
				g2.setColor(Color.blue);
				// Blue lines at 5, 15, … 95 percent, i*top/10 tenths. Their labels are written
				// only when fewer than two 10-percent labels fitted, so a narrow range still gets
				// some labels.
				for (int i = 5; i < 100; i = i + 10) {
					g2.setStroke(new BasicStroke((float) 0.8));
					if (((i*top/10-minpkt)>0) && ((i*top/10-minpkt) * faktor < (maxhoch - 10) )) {
						g2.drawLine(51, (int) (370 - (i*top/10.0 - minpkt) * faktor), 50 + anzsp * 40, (int) (370 - (i*top/10.0 - minpkt) * faktor));
						if (anzlabel<2) {
						String s = i + " %";
						g2.drawString(s, 50 - g2.getFontMetrics(fontLabel).stringWidth(s), (int) (375 - (i *top/10 - minpkt) * faktor));
						}
					}
				}
				g2.setColor(Color.lightGray);
				// Light-gray lines at every whole percent that is not a multiple of 5.
				for (int i = 1; i < 100; i++) {
					g2.setStroke(new BasicStroke((float) 0.1));
					if ((i %5)!=0 && ((i * top/10 - minpkt)>0) && ((i * top/10 - minpkt) * faktor < (maxhoch - 10))) {
						g2.drawLine(51, (int) (370 - (i*top/10.0 - minpkt) * faktor), 50 + anzsp * 40, (int) (370 - (i*top/10.0 - minpkt) * faktor));
					}
				}
				

				
			} else {
				// IMPs scale: a black line with a label in whole units (tenths / 10) at each
				// multiple of 100 tenths inside the range.
				for (int i = minpkt / 100 * 100; i <= maxpkt; i = i + 100) {
					g2.setStroke(new BasicStroke(1));
					if (((i - minpkt) * faktor > 0) && ((i - minpkt) * faktor < (maxhoch - 10))) {
						g2.drawLine(50, (int) (370 - (i - minpkt) * faktor), 50 + anzsp * 40, (int) (370 - (i - minpkt) * faktor));
						s1 = i /10 + "";
						g2.drawString(s1, 20, (int) (375 - (i - minpkt) * faktor));
					}
				}
				g2.setColor(Color.darkGray);
				// Dark-gray lines sit halfway between those, 50 tenths off. They start one step
				// lower so the first half step below the range is not missed.
				for (int i = (minpkt / 100 - 1)*100 - 50; i <= maxpkt; i = i + 100) {
					g2.setStroke(new BasicStroke((float) 0.8));
					if (((i - minpkt) * faktor > 0) && ((i - minpkt) * faktor < (maxhoch - 10))) {
						g2.drawLine(51, (int) (370 - (i - minpkt) * faktor), 50 + anzsp * 40, (int) (370 - (i - minpkt) * faktor));
					}
				}
				g2.setColor(Color.lightGray);
				// Light-gray lines every 10 tenths, skipping multiples of 50 that already have a
				// line.
				for (int i = (minpkt / 100 - 1)*100 - 10; i <= maxpkt; i = i + 10) {
					if ((i %50)==0 ) continue;
					g2.setStroke(new BasicStroke((float) 0.1));
					if (((i - minpkt) * faktor > 0) && ((i - minpkt) * faktor < (maxhoch - 10))) {
						g2.drawLine(51, (int) (370 - (i - minpkt) * faktor), 50 + anzsp * 40, (int) (370 - (i - minpkt) * faktor));
					}
				}
			}

			//Aufzeichnen der Balkendiagramme
			for (int j = 0; j <= maxpnr; j++) {
				// paarzeile has one entry per data row, so its index plus 3 is the ergzeile row.
				// Looping j over pair numbers and skipping absent ones places the bars in
				// ascending pair order without gaps, and v counts the filled slots. A pair number
				// listed twice gets a bar only for its first row.
				int z = paarzeile.indexOf(new Integer(j));
				int pkt = 0;
				if (z >= 0) {
					try {                                        			
						String[] p = (String[]) ergzeile.elementAt(z + 3);
						pkt = (int) (10 * pktformater.parse(p[pktspalte]
								.trim()).doubleValue());                      
					} catch (Exception e) {
						;
					}
					// Column 0 is the place, either a number or a shared range "a/b"; for "4/5"
					// platz becomes 4 and platz2 5, otherwise platz2 stays 0.
					String platz = ((String[]) ergzeile.elementAt(z + 3))[0]
							.trim();
					String platz2 = "0";
					if (platz.indexOf("/") >= 0) {
						platz2 = platz.substring(platz.indexOf("/") + 1);
						platz = platz.substring(0, platz.indexOf("/"));
					}
					int iplatz = Integer.parseInt(platz);
					int iplatz2 = Integer.parseInt(platz2);
					// Place 1 is green, places 2 and 3 yellow, the last place (maxpaare, set in
					// readupdateAction) red, and every other place gray.
					if (iplatz < 2) {
						g2.setColor(Color.green);
					} else if (iplatz < 4) {
						g2.setColor(Color.yellow);
					} else if (iplatz == maxpaare || iplatz2 == maxpaare) {
						g2.setColor(Color.red);
					} else {
						g2.setColor(Color.gray);
					}
					// Percent bars rise from the axis by their score above minpkt: 580 with minpkt
					// 370 and faktor 0.83 is 175 units high, its top at y 195.
					if (turmodus>0) {
						g2.fillRect(55 + 40 * v, (int)(370 - (pkt - minpkt)*faktor) , 30, (int)((pkt-minpkt)*faktor));
					} else  {
						if (pkt>0) 	g2.fillRect(55 + 40 * v, (int)(370 - (pkt - minpkt)*faktor) , 30, (int)((pkt+1)*faktor));
						if (pkt==0) g2.fillRect(55 + 40 * v, (int)(369 - (0 - minpkt)*faktor) , 30, 2);
						if (pkt<0) {
							g2.fillRect(55 + 40 * v, (int)(370 - (0 - minpkt)*faktor) , 30, (int)((-1*pkt+1)*faktor));
							}
						
					}
					g2.setColor(Color.black);
					// The pair number is right-aligned to x 80 + 40 * v, 5 units left of the bar's
					// right edge at 55 + 40 * v + 30.
					String z2=j+"";
					g2.drawString(z2, 80 + 40 * v
							- g2.getFontMetrics().stringWidth(z2), 390);
					v++;
				}
			}

		}

		/**
		 * top starts at 0 until a mode-5 file supplies it in field 4 of row 1.
		 */
		Anzeige() {
			top = 0;
			fontLabel = fontTitel;
			fontAxis = fontZeile;
			anzsp = Math.max(0, ergzeile.size() - 3);
			maxhoch = 300;
			setBackground(Color.white);
			Dimension dim = new Dimension();
			dim.height = 300;
			dim.width = 800;
			setPreferredSize(dim);
		}
	}

	/**
	 * Table view: draws the two titles, the header row and the data rows at the column positions
	 * from getbreite, shifted up by posyplus pixels to scroll. Markup in square brackets inside
	 * cells sets alignment, spans and colors and is stripped before the text is drawn.
	 */
	class Ergebnis extends JPanel {
		String hstr;
		/**
		 * Left offset that centers the table under a title wider than it: (title width - table
		 * width) / 2.
		 */
		int posx0 = 0;

		@Override
		public void paint(Graphics g) {
			super.paint(g);

			if (ergzeile.size() < 3)
				return;//es gibt noch keine Ergebnisliste bestehend aus Titel(2 Zeilen) und Spaltendefinition(1 Zeile);
			Graphics2D g2 = (Graphics2D) g;
			String[] z = null;
			int breite = 0;
			breite = g2.getFontMetrics(fontTitel).stringWidth(
					((String[]) ergzeile.elementAt(0))[0].trim());
			// The layout is recomputed only when the content pane has changed size since the last
			// pass or a new board has been loaded (neubd); otherwise the column arrays from the
			// previous getbreite call are reused.
			if (conp.getSize().height != anzdim.height
					|| conp.getSize().width != anzdim.width || neubd) {
				int breite2 = getbreite(g2);
				breite = Math.max(breite2, g2.getFontMetrics(fontTitel)
						.stringWidth(((String[]) ergzeile.elementAt(0))[0].trim()));
				breite = Math.max(breite, g2.getFontMetrics(fontTitel)
						.stringWidth(((String[]) ergzeile.elementAt(1))[0].trim()));
				posx0 = (breite - breite2) / 2;
				System.out.println("Breite:" + breite + "TAbelle" + breite2
						+ "DIf" + posx0);
				anzdim = conp.getSize();
				// The panel takes the table or title width. Its height covers all rows plus both
				// titles but is capped at the content pane height, so a longer list is shown by
				// scrolling, not by a taller panel.
				scrollliste.setSize(
						breite,
						Math.min(conp.getHeight(),
								(ergzeile.size() - 2)
										* (g2.getFontMetrics(fontKlein)
												.getHeight() + 2) + 15
										+ g2.getFontMetrics(fontTitel)
												.getHeight() * 2));
				scrollliste
						.setPreferredSize(new Dimension(
								breite,
								Math.min(
										conp.getHeight(),
										(ergzeile.size() - 2)
												* (g2.getFontMetrics(fontKlein)
														.getHeight() + 2)
												+ g2.getFontMetrics(fontTitel)
														.getHeight()
												* 2 + 15)));
				scrollliste.revalidate();
			}
			

			
			g2.setColor(Color.black);
			g2.setFont(fontTitel);
			if (ergzeile.size()>1) {
			z = (String[]) ergzeile.elementAt(0);
			g2.drawString(
					z[0].trim(),
					(breite - g2.getFontMetrics(fontTitel).stringWidth(
							z[0].trim())) / 2,
					g2.getFontMetrics(fontTitel).getHeight());
            z = (String[]) ergzeile.elementAt(1);
		    // The second title is centered over the table width, which ends at the right edge of
		    // the last column; *5/10 halves the free space.
		    g2.drawString(
					z[0].trim(),
					(posx[anzspalten-1]+spaltenbreite[anzspalten-1]-g2.getFontMetrics(fontTitel).stringWidth(z[0].trim()))*5/10,
					g2.getFontMetrics(fontTitel).getHeight()*2+2);

			}
			
			int toppos=g2.getFontMetrics(fontTitel).getHeight() * 2+10;//in dieser Zeile startet der Kopf
			if (ergzeile.size()>2) {
			z = (String[]) ergzeile.elementAt(2);
            g2.setColor(Color.black);
			String halign = "10";
            g2.setFont(fontKlein);
			int posindex=0;//spaltenindex
			// pnrspalte is rebuilt from the header on every paint and takes the first header field
			// containing "Paar-Nr.".
			pnrspalte=-1;
			for (int i = 0; i < z.length; i++) {
				// halign is a tenths factor applied to the free space in the cell: "10"
				// right-aligns, "5" centers, "0" left-aligns. With a 100-px cell and 40-px text,
				// the text starts 60, 30 or 0 px in.
				halign = "10";//right
				// Only the "Namen"/"[l]"/"Kontrakt" test is guarded by the null check; the "[c]"
				// and "Paar-Nr." tests below run regardless of it.
				if (z != null)
					if (z[i].indexOf("Namen") >= 0
							|| (z[i].indexOf("[l]") >= 0) || (z[i].indexOf("Kontrakt") >= 0))
						halign = "0";//left
					if (z[i].indexOf("[c]") >= 0)
						halign = "5";//center
					if (z[i].indexOf("Paar-Nr.")>=0 && pnrspalte==-1) pnrspalte=i;
				hstr = z[i].trim();

				// [colN] makes the header field span N expanded columns; posindex walks the
				// expanded column arrays while i walks the header fields.
				int keypos = hstr.indexOf("[col");
				int keypos2;
				int spanw=1;//Anzahl der Spalten die für dieses Feld zusammengefaßt werden sollen
				if (keypos >= 0) {
					keypos2 = hstr.indexOf("]", keypos);
					String vstr = hstr.substring(keypos + 4, keypos2);
					spanw = Integer.parseInt(vstr);
				} 
				
				// The span width includes the gaps between joined columns: [col2] over widths 40
				// and 60 with abstand 10 gives 110.
				int w=spaltenbreite[posindex];//Breite der zusammengefaßten Spalte
				for (int k=1;k<spanw;k++) {
					w=w+spaltenbreite[posindex+k]+abstand;
				}

				// [C:n] fills the cell background with new Color(n), where n is a decimal integer
				// packing red, green and blue.
				if (hstr.indexOf("[C:") >= 0) {
					int cpos = hstr.indexOf("[C:");
					int epos = hstr.indexOf("]", cpos);
					if (cpos >= 0) {
						String vstr = hstr.substring(cpos + 3, epos);
						Color hc = new Color(Integer.parseInt(vstr));
						g2.setColor(hc);
						g2.fillRect(posx0+posx[posindex], toppos, w,
								g2.getFontMetrics(fontKlein).getHeight());
					}
				}
				// Kopfzeile
				g2.setColor(Color.black);
				
				// [FC:n] sets the text color the same way; the color goes back to black before
				// each field.
				if (hstr.indexOf("[FC:") >= 0) {
					int cpos = hstr.indexOf("[FC:");
					if (cpos >= 0) {
					int epos = hstr.indexOf("]", cpos);
					String vstr = hstr.substring(cpos + 4, epos);
					Color hc = new Color(Integer.parseInt(vstr));
					g2.setColor(hc);
					}
				}
				 				
				// Removes every bracketed tag; each [ is expected to have a ] after it.
				while (hstr.indexOf("[") >= 0) {
					keypos = hstr.indexOf("[");
					keypos2 = hstr.indexOf("]", keypos);
					if (keypos >= 0)
						hstr = hstr.substring(0, keypos)
								+ hstr.substring(keypos2 + 1);
				}
				hstr = hstr.trim();
				// The header baseline is toppos plus one fontKlein line height.
				g2.drawString(hstr,
						posx0+posx[posindex]	+ ((w - g2.getFontMetrics(fontKlein).stringWidth(hstr)) * Integer.parseInt(halign)) / 10,
						toppos+g2.getFontMetrics(fontKlein).getHeight());
				posindex=posindex+spanw;
			}
			g2.setFont(fontZeile);
			int posy = -1;
			
			boolean anzeigeok=true;
			// i counts all data rows and posy only the drawn ones, so rows hidden in group mode
			// leave no gaps.
			for (int i = 0; i < ergzeile.size()-3; i++) {
				String[] zeile = (String[]) ergzeile.elementAt(i + 3);
				posindex = 0;
               // Group mode shows only rows whose pair number divided by 100 equals zeigegr *
               // spalten + firstscrollgr. Pair 305 is in group 3, which is shown when zeigegr is
               // 1, spalten 1 and firstscrollgr 2. A pair number that fails to parse leaves
               // anzeigeok as it was for the previous row.
               if (modus==3) {
			      try {
                      //in diesem Modus nur Gruppe (Tischnummer/Gruppengröße anzeigen
            	      if (pnrspalte>=0 && pnrspalte <zeile.length) {
				      int gruppe=Integer.parseInt(zeile[pnrspalte])/100;
            
				     anzeigeok=(gruppe==zeigegr*spalten+firstscrollgr);
            	      }
			     } catch (NumberFormatException nfe) {;};
               }
				if (!(modus==3&&anzeigeok==false)) {
				posy++;
				for (int k = 0; k < zeile.length; k++) {
					halign = "10";
					// Alignment starts from the header field behind this expanded column
					// (kopfindex) and is then overridden by [l], [c] or [r] in the cell itself.
					if (z != null)
						if (z[kopfindex[posindex]].indexOf("Namen") >= 0
								|| (z[kopfindex[posindex]].indexOf("[l]") >= 0)
								|| (z[kopfindex[posindex]].indexOf("Kontrakt") >= 0))
							halign = "0";
						if (z[kopfindex[posindex]].indexOf("[c]") >= 0)
							halign = "5";
					hstr = zeile[k].trim();
					if (hstr.indexOf("[l]") >= 0)
						halign = "0";
					if (hstr.indexOf("[c]") >= 0)
						halign = "5";
					if (hstr.indexOf("[r]") >= 0)
						halign = "10";
					if (hstr.indexOf("[C:") >= 0) {
						int cpos = hstr.indexOf("[C:");
						int epos = hstr.indexOf("]", cpos);
						if (cpos >= 0) {
							String vstr = hstr.substring(cpos + 3, epos);
							Color hc = new Color(Integer.parseInt(vstr));
							g2.setColor(hc);
							// Rows that have scrolled up into the header area, or lie below the
							// panel, are skipped. A row counts as in the header area unless its
							// position minus posyplus is more than one line height plus 7. Rows
							// are spaced by the fontKlein height plus 2 px.
							if (((posy + 2)
									* (g2.getFontMetrics(fontKlein).getHeight() + 2)
									- posyplus > g2
									.getFontMetrics(fontKlein).getHeight() + 7)
									&& (posy + 1)
											* (g2.getFontMetrics(fontKlein)
													.getHeight() + 2) - posyplus < getHeight())
								g2.fillRect(
										posx0 + posx[posindex],
										(posy + 1)
										* (g2
												.getFontMetrics(fontKlein)
												.getHeight()+2)-posyplus+10+toppos,
										spaltenbreite[posindex],
										g2.getFontMetrics(fontKlein)
												.getHeight() + 2);
						}
					}
					g2.setColor(Color.darkGray);
					// A separator follows every fifth data row, counted over all rows including
					// hidden ones. It runs from posx0 to the right edge of the column at index
					// zeile.length - 1.
					if (i % 5 == 4 && linemodus) {
						if (((posy + 2)
								* (g2.getFontMetrics(fontKlein).getHeight() + 2) - posyplus > g2
								.getFontMetrics(fontKlein).getHeight() + 7)
								&& (posy + 1)
										* (g2.getFontMetrics(fontKlein)
												.getHeight() + 2) - posyplus < getHeight())
							g2.drawLine(posx0,(posy + 2) * (g2.getFontMetrics(fontKlein).getHeight() + 2) - posyplus + 9+toppos,
									posx0+posx[zeile.length-1]+spaltenbreite[zeile.length-1], (posy + 2)
									* (g2.getFontMetrics(fontKlein).getHeight() + 2) - posyplus + 9+toppos);
					}
					g2.setColor(Color.black);
					
					if (hstr.indexOf("[FC:") >= 0) {
						int cpos = hstr.indexOf("[FC:");
						if (cpos >= 0) {
						int epos = hstr.indexOf("]", cpos);
						String vstr = hstr.substring(cpos + 4, epos);
						Color hc = new Color(Integer.parseInt(vstr));
						g2.setColor(hc);
						}
					}
					// The span is read from the raw cell so that the next cell lands at posindex +
					// N.
					int keypos = zeile[k].indexOf("[col");
					int keypos2;
					int spanw=1;
					if (keypos >= 0) {
						keypos2 = zeile[k].indexOf("]", keypos);
						String vstr = zeile[k].substring(keypos + 4, keypos2);
						spanw = Integer.parseInt(vstr);
					}                                                    
				 
					while (hstr.indexOf("[") >= 0) {
						keypos = hstr.indexOf("[");
						keypos2 = hstr.indexOf("]", keypos);
						if (keypos >= 0)
							hstr = hstr.substring(0, keypos)
									+ hstr.substring(keypos2 + 1);
					}
					hstr = hstr.trim();
					// Row baseline is (posy + 2) * (line height + 2) + 5 + toppos - posyplus; with
					// a 17-px line, toppos 48 and posyplus 0, the first row sits at 91.
					if (((posy + 2) * (g2.getFontMetrics(fontKlein).getHeight() + 2) - posyplus > g2
							.getFontMetrics(fontKlein).getHeight() + 7)
							&& (posy
									* (g2.getFontMetrics(fontKlein).getHeight() + 2) - posyplus + 5+toppos < getHeight()))
						g2.drawString(
								hstr,
								posx0+posx[posindex]
								   + ((spaltenbreite[posindex] - g2.getFontMetrics(fontZeile)
										.stringWidth(hstr)) * Integer.parseInt(halign) / 10),
								(posy + 2)
										* (g2.getFontMetrics(fontKlein).getHeight() + 2)+5 +toppos - posyplus);
					posindex=posindex+spanw;
				}
				
			}
			}
			
           // Resets the scroll offset in three cases: group mode is active, the last row has
           // scrolled into view, or the whole list fits in the content pane. The timer then waits
           // 4 s, and its next tick moves on to the next group or board in those modes. Because
           // group mode resets on every paint, each group is shown from its top without scrolling
           // through it.
           if ((modus==3) || (ergzeile.size()-1)*(g2.getFontMetrics(fontKlein).getHeight() + 2)-posyplus+7+toppos < getHeight() || 
        		   ((ergzeile.size()-2)*(g2.getFontMetrics(fontKlein).getHeight() + 2)+5+toppos < conp.getHeight())  ) { //Durchscrollen beginnt von vorne
           	posyplus=0;
           	if (scrolltimer!=null) {
           		scrolltimer.setInitialDelay(4000);
           		scrolltimer.restart();
           	}
           }
			

		}}

		/**
		 * anzspalten stays 0 until getbreite counts the header columns.
		 */
		Ergebnis() {
			anzspalten = 0;
			setBackground(Color.white);
		}
	}

	/**
	 * Label with an opaque white background in the row font; both constructors set the same look,
	 * one of them with a horizontal alignment.
	 */
	class LLabel extends JLabel {

		LLabel(String text, int align) {
			super(text, align);
			setOpaque(true);
			setBackground(Color.white);
			setFont(fontZeile);

		}

		LLabel(String text) {
			super(text);
			setOpaque(true);
			setBackground(Color.white);
			setFont(fontZeile);

		}

	}

	/**
	 * readupdateAction does nothing while readok is false or change is non-zero.
	 */
	boolean readok=true;
	int change=0;//Angabe ob eine Neuanzeige sinnvoll ist
	Action readupdateAction;
    Action scrollupdateAction;
	
    
	int ende = 0;
	/**
	 * Rows of the current file, each a String[] of its ';' fields: rows 0 and 1 are titles, 2 the
	 * header, 3 onward data. readergebnis and readbds replace the whole Vector rather than editing
	 * it.
	 */
	Vector ergzeile ;
	Font fontTitel;
	Font fontZeile;
	Font fontKlein;

	JScrollPane sc;
	String leseordner = null;
	String saveordner = null;
	int anzzeilen;
	int zeileh;
	Dimension[] spalte;
	/**
	 * Drives scrollupdateAction; its delay is the one for the current mode.
	 */
	Timer scrolltimer;
	LLabel[][] lerg;
	Dimension scdim;
	int modus;//Modus gibt an, welche Anzeigeart verwendet werden soll 0,1,2 wie modusdef,3 Gruppenmodus, 4 BoardModus, 5 Diagram
	int modusalt = 1; // benötigt wenn modus geändert wurde um zum alten Modus zurückkehren zu können
	LLabel[] labels;
	JLabel headerLabel;
	JLabel footerLabel;
	Dimension screenSize;
	JFrame vuwin;
	int anzgrscroll = 0;//1/gruppe, 2/gruppe , 3/gruppe,4/Gruppe
	int zeigegr = 0;//angezeigte Gruppe
	int maxvis = 0;//Zählvariable um zum n-ten Element Vis zu setzen
	int anzvis = 0;//Anzahl der zu einem Zeitpunkt anzuzeigenden Teilnehmer
	JMenuItem mi0;
	JMenuItem mi1;
	/**
	 * Current scroll delays in ms per mode (0 block, 1 running text, 3 group, 4 board); the
	 * delayini values are the start values from vugraph.ini that the "Startwert" item restores.
	 */
	int delay0=6000;
	int delay1=20;
	int delay3=6000;
	int delay4=80;//Diagramm
	int delayini0=6000;
	int delayini1=20;
	int delayini3=6000;
	int delayini4=80;

	int spalten = 1;//Anzahl der Spalten wenn ein Teilnehmer durchscrollt
	int firstscrollgr=0;//erste Gruppenzahl ab der ein Teilnehmer gruppenweise durchscrollt werden kann
	int anzboards=0;
	int aktboard=0;
	int startboard=0;
	String titel2="";
	GridBagLayout gb;
	int pnrspalte = 0;//wenn im Kopf paarnr. steht ist die Spalte,diese Paarnr. finden sich im Diagram wieder
	int readsec = 60;//Zeit zwischen zwei fileReads in Zehntelsekunden
	int fontgr1 = 15; // Standardschriftgröße für den Titel
	int fontgr2 = 12; // Standardschriftgröße für Ergebniszeilen im Scrollmode
	int fontgr3 = 14; // Standardschriftgröße für Kopfzeile
	int turmodus = 0;// 0:imps, >0:Prozent
	/**
	 * Pair number of each data row, index i belonging to ergzeile row i + 3, or -1 where a row has
	 * none; the chart finds rows by pair number through it.
	 */
	Vector paarzeile = new Vector();
	int aktdurch = 1;
	int pktspalte = 4;//Index der Spalte die die Punktzahl enthält
	/**
	 * Scroll offset in pixels subtracted from every row position; 0 means the list is at its
	 * start, which scrollupdateAction takes as the signal to pause and advance.
	 */
	int posyplus = 1;//Versatz für überhohe Listen
	int maxpaare; //bei wievielen Paaren schlecht abgeschnitten wird
	/**
	 * Highest pair number read so far; the chart loop runs from 0 up to it.
	 */
	int maxpnr=0;
	Anzeige diagramm;
	Ergebnis scrollliste;
	int anzsp = 0;
	DecimalFormat pktformater;
	int top=0;//in modus 5 der Punktewert der mit 100% dargestellt werden soll
	int[] spaltenbreite;//Breite der Spalten
	int anzspalten;//Anzahl Spalten auf die sich z.b. eine Ergebniszeile aufteilt
	int[] posx;//Spaltenposition
	int abstand=10;//Horizonatler Abstand zwischen den Zellen
	
	Container conp;
	int[] kopfindex;//Indizierung wenn in einer Zeile col geschrieben wird oder zusammenhängende Felder auf Doppelfelder führen z.b. auf vor/nach 1. Runde. kopfindex
	Dimension anzdim = new Dimension();//zwischespeicherung der Listenbilddimension
	
	boolean linemodus=true;
	String titelzeile;
	/**
	 * Set by readbds so that the next table paint recomputes the column layout.
	 */
	boolean neubd=false;
	String home="";//wird im Konstruktor gefüllt
	int kodierung = 1;//1: Ergebnisdatei in utf-8, sonst Standardkodierung
	
	/**
	 * Builds the window, loads settings, creates both panels and starts the file-read timer. The
	 * scroll timer is created last and only runs once a read restarts it.
	 */
	Vugraph2() {
		vuwin = new JFrame("Vugraph");
		screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The window fills the left half of the screen at full height less 20 px.
		vuwin.setBounds(0, 0,screenSize.width/2,screenSize.height-20);
		conp = new JPanel();
		conp.setBackground(Color.white);
		vuwin.setContentPane(conp);
//		Startmodus
		modus = 1;
//		Vector zur Aufnahme der Ergebniszeilen
		ergzeile=new Vector();
		// Points are written with a decimal comma, one decimal and a space as grouping separator,
		// so "12,5" parses to 12.5.
		pktformater=new DecimalFormat("#0.0");
		pktformater.setMaximumFractionDigits(1);pktformater.setMinimumFractionDigits(1);
		DecimalFormatSymbols dfo=pktformater.getDecimalFormatSymbols();
		dfo.setGroupingSeparator(' ');dfo.setDecimalSeparator(',');
		pktformater.setDecimalFormatSymbols(dfo);
		
		// Beenden
		WindowAdapter qwlistener = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}

			public void windowOpened(WindowEvent e) {
			}

			public void windowActivated(WindowEvent e) {
			}
		};


		home=System.getProperty("user.dir");

		// Settings must be loaded first, because the delays, fonts and saveordner below depend on
		// them.
		getStartProperty(); 
		delay0=delayini0;
		delay1=delayini1;
		delay3=delayini3;
		delay4=delayini4;
		
		fontTitel = new Font("Arial", Font.BOLD, fontgr1);
		fontZeile = new Font("Arial", Font.BOLD, fontgr2);
		fontKlein = new Font("Arial", Font.BOLD, fontgr3);
		// If the path contains "vugraph", saveordner becomes the nearest folder named exactly
		// "vugraph" at or above it; otherwise, or if no such folder exists, it is the folder itself.
		File f=new File(leseordner);
		if (leseordner.indexOf("vugraph")>=0	){
			while (f.getName().equals("vugraph")==false && f.getParent()!=null) {
				saveordner=f.getParent();
				f=new File(saveordner);
			}
			if (f.getName().equals("vugraph")==false) f=new File(leseordner);
		}
		saveordner=f.getPath();
		vuwin.addWindowListener(qwlistener);
		vuwin.setJMenuBar(getMenu());
		JPanel tp = new JPanel();
		GridBagLayout tlay = new GridBagLayout();
		GridBagConstraints tvf = new GridBagConstraints();
		tp.setOpaque(true);
		tp.setBackground(Color.white);
	
		scrollliste = new Ergebnis();
	    scrollliste.setPreferredSize(new Dimension(450, 600));

		GridBagLayout dlay = new GridBagLayout();
		GridBagConstraints dvf = new GridBagConstraints();
		diagramm = new Anzeige();
		diagramm.setPreferredSize(new Dimension(800, 300));

		tvf.gridx = 0;
		tvf.gridy = 0;
		tvf.anchor = GridBagConstraints.WEST;
		tlay.setConstraints(diagramm, tvf);
		tp.add(diagramm);

		tvf.gridx = 0;
		tvf.gridy = 1;
		tlay.setConstraints(scrollliste, tvf);
		tp.add(scrollliste);

		conp.add(tp);
		vuwin.setVisible(true);

		//update-Action
		readupdateAction = new AbstractAction() {
			// Runs on each read-timer tick. readergebnis deletes erg.csv after a successful read,
			// so a tick with no new file returns early and the last list stays on screen.
			public void actionPerformed(ActionEvent e) {
               if (readok==false) return;
			   if (change!=0) return;//es ist schon eine Änderung vorhanden und eine zeitgesteuerte Neuanzeige ist nicht angebracht
				File file = new File(leseordner + "/erg.csv");
				if (readergebnis(file) != true) return;//kein Ergebnis wird nicht bearbeitet
				scrolltimer.stop();
				anzgrscroll = 1;
				String[] z;
				
				// Finds the points and pair-number columns in the header again; the last matching
				// field wins.
				z = (String[]) ergzeile.elementAt(2);
				for (int i2 = 0; i2 < z.length; i2++) {
					if (z[i2].indexOf("Punkte") >= 0)
						pktspalte = i2;
					if (z[i2].indexOf("Paar-Nr.") >= 0)
						pnrspalte = i2;
				}
                // Row 1's second field is the display mode and fields 2 to 4 are its parameters; a
                // row 1 with only one field returns to the previous mode.
                z=(String[]) ergzeile.elementAt(1);
				anzboards=0;
				aktboard=0;
                if (z.length>1 ) {
                	if (z[1].length()>0) {
					modusalt=modus;
					modus=Integer.parseInt(z[1]);
					anzvis = 0;
					zeigegr=0;
					spalten=1;//nur noch zur Sicherheit
					if (modus==5) {
						diagramm.setVisible(true);
						scrollliste.setVisible(false);
						// Diagram mode: field 4 is top, the points value shown as 100 %. maxpaare
						// becomes the largest place number, using the upper end of a shared "a/b"
						// place.
						if (z.length>4 && z[4].length()>0) top=Integer.parseInt(z[4]);
				      maxpaare=0;
				      for (int i=3;i<ergzeile.size();i++)	{	
						if (((String[]) ergzeile.elementAt(i))[0].length()>0) {
					      String platz=((String[]) ergzeile.elementAt(i))[0].trim();
					      if (platz.indexOf("/")>=0) platz=platz.substring(platz.indexOf("/")+1);
					      maxpaare=Math.max(maxpaare, Integer.parseInt(platz));
						}
				      }
					} else {
						diagramm.setVisible(false);
						scrollliste.setVisible(true);						
						paarzeile.clear();
					}
					// Board mode: field 2 is the number of boards, field 3 the first board
					// (1-based) and field 4 top. aktboard is kept 0-based, and /x in titelzeile is
					// later replaced by the board number.
					if (modus==4) {
						if (z.length>2 && z[2].length()>0) anzboards=Integer.parseInt(z[2]);
						if (z.length>3 && z[3].length()>0) startboard=Integer.parseInt(z[3]);
						if (z.length>4 && z[4].length()>0) top=Integer.parseInt(z[4]);
						aktboard=startboard-1;
						titelzeile=z[0]+"Board /x";
						mi0.setEnabled(false);
						mi1.setEnabled(false);
						scrolltimer.setDelay(delay4);
						scrolltimer.setInitialDelay(6000);
						scrolltimer.restart();
					}								
					 else if (modus==3) {
           			 if (z.length>3 && z[3].length()>0) spalten=Integer.parseInt(z[3]);
           			mi0.setEnabled(false);
        			mi1.setEnabled(false);
        			scrolltimer.setDelay(delay3);
        			scrolltimer.setInitialDelay(60);
        			scrolltimer.restart();
           			if (z.length>2 && z[2].length()>0) anzgrscroll=Integer.parseInt(z[2]);
           			if (z.length>4 && z[4].length()>0) firstscrollgr=Integer.parseInt(z[4]);
          			} else {
           			 if (z.length>2 && z[2].length()>0) anzboards=Integer.parseInt(z[2]);
           			 if (z.length>3 && z[3].length()>0) {
           				 int startbd=2*Integer.parseInt(z[3]);
           			 }
              		 titelzeile=z[0]+"Board /x";
             		 aktboard=0;
    				 mi0.setEnabled(true);
    				 mi1.setEnabled(true);
    				 if (modus==0) scrolltimer.setDelay(delay0); else scrolltimer.setDelay(delay1);
     				 scrolltimer.setInitialDelay(60);
    				 scrolltimer.restart();
 
          			}
                	}
                } else {
                	// Without a mode field the previous mode and its panel come back.
                	modus=modusalt;
                	if (modus==5) {
    					diagramm.setVisible(true);
    					scrollliste.setVisible(false);	
                	} else {
    					diagramm.setVisible(false);
    					scrollliste.setVisible(true);						
    					diagramm.setPreferredSize(new Dimension(0,0));
                	}
      				mi0.setEnabled(true);
    				 mi1.setEnabled(true);
    				 if (modus==0) scrolltimer.setDelay(delay0); else scrolltimer.setDelay(delay1);
     				 scrolltimer.restart();
                
                }
				anzzeilen = ergzeile.size() - 1;

				scrolltimer.restart();
				// With boards configured, the first board file is loaded now, replacing the data
				// rows.
				if (anzboards>0) readbds(aktboard);
                
				// Lays the table out right away with a Graphics from the panel, so sizes are
				// correct before the repaint; the Graphics is disposed afterwards.
				Graphics2D g2 = (Graphics2D) scrollliste.getGraphics();					
                int breite2 = getbreite(g2);
				anzdim=new Dimension(breite2,Math.min(conp.getHeight(),(ergzeile.size()-2)*(g2.getFontMetrics(fontKlein).getHeight()+2)+15+g2.getFontMetrics(fontTitel).getHeight()*2));
				scrollliste.setSize(breite2,Math.min(conp.getHeight(),(ergzeile.size()-2)*(g2.getFontMetrics(fontKlein).getHeight()+2)+g2.getFontMetrics(fontTitel).getHeight()*2+15));
				scrollliste.setPreferredSize(new Dimension(breite2,Math.min(conp.getHeight(),(ergzeile.size()-2)*(g2.getFontMetrics(fontKlein).getHeight()+2)+g2.getFontMetrics(fontTitel).getHeight()*2+15)));	
				g2.dispose();
				scrollliste.validate();
				scrollliste.repaint();
                if (modus==5) diagramm.repaint();
			}
		};
		
		//Update Action der scrollliste 
		scrollupdateAction = new AbstractAction() {
			// Runs on each scroll tick. At the start of the list it sets a 4-s pause, then either
			// moves to the next group (modulo anzgrscroll) in group mode or loads the next board
			// file in board mode.
			public void actionPerformed(ActionEvent e) {
				if (posyplus==0) {
		           	scrolltimer.setInitialDelay(4000);
		           	scrolltimer.restart();
					if (modus==3) {
						zeigegr=(zeigegr+1)%anzgrscroll;
					}
                   if (modus==4) {
                	   aktboard=aktboard+1;
                	   // aktboard cycles from startboard - 1 to anzboards + startboard - 2: with
                	   // startboard 3 and 4 boards it takes 2, 3, 4, 5, that is files bd3 to bd6.
                	   if (aktboard>=anzboards+startboard-1) aktboard=startboard-1;
                	   readbds(aktboard);
                   }	
				}
                // Each tick scrolls one pixel, in block mode (modus 0) 20 rows more.
                if (modus==0) posyplus+=20*(scrollliste.getFontMetrics(fontKlein).getHeight()+2);
                posyplus++;
				scrollliste.repaint();
			}
		};
		
		// readsec is in tenths of a second, so the default 60 gives a read every 6 s; the first
		// read comes after 60 ms.
		Timer lesetim = new Timer(readsec*100,readupdateAction);
		lesetim.setInitialDelay(60);
		lesetim.start();
		
		scrolltimer=new Timer(delay0,scrollupdateAction);
	    scrolltimer.setInitialDelay(delay0);
			// modus is 1 at this point, so the last branch applies; readupdateAction sets the
			// delay again for each file's mode.
			if (modus==0) {
				scrolltimer.setDelay(delay0);
			}
			else if (modus==3) {
				scrolltimer.setDelay(delay3);
			}
			else if (modus==4) {
				scrolltimer.setDelay(delay1);
				scrolltimer.setInitialDelay(100);
			}
			else  {
				scrolltimer.setDelay(delay1);
			}


	}

	/**
	 * Builds the menu bar and wires its items to the shared fields; mi0 and mi1 are kept in fields
	 * so readupdateAction can enable them only in the scrolling modes.
	 */
	public JMenuBar getMenu() {
		JMenuBar menu = new JMenuBar();
		JMenu datei = new JMenu("Datei");
		JMenu anzeige = new JMenu("Anzeigeeigenschaften");
		JCheckBoxMenuItem tline = new JCheckBoxMenuItem("Nach jeweils 5 Zeilen Linien anzeigen",linemodus);//Seperatorlinie nach jeder 5.Zeile
		mi0 = new JMenuItem("Blockweises scrollen");
		mi1 = new JMenuItem("\"Lauftext\"");
		JMenuItem exit = new JMenuItem("Beenden");
		JMenu einst = new JMenu("Einstellungen");
		JMenuItem loc = new JMenuItem("Suchordner ändern");
		JMenu schriftgroesse = new JMenu("Schriftgröße");
		JMenuItem groesser = new JMenuItem("+ 1");
		JMenuItem kleiner = new JMenuItem("- 1");
		JMenuItem schriftStart = new JMenuItem("Startwert");
		JMenu scroll = new JMenu("Scrollgeschwindigkeit");
		JMenuItem schneller = new JMenuItem("Schneller");
		JMenuItem langsamer = new JMenuItem("Langsamer");
		JMenuItem scrollStart = new JMenuItem("Startwert");
		JMenuItem startwerteSpeichern = new JMenuItem("Aktuelle Werte als Startwerte starten");
		scroll.add(schneller);
		scroll.add(langsamer);
		scroll.add(scrollStart);
		
		startwerteSpeichern.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                saveStartProperty();
				
			}
		}); 		

		// JCheckBoxMenuItem toggles its own check on click; setting it to linemodus keeps the
		// check mark and the field in step.
		tline.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                linemodus=!linemodus;
                ((JCheckBoxMenuItem)e.getSource()).setSelected(linemodus);
			scrollliste.repaint();
			}
		});
		
		// Restores the start delay for the current mode only; the other modes keep their adjusted
		// values.
		scrollStart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (modus==0) {
					delay0=delayini0;
				scrolltimer.setDelay(delay0);
				}
				if (modus==1) {
					delay1=delayini1;
				scrolltimer.setDelay(delay1);
				}
				if (modus==3) {
					delay3=delayini3;
				scrolltimer.setDelay(delay3);
				}
				if (modus==4) {
					delay4=delayini4;
				scrolltimer.setDelay(delay4);
				}
				
			}
		});
		// Faster means a shorter delay, in steps that shrink near a floor. Block and group mode go
		// 2500, 1500, 1000, 500 and stop at 500 ms. Running text drops 10 ms above 30 and 1 ms
		// below, down to 5. Board mode drops 100 above 300 and 1 below, down to 20.
		schneller.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (modus==0) {
				if (delay0>2000) delay0=delay0-1000; else delay0=delay0-500;
				if (delay0<500) delay0=500;
				scrolltimer.setDelay(delay0);
				}
				if (modus==1) {
				if (delay1>30) delay1=delay1-10; else delay1--;
				if (delay1<5) delay1=5;
				scrolltimer.setDelay(delay1);
				}
				if (modus==4) {
				if (delay4>300) delay4=delay4-100; else delay4--;
				if (delay4<20) delay4=20;
				scrolltimer.setDelay(delay4);
				}
				if (modus==3) {
					if (delay3>2000) delay3=delay3-1000; else delay3=delay3-500;
					if (delay3<500) delay3=500;
					scrolltimer.setDelay(delay3);
				}
				
			}
		});
		// Slower adds a fixed step per mode with no upper bound: 1000 ms in block and group mode,
		// 10 in running text, 5 in board mode.
		langsamer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (modus==0) {
				delay0=delay0+1000;
				scrolltimer.setDelay(delay0);
				}
				if (modus==1) {
				delay1=delay1+10;
				scrolltimer.setDelay(delay1);
				}
				if (modus==3) {
				delay3=delay3+1000;
				scrolltimer.setDelay(delay3);
				}
				if (modus==4) {
					delay4=delay4+5;
				scrolltimer.setDelay(delay4);
				}
				
				
			}
		});

		// Choosing a scroll style also makes it the mode to return to when a file's row 1 carries
		// no mode.
		mi0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				modus = 0;
				modusalt=modus;
				scrolltimer.setDelay(delay0);
				scrolltimer.restart();
			}
		});

		mi1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				modus = 1;
				modusalt=modus;
				scrolltimer.setDelay(delay1);
				scrolltimer.restart();
			}
		});
		

		exit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});

		// Each font grows by one point and the table is laid out again at once, because column
		// widths and row heights depend on font metrics.
		groesser.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				fontTitel = fontTitel.deriveFont(fontTitel.getSize2D() + 1.0F);
				fontZeile = fontZeile.deriveFont(fontZeile.getSize2D() + 1.0F);
				fontKlein = fontKlein.deriveFont(fontKlein.getSize2D() + 1.0F);
				Graphics2D g2 = (Graphics2D) scrollliste.getGraphics();
				int breite2 = getbreite(g2);
				anzdim = conp.getSize();
				scrollliste.setSize(breite2,Math.min(conp.getHeight(),(ergzeile.size()-2)*(g2.getFontMetrics(fontKlein).getHeight()+2)+15+g2.getFontMetrics(fontTitel).getHeight()*2));
				scrollliste.setPreferredSize(new Dimension(breite2,Math.min(conp.getHeight(),(ergzeile.size()-2)*(g2.getFontMetrics(fontKlein).getHeight()+2)+g2.getFontMetrics(fontTitel).getHeight()*2+15)));	
				g2.dispose();
				scrollliste.revalidate();
			}
		});
		kleiner.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				fontTitel = fontTitel.deriveFont(fontTitel.getSize2D() - 1.0F);
				fontZeile = fontZeile.deriveFont(fontZeile.getSize2D() - 1.0F);
				fontKlein = fontKlein.deriveFont(fontKlein.getSize2D() - 1.0F);
				Graphics2D g2 = (Graphics2D) scrollliste.getGraphics();
				int breite2 = getbreite(g2);
				anzdim = conp.getSize();
				scrollliste.setSize(breite2,Math.min(conp.getHeight(),(ergzeile.size()-2)*(g2.getFontMetrics(fontKlein).getHeight()+2)+15+g2.getFontMetrics(fontTitel).getHeight()*2));
				scrollliste.setPreferredSize(new Dimension(breite2,Math.min(conp.getHeight(),(ergzeile.size()-2)*(g2.getFontMetrics(fontKlein).getHeight()+2)+g2.getFontMetrics(fontTitel).getHeight()*2+15)));
				g2.dispose();
			    scrollliste.revalidate();
			}
		});
		// Resets the fonts to the sizes read from vugraph.ini at start.
		schriftStart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				fontTitel = new Font("Arial", Font.BOLD, fontgr1);
				fontZeile = new Font("Arial", Font.BOLD, fontgr2);
				fontKlein = new Font("Arial", Font.BOLD, fontgr3);

				Graphics2D g2 = (Graphics2D) scrollliste.getGraphics();
				int breite2 = getbreite(g2);
				anzdim = conp.getSize();
				scrollliste.setSize(breite2,Math.min(conp.getHeight(),(ergzeile.size()-2)*(g2.getFontMetrics(fontKlein).getHeight()+2)+15+g2.getFontMetrics(fontTitel).getHeight()*2));
				scrollliste.setPreferredSize(new Dimension(breite2,Math.min(conp.getHeight(),(ergzeile.size()-2)*(g2.getFontMetrics(fontKlein).getHeight()+2)+g2.getFontMetrics(fontTitel).getHeight()*2+15)));
				g2.dispose();
				scrollliste.revalidate();
			}
		});

		anzeige.add(tline);
		anzeige.add(mi0);
		anzeige.add(mi1);
		einst.add(anzeige);
		mi0.setEnabled(false);
		mi1.setEnabled(false);
		schriftgroesse.add(groesser);
		schriftgroesse.add(kleiner);
		schriftgroesse.add(schriftStart);
		einst.add(schriftgroesse);
		einst.add(scroll);
		einst.addSeparator();
		einst.add(startwerteSpeichern);
		datei.add(loc);
		datei.addSeparator();
		datei.add(exit);
		menu.add(datei);
		menu.add(einst);

		// Only the folder changes here, and the next read tick looks for erg.csv there; saveordner
		// is derived the same way as in the constructor.
		loc.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				chooser.setCurrentDirectory(new File(saveordner));
				chooser.getAcceptAllFileFilter();
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				int returnVal = chooser.showOpenDialog(null);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					String ordner = chooser.getSelectedFile().getPath();
					if (ordner != null) {
						leseordner = ordner;
						File f=new File(leseordner);
						if (leseordner.indexOf("vugraph")>=0	){
							while (f.getName().equals("vugraph")==false && f.getParent()!=null) {
								saveordner=f.getParent();
								f=new File(saveordner);
							}
							if (f.getName().equals("vugraph")==false) f=new File(leseordner);
						}
						saveordner=f.getPath();
						
					}
					
				}

			}
		});

		return menu;
	}
	
	
    // Boards lesen
	public void readbds(int k) {
		// Loads bd(k+1).csv from the read folder in the platform default encoding; a missing or
		// empty file leaves the current list unchanged.
		File file = new File(leseordner + "/bd" + (k+1) + ".csv");
		String s1 = "";
		boolean readerokyes = true;
		Vector ergl=new Vector();
		try {
			FileReader readin = new FileReader(file);
			BufferedReader read = new BufferedReader(readin);
			do {
				s1 = read.readLine();
				if (s1 != null)
					ergl.add(s1.split(";", -1));
			} while (s1 != null);
			read.close();
		} catch (Exception e) {
			readerokyes = false;
		}

		if (readerokyes != true || ergl.size()<=0) return;//Abbruch, falls die Boarddatei nicht gelesen werden konnte
		// The board file holds only data rows, so the current title, subtitle and header are kept
		// and put back in front. The subtitle's /x becomes aktboard + 1: "Runde 1 Board /x" with
		// aktboard 4 reads "Runde 1 Board 5". The subtitle array is edited in place.
		String[] z0 = (String[]) ergzeile.elementAt(0);
		String[] z1 = (String[]) ergzeile.elementAt(1);
		String[] z2 = (String[]) ergzeile.elementAt(2);
		z1[0]=titelzeile.replaceAll("/x",""+(aktboard+1));
		ergzeile=ergl;
		for(int i=0;i<ergzeile.size();i++) {
			String[] zz=(String[]) ergzeile.elementAt(i);
			for (int k2=0;k2<zz.length;k2++) {
				// Suit words in every cell are replaced by suit symbols.
				zz[k2]=zz[k2].replaceAll("Treff","♣");
				zz[k2]=zz[k2].replaceAll("Pik","♠");
				zz[k2]=zz[k2].replaceAll("Coeur","♥");
				zz[k2]=zz[k2].replaceAll("Karo","♦");
			}
		}
		
		// Inserting at index 0 in reverse order restores rows 0, 1 and 2; neubd makes the next
		// paint recompute the column widths.
		ergzeile.add(0,z2);ergzeile.add(0,z1);ergzeile.add(0,z0);neubd=true;
		scrolltimer.restart();

		
	}
	
	
	/**
	 * Returns false if the file is missing, unreadable or has fewer than three rows; ergzeile is
	 * replaced only on success.
	 */
	public boolean readergebnis(File file) {
		boolean readerokyes=true;
		if (!file.exists()) return false;//falls die Datei nicht existiert wieder raus
		Vector ergl = new Vector();
		try {
			FileInputStream datein=new FileInputStream(file);
			InputStreamReader instream;
			// kodierung 1 reads UTF-8; any other value uses the platform default encoding.
			if (kodierung==1) instream=new InputStreamReader(datein,"utf-8"); else instream=new InputStreamReader(datein);
			BufferedReader in=new BufferedReader(instream);
			String s1 = "";
			do {
				s1 = in.readLine();
				if (s1 != null) {
					// The limit -1 keeps trailing empty fields, so a row ending in ";;" still has
					// its empty cells.
					ergl.add(s1.split(";",-1));
				}
			} while (s1 != null);

			in.close();
			// The file is deleted after reading so the same results are not processed twice; later
			// ticks find no file until a new one is written.
			file.delete();

		} catch (Exception e) {
			readerokyes = false;
		}

		if (ergl.size()<3 ) return false;
		
		if (readerokyes) {
             ergzeile=ergl;
             paarzeile.clear();
         	 String[] z=(String[]) ergzeile.elementAt(2);
         	 // Both column indexes start at -1, and a header without "Punkte" leaves pktspalte at
         	 // -1.
         	 pnrspalte=-1;//zurücksetzen
         	 pktspalte=-1;
         	 for (int i2=0;i2<z.length;i2++) {
         		 if (z[i2].indexOf("Punkte")>=0) pktspalte=i2;
       			 if (z[i2].indexOf("Paar-Nr.")>=0) pnrspalte=i2;	
       		 } 
			  // One paarzeile entry per data row: rows with at most two fields, or with a
			  // non-numeric pair cell, get -1.
			  for (int i=3;i<ergzeile.size();i++)	{	
		
				if (((String[]) ergzeile.elementAt(i)).length>2 && pnrspalte>=0) {
					try {
					int zahl=Integer.parseInt(((String[]) ergzeile.elementAt(i))[pnrspalte]);
					paarzeile.add(new Integer(zahl));
					// maxpnr is not reset between reads, so it keeps the largest pair number of
					// any file read.
					maxpnr=Math.max(maxpnr, zahl);
					} catch (NumberFormatException e) {
						paarzeile.add(new Integer(-1));
					}
				} else paarzeile.add(new Integer(-1));	//Literalzeilen
			}
        }		
		return readerokyes;
	}

	public static void main(String[] args) {
 		System.out.println("Starting App");
		new Vugraph2();
	}
	
	/**
	 * Reads vugraph.ini from the working directory; if it cannot be opened the Properties stay
	 * empty and every default below applies. Delays are in ms, suche in tenths of a second, font
	 * sizes in points. start is the read folder, by default the vugraph folder under the working
	 * directory.
	 */
	public void getStartProperty() {
		Properties p =new Properties();
		try {
			FileInputStream fi=new FileInputStream("vugraph.ini");
			p.load(fi);
			fi.close();
		} catch (IOException io) {
			delayini0=6000;delayini1=20;delayini3=6000;
		}
		delayini0=Integer.parseInt(p.getProperty("blockweise","6000"));
		delayini1=Integer.parseInt(p.getProperty("scroll","20"));
	    delayini3=Integer.parseInt(p.getProperty("gruppenweise","6000"));
	    delayini4=Integer.parseInt(p.getProperty("diagram","80"));
	    readsec=Integer.parseInt(p.getProperty("suche","60"));
	    fontgr1=Integer.parseInt(p.getProperty("font1","15"));
	    fontgr2=Integer.parseInt(p.getProperty("font2","12"));
	    fontgr3=Integer.parseInt(p.getProperty("font3","14"));
	    linemodus=Boolean.valueOf(p.getProperty("trennline","true"));
	    leseordner=p.getProperty("start",home+"/vugraph");
		
	}
	
	/**
	 * Writes the current delays and font sizes, not the start values, under the keys
	 * getStartProperty reads. start gets saveordner, so the next run begins in the derived vugraph
	 * folder rather than the exact folder chosen. Write errors are ignored.
	 */
	public void saveStartProperty() {
	 Properties p =new Properties();
     p.setProperty("blockweise",delay0+"");
	 p.setProperty("scroll",delay1+"");
	 p.setProperty("gruppenweise",delay3+"");
	 p.setProperty("diagram",delay4+"");
	 p.setProperty("suche",readsec+"");
	 p.setProperty("font1",fontTitel.getSize()+"");
	 p.setProperty("font2",fontZeile.getSize()+"");
	 p.setProperty("font3",fontKlein.getSize()+"");
     p.setProperty("trennline",linemodus+""); 
     p.setProperty("start",saveordner);
     try {
    	 FileOutputStream fi=new FileOutputStream("vugraph.ini");
    	 p.store(fi,"VUGRAPH Starteinstellungen");
    	 fi.close();
     } catch (IOException io) {
    	 ;
     }
		
		
	}
	
	
	/**
	 * Computes anzspalten, spaltenbreite, posx and kopfindex from the header and data rows and
	 * returns the table width; with fewer than three rows it returns 0 and leaves the arrays as
	 * they were.
	 */
	public int getbreite (Graphics2D g2) {
		String[] z=null;
		String hstr;
		if (ergzeile.size()>2) {
		z=(String[]) ergzeile.elementAt(2);
		anzspalten=0;
		// The first pass counts expanded columns: "Platz;Namen[col2];Punkte" gives 4.
		for (int i=0;i<z.length;i++) {
			int keypos = z[i].indexOf("[col");
			int keypos2;
			String vstr;
			if (keypos >= 0) {
				keypos2 = z[i].indexOf("]", keypos);
				vstr = z[i].substring(keypos + 4, keypos2);
				anzspalten=anzspalten+Integer.parseInt(vstr);
			} else
				anzspalten++;
		}
		spaltenbreite=new int[anzspalten];
		posx=new int[anzspalten];
		kopfindex=new int[anzspalten];
		int j=0;
		// kopfindex maps each expanded column back to its header field: for that header it is 0,
		// 1, 1, 2, with j adding up the extra columns of earlier spans.
		for (int i = 0; i < z.length; i++) {
			   int keypos = z[i].indexOf("[col");
				int keypos2;
				String vstr;
				if (keypos >= 0) {
					keypos2 = z[i].indexOf("]", keypos);
					vstr = z[i].substring(keypos + 4, keypos2);
					keypos2=Integer.parseInt(vstr);
					for (int k=0;k<keypos2;k++) {
						kopfindex[i+j+k]=i;
					}
					j=j+keypos2-1;
				} else kopfindex[i+j]=i;
		}
        
		
		j=0;
		int plusindex=-1;int minusindex=-1;
		// Header text width in fontKlein is the minimum for each unspanned column, and spanned
		// header fields set no width. plusindex and minusindex keep the last header field
		// containing "+" or "-".
		for (int i=0;i<z.length;i++) {
			if (z[i].indexOf("+")>=0) plusindex=i;
			if (z[i].indexOf("-")>=0) minusindex=i;	
			if (z[i].indexOf("[col")<0) spaltenbreite[i+j]=g2.getFontMetrics(fontKlein).stringWidth(z[i].trim());//Diese Breite muß mindestens zur Verfügung stehen
			else { 
				int keypos = z[i].indexOf("[col");
				int keypos2;
				if (keypos >= 0) {
					keypos2 = z[i].indexOf("]", keypos);
					String vstr = z[i].substring(keypos + 4, keypos2);
					j=j+Integer.parseInt(vstr)-1;
				}
			}
		}
		
		// Data cells widen their column to their text width in fontZeile after tags are stripped;
		// a cell with [colN] adds no width but shifts the cells after it N - 1 columns right.
		for (int i=3;i<ergzeile.size();i++) {
			String[] z2=(String[]) ergzeile.elementAt(i);
			int j1=0;
			for (int k=0;k<z2.length;k++) {
				hstr=z2[k].trim();
				if ( hstr.indexOf("[col")<0) {
			    while (hstr.indexOf("[")>=0) {
				int keypos=hstr.indexOf("[");
				int keypos2=hstr.indexOf("]",keypos);
				if (keypos>=0)	hstr=hstr.substring(0,keypos)+hstr.substring(keypos2+1);
			    }
				spaltenbreite[k+j1]=Math.max(spaltenbreite[k+j1], g2.getFontMetrics(fontZeile).stringWidth(hstr.trim()));
				} else {
					//Feld über mehrere Spalten, wenn es sich um einen Literal handelt
					int keypos = hstr.indexOf("[col");
					int keypos2;
					if (keypos >= 0) {
						keypos2 = hstr.indexOf("]", keypos);
						hstr = hstr.substring(keypos + 4, keypos2);
						j1=j1+Integer.parseInt(hstr)-1;
					}
				}
			}
		}
		// The + and - columns get 5 px extra and are then made equally wide.
		for (int i=0;i<anzspalten;i++) {
			if (plusindex==i) spaltenbreite[i]=spaltenbreite[i]+5;
			if (minusindex==i) spaltenbreite[i]=spaltenbreite[i]+5;
		}
		if (plusindex>=0 && minusindex>=0)
		{spaltenbreite[plusindex]=Math.max(spaltenbreite[plusindex],spaltenbreite[minusindex]);
		spaltenbreite[minusindex]=Math.max(spaltenbreite[plusindex],spaltenbreite[minusindex]);
		}
		
		// posx[0] stays 0 from the new array, and each later column starts after the previous
		// width plus abstand. Widths 30, 50, 50, 40 give posx 0, 40, 100, 160 and a return value
		// of 200.
		for (int i=1;i<anzspalten;i++) {
		  posx[i]=posx[i-1]+spaltenbreite[i-1]+abstand;
		}
		
		return posx[anzspalten-1]+spaltenbreite[anzspalten-1];
		
		
		
		} else return 0;
		
	}

}
