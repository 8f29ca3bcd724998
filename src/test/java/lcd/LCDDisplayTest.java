package lcd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Frame;
import java.net.InetAddress;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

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

	static Connection con;

	@BeforeClass
	public static void createDatabase() throws Exception {
		NetworkServerControl server = new NetworkServerControl(InetAddress.getByName("localhost"), 1527);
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
		LCDDisplay.usrdir = Files.createTempDirectory("qmservice").toString();
		con = DriverManager.getConnection("jdbc:derby://localhost:1527/" + LCDDisplay.usrdir + "/QMService;create=true");
		assertEquals(0, ij.runScript(con, LCDDisplayTest.class.getResourceAsStream("/QMService.sql"), "UTF-8", System.out, "UTF-8"));
		con.createStatement().execute("CREATE TABLE counter2 (current_call_token VARCHAR(20))");
		update("INSERT INTO service VALUES (?)", "Cash");
		update("INSERT INTO service VALUES (?)", "Enquiry");
		update("INSERT INTO counter1 VALUES (?)", "101");
		update("INSERT INTO counter2 VALUES (?)", "205");
	}

	static void update(String sql, String... values) throws Exception {
		try (PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) ps.setString(i + 1, values[i]);
			ps.executeUpdate();
		}
	}

	static LCDDisplay openBoard() throws Exception {
		LCDDisplay[] board = new LCDDisplay[1];
		SwingUtilities.invokeAndWait(() -> board[0] = new LCDDisplay());
		return board[0];
	}

	static void awaitText(JLabel label, String text) throws Exception {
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
		} finally {
			SwingUtilities.invokeAndWait(board::dispose);
			DerbyConn.close_Connection(false);
		}
	}

	@Test
	public void liveRefreshShowsChangedTokenAndName() throws Exception {
		LCDDisplay board = openBoard();
		try {
			Thread poller = new Thread(board);
			poller.setDaemon(true);
			poller.start();
			update("UPDATE counter1 SET current_call_token = ?", "102");
			update("UPDATE service SET service_name = ? WHERE service_name = ?", "Loans", "Enquiry");
			awaitText(LCDDisplay.lbltokens[1], "102");
			awaitText(LCDDisplay.lblservices[2], "Loans");
		} finally {
			SwingUtilities.invokeAndWait(board::dispose);
		}
	}

	@Test
	public void mainWithoutLockOpensNoBoard() throws Exception {
		LCDDisplay.main(new String[0]);
		SwingUtilities.invokeAndWait(() -> { });
		for (Frame frame : Frame.getFrames())
			assertFalse(frame instanceof LCDDisplay && frame.isDisplayable());
	}
}
