package lcd;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;

/**
 * The frame builds one label pair per service row, and its run loop refreshes their text from the
 * database every 2.5 seconds.
 */
public class LCDDisplay extends JFrame implements Runnable{

		JPanel pnldata;
		static JPanel pnldata1, pnldata2 ;
		static JPanel pnlservicename, pnltokenname, pnlservice, pnltoken;
		static JLabel lblservice;
		static Thread t;
		static JLabel lbltoken;
		static JLabel lblserimg;
		static Dimension windowSize;
		static LCDDisplay myfrm;
	public static String usrdir= System.getProperty("user.home");
		static int row;
		static ResultSet rs;

		/**
		 * Index 0 is never used because the loops start at 1; the constructor sizes both to the
		 * service count.
		 */
		static JLabel[] lbltokens;
		static JLabel[] lblservices;
		
		  public LCDDisplay()
		   {
			Container container;
			
			setTitle( "Service Token Updater" );
			
			setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE); //setting setDefaultCloseOperation using JFrame Constant			
			container = getContentPane(); //create container to for content pane
			setLayout(new BorderLayout());  // Sets the layout manager for this container
			Toolkit toolkit=this.getToolkit();	//Create ToolKit for setting height and width of the window		
			Dimension windowSize = toolkit.getScreenSize(); //create windowsize using toolkit class  
			setBounds(0,0,windowSize.width, windowSize.height);//setting boundary of the window
			
			pnlservicename=new JPanel(); //creating JPanel to hold service name 
			Icon icon= new ImageIcon(getClass().getResource("/res/Ahana.jpg"));//adding logo in the JPanel
			pnlservicename.add(lblservice=new JLabel(icon));//setting the Jlable
			pnlservicename.setBorder(new BevelBorder(BevelBorder.RAISED));//setting border
			pnldata1=new JPanel();//Pannel for holding services labels and images
			pnldata1.setLayout(new BorderLayout());//set layout
			pnldata1.setBorder(new  BevelBorder(BevelBorder.RAISED ));//draw border
			pnldata1.add(pnlservicename, BorderLayout.NORTH);//add pnlservicename to north side of borderlayout
			
			pnltokenname=new JPanel(); //JPanel to contain label# token
			pnltokenname.setBorder(new BevelBorder(BevelBorder.RAISED)); //Draw border
			pnltokenname.add(lbltoken=new JLabel("# Tokens"));//add JLabel
			lbltoken.setFont(new Font("Bookman Old style", Font.BOLD,75));//set font size of # Token
			lbltoken.setForeground(new Color(145,95,24)); //change font color of label # token
			pnldata2=new JPanel();//JPanel to hold service token label
			pnldata2.setLayout(new BorderLayout());
			pnldata2.setBorder(new  BevelBorder(BevelBorder.RAISED )); //Draw Border              
			pnldata2.add(pnltokenname, BorderLayout.NORTH); // add Panel to the north of pnldata2
			
			
			
			//split pane holding both panels pnldata1 and pnldata2
			JSplitPane hpane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			hpane.setDividerSize(75);
			windowSize=toolkit.getScreenSize();//create windowsize using toolkit class
			hpane.setDividerLocation( windowSize.width/2 - 50);//set the border line location  
			hpane.setBorder(new EtchedBorder(EtchedBorder.LOWERED ));//set Border 
			hpane.setLeftComponent(add(pnldata1));//service panel add to left side
			hpane.setRightComponent(add(pnldata2));//token panel add to right side
			
			//open connecton with the database
        	DerbyConn.open_Connection(true);
        	        
        	try {
        	
        		// row drives both grid layouts and the counter loop; if this query fails, the
        		// board does not open.
        		rs=DerbyConn.stmt.executeQuery("select COUNT(*) from service");
        		while(rs.next())
        		{
        			row=rs.getInt(1);	
        		}
        		lblservices=new JLabel[row+1];
        		lbltokens=new JLabel[row+1];
        		
        		//add panelService to centre of panelData1
        		pnlservice=new PaintPane();
        		// GridLayout(row,1) stacks the names in one column, e.g. 4 services give 4 rows
        		// each a quarter of the panel height.
        		pnlservice.setLayout(new GridLayout(row,1));
        		
        		int i=1;
        		
					rs=DerbyConn.stmt.executeQuery("select service_name from service");
					while(rs.next()){ 	
							  	
            		lblservices[i] =new JLabel(rs.getString(1),JLabel.CENTER);
            		lblservices[i].setFont(new Font("Bookman Old style", Font.BOLD,110));//set font size, style and family for label
            		lblservices[i].setForeground(new Color(255,255,255));//set font colour
            		
            		pnlservice.add(lblservices[i]);//add label to panelservice
            		i++;
					}
			} catch (SQLException e) {
				throw new IllegalStateException("Derby QMService DB could not be read", e);
			} 

			
			pnldata1.add(pnlservice, BorderLayout.CENTER); 
			
			//add panelToken to centre of panelData2
			
			pnltoken=new PaintPane();
			pnltoken.setLayout(new GridLayout(row,1));
			// JLabel for pnltoken
			
			for(int i=1; i<row+1; i++){
				try {
					// Each service i is paired with its own table, counter1, counter2 and so on,
					// so the token shown beside the i-th name depends on the select returning
					// services in matching order.
					lbltokens[i]=new JLabel("", JLabel.CENTER);//create label, empty until counter i holds a token
					lbltokens[i].setFont(new Font("Bookman Old style", Font.BOLD,110));//set font size, style and family for label
					lbltokens[i].setForeground(new Color(255,255,255));//set font colour
						
					pnltoken.add(lbltokens[i]);//add label to pnltoken
					rs=DerbyConn.stmt.executeQuery("select current_call_token from counter"+i);
					while(rs.next()){ 
						lbltokens[i].setText(rs.getString(1));
					}
				} catch (SQLException e) {
					e.printStackTrace();
				} 
			} 
			
			//add Panel Token to the centre of pnldata2
			pnldata2.add(pnltoken, BorderLayout.CENTER);
			container.add(hpane,BorderLayout.CENTER);
			setVisible(true);
		}

	public static void main(String[] args) {
		
		if(!new Dongle().lock){
			System.out.println("Lock not found: the token board does not open");
			return;
		}
		
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException | InstantiationException
				| IllegalAccessException | UnsupportedLookAndFeelException e1) {
			e1.printStackTrace();
		}	
		
		 SwingUtilities.invokeLater(
	                new Runnable(){
	                    public void run(){
	    		        // The frame is built on the event thread, then its run loop polls the
	    		        // database on a separate thread.
	    		        t = new Thread(new LCDDisplay(), "My Thread"); 
	    		        t.start();
	                    }
	            });
	}

		@Override
		public void run() {
			int i;
			while(true)
			{			
				// Resetting i every pass keeps the names written into the labels the constructor
				// created.
				i=1;
			try {
			rs=DerbyConn.stmt.executeQuery("select service_name from service");
				while(i<=row && rs.next()){ 
					// Only the services counted at startup have labels; one added later shows after
					// a restart. The text is set on the event thread.
					JLabel label=lblservices[i];
					String name=rs.getString(1);
					SwingUtilities.invokeLater(() -> label.setText(name));
					i++;
					}
			
				} catch (SQLException e) {
					e.printStackTrace();
				} 
			
			// Uses the row count from startup; service rows added later are not polled.
			for(i=1; i<row+1; i++){
				try {
					rs=DerbyConn.stmt.executeQuery("select current_call_token from counter"+i);
					while(rs.next()){ 
						JLabel label=lbltokens[i];
						String token=rs.getString(1);
						SwingUtilities.invokeLater(() -> label.setText(token));
					}
				} catch (SQLException e) {
					e.printStackTrace();
				} 
			}		
			
				try {
					// Only the last result set is closed explicitly; the earlier ones are closed
					// when the shared statement runs its next query.
					rs.close();
					Thread.sleep(2500);
				} catch (InterruptedException | SQLException e) {
					e.printStackTrace();
				}
			}
		}
	
		public class PaintPane extends JPanel {
    	    private Image background;

    		public PaintPane() {
    			ImageIcon icon= new ImageIcon(getClass().getResource("/res/bluebg.jpg"));
    			background=icon.getImage();
    		}
    		/**
    		 * Reports the image's own size, so the panel asks for room to show the full
    		 * background.
    		 */
    		public Dimension getPreferredSize() {
    		    return background == null ? new Dimension(0, 0) : new Dimension(background.getWidth(this), background.getHeight(this));
    		}
    	    protected void paintComponent(Graphics g) {
    	        super.paintComponent(g);
    	        if (background != null) {
    	            Insets insets = getInsets();
    	            // Subtracting the insets and 1 keeps the centring inside the border; e.g. a
    	            // 500 wide panel with 2 pixel insets each side and a 300 wide image gives x =
    	            // (495-300)/2 = 97.
    	            int width = getWidth() - 1 - (insets.left + insets.right);
    	            int height = getHeight() - 1 - (insets.top + insets.bottom);
    	            int x = (width - background.getWidth(this)) / 2;
    	            int y = (height - background.getHeight(this)) / 2;
  	            g.drawImage(background, x, y, this);
    	        }
    	    }
    	}
}
