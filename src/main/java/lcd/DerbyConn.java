/*
 * Keeps one shared Derby client connection and an updatable, scroll-insensitive statement in
 * static fields for the whole program. open_Connection loads the client driver, connects to the
 * existing QMService database under the user's home directory without creating it, and then stores
 * the caller's flag. close_Connection releases the statement and connection only while that flag
 * is true. Callers must open before using stmt.
 */
package lcd;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DerbyConn {

	public static Connection con =null;
	public static Statement stmt =null;
	public static ResultSet rs =null;
	public static boolean conflag;
	
	public static void open_Connection(boolean open){
		
		System.out.println("Openinig Derby QMService DB ");
		
		try {
			loadDriver();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the connection attempt fails, get_Connection throws, so no board is built without
		// the database.
		con=get_Connection("jdbc:derby://localhost:1527/"+LCDDisplay.usrdir+"/QMService; create=false"); 
	
		try {
			
			stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
			// Set only after the statement is created, so a failed createStatement leaves closing
			// disabled.
			conflag=open;
		
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private static Connection get_Connection(String conStr){
		try {
			con=DriverManager.getConnection(conStr);
		} catch (SQLException e) {
			throw new IllegalStateException("Derby QMService DB could not be opened", e);
		}
		return con;
	}
	
	public static void close_Connection(boolean close){
		
		System.out.println("Closing Derby QMService DB ");
		if(conflag==true)
		{	

			try {
				if (stmt != null) {
					stmt.close();
		        }

				if (con != null) {
					con.close();
		        }
				// The flag becomes the argument, so close_Connection(false) makes later calls skip
				// closing.
				conflag=close;
			} catch (SQLException e) {
				e.printStackTrace();
			}		
		}
	}
	public static void loadDriver() throws Exception {
		
		Class.forName("org.apache.derby.jdbc.ClientDriver").newInstance();

	}
}
