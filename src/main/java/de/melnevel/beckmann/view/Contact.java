/*
 * Builds and runs the Swing window in which a user sets up a Mantel statistics run, then starts
 * and stops it. createAndShowGUI makes the frame and one Contact. The Contact's panels read
 * defaults from the settings map taken from the Options object, and write each choice back into
 * that map through listeners or updata. Start validates the text fields, opens a LoggingFile,
 * points System.out at the output area, hands the map back to the Options object and runs it on a
 * new thread; finished() later swaps Start and Stop back. The haplotype, phenotype and output
 * paths are saved to a text file on close and reloaded when the window is built.
 */
package de.melnevel.beckmann.view;

import de.melnevel.beckmann.control.Helping;
import de.melnevel.beckmann.control.MantelPreparation;
import de.melnevel.beckmann.interfaces.Options;
import de.melnevel.beckmann.interfaces.ViewActions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Contact implements ViewActions {
	/**
	 * Owner of every error dialog and main window of the program; assigned once in
	 * createAndShowGUI, so popup relies on that call having run.
	 */
	private static JFrame fatherFrame;
	/**
	 * Prefix joined to the image file names for the icon and the Mantel pictures; it is empty, so
	 * those names are used as given.
	 */
	private static String picPath = "";
	private static Image icon;

	/**
	 * Resolved against the working directory. finishProgram writes three lines to it (haplotype,
	 * phenotype, output path) and fillStandards reads them back in that same order, so both must
	 * change together.
	 */
	private static String lastFileName = "LastFiles.txt";

	private TextArea output;
	String lastPath = new String(".");
	/**
	 * Static, unlike the other fields, because the static finishProgram reads them. They are
	 * assigned in createPanelFiles, so a second Contact would replace the first one's fields.
	 */
	private static JTextField jThapFile;
	private static JTextField jTcovFile;
	private static JTextField jToutputDir;
	JTextField jTprevAffection;
	JTextField jTprevExposure;
	JTextField jTCovToCon;
	JTextField jTMonteCarloNr;
	JTabbedPane tabbedPane;
	/**
	 * Non-null only while an error dialog is showing; popup uses it as a gate so that validation
	 * run again during that dialog cannot open a second one.
	 */
	JOptionPane jOErrorPane = null;
	private JCheckBox jCsdminP;
	private JCheckBox phaseOutput;
	JCheckBox jCownSeed;
	JTextField jTseed;
	private JRadioButton jRNormalAsump;
	private JRadioButton jRMonteCarlo;

	JButton stop;
	JButton start;
	/**
	 * Thread that runs the Options object for one analysis; a new one is made on each Start.
	 */
	Thread starterThread;
	JComponent window;

	Font allFont;
	File outputFile;
	/**
	 * Log for the current run, created in startAction from the output path text. write, writen and
	 * finished dereference it, so they must not be called before the first Start.
	 */
	LoggingFile fileOut; 
	BufferedWriter errorFile = null;
	/**
	 * Settings map shared with the Options object: read in contactStart, filled by listeners and
	 * updata, and handed back through prog.setData at Start. Its keys are plain strings, and
	 * several readers cast the values to Integer, Long, Double or Boolean, so each key must keep
	 * one value type.
	 */
	HashMap data;
	Options prog;
	
	/**
	 * Same object as this, set in the constructor; the anonymous output stream in startAction
	 * writes through it.
	 */
	ViewActions myself;

	/**
	 * Empty-border widths in pixels for the top, bottom, left and right of each tab panel. They
	 * are passed to createEmptyBorder in its top, left, bottom, right order.
	 */
	final int borderN = 10;
	final int borderS = 10;
	final int borderW = 10;
	final int borderO = 10;

	final static String version = "1.0";
	/**
	 * Fixed minimum and preferred size of the Permute options heading.
	 */
	final static Dimension dimHeader = new Dimension(200, 80);

	/**
	 * Preferred size given to the Mantel statistics panel.
	 */
	final static Dimension dimMainWindows = new Dimension(400,280);

	/**
	 * Only records the self reference; all widgets are built later by contactStart and
	 * createMenuBar.
	 */
	public Contact() {
		myself = this;
	}

	/**
	 * Saves the current haplotype, phenotype and output paths, one per line, to lastFileName,
	 * replacing its content. It reads the static text fields, so it must run only after
	 * createPanelFiles. An I/O failure is printed and the paths are then not saved. Called from
	 * the first window-closing listener and from Quit.
	 */
	static void finishProgram() {
		BufferedWriter out;
		try {
			out = new BufferedWriter(new FileWriter(lastFileName));
			out.write(jThapFile.getText()+"\n");
			out.write(jTcovFile.getText()+"\n");
			out.write(jToutputDir.getText()+"\n");
			out.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * Create the GUI and show it.
	 */
	public static ViewActions createAndShowGUI(Options operator) {
    //Create and set up the window.
	try {
		  // Any failure to switch to the platform look and feel leaves Swing's default in place;
		  // the window is still built.
		  UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} 
	catch (Exception e) {; } //ignore failure to set default look

	// The frame is kept in a static field so popup can use it as the owner of its dialogs.
	fatherFrame = new JFrame("Tomcat " + Contact.version);//wird der Titel des Fensters
	// Saves the file paths when the user closes the window; the exit itself is done by the second
	// closing listener added further down.
	fatherFrame.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
			finishProgram();
		}
	});
	// Helping.checkURL is called twice, once to test and once to load. When it returns null the
	// frame gets a null icon and so no custom one.
	if (Helping.checkURL(picPath + "TC2.jpg") != null)
		icon = Toolkit.getDefaultToolkit().getImage(Helping.checkURL(picPath + "TC2.jpg"));
	else
		icon = null;
	fatherFrame.setIconImage(icon);
	Container cp = fatherFrame.getContentPane();       
	// Echoes typed keys to standard output; once Start has redirected System.out, these echoes
	// appear in the output area and the log.
	cp.addKeyListener(new KeyAdapter() {
		public void keyTyped(KeyEvent ke) {
			System.out.println("Has been pressed: "+ke.getKeyChar());
		}
	});
    
	// The panels must exist before the menu bar is made, and the menu bar must exist before
	// startAction runs, since startAction and finished toggle the Start and Stop buttons it
	// creates.
	Contact mask = new Contact();
	mask.contactStart(operator, cp);
	fatherFrame.setJMenuBar(mask.createMenuBar());
	// Exits the JVM when the window is closed; the listener added earlier saves the paths.
	fatherFrame.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
            super.windowClosing(e);
            System.exit(0);
        }
	});

    //Display the window.
    fatherFrame.pack();
    // This fixed size replaces the size chosen by pack, which still lays out the components first.
    fatherFrame.setSize(700,550);
    fatherFrame.setLocationRelativeTo(null);
    fatherFrame.setVisible(true);
    return mask;
}

	/**
	 * Builds the tab panels and the output area into cp and loads their first values. allFont is
	 * fetched before any panel because every create helper uses it. data is fetched before
	 * fillStandards reads it, and fillStandards runs last because it writes into text fields that
	 * the panels create.
	 */
	private void contactStart(Options op, Container cp) {
	prog = op;
	data = prog.getData();
	allFont = getFont();
	tabbedPane = new JTabbedPane();
	tabbedPane.setFont(allFont);
    tabbedPane.setOpaque(true);
    // The tab indices set here are used as literals elsewhere: 4 by the Mantel radio buttons and
    // by checkConstraintsForInputFields, 3 and 1 by the latter. Reordering the tabs means updating
    // those numbers.
    tabbedPane.insertTab(" Mantel statistics ", null, createPanelStatistics(), "Choose kind of statistic",0);  
    tabbedPane.setMnemonicAt(0, KeyEvent.VK_M);
    tabbedPane.insertTab("\tStatistical test ", null, createPanelPermutations(), "Permutations",1);  
    tabbedPane.setMnemonicAt(1, KeyEvent.VK_T);
    tabbedPane.insertTab(" Files ", null, createPanelFiles(), "Setting the input and output parameters",2);  
    tabbedPane.setMnemonicAt(2, KeyEvent.VK_F);
    tabbedPane.insertTab(" Phenotype: affection ", null, createPanelAffectionSimilarity(), "Model for affection status",3);
    tabbedPane.setMnemonicAt(3, KeyEvent.VK_A);
    tabbedPane.insertTab(" Phenotype: exposure "  , null, createPanelPhenotypicSimilarity(), "Model for the covariate status",4);  
    tabbedPane.setMnemonicAt(4, KeyEvent.VK_E);
    tabbedPane.setSelectedIndex(0);
    // The exposure tab starts disabled to match the default "Mantel 0" selection; "Mantel 1" and
    // "Mantel 2" enable it.
    tabbedPane.setEnabledAt(4, false);
    
    // Every tab switch runs the full field validation, so an invalid value shows an error dialog
    // as soon as the user changes tabs.
    tabbedPane.addChangeListener(new ChangeListener() {
    			//wird bei veneinderungen der tabbedPane dieses ausgefuehrt
      public void stateChanged(ChangeEvent e) {
        checkConstraintsForInputFields();
      }
      });

    // Text area for run output; it receives everything printed after Start, through write, writen
    // and finished.
    output = new TextArea();
    output.setEditable(false);
    output.setBackground(new Color(222,222,222));
    output.addKeyListener(new KeyAdapter() {
		public void keyTyped(KeyEvent ke) {
			System.out.println("Has been pressed: "+ke.getKeyChar());
		}
    });
    cp.add(tabbedPane,BorderLayout.NORTH);
    cp.add(output,BorderLayout.CENTER);
    fillStandards();
  }
  /**
   * Loads the paths saved by finishProgram into the map, then copies the map's values into the
   * text fields. If the file is missing, the map keeps its own defaults. A shorter file gives null
   * from readLine, which updata ignores, so only the lines that are present override. Each later
   * cast needs the map to hold that key with the named type; a missing key throws a
   * NullPointerException at toString.
   */
  private void fillStandards() {
	BufferedReader br;
	try {
		File file = new File(lastFileName);
		if (file.exists()) {
			FileReader fr = new FileReader(file);
			br = new BufferedReader(fr);
			updata("HaplotypeFile", br.readLine());
			updata("PhenotypeFile", br.readLine());
			updata("OutputDirectory", br.readLine());
			br.close();
			fr.close();
		}
	} catch (IOException e1) {
		e1.printStackTrace();
	}
	// Each setText here fires the document listener that createTextField attached to that field.
	jTMonteCarloNr.setText(((Integer)data.get("MonteCarloNumber")).toString());
	jTseed.setText(((Long)data.get("Random")).toString());
	jTcovFile.setText((String)data.get("PhenotypeFile"));
	jThapFile.setText((String)data.get("HaplotypeFile"));
	jToutputDir.setText((String)data.get("OutputDirectory"));
	jTprevExposure.setText(((Double)data.get("PrevalenceOfPhenotype")).toString());
	jTprevAffection.setText(((Double)data.get("PrevalenceOfDisease")).toString());
	jTCovToCon.setText(((Integer)data.get("PhenotypeNr")).toString());
  }
  
  /**
   * Scans the installed family names for font1, then for font2, stopping each scan at the first
   * match. A match on font1 returns the family named in the first return, a match only on font2
   * returns font2 itself, and no match returns a logical default family. Every result is plain at
   * size 15.
   */
  private Font getFont() {
    String font1 = "Sans Serif";
    String font2 = "Arial";
    boolean found = false;
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    String[] fontNames = ge.getAvailableFontFamilyNames();
    for (int a=0;a<fontNames.length && !found; a++) {
      if (fontNames[a].equals(font1)) {
        found = true;
      }
    }
    if (found) {
      return new Font("Comic Sans MS",Font.PLAIN,15);
    }
    if (!found) {
      for (int a=0;a<fontNames.length && !found; a++) {
        if (fontNames[a].equals(font2)) {
          found = true;
        }
      }
    }
    if (found) {
      return new Font("Arial",Font.PLAIN,15);
    }
    return new Font("Default",Font.PLAIN,15);
  }

  /**
   * Wraps obj in a panel with a 3-pixel empty border; used for the Browse buttons so they get
   * padding inside their grid cell.
   */
  private JPanel borderedPanel(JComponent obj) {
    JPanel jp = new JPanel();
    jp.add(obj);
    jp.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
    return(jp);
  }

  private JCheckBox createCheckBox(String name) {
    JCheckBox checker = new JCheckBox(name);
    checker.setFont(allFont);
    return checker;
  }

  /**
   * Makes a text field whose preferred, minimum and maximum sizes are all equal, so the grid
   * layout neither stretches nor shrinks it. The document listener gets the map key name, the kind
   * code and this view. This class passes 0 for the Monte Carlo number and covariate position, 1
   * for prevalences, 2 for file paths and 4 for the seed.
   */
  private JTextField createTextField(String name, Dimension size, int kind) {
    JTextField jTextField = new JTextField();
    jTextField.setPreferredSize(size);
    jTextField.setMaximumSize(size);
    jTextField.setMinimumSize(size);
    jTextField.getDocument().addDocumentListener(new DocuListener(name,kind,this));
    jTextField.setFont(allFont);
    return jTextField;
  }

  /**
   * Builds the menu bar, which also holds the Start and Stop buttons. It assigns the start and
   * stop fields, which startAction, stopAction and finished use afterwards. Start begins enabled
   * and Stop disabled, the idle state.
   */
  private JMenuBar createMenuBar()  {
    JMenuBar jmb = new JMenuBar();
    JMenu menu = new JMenu("Tomcat");
    menu.setMnemonic(KeyEvent.VK_C);
    GridBagLayout gbl = new GridBagLayout();
    menu.setLayout(gbl);
    JMenuItem jmi = new JMenuItem("Help");
    // Opens main.html from the working directory through a start command in the Windows command
    // shell. A failure to launch only prints a message to standard output.
    jmi.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			File f = new File("./main.html");
			String helpPath = f.getAbsolutePath();
			try {
				Runtime.getRuntime().exec(new String[] {"cmd", "/c", "start", "iexplore", helpPath});
			} catch (IOException io) {
				System.out.println("Did not work");
			}
		}
    });
    jmi.setMnemonic(KeyEvent.VK_H);
    menu.add(jmi);
    menu.addSeparator();
    jmi = new JMenuItem("Quit");
    jmi.setMnemonic(KeyEvent.VK_Q);
    // Quit saves the paths before exiting, the same as closing the window.
    jmi.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			finishProgram();
			System.exit(0);			
		}
    });
    menu.add(jmi);
    jmb.add(menu);
    start = new JButton(" Start ");
    start.setMnemonic(KeyEvent.VK_S);
    // Not focusable, so clicking Start leaves keyboard focus where it was.
    start.setFocusable(false);
    start.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			startAction();
		}
    });
    start.setBorder(BorderFactory.createEmptyBorder());
    jmb.add(start);
    // Disabled until a run starts; startAction enables it and finished disables it again.
    stop = new JButton (" Stop ");
    stop.setEnabled(false);
    stop.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			stopAction();
		}
    });
    stop.setBorder(BorderFactory.createEmptyBorder());
    jmb.add(stop);
    JMenu helpMenu = new JMenu("Help");
    helpMenu.setMnemonic(KeyEvent.VK_H);
    GridBagLayout gb2 = new GridBagLayout();
    helpMenu.setLayout(gb2);
    JMenuItem jmi1 = new JMenuItem("Help Topics");
	jmi1.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			File f = new File("./main.html");
			String helpPath = f.getAbsolutePath();
			try {
				Runtime.getRuntime().exec(new String[] {"cmd", "/c", "start", "iexplore", helpPath});
			} catch (IOException io) {
				System.out.println("Did not work");
			}
		}
    });
    jmi1.setMnemonic(KeyEvent.VK_H);
    helpMenu.add(jmi1);
    helpMenu.addSeparator();
    jmi1 = new JMenuItem("About Tomcat " + version);
    jmi1.setMnemonic(KeyEvent.VK_Q);
    // Opens a separate About window; it has no link to the running analysis.
    jmi1.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			startAboutTomcat();

		}
    });
    helpMenu.add(jmi1);
    jmb.add(helpMenu);
    return jmb;
  }

  private JLabel createLabel(String text) {
    JLabel jlabel = new JLabel(text);
    jlabel.setBackground(Color.WHITE);
    jlabel.setForeground(Color.BLACK);
    jlabel.setFont(allFont);
    return jlabel;
  }

  private JComponent createButton(String text) {
    JButton butt = new JButton(text);
    butt.setFont(allFont);
    butt.setBorder(BorderFactory.createLineBorder(Color.BLACK));
    butt.setBorder(BorderFactory.createMatteBorder(1,1,2,2, Color.BLACK));
    butt.setBackground(Color.WHITE);
    return butt;
  }

  private JRadioButton createRadioButton(String text) {
    JRadioButton butt = new JRadioButton(text);
    butt.setBackground(Color.WHITE);
    butt.setFont(allFont);
    return butt;
  }

  /**
   * Builds the file tab. It has a label, a path field and a Browse button for each of the
   * haplotype file, the phenotype file and the result file, plus the PHASE-format check box. It
   * assigns the static path fields that finishProgram and fillStandards use.
   */
  private JPanel createPanelFiles() {
	JPanel psimilar = new JPanel();
    GridBagLayout gbl = new GridBagLayout();
    psimilar.setLayout(gbl);

    JPanel files = new JPanel();
    files.setLayout(new GridLayout(6,1));
    int sizeX = 320;
	int sizeY = 20;
	// Grid row counter, raised after each row. The header sits on row 0 and posY then jumps by 2,
	// so row 1 stays empty and takes no height in GridBagLayout.
	int posY = 0;
    //Header line
    JLabel header = createLabel("Input and Output files");
    addComponent(psimilar,gbl,header,0,posY,2,1,0.1,0.0);
    posY += 2;
    addComponent(psimilar, gbl, createLabel("Haplotype file"), 0, posY, 1,1,0.0,0.1);
    jThapFile = createTextField("HaplotypeFile", new Dimension(sizeX,sizeY), 2);
    posY++;
    addComponent(psimilar, gbl, jThapFile, 0, posY, 1,1, 0.0, 0.0);
    JButton butt = (JButton)createButton(" Browse ");
    // Opens a file chooser at a folder derived from the current haplotype text. On Approve the
    // chosen path goes both into the field and directly into the map; Cancel changes nothing.
    butt.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			lastPath = Helping.findLastCorrectName(jThapFile.getText());
			JFileChooser fc = new JFileChooser(lastPath);
			int returnVal = fc.showOpenDialog((Component) e.getSource());
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				lastPath = file.getAbsolutePath();
				jThapFile.setText(file.getPath());
				data.put("HaplotypeFile", file.getPath());
			}
		}
    });
    
    // Alt-p selects the PHASE input format, alt-m the normal one.
    jThapFile.addKeyListener(new KeyAdapter() {
		public void keyTyped(KeyEvent ke) {
			// These alt keys write the map directly, so the PHASE check box below keeps whatever
			// state it had.
			if (ke.isAltDown() && ke.getKeyChar() == 'p') {
				data.put(new String("Input Format Phase or standard"),"Phase");
			}
			if (ke.isAltDown() && ke.getKeyChar() == 'm') {
				data.put(new String("Input Format Phase or standard"),"Normal");
			}
		}
    });
    
    addComponent(psimilar, gbl, borderedPanel(butt), 1, posY, 1, 1, 1.0, 0.0);
    posY++;
    phaseOutput = createCheckBox("Input File has format from PHASE output file *_pairs");
    phaseOutput.setSelected(false);
    // Toggling the box stores Phase or Normal under the same key the alt keys use, so whichever
    // changed last wins.
    phaseOutput.addItemListener(new ItemListener() {
		public void itemStateChanged(ItemEvent ie) {
			if (phaseOutput.isSelected()) updata("Input Format Phase or standard", "Phase");
			else updata("Input Format Phase or standard", "Normal");
		}
    });
    addComponent(psimilar, gbl, phaseOutput, 0, posY, 1, 1, 0.0, 0.0);
    posY++;
    addComponent(psimilar, gbl, createLabel("Phenotype file"), 0, posY, 2, 1, 0.0, 0.0);
    jTcovFile = createTextField("PhenotypeFile", new Dimension(sizeX,sizeY), 2);
    posY++;
    addComponent(psimilar,gbl,jTcovFile,0,posY,1,1,0.0,0.0);
    butt = (JButton) createButton(" Browse ");
    // Same flow as the haplotype Browse, storing the chosen path as PhenotypeFile.
    butt.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			lastPath = Helping.findLastCorrectName(jThapFile.getText());
			JFileChooser fc = new JFileChooser(lastPath);
			int returnVal = fc.showOpenDialog((Component) e.getSource());
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				lastPath = file.getAbsolutePath();
				jTcovFile.setText(file.getPath());
				data.put("PhenotypeFile", file.getPath());
			}
		}
    });
    addComponent(psimilar, gbl, borderedPanel(butt), 1,posY,1, 1, 1.0, 0.0);
    posY++;
    addComponent(psimilar, gbl, createLabel("Result file "), 0, posY, 2, 1, 0.0, 0.0);
    posY++;
    jToutputDir = createTextField("OutputDirectory", new Dimension(sizeX, sizeY), 2);
    addComponent(psimilar, gbl, jToutputDir, 0, posY, 1, 1, 0.0, 0.0);
    butt = (JButton) createButton(" Browse ");
    // FILES_ONLY lets the user pick a file, not a folder. Its absolute path becomes
    // OutputDirectory, and startAction later passes the field's text to LoggingFile.
    butt.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			lastPath = Helping.findLastCorrectName(jThapFile.getText());
			JFileChooser fc = new JFileChooser(lastPath);
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			int returnVal = fc.showOpenDialog((Component) e.getSource());
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				lastPath = fc.getSelectedFile().getAbsolutePath();
				jToutputDir.setText(lastPath);
				data.put("OutputDirectory", lastPath);
			}
	}});
    addComponent(psimilar,gbl,borderedPanel(butt),1,posY,1,1,1.0,0.0);
    posY++;
    psimilar.setBackground(Color.WHITE);
    psimilar.setBorder(BorderFactory.createEmptyBorder(borderN,borderW,borderS,borderO));
    return psimilar;
  }

  /**
   * Builds the test tab: Monte Carlo versus asymptotic normal test, the number of permutations,
   * the seed and the step-down option. The radio buttons write TestStat directly, while the seed
   * and step-down boxes go through updata.
   */
  private JPanel createPanelPermutations() {
    JPanel psimilar = new JPanel();
    GridBagLayout gbl = new GridBagLayout();
    psimilar.setLayout(gbl);
    psimilar.setFont(allFont);

    ButtonGroup jbGroup = new ButtonGroup();

    addComponent(psimilar, gbl, createLabel("Statistical test"), 0,0,2,1,0.1, 0.0);

    jRMonteCarlo = createRadioButton("Monte Carlo test");
    jRMonteCarlo.setSelected(true);
    // Selected by default. checkConstraintsForInputFields checks the permutation count only while
    // this button is selected.
    jRMonteCarlo.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
          data.put("TestStat", "MonteCarlo");
	}
    });
    jbGroup.add(jRMonteCarlo);
    addComponent(psimilar,gbl,jRMonteCarlo,0,1,1,1,0.0,0.1);
    jRNormalAsump = createRadioButton("Asymptotic normal test");
    jRNormalAsump.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
          data.put("TestStat", "Normal");
	}
    });
    jbGroup.add(jRNormalAsump);
    addComponent(psimilar,gbl,jRNormalAsump,1,1,1,1,0.0,0.1);

    //Monte Carlo number
    jTMonteCarloNr = createTextField("MonteCarloNumber", new Dimension(70,20), 0);
    addComponent(psimilar,gbl,createLabel("Number of Monte Carlo permutations "),0,2,1,1,0.0,0.1);
    addComponent(psimilar,gbl,jTMonteCarloNr,1,2,1,1,0.0,0.1);
    
    // Checked by default with the seed field enabled; validation checks the seed only while the
    // box is checked.
    jCownSeed = createCheckBox("Set seed for random number generator");
    jCownSeed.setSelected(true);
    jTseed = createTextField("Random", new Dimension(140,20), 4);
    jTseed.setEnabled(true);
    jCownSeed.addItemListener(new ItemListener() {
	public void itemStateChanged(ItemEvent ie) {
          jTseed.setEnabled(jCownSeed.isSelected());
          // Unchecking puts the current time in milliseconds into the seed field and disables it;
          // checking puts back a fixed literal seed. Either way the text is a valid long, so new
          // Long cannot fail here, and the map gets the new seed at once.
          if (!(jCownSeed.isSelected())) jTseed.setText(Long.toString(System.currentTimeMillis()));
          else jTseed.setText(new String("123456789"));
          updata("Random",new Long(jTseed.getText()));
	}
    });
    addComponent(psimilar,gbl,jCownSeed,0,4,1,1,0.0,0.2);
    addComponent(psimilar,gbl,jTseed,1,4,1,1,0.0,0.0);

    jCsdminP = createCheckBox("Step-down Min P adjusted p-values");
    jCsdminP.setSelected(false);
    // Stores 5 under Statistic Type when checked and 1 when unchecked.
    jCsdminP.addItemListener(new ItemListener() {
	public void itemStateChanged(ItemEvent ie) {
          if (jCsdminP.isSelected()) updata("Statistic Type", new Integer(5));
          else updata("Statistic Type",new Integer(1));
	}
    });
    // Placed on grid row 3, between the count on row 2 and the seed on row 4, although it is
    // created last.
    addComponent(psimilar,gbl,jCsdminP,0,3,2,1,0.0,0.1);

    psimilar.setBackground(Color.WHITE);
    psimilar.setBorder(BorderFactory.createEmptyBorder(borderN,borderW,borderS,borderO));
    return psimilar;
  }
  
  /**
   * Permutation-options panel of the Mantel tab; the Mantel 0 and 1 handlers hide it and the
   * Mantel 2 handler shows it.
   */
  JPanel permMatrix = null;

  /**
   * Builds the Mantel tab: three radio buttons that store 0, 1 or 2 as MantelStatistic, each
   * beside its picture, with the permutation-options panel to their right. Choosing 1 or 2 enables
   * the exposure tab at index 4, and choosing 0 disables it again.
   */
  private JPanel createPanelStatistics() {
	final int sizeX = 200;
	final int sizeY = 100;
	  JPanel psimilar = new JPanel();
	    GridBagLayout gbl = new GridBagLayout();
	    psimilar.setLayout(gbl);
	    psimilar.setFont(allFont);

	    ButtonGroup jbGroup = new ButtonGroup();

	    addComponent(psimilar, gbl, createLabel("Mantel Statistics"), 0, 0, 2, 1, 1.0, 0.0);
	    
	    JRadioButton jbRadio = createRadioButton("Mantel 0 ");
	    Dimension size = jbRadio.getPreferredSize();
	    size.setSize(size.getWidth()*1.5, size.getHeight());
	    jbRadio.setSelected(true);
	    jbRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				data.put(new String("MantelStatistic"), new Integer(0));
				tabbedPane.setEnabledAt(4, false);
				if (permMatrix != null) {
					permMatrix.setVisible(false);
				}
			}
	    });
	    jbGroup.add(jbRadio);
	    addComponent(psimilar, gbl, jbRadio, 0, 2, 1, 1, 0.0, 0.0);
	    JComponent label = new MantelPic(picPath + "mly_Neu_O.gif", sizeX, sizeY);
	    addComponent(psimilar, gbl, label, 1, 2, 1, 1, 1.0, 0.0);
	    // The permutation-options panel is created hidden; only the Mantel 2 handler shows it.
	    permMatrix = createPanelPermutingMatrices();
	    permMatrix.setVisible(false);
	    // Placed in column 3 and spanning six rows, so it sits to the right of all three buttons
	    // and pictures.
	    addComponent(psimilar, gbl, permMatrix, 3, 0, 1, 6, 0.0, 1.0);

	    jbRadio = createRadioButton("Mantel 1 ");
	    jbRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				data.put(new String("MantelStatistic"), new Integer(1));
				tabbedPane.setEnabledAt(4, true);
				if (permMatrix != null) {
					permMatrix.setVisible(false);
				}
			}
	    });
	    jbGroup.add(jbRadio);
	    addComponent(psimilar, gbl, jbRadio, 0, 3, 1, 1, 0.0, 0.0);
	    label = new MantelPic(picPath + "mlz_Neu2_O.gif", sizeX, sizeY);
	    addComponent(psimilar, gbl, label, 1, 3, 1, 1, 1.0, 0.0);

	    jbRadio = createRadioButton("Mantel 2 ");
	    // permMatrix is assigned before this listener can fire, so it is used here without a null
	    // check.
	    jbRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				data.put(new String("MantelStatistic"), new Integer(2));
				tabbedPane.setEnabledAt(4, true);
				permMatrix.setVisible(true);
			}
	    });
	    jbGroup.add(jbRadio);
	    addComponent(psimilar, gbl, jbRadio, 0, 4, 1, 1, 0.0, 0.0);
	    // Empty label on row 5 with vertical weight 1; it takes the spare height and keeps the
	    // buttons at the top.
	    addComponent(psimilar, gbl, createLabel(""), 0, 5, 1, 2, 0.0, 1.0);
	    psimilar.setBackground(Color.WHITE);
	    psimilar.setPreferredSize(Contact.dimMainWindows);
	    psimilar.setBorder(BorderFactory.createEmptyBorder(borderN,borderW,borderS,borderO));
	    return psimilar;
  }
  
  /**
   * Builds the panel of six permutation schemes. Each button stores its number, 1 to 6, under
   * PermuteMatrix, and the first one (permute X) is preselected. All six share one group, so only
   * one scheme can be selected at a time.
   */
  private JPanel createPanelPermutingMatrices() {
	  JPanel psimilar = new JPanel();
	    GridBagLayout gbl = new GridBagLayout();
	    psimilar.setLayout(gbl);
	    psimilar.setFont(allFont);

	    ButtonGroup jbGroup = new ButtonGroup();
	    JLabel head = createLabel("Permute options");
	    head.setMinimumSize(Contact.dimHeader);
	    head.setPreferredSize(Contact.dimHeader);
	    addComponent(psimilar, gbl, head, 0,0,1,1,0.0, 0.0);
	    JRadioButton jbRadio = createRadioButton(" permute X, fix Y and Z ");
	    Dimension size = jbRadio.getPreferredSize();
	    size.setSize(size.getWidth()*4.5, size.getHeight());
	    jbRadio.setPreferredSize(size);
	    jbRadio.setSelected(true);
	    jbRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				data.put(new String("PermuteMatrix"), new Integer(1));
			}
	    });
	    jbGroup.add(jbRadio);
	    addComponent(psimilar, gbl, jbRadio, 0,2,1,1,0.0, 0.0);
	    
	    jbRadio = createRadioButton(" permute Y, fix X and Z ");
	    size = jbRadio.getPreferredSize();
	    size.setSize(size.getWidth()*1.5, size.getHeight());
	    jbRadio.setPreferredSize(size);
	    jbRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				data.put(new String("PermuteMatrix"), new Integer(2));
			}
	    });
	    jbGroup.add(jbRadio);
	    addComponent(psimilar, gbl, jbRadio, 0, 3, 1, 1, 0.0, 0.0);
	    
	    jbRadio = createRadioButton(" permute Z, fix X and Y ");
	    size = jbRadio.getPreferredSize();
	    size.setSize(size.getWidth()*1.5, size.getHeight());
	    jbRadio.setPreferredSize(size);
	    jbRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				data.put(new String("PermuteMatrix"), new Integer(3));
			}
	    });
	    jbGroup.add(jbRadio);
	    addComponent(psimilar, gbl, jbRadio, 0, 4, 1, 1, 0.0, 0.0);
	    
	    jbRadio = createRadioButton(" permute X and Y independently, fix Z ");
	    size = jbRadio.getPreferredSize();
	    size.setSize(size.getWidth()*1.5, size.getHeight());
	    jbRadio.setPreferredSize(size);
	    jbRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				data.put(new String("PermuteMatrix"), new Integer(4));
			}
	    });
	    jbGroup.add(jbRadio);
	    // Rows jump from 4 to 6; row 5 is empty and takes no height.
	    addComponent(psimilar, gbl, jbRadio, 0, 6, 1, 1, 0.0, 0.0);
	    
	    jbRadio = createRadioButton(" permute X and Z independently, fix Y ");
	    size = jbRadio.getPreferredSize();
	    size.setSize(size.getWidth()*1.5, size.getHeight());
	    jbRadio.setPreferredSize(size);
	    jbRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				data.put(new String("PermuteMatrix"), new Integer(5));
			}
	    });
	    jbGroup.add(jbRadio);
	    addComponent(psimilar, gbl, jbRadio, 0, 7, 1, 1, 0.0, 0.0);
	    
	    jbRadio = createRadioButton(" permute Y and Z independently, fix X ");
	    size = jbRadio.getPreferredSize();
	    size.setSize(size.getWidth()*1.5, size.getHeight());
	    jbRadio.setPreferredSize(size);
	    jbRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				data.put(new String("PermuteMatrix"), new Integer(6));
			}
	    });
	    jbGroup.add(jbRadio);
	    addComponent(psimilar, gbl, jbRadio, 0, 8, 1, 1, 0.0, 0.0);
	    
	    psimilar.setBackground(Color.BLUE);
	    psimilar.setBorder(BorderFactory.createEmptyBorder(borderN,borderW,borderS,borderO));
	    return psimilar;
  }

  private JPanel createPanelSample() {
    JPanel psimilar = new JPanel();
    GridBagLayout gbl = new GridBagLayout();
    psimilar.setLayout(gbl);
    addComponent(psimilar, gbl, createLabel("Sample"), 0,0,2,1,1.0, 0.5);

    ButtonGroup jbGroup = new ButtonGroup();
    JRadioButton jbRadio = createRadioButton("Case & Control data");
    jbRadio.setSelected(true);
    jbRadio.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent e) {
	      data.put("Sample",new Integer(1));
    	}
    });
    jbGroup.add(jbRadio);
    addComponent(psimilar, gbl, jbRadio, 0, 1, 2, 1, 0.0, 0.0);
    jbRadio = createRadioButton("Only Cases");
    jbRadio.setEnabled(false);
    jbRadio.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent e) {
    		data.put("Sample", new Integer(2));
 	   }
    });
    jbGroup.add(jbRadio);
    addComponent(psimilar, gbl, jbRadio, 0, 2, 2, 1, 0.0, 0.0);
    jbRadio = createRadioButton("Only exposed");
    jbRadio.setEnabled(false);
    jbRadio.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent e) {
    		data.put("Sample",new Integer(3));
 	   }
    });
    jbGroup.add(jbRadio);
    addComponent(psimilar, gbl, jbRadio, 0, 3, 1, 1, 0.0, 0.0);
    JTextField phenoNr = createTextField("PhenotypeNr",new Dimension(40,20),0);
    phenoNr.setEnabled(false);
    addComponent(psimilar,gbl,phenoNr,1,3,1,1,0.0,0.0);
    addComponent(psimilar,gbl,createLabel(""),0,4,2,1,1.0,1.0);
    psimilar.setBackground(Color.WHITE);
    psimilar.setBorder(BorderFactory.createEmptyBorder(borderN,borderW,borderS,borderO));
    return psimilar;
  }

  private JPanel createPanelAbstractStatisticType() {
    JPanel psimilar = new JPanel();
    GridBagLayout gbl = new GridBagLayout();
    psimilar.setLayout(gbl);

    addComponent(psimilar, gbl, createLabel("AbstractStatistic"), 0,0,2,1,1.0, 0.5);

    ButtonGroup jbGroup = new ButtonGroup();
    JRadioButton jbRadio = createRadioButton("Normal Statistics");
    jbRadio.setSelected(true);
    jbRadio.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent e) {
    		data.put("KindStatistic",new Integer(1));
    	}
    });
    jbGroup.add(jbRadio);
    addComponent(psimilar, gbl, jbRadio, 0, 1, 2, 1, 0.0, 0.0);
    jbRadio = createRadioButton("Fast Statistics");
    jbRadio.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent e) {
    		data.put("KindStatistic", new Integer(2));
 	   }
    });
    jbGroup.add(jbRadio);
    addComponent(psimilar, gbl, jbRadio, 0, 2, 2, 1, 0.0, 0.0);
    jbRadio = createRadioButton("Jakarta Statistics");
    jbRadio.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent e) {
    		data.put("KindStatistic", new Integer(3));
 	   }
    });
    jbGroup.add(jbRadio);
    addComponent(psimilar, gbl, jbRadio, 0, 3, 1, 1, 0.0, 0.0);
    jbRadio = createRadioButton("Pure Statistics");
    jbRadio.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent e) {
    		data.put("KindStatistic", new Integer(4));
 	   }
    });
    jbGroup.add(jbRadio);
    addComponent(psimilar, gbl, jbRadio, 0, 4, 1, 1, 0.0, 0.0);

    psimilar.setBackground(Color.WHITE);
    psimilar.setBorder(BorderFactory.createEmptyBorder(borderN,borderW,borderS,borderO));
    return psimilar;
  }

  /**
   * Places c in jp at grid cell (x, y), spanning width by height cells with the given resize
   * weights, anchored to the left. gbl must be the layout already set on jp, or the constraints
   * have no effect. Every component added this way gets a white background, which replaces any
   * colour set on it before the call.
   */
  private void addComponent(JComponent jp, GridBagLayout gbl, JComponent c,
                               int x, int y, int width, int height,
                               double weightx, double weighty) {
     GridBagConstraints gbc = new GridBagConstraints();
     gbc.gridx = x;
     gbc.gridy = y;
     gbc.gridwidth = width;
     gbc.gridheight = height;
     gbc.weightx = weightx;
     gbc.weighty = weighty;
     gbc.anchor = GridBagConstraints.WEST;
     gbl.setConstraints(c, gbc);
     c.setBackground(Color.WHITE);
     jp.add(c);
  }

  private JPanel createPanelPhenotypedata() {
    JPanel psimilar = new JPanel();
    GridBagLayout gbl = new GridBagLayout();
    psimilar.setLayout(gbl);

    ButtonGroup jbGroup = new ButtonGroup();

    addComponent(psimilar, gbl, createLabel(" Measure of phenotypic similarity"),0,0,2,1,0.0, 0.0);
    JRadioButton jbRadio = createRadioButton("Binary / quantitative exposure");
    
    jbRadio.setSelected(true);
    jbRadio.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          data.put("AffectionSimilarity", new Integer(1));
        }
      });
    jbGroup.add(jbRadio);
    addComponent(psimilar, gbl, jbRadio, 0, 2, 2, 1, 1.0, 1.0);
    jbRadio = createRadioButton("Single locus genotype");
    
    jbRadio.setEnabled(false);
    jbRadio.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          data.put("AffectionSimilarity", new Integer(1));
        }
      });
    jbGroup.add(jbRadio);
    addComponent(psimilar, gbl, jbRadio, 0, 4, 2, 1, 1.0, 1.0);
    addComponent(psimilar,gbl, createLabel("# of covariate to consider "),0,6,1,1,0.0,0.0);
    jTCovToCon = createTextField("PhenotypeNr",new Dimension(40,20),0);
        addComponent(psimilar,gbl,jTCovToCon,1,6,1,1,0.0,0.0);
    psimilar.setVisible(true);
    psimilar.setBackground(Color.WHITE);
    psimilar.setBorder(BorderFactory.createEmptyBorder(borderN,borderW,borderS,borderO));
    return psimilar;
  }

  /**
   * Builds the affection tab: three similarity formulas stored as AffectionSimilarity 1 to 3, and
   * the choice of the mean µ. Choosing the proportion of cases stores AffectMyDef true and
   * disables the prevalence field; choosing the disease prevalence stores false and enables it.
   */
  private JPanel createPanelAffectionSimilarity() {
    JPanel psimilar = new JPanel();
    GridBagLayout gbl = new GridBagLayout();
    psimilar.setLayout(gbl);

    ButtonGroup jbGroup = new ButtonGroup();

    addComponent(psimilar, gbl, createLabel("Measure of phenotypic similarity"), 0,0,2,1,0.0, 0.0);
    addComponent(psimilar, gbl, createLabel("Affection status"),0,1,2,1,1.0, 1.0);
    JRadioButton jbRadio = createRadioButton("Yij = (Yi-\u00b5)(Yj-\u00b5)");
    jbRadio.setSelected(true);
    jbRadio.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        data.put("AffectionSimilarity", new Integer(1));
      }
    });
    jbGroup.add(jbRadio);
    addComponent(psimilar, gbl, jbRadio, 0, 3, 1, 1, 1.0, 1.0);
    addComponent(psimilar, gbl, createLabel("Mean corrected cross product"), 1, 3, 1, 1, 1.0, 1.0);
    jbRadio = createRadioButton("Yij = [(Yi-\u00b5)+(Yj-\u00b5)]\u00b2");
    jbRadio.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        data.put("AffectionSimilarity", new Integer(2));
      }
    });
    jbGroup.add(jbRadio);
    addComponent(psimilar, gbl, jbRadio, 0, 4, 1, 1, 1.0, 1.0);
    addComponent(psimilar, gbl, createLabel("Square of mean corrected sum"), 1, 4, 1, 1, 1.0, 1.0);
    jbRadio = createRadioButton("Yij = [(Yi-\u00b5)-(Yj-\u00b5)]\u00b2");
    jbRadio.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent e) {
    		data.put("AffectionSimilarity", new Integer(3));
  	    }
    });
    jbGroup.add(jbRadio);
    addComponent(psimilar, gbl, jbRadio, 0, 5, 1, 1, 1.0, 1.0);

    addComponent(psimilar, gbl, createLabel("Square of mean corrected difference"), 1, 5, 1, 1, 1.0, 1.0);
    addComponent(psimilar, gbl, createLabel("Correction parameter \u00b5 defined as..."), 0, 6, 2, 1, 1.0, 1.0);
    // A new group, so the µ choice is independent of the formula choice above.
    jbGroup = new ButtonGroup();
    jbRadio = createRadioButton("... the proportion of cases in sample");
    jbRadio.setSelected(true);
    jbRadio.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent e) {
    		data.put("AffectMyDef", new Boolean(true));
    		jTprevAffection.setEnabled(false);
    	}
    });
    jbGroup.add(jbRadio);
    addComponent(psimilar, gbl, jbRadio, 0, 7, 2, 1, 0.0, 0.0);
    jbRadio = createRadioButton("... the prevalence of the disease ");
     jbRadio.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent e) {
    		data.put("AffectMyDef", new Boolean(false));
    		jTprevAffection.setEnabled(true);
    	}
    });
    jbGroup.add(jbRadio);
    addComponent(psimilar, gbl, jbRadio, 0, 8, 1, 1, 1.0, 1.0);
    // Starts disabled, matching the preselected proportion-of-cases button; validation checks its
    // value only when AffectMyDef is false.
    jTprevAffection = createTextField("PrevalenceOfDisease",new Dimension(60,20),1);
    jTprevAffection.setEnabled(false);
    addComponent(psimilar,gbl,jTprevAffection,1,8,1,1,0.0,0.0);
    psimilar.setVisible(true);
    psimilar.setBackground(Color.WHITE);
    psimilar.setBorder(BorderFactory.createEmptyBorder(borderN,borderW,borderS,borderO));
    return psimilar;
  }

  /**
   * Builds the exposure tab on the same pattern as the affection tab. It adds a fourth formula (1
   * for equal values, 0 otherwise), stores PhenotypeSimilarity 1 to 4 and PhenoMyDef for µ, and
   * holds the covariate position field.
   */
  private JPanel createPanelPhenotypicSimilarity() {
    JPanel psimilar = new JPanel();
    GridBagLayout gbl = new GridBagLayout();
    psimilar.setLayout(gbl);

    ButtonGroup jbGroup = new ButtonGroup();

    addComponent(psimilar, gbl, createLabel("Measure of phenotypic similarity"), 0,0,2,1,0.0, 0.0);
    addComponent(psimilar, gbl, createLabel("Exposure"),0,1,2,1,1.0, 1.0);
    JRadioButton jbRadio = createRadioButton("Zij = (Zi-\u00b5)(Zj-\u00b5)");
    jbRadio.setSelected(true);
    jbRadio.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          data.put("PhenotypeSimilarity",new Integer(1));
        }
     });
     jbGroup.add(jbRadio);
     addComponent(psimilar,gbl,jbRadio,0,3,1,1,1.0,1.0);
     addComponent(psimilar,gbl,createLabel("Mean corrected cross product"),1,3,1,1,1.0,1.0);
     jbRadio = createRadioButton("Zij = [(Zi-\u00b5)+(Zj-\u00b5)]\u00b2");
     jbRadio.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent e) {
    	   data.put("PhenotypeSimilarity",new Integer(2));
       }
     });
     jbGroup.add(jbRadio);
     addComponent(psimilar,gbl,jbRadio,0,4,1,1,1.0,1.0);
     addComponent(psimilar,gbl,createLabel("Square of mean corrected sum"),1,4,1,1,1.0,1.0);
     jbRadio = createRadioButton("Zij = [(Zi-\u00b5)-(Zj-\u00b5)]\u00b2");
     jbRadio.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
        	data.put("PhenotypeSimilarity",new Integer(3));
        }
     });
     jbGroup.add(jbRadio);
     addComponent(psimilar,gbl,jbRadio,0,5,1,1,1.0,1.0);
     addComponent(psimilar,gbl,createLabel("Square of mean corrected difference"),1,5,1,1,1.0,1.0);
     jbRadio = createRadioButton("Zij = 1 if Zi = Zj, 0  otherwise");
     jbRadio.addActionListener(new ActionListener() {
    	 public void actionPerformed(ActionEvent e) {
    		 data.put("PhenotypeSimilarity",new Integer(4));
    	 }
     });
     jbGroup.add(jbRadio);
     addComponent(psimilar,gbl,jbRadio,0,6,1,1,1.0,1.0);
     addComponent(psimilar,gbl,createLabel("Correction parameter \u00b5 defined as..."),0,7,2,1,1.0,1.0);
     jbGroup = new ButtonGroup();
     jbRadio = createRadioButton("... the proportion of exposed in sample (only if exposure is binary)");
     jbRadio.setSelected(true);
     jbRadio.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent e) {
    	   data.put("PhenoMyDef",new Boolean(true));
    	   jTprevExposure.setEnabled(false);
       }
     });
     jbGroup.add(jbRadio);
     addComponent(psimilar,gbl,jbRadio,0,8,2,1,0.0,0.0);
     jbRadio = createRadioButton("... the prevalence of the exposure ");
     jbRadio.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent e) {
          data.put("PhenoMyDef", new Boolean(false));
          jTprevExposure.setEnabled(true);
       }
     });
     jbGroup.add(jbRadio);
     addComponent(psimilar,gbl,jbRadio,0,9,1,1,1.0,1.0);
     jTprevExposure = createTextField("PrevalenceOfPhenotype",new Dimension(60,20),1);
     jTprevExposure.setEnabled(false);
     addComponent(psimilar,gbl,jTprevExposure,1,9,1,1,0.0,0.0);
     addComponent(psimilar,gbl,createLabel("Position of the covariate "),0,10,1,1,0.0,0.0);
     // This is the field that checkConstraintsForInputFields checks first and that fillStandards
     // fills from PhenotypeNr.
     jTCovToCon = createTextField("PhenotypeNr",new Dimension(40,20),0);
    addComponent(psimilar, gbl, jTCovToCon, 1, 10, 1, 1, 0.0, 0.0);

    psimilar.setVisible(true);
    psimilar.setBackground(Color.WHITE);
    psimilar.setBorder(BorderFactory.createEmptyBorder(borderN,borderW,borderS,borderO));
    return psimilar;
  }

/**
 * Shows at most one error dialog at a time. The pane reference is cleared when the dialog is
 * closed, which allows the next popup.
 */
private void popup(String what) {
	if (jOErrorPane == null) {
		jOErrorPane = new JOptionPane(what,JOptionPane.ERROR_MESSAGE,JOptionPane.DEFAULT_OPTION,null);
		jOErrorPane.setFont(allFont);
		JDialog dialog = jOErrorPane.createDialog(fatherFrame, "Error");
		dialog.setFont(allFont);
		// The dialog from createDialog is modal, so this call blocks until it is closed.
		dialog.setVisible(true);
		// Cleared only after the modal dialog closes. While it is open, tab switches made by the
		// focus tasks that validation queued run validation again, and this gate drops the popups
		// they would show.
		jOErrorPane = null;
	}
}

  /**
   * Checks the text fields in a fixed order (covariate position, exposure prevalence, disease
   * prevalence, seed, Monte Carlo count) and stops at the first failure, so one call reports at
   * most one problem. For the failing field it queues a task that selects that field's tab and
   * highlights its text, then shows a blocking error dialog. Returns -1 on a failure and 0 when
   * all checks pass.
   */
  int checkConstraintsForInputFields() {
	  boolean wrongValue = false;
	  String remarks = new String();
	  // The covariate position must be a positive integer, whatever the other options are.
	  if (!Helping.isPosInteger(jTCovToCon.getText())) {
		wrongValue = true;
		remarks += "Covariate \n";
		// Queued on the event thread, so the tab switch and the focus change happen after the
		// current event, which may be the tab-change event that started this check.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (tabbedPane.getSelectedIndex() != 4) {
					tabbedPane.setSelectedIndex(4);
				}
				jTCovToCon.requestFocus();
				jTCovToCon.selectAll();
			}
		});
		popup("Please enter a positive integer");
	  }
	  else
		  if (!Helping.isDoubleBetween0and1(jTprevExposure.getText()) && !(Boolean) data.get("PhenoMyDef")) {
			// Reached only if the covariate check passed. The exposure prevalence matters only
			// when PhenoMyDef is false, and the Boolean cast needs the map to hold that key.
			wrongValue = true;
			remarks += "Prevalence of the exposure\n";
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (tabbedPane.getSelectedIndex() != 4) {
						tabbedPane.setSelectedIndex(4);
					}
					jTprevExposure.requestFocus();
					jTprevExposure.selectAll();
				}
			});
			popup("Please enter a value between 0 and 1");
		  }
		  else
			  if (!Helping.isDoubleBetween0and1(jTprevAffection.getText()) && !(Boolean) data.get("AffectMyDef")) {
				wrongValue = true;
				remarks += "Prevalence of the disease\n";
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (tabbedPane.getSelectedIndex() != 3)
							tabbedPane.setSelectedIndex(3);
						jTprevAffection.requestFocus();
						jTprevAffection.selectAll();
					}
				});
				popup("Please enter a value between 0 and 1");
			  }
			  else
				  if (!Helping.isLong(jTseed.getText()) && jCownSeed.isSelected()) {
					wrongValue = true;
					remarks += "Seed\n";
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							if (tabbedPane.getSelectedIndex() != 1)
								tabbedPane.setSelectedIndex(1);
							jTseed.requestFocus();
							jTseed.selectAll();
						}
					});
 					popup("Please enter a long value");
				  }
				  else
					  if (!Helping.isPosInteger(jTMonteCarloNr.getText()) && (jRMonteCarlo == null || jRMonteCarlo.isSelected())) {
						// A null jRMonteCarlo counts as Monte Carlo selected, so the count is
						// still checked in that case.
						wrongValue = true;
						remarks += "Monte Carlo number\n";
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								if (tabbedPane.getSelectedIndex() != 1)
									tabbedPane.setSelectedIndex(1);
								jTMonteCarloNr.requestFocus();
								jTMonteCarloNr.selectAll();
							}
						});
						popup("Please enter a positive integer");
					  }

  if (wrongValue) return (-1);
  else return(0);
  }
  
  /**
   * Begins a run when validation passes and does nothing otherwise, the dialog having reported the
   * problem. Order matters: fileOut must exist before System.out is redirected, since every print
   * then goes through write to fileOut. The map must also hold OutputDirectory and View before
   * setData hands it to the Options object.
   */
  public void startAction() {
	  if (checkConstraintsForInputFields() == 0) {
		  fileOut = new LoggingFile(jToutputDir.getText());
		  // OutputDirectory in the map is replaced by the log file name that LoggingFile reports,
		  // and View stores this object in the map.
		  data.put("OutputDirectory",fileOut.getTopicalLogFileName());
		  data.put("View", this);
		  // redirect standard output into the view
		  System.setOut(new PrintStream(new OutputStream() {
				// A single byte is cast straight to a char.
				public void write(int b) throws IOException {
				  char c = (char)b;
				  myself.write(Character.toString(c));
			  }
				// Printed text comes in whole encoded chunks, so a character of several bytes stays one.
				public void write(byte[] b, int off, int len) throws IOException {
				  myself.write(new String(b, off, len));
			  }}));
		  prog.setData(data);
		  // prog runs as a Runnable on a new thread, so the analysis does not block the event
		  // thread.
		  starterThread = new Thread(prog);
		  // Start and Stop are toggled before the run starts, since a run may call finished(),
		  // which switches them back, at once; if the run never calls finished(), Start stays disabled.
		  stop.setEnabled(true);
		  start.setEnabled(false);
		  starterThread.start();
		  output.requestFocus();
	  }
  }

  /**
   * Asks the running MantelPreparation to stop, passing code 3; prog must be a MantelPreparation
   * or the cast fails. The buttons switch back only when the run calls finished.
   */
  public void stopAction() {
	((MantelPreparation)prog).stop(3);
  }
  
  /**
   * Opens an independent About window holding a LabelDemo panel. The decorated look and feel
   * setting is global and applies to frames made after this call, not to the main window already
   * shown.
   */
  public static void startAboutTomcat() {
	  //Create a window that serves as about the program
      //Make sure we have nice window decorations.
      JFrame.setDefaultLookAndFeelDecorated(true);

      //Create and set up the window.
      JFrame frame = new JFrame("About Tomcat");
      // Closing it disposes only this frame; the main window and any run keep going.
      frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

      //Create and set up the content pane.
      LabelDemo newContentPane = new LabelDemo();
      newContentPane.setOpaque(true); //content panes must be opaque
      frame.setContentPane(newContentPane);

      //Display the window.
      frame.pack();
      frame.setVisible(true);
  }

  /**
   * Stores value under key unless value is null. Two keys are range-checked. PrevalenceOfDisease
   * must be a Double from 0 to 1: 0.4 is stored, 1.5 is dropped. MonteCarloNumber must be an
   * Integer of at least 0: -5 is dropped. A dropped value leaves the old entry in place, and every
   * other key, PrevalenceOfPhenotype included, is stored unchecked. A value of the wrong type for
   * a checked key throws ClassCastException.
   */
  public void updata(String key, Object value) {
    if (value != null) {
      if (key.equals("PrevalenceOfDisease")) {
    	  double val = ((Double) value).doubleValue();
        if (val <= 1 && val >= 0) data.put(key, value);
      }
      else
        if (key.equals("PrevalenceOfPhenotype")) data.put(key, value);
      else
        if (key.equals("MonteCarloNumber")) {
        	double val = ((Integer) value).doubleValue();
          if (val >= 0) data.put(key, value);
        }
        else data.put(key, value);
    }
  }
  
  /**
   * Replaces only the map reference; the text fields and buttons keep showing the old values.
   */
  public void setData (HashMap data) {
	  this.data = data;  
  }

	/**
	 * Appends text to the output area and to the log. After Start this also receives every
	 * System.out print, including prints from the run thread; fileOut must already exist, which
	 * startAction ensures.
	 */
	public void write(String something) {
		output.append(something);
		fileOut.write(something);		
	}
	
	/**
	 * Same as write, but adds a line break on screen; the log's own writen call takes care of its
	 * line end.
	 */
	public void writen(String something) {
		output.append(something + "\n");
		fileOut.writen(something);
	}
	
	/**
	 * Called when a run ends. It re-enables Start and disables Stop after writing the remark to
	 * the output area and the log. The run calls this on its own thread, so the buttons are
	 * switched on the event thread, where a click's own updates of Start cannot undo them.
	 */
	public void finished(String remark) {
		output.append("Finished...");
		if (remark != null) output.append(remark);
		output.append("\n\n");
		// fileOut.finished gets the remark as it was passed, null included, while the screen skips
		// a null remark.
		fileOut.finished(remark);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				stop.setEnabled(false);
				start.setEnabled(true);
			}
		});
	}
}
