/*
 * Tests the display board against a Derby Network Server on localhost:1527, with a database built
 * from QMService.sql in a temporary folder and seeded with three services. The static connection
 * con, LCDDisplay.usrdir and the static label arrays are shared by every test. Tests run in name
 * order, so boardFitsSixteenServices runs first, and it must restore usrdir so that later tests
 * use the seeded database. Boards are built on the event thread, and each test disposes its board
 * before the next test opens one.
 */
package lcd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.awt.Frame;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.derby.drda.NetworkServerControl;
import org.apache.derby.tools.ij;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Runs the board against a real Derby Network Server on localhost:1527, with QMService made from
 * the shipped schema in a temporary folder.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LCDDisplayTest {

	/**
	 * Open for the whole run; liveRefresh writes its changes through it while the board polls.
	 */
	static Connection con;

	@BeforeClass
	public static void startServerWithDatabase() throws Exception {
		NetworkServerControl server = new NetworkServerControl(InetAddress.getByName("localhost"), 1527);
		// start returns before the server accepts connections, so the loop pings every 100 ms and
		// rethrows the 51st failure, about five seconds in.
		server.start(null);
		for (int tries = 0; ; tries++) {
			try {
				server.ping();
				break;
			} catch (Exception e) {
				if (tries == 50) throw e;
				Thread.sleep(100);
			}
		}
		con = createDatabase();
		addService(con, 1, "Cash", "101");
		addService(con, 2, "Enquiry", "205");
		// Teller gets counter3 but no row in it, so its token label stays empty.
		addService(con, 3, "Teller", null);
	}

	/** Makes QMService from the shipped schema in a new temporary folder, which becomes usrdir. */
	static Connection createDatabase() throws Exception {
		// Set before connecting, because the URL places QMService under usrdir and create=true
		// makes Derby build it there.
		LCDDisplay.usrdir = Files.createTempDirectory("qmservice").toString();
		Connection created = DriverManager.getConnection("jdbc:derby://localhost:1527/" + LCDDisplay.usrdir + "/QMService;create=true");
		// runScript returns the number of failed statements, so 0 means the whole schema loaded.
		assertEquals(0, ij.runScript(created, LCDDisplayTest.class.getResourceAsStream("/QMService.sql"), "UTF-8", System.out, "UTF-8"));
		return created;
	}

	/** Adds service i and its table counter<i>, holding token unless it is null. */
	static void addService(Connection db, int i, String name, String token) throws Exception {
		// counter1 is never created here, so it must come from QMService.sql, and only counter2
		// upward are added.
		if (i > 1) db.createStatement().execute("CREATE TABLE counter" + i + " (current_call_token VARCHAR(20))");
		update(db, "INSERT INTO service VALUES (?)", name);
		if (token != null) update(db, "INSERT INTO counter" + i + " VALUES (?)", token);
	}

	static void update(Connection db, String sql, String... values) throws Exception {
		try (PreparedStatement ps = db.prepareStatement(sql)) {
			// JDBC parameters are numbered from 1.
			for (int i = 0; i < values.length; i++) ps.setString(i + 1, values[i]);
			ps.executeUpdate();
		}
	}

	static LCDDisplay openBoard() throws Exception {
		LCDDisplay[] board = new LCDDisplay[1];
		// The lambda cannot assign a local, so the one-slot array carries the board out; a
		// constructor failure comes back wrapped in InvocationTargetException.
		SwingUtilities.invokeAndWait(() -> board[0] = new LCDDisplay());
		return board[0];
	}

	static void awaitText(JLabel label, String text) throws Exception {
		// Polls up to 40 times at 250 ms, about ten seconds, then asserts so a failure shows the
		// last text seen.
		for (int tries = 0; tries < 40 && !text.equals(label.getText()); tries++) Thread.sleep(250);
		assertEquals(text, label.getText());
	}

	@Test
	public void boardShowsEachServiceBesideItsToken() throws Exception {
		LCDDisplay board = openBoard();
		try {
			assertEquals("Cash", LCDDisplay.lblservices[1].getText());
			assertEquals("101", LCDDisplay.lbltokens[1].getText());
			assertEquals("Enquiry", LCDDisplay.lblservices[2].getText());
			assertEquals("205", LCDDisplay.lbltokens[2].getText());
			assertEquals("Teller", LCDDisplay.lblservices[3].getText());
			assertEquals("", LCDDisplay.lbltokens[3].getText());
		} finally {
			SwingUtilities.invokeAndWait(board::dispose);
			DerbyConn.close_Connection(false);
		}
	}

	@Test
	public void boardFitsSixteenServices() throws Exception {
		// createDatabase replaces usrdir, and the finally block puts it back.
		String usrdir = LCDDisplay.usrdir;
		try (Connection big = createDatabase()) {
			for (int i = 1; i <= 16; i++) addService(big, i, "Service " + i, "T" + i);
			LCDDisplay board = openBoard();
			// The labels are static, so they can still be read after the board is disposed.
			SwingUtilities.invokeAndWait(board::dispose);
			assertEquals("Service 16", LCDDisplay.lblservices[16].getText());
			assertEquals("T16", LCDDisplay.lbltokens[16].getText());
		} finally {
			LCDDisplay.usrdir = usrdir;
		}
	}

	@Test
	public void boardWithoutDatabaseReportsItNotFound() throws Exception {
		String usrdir = LCDDisplay.usrdir;
		LCDDisplay.usrdir = usrdir + "/missing";
		try {
			openBoard();
			fail("a board opened without its database");
		} catch (InvocationTargetException e) {
			// The cause chain is the wrapper, then the constructor's exception, then the
			// SQLException with state 08004, connection rejected.
			assertEquals("08004", ((SQLException) e.getCause().getCause()).getSQLState());
		} finally {
			LCDDisplay.usrdir = usrdir;
		}
	}

	@Test
	public void liveRefreshShowsChangedTokenAndName() throws Exception {
		LCDDisplay board = openBoard();
		try {
			Thread poller = new Thread(board);
			// Daemon, so a poller that never returns cannot keep the JVM alive.
			poller.setDaemon(true);
			poller.start();
			update(con, "INSERT INTO service VALUES (?)", "Exchange");
			update(con, "INSERT INTO counter3 VALUES (?)", "301");
			update(con, "UPDATE counter1 SET current_call_token = ?", "102");
			update(con, "UPDATE service SET service_name = ? WHERE service_name = ?", "Loans", "Enquiry");
			// Refresh happens on the poller thread, so each change is awaited instead of read at
			// once.
			awaitText(LCDDisplay.lbltokens[3], "301");
			awaitText(LCDDisplay.lbltokens[1], "102");
			awaitText(LCDDisplay.lblservices[2], "Loans");
		} finally {
			SwingUtilities.invokeAndWait(board::dispose);
		}
	}

	@Test
	public void mainWithoutLockOpensNoBoard() throws Exception {
		LCDDisplay.main(new String[0]);
		// An empty task run with invokeAndWait waits until every event queued by main has run
		// before the frames are checked.
		SwingUtilities.invokeAndWait(() -> { });
		for (Frame frame : Frame.getFrames())
			assertFalse(frame instanceof LCDDisplay && frame.isDisplayable());
	}
}
