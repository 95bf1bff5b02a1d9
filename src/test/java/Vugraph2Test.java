/*
 * Starts the real Vugraph2 window and, in some tests, the older vugraph window, each time after
 * writing a vugraph.ini into the working directory that points the program at a per-test read
 * folder. CSV files reach that folder by rename, and the test polls until the program's read timer
 * has consumed them. Checks then cover the parsed rows in ergzeile, timer delays and font sizes,
 * and pixels painted into an offscreen image. Scroll steps are driven by calling the scroll action
 * by hand with the timer stopped. Every started window is recorded so the @After method can stop
 * its timer and dispose it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Startet den echten Vugraph2 (wie main) unter Xvfb und gibt ihm Dateien in seinen Leseordner.
 */
public class Vugraph2Test {

	/**
	 * These match the colour markers written by liste: [C:16711680] is 0xFF0000 and [C:255] is
	 * 0x0000FF. GRUEN is what the diagram uses for the first place.
	 */
	static final int ROT = 0xFF0000;
	static final int GRUEN = 0x00FF00;
	static final int BLAU = 0x0000FF;

	/**
	 * Instances are collected here so beenden can stop their timers and close their windows even
	 * when an assertion has failed.
	 */
	List<Vugraph2> gestartet = new ArrayList<Vugraph2>();
	List<vugraph> alte = new ArrayList<vugraph>();

	/** Schreibt vugraph.ini mit eigenem Leseordner und kurzer Suchzeit und startet das Programm. */
	Vugraph2 starte(String name, String... werte) throws Exception {
		// The folder is made absolute, so the value stored under start does not depend on how the
		// program resolves relative paths.
		File ordner = new File(name + "/vugraph").getAbsoluteFile();
		ordner.mkdirs();
		Properties p = new Properties();
		p.setProperty("start", ordner.getPath());
		p.setProperty("suche", "1");
		// werte holds key/value pairs; an odd count throws ArrayIndexOutOfBoundsException. Pairs
		// are set after the defaults, so a pair such as start can replace them, as the ini test
		// does.
		for (int i = 0; i < werte.length; i += 2) p.setProperty(werte[i], werte[i + 1]);
		FileOutputStream out = new FileOutputStream("vugraph.ini");
		p.store(out, null);
		out.close();
		return start();
	}

	/**
	 * Reads whatever vugraph.ini is present in the working directory; the first test deletes the
	 * file beforehand to get the built-in defaults.
	 */
	Vugraph2 start() {
		Vugraph2 v = new Vugraph2();
		gestartet.add(v);
		return v;
	}

	/** Startet die frühere Fassung (vugraph.java); sie liest aus <Arbeitsordner>/vugraph. */
	vugraph starteAlt() throws Exception {
		// The older version gets only the suche key, so its read folder is the vugraph folder
		// below the working directory.
		Files.write(new File("vugraph.ini").toPath(), "suche=1\n".getBytes(StandardCharsets.UTF_8));
		new File("vugraph").mkdirs();
		vugraph a = new vugraph();
		alte.add(a);
		return a;
	}

	@After
	public void beenden() throws Exception {
		// Runs on the event thread and waits, so every window is disposed before the next test
		// writes its own vugraph.ini.
		SwingUtilities.invokeAndWait(() -> {
			for (Vugraph2 v : gestartet) {
				v.readok = false;
				v.scrolltimer.stop();
				v.vuwin.dispose();
			}
			for (vugraph a : alte) {
				a.readok = false;
				a.scrolltimer.stop();
				a.vuwin.dispose();
			}
		});
	}

	/** Legt die Datei unter anderem Namen an und benennt sie in den Leseordner um. */
	static void liefere(File ordner, String datei, String inhalt) throws Exception {
		// The data is written under a .tmp name first, so the read timer never sees a half-written
		// erg.csv. renameTo fails if an erg.csv from an earlier delivery is still waiting, and the
		// assertion then stops the test.
		File tmp = new File(ordner, datei + ".tmp");
		Files.write(tmp.toPath(), inhalt.getBytes(StandardCharsets.UTF_8));
		assertTrue(tmp.renameTo(new File(ordner, datei)));
	}

	static void lies(Vugraph2 v, String inhalt) throws Exception {
		lies(v.leseordner, inhalt);
	}

	/** Liefert erg.csv und wartet, bis der Lesetimer sie gelesen und gelöscht hat. */
	static void lies(String leseordner, String inhalt) throws Exception {
		File ordner = new File(leseordner);
		liefere(ordner, "erg.csv", inhalt);
		File erg = new File(ordner, "erg.csv");
		// Polls for at most 200 × 50 ms, about ten seconds, until the program has deleted the
		// file.
		for (int i = 0; i < 200 && erg.exists(); i++) Thread.sleep(50);
		assertFalse("erg.csv wurde nicht gelesen", erg.exists());
		// The empty task lets every event queued by the read run before the test inspects fields
		// or paints.
		SwingUtilities.invokeAndWait(() -> {});
	}

	/**
	 * Produces a title line, the given kopf line, a column header and anzahl rows. Row rot gets
	 * the red marker and row blau the blue one; 0 marks none. Points fall with integer division:
	 * row 1 gets 70,0 and row 4 gets 68,0.
	 */
	static String liste(String kopf, int anzahl, int rot, int blau) {
		StringBuilder sb = new StringBuilder("Clubturnier\n" + kopf + "\nPlatz;Paar-Nr.;Namen;Punkte\n");
		for (int i = 1; i <= anzahl; i++) {
			String farbe = i == rot ? "[C:16711680]" : i == blau ? "[C:255]" : "";
			sb.append(i + ";" + i + ";Paar " + i + farbe + ";" + (70 - i / 2) + ",0\n");
		}
		return sb.toString();
	}

	static BufferedImage male(JComponent c) {
		// Math.max(1, …) keeps BufferedImage from throwing on a component that has not been laid
		// out yet and still has zero size.
		BufferedImage bild = new BufferedImage(Math.max(1, c.getWidth()), Math.max(1, c.getHeight()),
				BufferedImage.TYPE_INT_RGB);
		c.paint(bild.getGraphics());
		return bild;
	}

	/** Oberste Bildzeile (bzw. linke Spalte), in der die Farbe vorkommt, sonst -1. */
	static int finde(BufferedImage bild, int farbe, boolean spalte) {
		// With spalte, the outer loop runs over x and the result is the leftmost column holding
		// the colour; without it, over y, giving the topmost row. The & 0xFFFFFF drops the alpha
		// byte that getRGB returns, so only exact RGB matches count.
		int a = spalte ? bild.getWidth() : bild.getHeight();
		int b = spalte ? bild.getHeight() : bild.getWidth();
		for (int i = 0; i < a; i++)
			for (int j = 0; j < b; j++)
				if (((spalte ? bild.getRGB(i, j) : bild.getRGB(j, i)) & 0xFFFFFF) == farbe) return i;
		return -1;
	}

	static int abstand(BufferedImage bild) {
		// When the blue row directly follows the red row, this difference is the line height in
		// pixels, for example rows 31 and 32 in the block test.
		return finde(bild, BLAU, false) - finde(bild, ROT, false);
	}

	static int zeileVon(Vugraph2 v, int farbe) {
		return finde(male(v.scrollliste), farbe, false);
	}

	/** Ein Schritt des Scrolltimers, den der Test selbst auslöst. */
	static void tick(Vugraph2 v) {
		// The action is called with a null event, and the timer is stopped afterwards so only the
		// steps the test triggers move the list.
		v.scrollupdateAction.actionPerformed(null);
		v.scrolltimer.stop();
	}

	/** Scrollt und malt, bis die Liste wieder oben beginnt; gibt die Zahl der Schritte zurück. */
	static int bisObenAn(Vugraph2 v) {
		int n = 0;
		// Each tick is followed by a paint, so offset changes made while painting take effect
		// before posyplus is checked. The cap of 10000 steps keeps a list that never wraps from
		// hanging the test, and the assertion after the loop then fails.
		do {
			tick(v);
			male(v.scrollliste);
			n++;
		} while (v.posyplus != 0 && n < 10000);
		assertEquals(0, v.posyplus);
		return n;
	}

	static JMenuItem menue(Vugraph2 v, String... pfad) {
		return menue(v.vuwin, pfad);
	}

	static JMenuItem menue(JFrame fenster, String... pfad) {
		// The menu bar's children are JMenus; a JMenu's only child is its JPopupMenu, so the inner
		// loop looks through the popup's items. When two items share a label, the last one wins. A
		// missing label fails with that label as the message.
		MenuElement e = fenster.getJMenuBar();
		for (String text : pfad) {
			MenuElement gefunden = null;
			for (MenuElement k : e.getSubElements())
				for (MenuElement kk : k instanceof JPopupMenu ? k.getSubElements() : new MenuElement[] { k })
					if (kk instanceof JMenuItem && text.equals(((JMenuItem) kk).getText())) gefunden = kk;
			assertNotNull(text, gefunden);
			e = gefunden;
		}
		return (JMenuItem) e;
	}

	static void klicke(Vugraph2 v, String... pfad) throws Exception {
		// The click runs on the event thread and the call waits for it, so the listener's effects
		// are visible once klicke returns.
		SwingUtilities.invokeAndWait(() -> menue(v, pfad).doClick());
	}

	@Test
	public void startZeigtFensterMitMenuesUndNimmtIniOderStandardwerte() throws Exception {
		new File("vugraph.ini").delete();
		Vugraph2 v = start();
		assertEquals("Vugraph", v.vuwin.getTitle());
		JMenuBar leiste = v.vuwin.getJMenuBar();
		assertEquals("Datei", leiste.getMenu(0).getText());
		assertEquals("Einstellungen", leiste.getMenu(1).getText());
		assertEquals(new File(System.getProperty("user.dir"), "vugraph").getPath(), v.leseordner);
		assertEquals(20, v.delay1);
		assertEquals(15, v.fontTitel.getSize());
		assertTrue(v.linemodus);

		// Keys as read by the program: scroll sets delay1, blockweise delay0, font1 the title
		// font, font3 the small font, trennline the separator-line mode.
		v = starte("ini", "scroll", "35", "blockweise", "3000", "font1", "22", "font3", "11", "trennline", "false");
		assertEquals(new File("ini/vugraph").getAbsolutePath(), v.leseordner);
		assertEquals(35, v.delay1);
		assertEquals(3000, v.delay0);
		assertEquals(22, v.fontTitel.getSize());
		assertEquals(11, v.fontKlein.getSize());
		assertFalse(v.linemodus);
		lies(v, liste("Runde 1;1;;;", 3, 2, 0));
		assertEquals("Clubturnier", ((String[]) v.ergzeile.elementAt(0))[0]);

		// Ohne Ordner namens "vugraph" im Pfad ist der Leseordner selbst der Startordner.
		File eigen = new File("ini/vugraph2").getAbsoluteFile();
		v = starte("ini", "start", eigen.getPath());
		assertEquals(eigen.getPath(), v.saveordner);
	}

	@Test
	public void ergebnislisteWirdGelesenGezeigtUndGeloescht() throws Exception {
		Vugraph2 v = starte("liste");
		// Zeile 1 nur mit Titel und Modus
		lies(v, liste("Runde 1;1", 4, 2, 3));
		// Seven rows: title, round line, column header and four result rows.
		assertEquals(7, v.ergzeile.size());
		assertTrue(menue(v, "Einstellungen", "Anzeigeeigenschaften", "Blockweises scrollen").isEnabled());
		// The timer is stopped first, so both paints see the same scroll offset. Red marks row 2
		// and blue row 3.
		SwingUtilities.invokeAndWait(() -> {
			v.scrolltimer.stop();
			int rot = zeileVon(v, ROT);
			int blau = zeileVon(v, BLAU);
			assertTrue(rot > 0);
			assertTrue("die nächste Zeile liegt darunter", blau > rot);
		});

		// Die frühere Fassung zeigt Kopf und Zeilen, auch wenn eine spätere Datei mehr Zeilen hat.
		vugraph a = starteAlt();
		lies(a.leseordner, liste("Runde 1", 2, 2, 0));
		lies(a.leseordner, liste("Runde 2", 20, 2, 0));
		SwingUtilities.invokeAndWait(() -> {
			// validate lays out the older window's labels before painting; lerg[19][2] is the name
			// cell of the twentieth row, which exists only after the longer second file.
			a.vuwin.validate();
			assertTrue(finde(male((JComponent) a.vuwin.getContentPane()), ROT, false) > 0);
			assertTrue("Spaltenköpfe nebeneinander", a.l11[1].getX() > a.l11[0].getX());
			assertEquals("Paar 20", a.lerg[19][2].getText());
		});
	}

	@Test
	public void leereOderFehlendeDateiLaesstAnzeigeStehen() throws Exception {
		Vugraph2 v = starte("leer");
		lies(v, liste("Runde 1;1;;;", 4, 2, 0));
		// The reference is kept to prove, by identity, that neither an empty file nor a file
		// without result rows replaces the displayed list.
		Object vorher = v.ergzeile;
		lies(v, "");
		lies(v, "Clubturnier\nRunde 2;1;;;\n");
		// Gives the timers time to act on the two files before the test asserts that nothing
		// changed.
		Thread.sleep(400);
		SwingUtilities.invokeAndWait(() -> {});
		assertTrue(vorher == v.ergzeile);
		assertEquals("Clubturnier", ((String[]) v.ergzeile.elementAt(0))[0]);
	}

	@Test
	public void lauftextRuecktJedenSchrittUmEinPixelUndBeginntWiederOben() throws Exception {
		Vugraph2 v = starte("lauftext");
		// Eighty rows with row 10 red; each tick moves that row up exactly one pixel, and a full
		// pass back to the top takes more than 100 steps.
		lies(v, liste("Runde 1;1;;;", 80, 10, 0));
		SwingUtilities.invokeAndWait(() -> {
			v.scrolltimer.stop();
			bisObenAn(v);
			int y0 = zeileVon(v, ROT);
			tick(v);
			assertEquals(y0 - 1, zeileVon(v, ROT));
			tick(v);
			assertEquals(y0 - 2, zeileVon(v, ROT));
			assertTrue("die ganze Liste läuft durch", bisObenAn(v) > 100);
			assertEquals(y0, zeileVon(v, ROT));
		});
	}

	@Test
	public void blockweiseRuecktJedenSchrittUmZwanzigZeilen() throws Exception {
		Vugraph2 v = starte("block");
		// The mode field 0 in the round line selects block scrolling. With line height h, one tick
		// moves the red row by 20 rows plus one pixel: for h = 20, from y0 to y0 − 401. Eighty
		// rows wrap in four such steps, hence fewer than five.
		lies(v, liste("Runde 1;0;;;", 80, 31, 32));
		assertEquals(0, v.modus);
		SwingUtilities.invokeAndWait(() -> {
			v.scrolltimer.stop();
			bisObenAn(v);
			int y0 = zeileVon(v, ROT);
			int zeilenabstand = abstand(male(v.scrollliste));
			tick(v);
			assertEquals(y0 - 20 * zeilenabstand - 1, zeileVon(v, ROT));
			assertTrue(bisObenAn(v) < 5);
			assertEquals(y0, zeileVon(v, ROT));
		});
	}

	@Test
	public void gruppenmodusZeigtNurDieGezeigteGruppe() throws Exception {
		Vugraph2 v = starte("gruppen");
		// Two groups of two pairs, numbered 101/102 and 201/202; the leader of the first is red
		// and the leader of the second is blue, so the painted colour tells which group is shown.
		String zeilen = "Platz;Paar-Nr.;Namen;Punkte\n1;101;Nord[C:16711680];60,0\n2;102;Ost;55,0\n1;201;Sued[C:255];58,0\n2;202;West;52,0\n";
		lies(v, "Gruppen\nRunde 1;3\n" + zeilen);
		// The short header "Runde 1;3" already sets the group delay to 6000 ms.
		assertEquals(6000, v.scrolltimer.getDelay());
		lies(v, "Gruppen\nRunde 1;3;2;1;1\n" + zeilen);
		SwingUtilities.invokeAndWait(() -> {
			v.scrolltimer.stop();
			// Das erste Malen setzt den Versatz auf 0; der Timer kann schon einen Schritt getan haben:
			// die erste gezeigte Gruppe ist 1 oder 2.
			male(v.scrollliste);
			BufferedImage bild = male(v.scrollliste);
			int erste = finde(bild, ROT, false) > 0 ? ROT : BLAU;
			int zweite = erste == ROT ? BLAU : ROT;
			int y = finde(bild, erste, false);
			assertTrue(y > 0);
			assertEquals(-1, finde(bild, zweite, false));
			// One tick swaps the groups, the other group's leader taking the same y; a second tick
			// returns to the first group.
			tick(v);
			male(v.scrollliste);
			bild = male(v.scrollliste);
			assertEquals(-1, finde(bild, erste, false));
			assertEquals("die andere Gruppe rückt an dieselbe Stelle", y, finde(bild, zweite, false));
			tick(v);
			male(v.scrollliste);
			bild = male(v.scrollliste);
			assertEquals(y, finde(bild, erste, false));
			assertEquals(-1, finde(bild, zweite, false));
		});

		// Die frühere Fassung zeigt ein Boardergebnis nach der Gruppenliste wieder im Lauftext.
		vugraph a = starteAlt();
		lies(a.leseordner, "Gruppen\nRunde 1;3;2;1;1\n" + zeilen);
		// Mode 3 after the group file changes to mode 1 once a Boards file arrives.
		assertEquals(3, a.modus);
		lies(a.leseordner, "Boards\nRunde 1;1;;;\nNr;Kontrakt;von;Erg;Punkte\n1;4 Pik;N;=;420\n");
		assertEquals(1, a.modus);
	}

	@Test
	public void boardmodusZeigtBoardsNacheinander() throws Exception {
		Vugraph2 v = starte("boards");
		File ordner = new File(v.leseordner);
		// Board files are delivered before erg.csv. No bd3.csv is ever written, which the third
		// tick relies on.
		liefere(ordner, "bd1.csv", "1;4 Pik;N;=;420\n2;3 Treff;S;-1;-100\n");
		liefere(ordner, "bd2.csv", "1;3 Coeur;O;+1;170\n2;2 Karo;W;=;90\n");
		// The trailing space in "Runde 1 " is kept, so the heading reads "Runde 1 Board 1".
		lies(v, "Boards\nRunde 1 ;4;3;1;\nNr;Kontrakt;von;Erg;Punkte\n");
		SwingUtilities.invokeAndWait(() -> {
			v.scrolltimer.stop();
			assertEquals("Runde 1 Board 1", ((String[]) v.ergzeile.elementAt(1))[0]);
			// Five rows: title, round and board line, column header and the two board rows. Suit
			// words in contracts appear as symbols, Pik as ♠ and Treff as ♣.
			assertEquals(5, v.ergzeile.size());
			assertEquals("4 ♠", ((String[]) v.ergzeile.elementAt(3))[1]);
			assertEquals("3 ♣", ((String[]) v.ergzeile.elementAt(4))[1]);
			male(v.scrollliste);
			tick(v);
			assertEquals("Runde 1 Board 2", ((String[]) v.ergzeile.elementAt(1))[0]);
			assertEquals("3 ♥", ((String[]) v.ergzeile.elementAt(3))[1]);
			assertEquals("2 ♦", ((String[]) v.ergzeile.elementAt(4))[1]);
			male(v.scrollliste);
			tick(v);
			assertEquals("bd3.csv fehlt: Board 2 bleibt", "3 ♥", ((String[]) v.ergzeile.elementAt(3))[1]);
			male(v.scrollliste);
			tick(v);
			assertEquals("Runde 1 Board 1", ((String[]) v.ergzeile.elementAt(1))[0]);
			assertEquals("4 ♠", ((String[]) v.ergzeile.elementAt(3))[1]);
		});
		klicke(v, "Einstellungen", "Scrollgeschwindigkeit", "Schneller");
		// In board mode Faster gives a delay of 79 ms and Slower then 84 ms.
		assertEquals(79, v.scrolltimer.getDelay());
		klicke(v, "Einstellungen", "Scrollgeschwindigkeit", "Langsamer");
		assertEquals(84, v.scrolltimer.getDelay());
	}

	@Test
	public void boardzahlImLauftextZeigtBoardOhneFehler() throws Exception {
		Vugraph2 v = starte("runde");
		liefere(new File(v.leseordner), "bd1.csv", "1;4 Pik;N;=;420\n2;3 Treff;S;-1;-100\n");
		// Mode 1 with a board number reads bd1.csv and shows it as a board list.
		lies(v, "Paarturnier\nRunde 2 ;1;2;1;\nNr;Kontrakt;von;Erg;Punkte\n");
		assertEquals("Runde 2 Board 1", ((String[]) v.ergzeile.elementAt(1))[0]);
		assertEquals(5, v.ergzeile.size());
		assertEquals("4 ♠", ((String[]) v.ergzeile.elementAt(3))[1]);
	}

	@Test
	public void diagrammZeigtErstenGruenUndLetztenRot() throws Exception {
		Vugraph2 v = starte("diagramm");
		// Erst sechs Paare, dann vier: auch der letzte Platz der kürzeren Liste ist rot.
		lies(v, liste("Runde 2;5;;;100", 6, 0, 0));
		// Mode 5 draws a diagram; the six-pair list is read first so the four-pair list afterwards
		// replaces a longer one.
		SwingUtilities.invokeAndWait(() -> assertTrue(finde(male(v.diagramm), ROT, true) > 0));
		lies(v, "Clubturnier\nRunde 3;5;;;100\nPlatz;Paar-Nr.;Namen;Punkte\n"
				+ "1;3;Meier;62,5\n2;1;Braun;55,0\n3;4;Koch;48,3\n4;2;Lange;34,2\n");
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(v.diagramm.isVisible());
			assertFalse(v.scrollliste.isVisible());
			BufferedImage bild = male(v.diagramm);
			int gruen = finde(bild, GRUEN, true);
			int rot = finde(bild, ROT, true);
			assertTrue(rot > 0);
			assertTrue("Paar 3 (Platz 1) steht rechts von Paar 2 (letzter Platz)", gruen > rot);
		});
	}

	@Test
	public void scrollgeschwindigkeitJeModus() throws Exception {
		// Traced from 40: Faster gives 30, then 29; Slower gives 39; forty more Faster clicks stop
		// at 5; Startwert restores 40.
		Vugraph2 v = starte("tempo", "scroll", "40");
		lies(v, liste("Runde 1;1;;;", 4, 0, 0));
		String[] s = { "Einstellungen", "Scrollgeschwindigkeit" };
		klicke(v, s[0], s[1], "Schneller");
		assertEquals(30, v.scrolltimer.getDelay());
		klicke(v, s[0], s[1], "Schneller");
		assertEquals(29, v.scrolltimer.getDelay());
		klicke(v, s[0], s[1], "Langsamer");
		assertEquals(39, v.scrolltimer.getDelay());
		for (int i = 0; i < 40; i++) klicke(v, s[0], s[1], "Schneller");
		assertEquals(5, v.scrolltimer.getDelay());
		klicke(v, s[0], s[1], "Startwert");
		assertEquals(40, v.scrolltimer.getDelay());

		// In block mode the delay starts at 6000; Faster gives 5000, four more 1500, four more
		// 500, and Slower returns to 1500. Switching back to Lauftext restores the 40 ms delay.
		klicke(v, s[0], "Anzeigeeigenschaften", "Blockweises scrollen");
		assertEquals(0, v.modus);
		assertEquals(6000, v.scrolltimer.getDelay());
		klicke(v, s[0], s[1], "Schneller");
		assertEquals(5000, v.scrolltimer.getDelay());
		for (int i = 0; i < 4; i++) klicke(v, s[0], s[1], "Schneller");
		assertEquals(1500, v.scrolltimer.getDelay());
		for (int i = 0; i < 4; i++) klicke(v, s[0], s[1], "Schneller");
		assertEquals(500, v.scrolltimer.getDelay());
		klicke(v, s[0], s[1], "Langsamer");
		assertEquals(1500, v.scrolltimer.getDelay());
		klicke(v, s[0], s[1], "Startwert");
		assertEquals(6000, v.scrolltimer.getDelay());
		klicke(v, s[0], "Anzeigeeigenschaften", "\"Lauftext\"");
		assertEquals(40, v.scrolltimer.getDelay());
	}

	@Test
	public void schriftgroesseAendernUndZuruecksetzen() throws Exception {
		// Font sizes 16, 13 and 14; two "+ 1" clicks raise each by two, and one "- 1" lowers title
		// and small font to 17 and 15.
		Vugraph2 v = starte("schrift", "font1", "16", "font2", "13", "font3", "14");
		lies(v, liste("Runde 1;1;;;", 4, 2, 3));
		String[] s = { "Einstellungen", "Schriftgröße" };
		int[] abstand = new int[3];
		SwingUtilities.invokeAndWait(() -> {
			v.scrolltimer.stop();
			abstand[0] = abstand(male(v.scrollliste));
		});
		klicke(v, s[0], s[1], "+ 1");
		klicke(v, s[0], s[1], "+ 1");
		assertEquals(18, v.fontTitel.getSize());
		assertEquals(15, v.fontZeile.getSize());
		assertEquals(16, v.fontKlein.getSize());
		SwingUtilities.invokeAndWait(() -> {
			v.scrolltimer.stop();
			abstand[1] = abstand(male(v.scrollliste));
		});
		assertTrue("die Zeilen stehen weiter auseinander", abstand[1] > abstand[0]);
		klicke(v, s[0], s[1], "- 1");
		assertEquals(17, v.fontTitel.getSize());
		assertEquals(15, v.fontKlein.getSize());
		klicke(v, s[0], s[1], "Startwert");
		assertEquals(16, v.fontTitel.getSize());
		assertEquals(13, v.fontZeile.getSize());
		assertEquals(14, v.fontKlein.getSize());

		// Die frühere Fassung, bevor sie eine Ergebnisdatei gelesen hat
		vugraph a = starteAlt();
		// In the older version "+ 1" works before any file is read and sets f1 to 13.
		SwingUtilities.invokeAndWait(() -> menue(a.vuwin, s[0], s[1], "+ 1").doClick());
		assertEquals(13, a.f1.getSize());
	}

	@Test
	public void linieNachJeFuenfZeilenUmschalten() throws Exception {
		Vugraph2 v = starte("linie");
		lies(v, liste("Runde 1;1;;;", 8, 0, 0));
		// Separator lines are painted in darkGray; unticking the menu item removes every pixel of
		// that colour.
		int grau = Color.darkGray.getRGB() & 0xFFFFFF;
		SwingUtilities.invokeAndWait(() -> {
			v.scrolltimer.stop();
			assertTrue(finde(male(v.scrollliste), grau, false) > 0);
		});
		klicke(v, "Einstellungen", "Anzeigeeigenschaften", "Nach jeweils 5 Zeilen Linien anzeigen");
		SwingUtilities.invokeAndWait(() -> {
			v.scrolltimer.stop();
			assertEquals(-1, finde(male(v.scrollliste), grau, false));
		});
		assertFalse(menue(v, "Einstellungen", "Anzeigeeigenschaften", "Nach jeweils 5 Zeilen Linien anzeigen")
				.isSelected());
	}

	@Test
	public void aktuelleWerteAlsStartwerteSpeichern() throws Exception {
		Vugraph2 v = starte("speichern");
		klicke(v, "Einstellungen", "Scrollgeschwindigkeit", "Langsamer");
		klicke(v, "Einstellungen", "Schriftgröße", "+ 1");
		klicke(v, "Einstellungen", "Anzeigeeigenschaften", "Nach jeweils 5 Zeilen Linien anzeigen");
		// The ini is deleted first, so its presence afterwards proves the menu item wrote it.
		// Slower moves the default 20 to 30, and "+ 1" the title font from 15 to 16.
		new File("vugraph.ini").delete();
		klicke(v, "Einstellungen", "Aktuelle Werte als Startwerte starten");
		Properties p = new Properties();
		FileInputStream in = new FileInputStream("vugraph.ini");
		p.load(in);
		in.close();
		assertEquals("30", p.getProperty("scroll"));
		assertEquals("16", p.getProperty("font1"));

		// A new instance reads the saved file and picks up speed, fonts, line mode, the suche
		// value 1 and the read folder.
		Vugraph2 neu = start();
		assertEquals(30, neu.delay1);
		assertEquals(16, neu.fontTitel.getSize());
		assertEquals(13, neu.fontZeile.getSize());
		assertEquals(15, neu.fontKlein.getSize());
		assertFalse(neu.linemodus);
		assertEquals(1, neu.readsec);
		assertEquals(v.leseordner, neu.leseordner);
	}

	@Test
	public void suchordnerAendernLiestAusDemGewaehltenOrdner() throws Exception {
		Vugraph2 v = starte("suche");
		// Der gewählte Ordner heißt nicht genau "vugraph": er wird selbst der Startordner.
		File neu = new File("suche/neu/vugraph2").getAbsoluteFile();
		neu.mkdirs();
		// invokeLater is used because the file dialog is modal and would block an invokeAndWait
		// caller until it closes.
		SwingUtilities.invokeLater(() -> menue(v, "Datei", "Suchordner ändern").doClick());
		JFileChooser[] chooser = new JFileChooser[1];
		for (int i = 0; i < 200 && chooser[0] == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w.isShowing() && w != v.vuwin) chooser[0] = suche(w);
		}
		assertNotNull("kein Dateidialog", chooser[0]);
		SwingUtilities.invokeAndWait(() -> {
			chooser[0].setSelectedFile(neu);
			chooser[0].approveSelection();
		});
		// The new folder is applied asynchronously after approval, so the test polls until
		// leseordner changes.
		for (int i = 0; i < 200 && !neu.getPath().equals(v.leseordner); i++) Thread.sleep(50);
		assertEquals(neu.getPath(), v.leseordner);
		lies(v, "Neuer Ordner\nRunde 1;1;;;\nPlatz;Paar-Nr.;Namen;Punkte\n1;1;Paar 1;60,0\n");
		assertEquals("Neuer Ordner", ((String[]) v.ergzeile.elementAt(0))[0]);
		assertEquals(neu.getPath(), v.saveordner);
	}

	static JFileChooser suche(Component c) {
		// Depth-first search through the component tree; returns the first JFileChooser found, or
		// null when there is none.
		if (c instanceof JFileChooser) return (JFileChooser) c;
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents()) {
				JFileChooser f = suche(k);
				if (f != null) return f;
			}
		return null;
	}
}
