/*
 * Shows a result table in a window and keeps it current by polling a folder. A read timer looks
 * for erg.csv, splits its lines on semicolons into ergzeile, fills the two title labels, the
 * heading row l11 and the grid of result labels lerg, and deletes the file. A second timer,
 * scrolltimer, then moves the view: it scrolls continuously or in blocks, or, in group mode, shows
 * only the rows whose pair number falls in the current group. When the mode line names boards,
 * readbds replaces the rows with bd1.csv, bd2.csv and so on, one per scroll cycle. Column widths
 * live in the spalte array, which every read and font change recomputes; delays, read interval and
 * font sizes come from vugraph.ini.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileSystemView;

/**
 * Holds all window state as fields; the constructor builds the UI and the timers, and every later
 * change happens in timer and menu callbacks on the Swing event thread.
 */
class vugraph {
/****************************************************************
 * Membervariable                                               *
 ****************************************************************/
    LLabel lerg[][];        // Labels für die Ergebniszeilen
    /**
     * For erg.csv, element 0 is the main title, 1 the mode line, 2 the headings and 3 onward the
     * result rows; after readbds it holds only the board file's rows, starting at 0.
     */
    Vector ergzeile;        // hier werden die einzelnen semikolonseparierten Ergebniszeilen abgespeichert
    JFrame vuwin;           // das ist das Frame-Fenster für die Ausgabe
/****************************************************************
 * Konstruktor                                                  *
 ****************************************************************/
    vugraph() {
        vuwin = new JFrame("Vugraph");
        screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Left half of the screen at full height less 20 pixels; the scroll pane height is later
        // derived from this window height.
        vuwin.setBounds(0, 0, screenSize.width / 2, screenSize.height - 20);
        JPanel contentPane = new JPanel();
        contentPane.setOpaque(true);
        contentPane.setBackground(Color.white);
        vuwin.setContentPane(contentPane);
        // Starts in continuous scrolling; the timer delay chosen at the end of the constructor
        // follows this value.
        modus = 1;

        // Closing the window ends the process, like the Beenden menu item.
        WindowAdapter l =
                new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        System.exit(0);
                    }

                    public void windowOpened(WindowEvent e) {
                    }

                    public void windowActivated(WindowEvent e) {
                    }
                };

        // Must run before the delays and fonts are set, because it fills delayini0, delayini1,
        // delayini3 and the two font sizes.
        getStartProperty();
        delay0 = delayini0;
        delay1 = delayini1;
        delay3 = delayini3;
        // f0 is for the two title rows, f1 for headings and result cells through LLabel; both must
        // exist before the first LLabel is created.
        f0 = new Font("Arial", Font.BOLD, fontgr1);
        f1 = new Font("Arial", Font.BOLD, fontgr2);

        vuwin.addWindowListener(l);
        JMenuBar mb = new JMenuBar();
        JMenu datei = new JMenu("Datei");
        JMenu anzeige = new JMenu("Anzeigeeigenschaften");
        mi0 = new JMenuItem("Blockweises scrollen");
        mi1 = new JMenuItem("\"Lauftext\"");
        JMenuItem exit = new JMenuItem("Beenden");

        JMenu einst = new JMenu("Einstellungen");
        JMenuItem loc = new JMenuItem("Suchordner ändern");

        JMenu schriftgroesse = new JMenu("Schriftgröße");
        JMenuItem groesser = new JMenuItem("+ 1");
        JMenuItem kleiner = new JMenuItem("- 1");

        JMenu scroll = new JMenu("Scrollgeschwindigkeit");
        JMenuItem schneller = new JMenuItem("Schneller");
        JMenuItem langsamer = new JMenuItem("Langsamer");
        JMenuItem scrollStart = new JMenuItem("Startwert");
        scroll.add(schneller);
        scroll.add(langsamer);
        scroll.add(scrollStart);

        // Restores only the current mode's delay to the start value loaded from vugraph.ini.
        scrollStart.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (modus == 0) {
                    delay0 = delayini0;
                    scrolltimer.setDelay(delay0);
                }
                if (modus == 1) {
                    delay1 = delayini1;
                    scrolltimer.setDelay(delay1);
                }
                if (modus == 3) {
                    delay3 = delayini3;
                    scrolltimer.setDelay(delay3);
                }
            }
        });

        // Block and group modes step down by 1000 ms above 2000 and by 500 ms at or below it,
        // never below 500: 6000 goes to 5000, 2000 to 1500, and 500 to 0, which is clamped back to
        // 500. Continuous mode steps by 10 above 30 and by 1 otherwise, with a floor of 5: 35 goes
        // to 25, 30 to 29.
        schneller.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
// Zeit beim Blockweisen Scrollen reduzieren
                if (modus == 0) {
                    if (delay0 > 2000) {
                        delay0 -= 1000;
                    } else {
                        delay0 -= 500;
                    }
                    if (delay0 < 500) {
                        delay0 = 500;
                    }
                    scrolltimer.setDelay(delay0);
                }
// Zeit beim normalen Scrollen reduzieren
                if (modus == 1) {
                    if (delay1 > 30) {
                        delay1 -= 10;
                    } else {
                        delay1 -= 1;
                    }
                    if (delay1 < 5) {
                        delay1 = 5;
                    }
                    scrolltimer.setDelay(delay1);
                }
// Zeit bei gruppenweisem Scrollen reduzieren
                if (modus == 3) {
                    if (delay3 > 2000) {
                        delay3 -= 1000;
                    } else {
                        delay3 -= 500;
                    }
                    if (delay3 < 500) {
                        delay3 = 500;
                    }
                    scrolltimer.setDelay(delay3);
                }
            }
        });
        // Lengthens the delay with no upper limit: 1000 ms per click in block and group mode, 10
        // ms in continuous mode.
        langsamer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
// Zeit beim blockweisen Sccrollen erhöhen
                if (modus == 0) {
                    delay0 += 1000;
                    scrolltimer.setDelay(delay0);
                }
// Zeit beim kontinuierlichen Scollen erhöhen
                if (modus == 1) {
                    delay1 += 10;
                    scrolltimer.setDelay(delay1);
                }
// Zeit beim gruppenweisen Scrollen erhöhen
                if (modus == 3) {
                    delay3 += 1000;
                    scrolltimer.setDelay(delay3);
                }
            }
        });
// Blockweises Scollen
        mi0.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Setting modusalt as well lets this choice survive a group-mode file, because the
                // next normal file restores modus from modusalt. The view jumps to the top and the
                // timer restarts with this mode's delay.
                modus = 0;
                modusalt = modus;
                sc.getVerticalScrollBar().setValue(0);
                scrolltimer.setDelay(delay0);
                scrolltimer.restart();
            }
        });
// Standardbetrieb starten, Scrollen kontinuierlich
        mi1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Same steps as block mode, with the continuous delay.
                modus = 1;
                modusalt = modus;
                sc.getVerticalScrollBar().setValue(0);
                scrolltimer.setDelay(delay1);
                scrolltimer.restart();
            }
        });
// Anwendung beenden
        exit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                System.exit(0);
            }
        });
// Schriftgröße erhöhen
        groesser.addActionListener(new ActionListener() {
            // Grows both fonts by one point and applies them to titles, headings and every result
            // label. Each column width is then recomputed as the widest of its heading and its
            // result texts, measured with fresh LLabels that already carry the new f1.
            public void actionPerformed(ActionEvent e) {
                f0 = f0.deriveFont(f0.getSize2D() + 1.0f);
                f1 = f1.deriveFont(f1.getSize2D() + 1.0f);
                l0.setFont(f0);
                l1.setFont(f0);
                int w = 0;
                int w1[] = new int[10];
                for (int i = 0; i < 10; i++) {
                    l11[i].setFont(f1);
                    w = new LLabel(l11[i].getText()).getPreferredSize().width;
                    w1[i] = w;
                    // Before the first result file is read there are no result labels yet.
                    for (int j = 0; lerg != null && j < lerg.length; j++) {
                        lerg[j][i].setFont(f1);
                        w = new LLabel(lerg[j][i].getText()).getPreferredSize().width;
                        w1[i] = Math.max(w1[i], w);
                    }
                }
                for (int i = 0; i < 10; i++) {
                    spalte[i].width = w1[i];
                }
            }
        });
// Schriftgröße reduzieren
        kleiner.addActionListener(new ActionListener() {
            // Same recomputation as for the larger font, with both fonts one point smaller.
            public void actionPerformed(ActionEvent e) {
                f0 = f0.deriveFont(f0.getSize2D() - 1.0f);
                f1 = f1.deriveFont(f1.getSize2D() - 1.0f);
                l0.setFont(f0);
                l1.setFont(f0);
                int w = 0;
                int w1[] = new int[10];
                for (int i = 0; i < 10; i++) {
                    l11[i].setFont(f1);
                    w = new LLabel(l11[i].getText()).getPreferredSize().width;
                    w1[i] = w;
                    for (int j = 0; lerg != null && j < lerg.length; j++) {
                        lerg[j][i].setFont(f1);
                        w = new LLabel(lerg[j][i].getText()).getPreferredSize().width;
                        w1[i] = Math.max(w1[i], w);
                    }
                }
                for (int i = 0; i < 10; i++) {
                    spalte[i].width = w1[i];
                }
            }
        });
        // Datei holds the folder choice and exit; Einstellungen holds the display mode, font size
        // and speed submenus.
        anzeige.add(mi0);
        anzeige.add(mi1);
        einst.add(anzeige);
        einst.add(schriftgroesse);
        einst.add(scroll);
        schriftgroesse.add(groesser);
        schriftgroesse.add(kleiner);
        datei.add(loc);
        datei.addSeparator();
        datei.add(exit);
        mb.add(datei);
        mb.add(einst);
        vuwin.setJMenuBar(mb);

// Beispiel für einen File Chooser mit Auswahl von Ordnern
        loc.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Lets the user pick a folder, starting at the first file-system root. On approval
                // the path replaces leseordner, so the next read of erg.csv and the board files
                // comes from there; cancel leaves the folder as it was.
                JFileChooser fc = new JFileChooser();
                FileSystemView fsv = fc.getFileSystemView();
                File[] f = fsv.getRoots();
                fc.setCurrentDirectory(f[0]);
                fc.getAcceptAllFileFilter();
                fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                int ret = fc.showOpenDialog(null);
                if (ret == JFileChooser.APPROVE_OPTION) {
                    String ordner = fc.getSelectedFile().getPath();
                    if (ordner != null) {
                        leseordner = ordner;
                    }
                }
            }
        });

// Ordner zum Suchen der Ergebnisdatei festlegen
        String userdir = System.getProperty("user.dir");
// Für Linux-Betrieb andere Trennzeichen
        leseordner = userdir + "/vugraph/";

// Erzeugen des Hauptbildschirms
        lerg = null;
        // scrollpanel holds the grid of result labels and becomes the scroll pane's view;
        // headpanel holds the title rows and the heading row, so headings stay put while results
        // scroll.
        JPanel scrollpanel = new JPanel();
        scrollpanel.setOpaque(true);
        scrollpanel.setBackground(Color.white);
        JPanel headpanel = new JPanel();
        GridBagLayout gb0 = new GridBagLayout();
        GridBagConstraints gc0 = new GridBagConstraints();
        headpanel.setLayout(gb0);
        headpanel.setOpaque(true);
        headpanel.setBackground(Color.white);

// Jetzt den Titel zusammensetzen
        l0 = new JLabel(" ");
        l0.setFont(f0);
        l0.setOpaque(true);
        l0.setBackground(Color.white);
        gc0.gridx = 0;
        gc0.gridy = 0;
        gc0.insets = new Insets(5, 0, 5, 0);
        gc0.anchor = GridBagConstraints.CENTER;
        // Both titles span all ten heading columns, so they centre over the table.
        gc0.gridwidth = 10;
        gb0.setConstraints(l0, gc0);
        headpanel.add(l0);

        l1 = new JLabel(" ");
        l1.setFont(f0);
        l1.setOpaque(true);
        l1.setBackground(Color.white);
        gc0.gridx = 0;
        gc0.gridy = 1;
        gc0.insets = new Insets(0, 0, 5, 0);
        gb0.setConstraints(l1, gc0);
        headpanel.add(l1);

        // Ten heading slots; spalte holds one width per column, seeded from the width of "X".
        l11 = new LLabel[10];
        spalte = new Dimension[10];
        for (int i = 0; i < 10; i++) {
            l11[i] = new LLabel("X");
            // The heading and the result labels of a column share this size.
            spalte[i] = l11[i].getPreferredSize();
            gc0.gridx = i;
            gc0.gridy = 2;
            gc0.insets = new Insets(5, 0, 5, 0);
            gc0.anchor = GridBagConstraints.CENTER;
            gc0.gridwidth = 1;
            gb0.setConstraints(l11[i], gc0);
            headpanel.add(l11[i]);
        }

        // Kept as a field so readbds can later change a cell's gridwidth in this layout.
        gb = new GridBagLayout();
        GridBagConstraints gc = new GridBagConstraints();
        scrollpanel.setLayout(gb);
        // Both scroll bars are hidden; the view moves only through the vertical scroll bar value
        // set by scrollupdateAction and the menu items.
        sc = new JScrollPane(scrollpanel, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scdim = new Dimension();
        // Starting height; each read recomputes it the same way and then caps it to the rows
        // shown.
        scdim.height = vuwin.getBounds().height - 146;
        sc.setPreferredSize(scdim);
        sc.setBorder(new EmptyBorder(0, 0, 0, 0));
        sc.setAlignmentY(0.0f);

        GridBagLayout gbp0 = new GridBagLayout();
        GridBagConstraints gcp0 = new GridBagConstraints();
        JPanel p0 = new JPanel();
        p0.setLayout(gbp0);
        // p0 stacks the heading block above the scroll pane in one centred column.
        gcp0.gridx = 0;
        gcp0.gridy = 0;
        gcp0.anchor = GridBagConstraints.CENTER;
        gbp0.setConstraints(headpanel, gcp0);
        p0.add(headpanel);

        gcp0.gridx = 0;
        gcp0.gridy = 2;
        gbp0.setConstraints(sc, gcp0);
        p0.add(sc);

        contentPane.add(p0);

        // The window appears before the timers exist, so it stays empty until the first successful
        // read fills it.
        vuwin.setVisible(true);

// Laufende Aktualisierung per Timer: Ergebnisdatei einlesen und anzeigen
        readupdateAction = new AbstractAction() {
            // Runs on every read-timer tick. The display is rebuilt only when erg.csv parses with
            // at least three lines; otherwise the screen and scrolling are left untouched until
            // the next tick. Scrolling is stopped while labels are rewritten and restarted at the
            // end.
            public void actionPerformed(ActionEvent event) {
                if (readok && change == 0) {
                    // The file is looked up in leseordner, by default the vugraph folder under the
                    // working directory, or the folder chosen in the Datei menu.
                    File f = new File(leseordner + "/erg.csv");
                    if (readergebnis(f)) {
                        scrolltimer.stop();
                        // Reset to one group so the modulo in scrollupdateAction has a nonzero
                        // divisor when the mode line gives no group count.
                        anzgrscroll = 1;
                        int maxOhneNr = 0;
                        int ohneNr = 0;
                        // Both start as the number of result rows, the lines after the first
                        // three; group mode resets anzvis and rebuilds it from pair numbers.
                        maxvis = ergzeile.size() - 3;
                        anzvis = ergzeile.size() - 3;
                        String zeile[] = (String[]) ergzeile.elementAt(0);
                        l0.setText(zeile[0]);

                        zeile = (String[]) ergzeile.elementAt(1);
                        anzboards = 0;
                        aktboard = 0;
                        // Default label-row capacity is three times the line count; this capacity
                        // also bounds how many rows readbds can fill later.
                        int zeilen = ergzeile.size() * 3;
                        // Mode line fields: 0 is the second title and 1 the mode. For mode 3,
                        // field 2 is the group count, 3 the step between groups and 4 the first
                        // group; otherwise field 2 is the board count and 3 the board row count.
                        // An empty mode field keeps the current mode.
                        if (zeile.length > 1) {
                            if (zeile[1].length() > 0) {
                                // modusalt keeps the scroll mode (0 or 1), not the group mode.
                                if (modus != 3) {
                                    modusalt = modus;
                                }
                                // A value other than 3 only selects board handling; the scroll
                                // mode itself is restored from modusalt below.
                                modus = Integer.parseInt(zeile[1]);
                                anzvis = 0;
                                // zeigegr starts at -1 so the first scroll tick shows group 0.
                                zeigegr = -1;
                                spalten = 1;
                                if (modus == 3) {
                                    // Group mode reads fields 2, 3 and 4 where the mode line has
                                    // them.
                                    if (zeile.length > 3 && zeile[3].length() > 0) {
                                        spalten = Integer.parseInt(zeile[3]);
                                    }
// Gruppenweises Scrollen
                                    mi0.setEnabled(false);
                                    mi1.setEnabled(false);
                                    scrolltimer.setDelay(delay3);
                                    // A 60 ms initial delay makes the first group appear almost at
                                    // once after the read.
                                    scrolltimer.setInitialDelay(60);
                                    scrolltimer.restart();
                                    if (zeile.length > 2 && zeile[2].length() > 0) {
                                        anzgrscroll = Integer.parseInt(zeile[2]);
                                    }
                                    if (zeile.length > 4 && zeile[4].length() > 0) {
                                        firstscrollgr = Integer.parseInt(zeile[4]);
                                    }
                                } else {
// Board-by-Board-Scrollen
                                    if (zeile.length > 2 && zeile[2].length() > 0) {
                                        anzboards = Integer.parseInt(zeile[2]);
                                    }
                                    if (zeile.length > 3 && zeile[3].length() > 0) {
// je Board zwei Zeilen, daher Anzahl Zeilen *2
                                        zeilen = 2 * Integer.parseInt(zeile[3]);
                                    }
                                    titel2 = zeile[0];
                                    aktboard = 0;
                                    modus = modusalt;
                                    mi0.setEnabled(true);
                                    mi1.setEnabled(true);
                                    if (modus == 0) {
                                        scrolltimer.setDelay(delay0);
                                    } else {
                                        scrolltimer.setDelay(delay1);
                                    }
                                    scrolltimer.setInitialDelay(60);
                                    scrolltimer.restart();
                                }
                            }
                        } else {
                            // A mode line with a single field falls back to the user's scroll mode
                            // and re-enables its menu items.
                            modus = modusalt;
                            mi0.setEnabled(true);
                            mi1.setEnabled(true);
                            if (modus == 0) {
                                scrolltimer.setDelay(delay0);
                            } else {
                                scrolltimer.setDelay(delay1);
                            }
                            scrolltimer.restart();
                        }

                        // In board mode readbds later overwrites this with titel2 plus the board
                        // number.
                        l1.setText(zeile[0]);
                        zeile = (String[]) ergzeile.elementAt(2);
                        // Each heading sets its column's alignment from an [l] or [r] tag, loses
                        // all bracketed tags, marks the Paar-Nr. column for group mode and resets
                        // its width to the heading plus a space. Headings of just + or - get the
                        // width of the sample text 888888 instead.
                        for (int i = 0; i < zeile.length; i++) {
                            l11[i].setVisible(true);
                            l11[i].setForeground(Color.black);
                            if (zeile[i].length() > 0) {
                                int ipos = 0;
                                int align = SwingConstants.CENTER;
                                // A tag counts only when it does not start the text (indexOf > 0).
                                if (zeile[i].indexOf("[l]") > 0) {
                                    align = SwingConstants.LEFT;
                                }
                                if (zeile[i].indexOf("[r]") > 0) {
                                    align = SwingConstants.RIGHT;
                                }
                                l11[i].setHorizontalAlignment(align);
                                do {
                                    // Each pass removes the span from the first '[' to the first
                                    // ']', until no '[' is left: "Namen[l]" becomes "Namen".
                                    ipos = zeile[i].indexOf("[");
                                    if (ipos >= 0) {
                                        int ipos2 = zeile[i].indexOf("]");
                                        zeile[i] = zeile[i].substring(0, ipos) + zeile[i].substring(ipos2 + 1);
                                    }
                                } while (ipos >= 0);
                                l11[i].setText(zeile[i]);
                                if (zeile[i].equals("Paar-Nr.")) {
                                    pnrspalte = i;
                                }
                                // Width restarts from the heading on every read and only grows in
                                // the row loop, so a narrower new file also narrows its columns.
                                spalte[i].width = new LLabel(zeile[i] + " ").getPreferredSize().width;
                                if (zeile[i].trim().equals("+") || zeile[i].trim().equals("-")) {
                                    spalte[i].width = new LLabel("888888").getPreferredSize().width;
                                }
                            } else {
                                l11[i].setText("");
                                spalte[i].width = 0;
                            }
                            l11[i].setPreferredSize(spalte[i]);
                        }
                        // Columns beyond the heading line are emptied, set to zero width and
                        // hidden, so a file with fewer columns than the last one leaves nothing
                        // behind.
                        for (int i = zeile.length; i < 10; i++) {
                            l11[i].setForeground(Color.black);
                            l11[i].setText("");
                            spalte[i].width = 0;
                            l11[i].setPreferredSize(spalte[i]);
                            l11[i].setVisible(false);
                        }
                        // lerg is built on the first successful read, and again when a file has
                        // more rows. Other reads reuse the same labels and only change text,
                        // visibility and size.
                        if (lerg == null || lerg.length < ergzeile.size() - 3) {
                            scrollpanel.removeAll();
                            // zeilen is at least the row count: with 12 lines and a board row
                            // count of 5, zeilen is 10 and the 9 result rows fit.
                            zeilen = Math.max(zeilen, ergzeile.size() - 3);
                            lerg = new LLabel[zeilen][10];
                            for (int i = 0; i < zeilen; i++) {
                                for (int i1 = 0; i1 < 10; i1++) {
                                    lerg[i][i1] = new LLabel("", SwingConstants.RIGHT);
                                    gc.gridx = i1;
                                    gc.gridy = i + 1;
                                    // zeileh is refreshed from non-empty cells below; every height
                                    // calculation reckons zeileh + 5 pixels per row.
                                    zeileh = lerg[i][i1].getPreferredSize().height;
                                    gc.insets = new Insets(3, 5, 2, 5);
                                    lerg[i][i1].setPreferredSize(spalte[i1]);
                                    gb.setConstraints(lerg[i][i1], gc);
                                    scrollpanel.add(lerg[i][i1]);
                                }
                            }
                        }
                        gc.gridwidth = 1;

                        // Per cell: alignment, suit symbols, colours, tag removal, group
                        // bookkeeping and width, in that order. Colour tags are read from str0
                        // before the strip loop removes them.
                        for (int i = 0; i < ergzeile.size() - 3; i++) {
                            zeile = (String[]) ergzeile.elementAt(i + 3);
                            for (int i1 = 0; i1 < zeile.length; i1++) {
                                lerg[i][i1].setVisible(true);
                                int align = SwingConstants.RIGHT;
// 'Extra-tag', Spalte linksbündig, z.B. bei Namen
                                if (zeile[i1].indexOf("[l]") > 0 || l11[i1].getText().equals("Namen")
                                        || l11[i1].getText().equals("Nord/Süd")
                                        || l11[i1].getText().equals("Ost/West")) {
                                    align = SwingConstants.LEFT;
                                }

                                // Cells naming a suit or SA are left-aligned; the suit words are
                                // then replaced by Unicode suit symbols, and the width is measured
                                // on that replaced text.
                                if (zeile[i1].indexOf("Treff") >= 0 || zeile[i1].indexOf("Karo") >= 0
                                        || zeile[i1].indexOf("Coeur") >= 0 || zeile[i1].indexOf("Pik") >= 0
                                        || zeile[i1].indexOf("SA") >= 0) {
                                    align = SwingConstants.LEFT;
                                }
// 'Extratag', Spalte zentriert
                                if (zeile[i1].indexOf("[c]") > 0) {
                                    align = SwingConstants.CENTER;
                                }

                                lerg[i][i1].setHorizontalAlignment(align);
                                zeile[i1] = zeile[i1].replaceAll("Treff", "\u2663");
                                zeile[i1] = zeile[i1].replaceAll("Pik", "\u2660");
                                zeile[i1] = zeile[i1].replaceAll("Coeur", "\u2665");
                                zeile[i1] = zeile[i1].replaceAll("Karo", "\u2666");

                                String str0 = zeile[i1];
                                // [C:n] sets the background from n as an RGB integer, of which
                                // Color keeps the low 24 bits, so [C:255] is pure blue. Without
                                // the tag the background goes back to white, which matters because
                                // labels are reused across reads.
                                int ipos0 = str0.indexOf("[C:");
                                int ipos1 = str0.indexOf("]", ipos0);
                                if (ipos0 >= 0) {
                                    String rgb0 = str0.substring(ipos0 + 3, ipos1);
                                    Color cc0 = new Color(Integer.parseInt(rgb0));
                                    lerg[i][i1].setBackground(cc0);
                                } else {
// Hintergrund zurücksetzen
                                    lerg[i][i1].setBackground(Color.white);
                                }
                                // [FC:n] does the same for the text colour, defaulting to black.
                                ipos0 = str0.indexOf("[FC:");
                                ipos1 = str0.indexOf("]", ipos0);
                                if (ipos0 >= 0) {
                                    String rgb0 = str0.substring(ipos0 + 4, ipos1);
                                    Color cc0 = new Color(Integer.parseInt(rgb0));
                                    lerg[i][i1].setForeground(cc0);
                                } else {
                                    lerg[i][i1].setForeground(Color.black);
                                }

                                int ipos = 0;
                                do {
                                    ipos = str0.indexOf("[");
                                    if (ipos >= 0) {
                                        int ipos2 = str0.indexOf("]");
                                        str0 = str0.substring(0, ipos) + str0.substring(ipos2 + 1);
                                    }
                                } while (ipos >= 0);
                                lerg[i][i1].setText(str0);
                                // In group mode each numeric pair number raises anzvis to its last
                                // two digits: 112 gives 12, so anzvis ends as the largest position
                                // within any group.
                                if (modus == 3 && l11[i1].getText().equals("Paar-Nr.")) {
                                    try {
                                        int wert = Integer.parseInt(zeile[i1]) % 100;
                                        anzvis = Math.max(anzvis, wert);
                                        ohneNr = 0;
                                    } catch (NumberFormatException e) {
                                        ohneNr++;
                                        // maxOhneNr records the longest run of consecutive rows
                                        // without a numeric pair number.
                                        maxOhneNr = Math.max(maxOhneNr, ohneNr);
                                    }
                                }
                                // Empty cells do not widen the column; otherwise the column grows
                                // to the widest text seen, and heading and cell get that same
                                // width.
                                if (zeile[i1].length() > 0) {
                                    spalte[i1].width = Math.max(spalte[i1].width,
                                            new LLabel(lerg[i][i1].getText()).getPreferredSize().width);
                                    zeileh = lerg[i][i1].getPreferredSize().height;
                                }
                                lerg[i][i1].setPreferredSize(spalte[i1]);
                                l11[i1].setPreferredSize(spalte[i1]);
                            }
                            // Slots past this line's last field are blanked and hidden.
                            for (int i1 = zeile.length; i1 < 10; i1++) {
                                if (lerg[i][i1] == null) {
                                    lerg[i][i1] = new LLabel("", SwingConstants.RIGHT);
                                }
                                lerg[i][i1].setText("");
                                lerg[i][i1].setVisible(false);
                            }
                        }
                        // Label rows past the current data are hidden so a shorter file does not
                        // show old rows.
                        for (int i = ergzeile.size() - 3; i < lerg.length; i++) {
                            for (int i1 = 0; i1 < 10; i1++) {
                                lerg[i][i1].setVisible(false);
                            }
                        }
                        scdim.height = vuwin.getBounds().height - 146;
                        // The view is as wide as the result columns.
                        scdim.width = scrollpanel.getPreferredSize().width;
                        // Adds half the longest run of rows without a pair number, rounded up: a
                        // highest position of 12 and a run of 3 give 12 + 2 = 14.
                        if (modus == 3) {
                            anzvis = anzvis + (maxOhneNr + 1) / 2;
                        }
// scdim.height anpassen
                        if (scdim.height > anzvis * (zeileh + 5)) {
                            scdim.height = anzvis * (zeileh + 5);
                        }
                        anzzeilen = ergzeile.size() - 1;
                        // Back to the top so the new data starts scrolling from its first row.
                        sc.getViewport().setViewPosition(new Point(0, 0));
                        sc.revalidate();
                        headpanel.revalidate();
                        scrolltimer.restart();
// Wenn es ein 'Boardergebnis' ist, dann das erste Ergebnis direkt einlesen
                        if (anzboards > 0) {
                            readbds(aktboard);
                        }
                    }
                }
            }
        };

        scrollupdateAction = new AbstractAction() {
            // Runs on every scroll-timer tick. Group mode switches which rows are visible; the
            // other modes move the vertical scroll bar.
            public void actionPerformed(ActionEvent event) {
                if (modus == 3) {
                    // Cycles the group index: with anzgrscroll 3, spalten 1 and firstscrollgr 1,
                    // ticks show pair numbers 100-199, 200-299, 300-399, then start over.
                    zeigegr = (zeigegr + 1) % anzgrscroll;
                    int anz = 0;
                    boolean visible = false;
                    int ifirst = -1;
                    for (int iz = 0; iz < lerg.length; iz++) {
                        // Zeilen ohne gültige Paar-Nr. behalten die Sichtbarkeit der vorigen Zeile
                        try {
                            // The group is the pair number's hundreds part, 112 / 100 being 1;
                            // pnrspalte keeps its default 0 when no heading matched Paar-Nr.
                            int pnr = Integer.parseInt(lerg[iz][pnrspalte].getText()) / 100;
                            visible = pnr == zeigegr * spalten + firstscrollgr;
                        } catch (NumberFormatException e) {
                        }
                        // Only rows of the current data (below maxvis) can be shown, and only in
                        // columns whose heading is visible.
                        if (visible && iz < maxvis) {
                            anz++;
                            if (ifirst < 0) {
                                ifirst = iz;
                            }
                            for (int i = 0; i < 10; i++) {
                                if (l11[i].isVisible()) {
                                    lerg[iz][i].setVisible(true);
                                }
                            }
                        } else {
                            for (int i = 0; i < 10; i++) {
                                lerg[iz][i].setVisible(false);
                            }
                        }
                    }
                    // Headings over an empty cell in the group's first row are painted white on
                    // the white background, so they vanish but keep their width.
                    if (ifirst >= 0) {
                        for (int spa = 0; spa < 10; spa++) {
                            if (lerg[ifirst][spa].getText().length() == 0) {
                                l11[spa].setForeground(Color.white);
                            } else {
                                l11[spa].setForeground(Color.black);
                            }
                        }
                    }
                    // The pane shrinks to exactly the shown rows at zeileh + 5 pixels each, and p0
                    // is revalidated so the layout follows.
                    scdim.height = anz * (zeileh + 5);
                    sc.setPreferredSize(scdim);
                    sc.revalidate();
                    p0.revalidate();
                } else {
                    // Not yet at the bottom: continuous mode moves one pixel per tick, block mode
                    // moves 20 rows of zeileh + 5 pixels plus one, so 421 pixels with zeileh 16.
                    int value = sc.getVerticalScrollBar().getValue();
                    if (value < sc.getVerticalScrollBar().getMaximum() - sc.getVerticalScrollBar().getVisibleAmount()) {
                        if (modus == 0) {
                            value += (zeileh + 5) * 20;
                        }
                        value++;
                    } else {
                        // At the bottom the first tick only counts ende up and pauses; the next
                        // returns to the top and, with boards, loads the next board, wrapping with
                        // modulo (three boards: 1, 2, 3, 1). Each of these ticks restarts the
                        // timer with a 3000 ms initial delay, which stays set for later restarts.
                        if (ende == 1) {
                            value = 0;
                            ende = 0;
                            if (anzboards > 0) {
                                aktboard = (aktboard + 1) % anzboards;
                                readbds(aktboard);
                            }
                        } else {
                            ende++;
                        }
                        scrolltimer.setInitialDelay(3000);
                        scrolltimer.restart();
                    }
                    sc.getVerticalScrollBar().setValue(value);
                }
            }
        };

// Der Timer/Aktualisierungs-Prozess wird gestartet
        Timer t = new Timer(readsec * 100, readupdateAction);
        // The read timer fires every readsec * 100 ms, so the default 60 gives 6000 ms, and first
        // after 60 ms.
        t.setInitialDelay(60);
        t.start();
        // Created but not started here; the first successful read or a display-mode menu item
        // starts it.
        scrolltimer = new Timer(delay0, scrollupdateAction);
        scrolltimer.setInitialDelay(delay0);
        // modus is 1 at this point, so the continuous delay is chosen.
        if (modus == 0) {
            scrolltimer.setDelay(delay0);
        } else if (modus == 3) {
            scrolltimer.setDelay(delay3);
        } else {
            scrolltimer.setDelay(delay1);
        }

    }

    /**
     * @brief Ein file mit Boardergebnis lesen und in ergzeile eintragen
     *
     */
    public void readbds(int iboard) {
        // Board files are numbered from 1: iboard 0 reads bd1.csv. If the file is missing,
        // unreadable or empty, nothing on screen changes.
        File f = new File(leseordner + "/bd" + (iboard + 1) + ".csv");
        boolean ok = true;
        Vector zeile1 = new Vector();
        try {
            FileReader fr = new FileReader(f);
            BufferedReader br = new BufferedReader(fr);
            String str = "";
            do {
                str = br.readLine();
                if (str != null) {
                    zeile1.add(str.split(";", -1));
                }
            } while (str != null);
            br.close();
        } catch (Exception e) {
            ok = false;
        }

        if (ok && zeile1.size() > 0) {
// default-Spaltenbreite für "(+" merken
            for (int i = 0; i < 10; i++) {
                if (l11[i].getText().indexOf("+") < 0
                        && l11[i].getText().indexOf("-") < 0) {
                    spalte[i].width = new LLabel(l11[i].getText()).getPreferredSize().width;
                } else {
                    spalte[i].width = new LLabel("888888").getPreferredSize().width;
                }
            }
            l1.setText(titel2 + " Board " + (iboard + 1));
            // ergzeile now holds only board rows, with no title, mode or heading lines, so rows
            // start at index 0 here rather than 3.
            ergzeile = zeile1;
            maxvis = ergzeile.size();
            anzvis = ergzeile.size();
            // Board rows go into lerg from row 0; lerg needs at least as many rows as the board
            // file, which the capacity chosen in readupdateAction provides.
            for (int i = 0; i < ergzeile.size(); i++) {
                String zeile[] = (String[]) ergzeile.elementAt(i);
                for (int i1 = 0; i1 < zeile.length; i1++) {
                    lerg[i][i1].setVisible(true);
// default: rechtsbündig
                    int align = SwingConstants.RIGHT;
                    if (l11[i1].getText().equals("Namen") || l11[i1].getText().equals("Nord/Süd")
                            || l11[i1].getText().equals("Ost/West")) {
                        align = SwingConstants.LEFT;
                    }
                    if (zeile[i1].indexOf("Treff") >= 0 || zeile[i1].indexOf("Karo") >= 0
                            || zeile[i1].indexOf("Coeur") >= 0 || zeile[i1].indexOf("Pik") >= 0
                            || zeile[i1].indexOf("SA") >= 0) {
                        align = SwingConstants.LEFT;
                    }
                    zeile[i1] = zeile[i1].replaceAll("Treff", "\u2663");
                    zeile[i1] = zeile[i1].replaceAll("Pik", "\u2660");
                    zeile[i1] = zeile[i1].replaceAll("Coeur", "\u2665");
                    zeile[i1] = zeile[i1].replaceAll("Karo", "\u2666");

                    // Here only the [C:n] tag and, below, the [2:] tag are removed from the text.
                    String str0 = zeile[i1];
                    int ipos0 = str0.indexOf("[C:");
                    int ipos1 = str0.indexOf("]", ipos0);
                    if (ipos0 >= 0) {
                        String rgb0 = str0.substring(ipos0 + 3, ipos1);
                        Color cc0 = new Color(Integer.parseInt(rgb0));
                        lerg[i][i1].setBackground(cc0);
                        str0 = str0.substring(0, ipos0) + str0.substring(ipos1 + 1);
                    } else {
// Hintergrund zurücksetzen
                        lerg[i][i1].setBackground(Color.white);
                    }

                    // [2:] makes the cell span two columns: it is centred, its right neighbour is
                    // emptied and hidden, and both columns grow to at least half the text width
                    // plus one, so 60 pixels gives 31 each. The neighbour is then skipped by
                    // advancing i1. Without the tag gridwidth goes back to 1, since labels and
                    // their constraints are reused across boards.
                    GridBagConstraints gcs = gb.getConstraints(lerg[i][i1]);
                    ipos0 = str0.indexOf("[2:]");

                    boolean breit = false;
                    if (ipos0 >= 0) {
                        str0 = str0.substring(0, ipos0) + str0.substring(ipos0 + 4);
                        lerg[i][i1 + 1].setText("");
                        gcs.gridwidth = 2;
                        breit = true;
                        lerg[i][i1 + 1].setVisible(false);
                        align = SwingConstants.CENTER;
                    } else {
                        gcs.gridwidth = 1;
                    }
                    gb.setConstraints(lerg[i][i1], gcs);
                    lerg[i][i1].setHorizontalAlignment(align);
                    lerg[i][i1].invalidate();
                    lerg[i][i1].setText(str0);
                    if (zeile[i1].length() > 0) {
                        if (breit) {
                            spalte[i1].width = Math.max(spalte[i1].width,
                                    new LLabel(lerg[i][i1].getText()).getPreferredSize().width / 2 + 1);
                            spalte[i1 + 1].width = Math.max(spalte[i1 + 1].width,
                                    new LLabel(lerg[i][i1].getText()).getPreferredSize().width / 2 + 1);
                            lerg[i][i1 + 1].setPreferredSize(spalte[i1 + 1]);
                        } else {
                            spalte[i1].width = Math.max(spalte[i1].width,
                                    new LLabel(lerg[i][i1].getText()).getPreferredSize().width);
                        }
                        zeileh = lerg[i][i1].getPreferredSize().height;
                    }
                    lerg[i][i1].setPreferredSize(spalte[i1]);
                    if (breit) {
                        i1++;
                    }
                }
                for (int i1 = zeile.length; i1 < 10; i1++) {
                    if (lerg[i][i1] == null) {
                        lerg[i][i1] = new LLabel("", SwingConstants.RIGHT);
                    }
                    lerg[i][i1].setText("");
                    lerg[i][i1].setVisible(false);
                }
            }
            // Label rows beyond this board's rows are hidden.
            for (int i = zeile1.size(); i < lerg.length; i++) {
                for (int i1 = 0; i1 < 10; i1++) {
                    lerg[i][i1].setVisible(false);
                }
            }
            scdim.height = vuwin.getBounds().height - 146;
            // Width follows the result panel's preferred width, as in the main read.
            scdim.width = sc.getViewport().getView().getPreferredSize().width;
// scdim.height anpassen
            if (scdim.height > anzvis * (zeileh + 5)) {
                scdim.height = anzvis * (zeileh + 5);
            }
            anzzeilen = ergzeile.size() - 1;
            sc.getViewport().setViewPosition(new Point(0, 0));
            sc.revalidate();
            // The view was set to the top above, so the restart begins this board's scroll cycle.
            scrolltimer.restart();
        }
    }

    public boolean readergebnis(File f) {
        // Returns true only when the file exists, reads without error and has at least three
        // lines; only then is ergzeile replaced. The file is deleted right after it is read, even
        // if it then proves too short, so the next tick finds nothing until the file is written
        // again.
        boolean ok = true;
        if (!f.exists()) {
            return false;
        }
        Vector zeile1 = new Vector();
        try {
            FileReader fr = new FileReader(f);
            BufferedReader br = new BufferedReader(fr);
            String str = "";
            do {
                str = br.readLine();
                if (str != null) {
                    // Limit -1 keeps trailing empty fields, so "a;;" gives three fields and
                    // columns stay in place.
                    zeile1.add(str.split(";", -1));
                }
            } while (str != null);
            br.close();
            f.delete();
        } catch (Exception e) {
            ok = false;
        }
        // A file with fewer than three lines returns false and is not shown.
        if (zeile1.size() < 3) {
            return false;
        }
        if (ok) {
            ergzeile = zeile1;
        }
        return ok;
    }

    public static void main(String[] args) {
        System.out.println("Starting App");
        new Vugraph2();
    }

    JLabel l0;  //Titel1
    JLabel l1;  //Titel2
    LLabel l11[];  //Kopfzeile
    /**
     * Height in pixels of a result label, last measured from a non-empty cell.
     */
    int zeileh;
    Dimension screenSize;

    /**
     * readupdateAction reads erg.csv only while readok is true and change is 0.
     */
    boolean readok = true;
    int change = 0;
    Timer scrolltimer; //Laufschrift
    Action readupdateAction;
    Action scrollupdateAction;
    int anzzeilen;
    JScrollPane sc;
    Font f0;    // größere Schrift für Text
    Font f1;    // normale Schrift für Text
    /**
     * One preferred size per column, set on the heading label and on every result label of that
     * column.
     */
    Dimension spalte[];
    /**
     * Counts scroll ticks spent at the bottom; reset to 0 when the view jumps back to the top.
     */
    int ende = 0;
    /**
     * Preferred size of the scroll pane, recomputed after each read and, in group mode, on each
     * tick.
     */
    Dimension scdim;
    String leseordner = null;
    /**
     * Display mode: 0 block scrolling, 1 continuous scrolling, 3 group display.
     */
    int modus = 1;
    int modusalt = 1;
    /**
     * anzgrscroll is the number of groups cycled; zeigegr is the group shown, from 0 to
     * anzgrscroll - 1.
     */
    int anzgrscroll = 0;
    int zeigegr = 0;
    /**
     * maxvis is the row count of the current data; anzvis is the row count used to size the pane
     * height.
     */
    int maxvis = 0;
    int anzvis = 0;
    JMenuItem mi0;
    JMenuItem mi1;
    /**
     * Current delays in ms for modes 0, 1 and 3, changed by the speed menu; the delayini values
     * are the start values from vugraph.ini that Startwert restores.
     */
    int delay0 = 6000;
    int delay1 = 20;
    int delay3 = 6000;
    int delayini0 = 6000;
    int delayini1 = 20;
    int delayini3 = 6000;
   GridBagLayout gb;
    /**
     * Column index of the Paar-Nr. heading, where group mode reads pair numbers.
     */
    int pnrspalte = 0;

// Leseintervall in Zehntelsekunden
    int readsec = 60;
// Schriftgröße für Titel1 (Board) und normale Schrift für Text
    int fontgr1 = 15;
    int fontgr2 = 12;

    /**
     * Used for every heading and result label: opaque with a white background so [C:] colours
     * show, in the f1 font current at creation. Fresh LLabels are also built just to measure text
     * widths.
     */
    class LLabel extends JLabel {
        LLabel(String str, int align) {
            super(str, align);
            this.setOpaque(true);
            this.setBackground(Color.white);
            this.setFont(f1);
        }

        LLabel(String str) {
            super(str);
            this.setOpaque(true);
            this.setBackground(Color.white);
            this.setFont(f1);
        }

    }

    /**
     * Loads vugraph.ini from the working directory. If it cannot be read, the properties stay
     * empty and each getProperty falls back to its default, matching the field initialisers. Keys:
     * blockweise, scroll and gruppenweise in ms, suche in tenths of a second, font1 and font2 in
     * points.
     */
    public void getStartProperty() {
        //Start properties are stored in vugraph.ini

        Properties properties = new Properties();
        try {
            FileInputStream in = new FileInputStream("vugraph.ini");
            properties.load(in);
            in.close();
        } catch (IOException ex) {
            delayini0 = 6000;
            delayini1 = 20;
            delayini3 = 6000;
        }
        delayini0 = Integer.valueOf(properties.getProperty("blockweise", "6000"));
        delayini1 = Integer.valueOf(properties.getProperty("scroll", "20"));
        delayini3 = Integer.valueOf(properties.getProperty("gruppenweise", "6000"));
        readsec = Integer.valueOf(properties.getProperty("suche", "60"));
        fontgr1 = Integer.valueOf(properties.getProperty("font1", "15"));
        fontgr2 = Integer.valueOf(properties.getProperty("font2", "12"));
    }

    /**
     * Hundreds part of the first group's pair numbers, from mode-line field 4.
     */
    int firstscrollgr = 0;

    /**
     * Step between consecutive groups' hundreds parts, from mode-line field 3.
     */
    int spalten = 1;
    /**
     * Number of board files to cycle through; 0 means no board cycling. aktboard is the index of
     * the board shown.
     */
    int anzboards = 0;
    int aktboard = 0;
    /**
     * Second title saved from the mode line; readbds puts it before "Board n".
     */
    String titel2 = "";
    int turmodus = 0;

}
