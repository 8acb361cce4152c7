/*
 * Builds a panel holding a read-only message pane and an OK button that reports a connection
 * problem. setStatus turns the live and stored data status codes and two optional port numbers
 * into a message. Codes of 2 or more count as failures, and a negative port means none. Pressing
 * OK logs the click and then calls the registered callback, if one is set.
 */
package com.cydanex.client.gui;

import com.cydanex.autolog.Logger;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ConnectionWarning extends JPanel 
{
	private static final Logger logger = Logger.getLogger(ConnectionWarning.class);
	/**
	 * This stays null until setButtonPressedCallback is called. Until then, pressing OK only logs.
	 */
	private DialogButtonPressed buttonPressedCallback = null; 

    private JScrollPane scrollPane;
    private JEditorPane messagePane;
    private JButton okButton;
    
    public interface DialogButtonPressed
	{
		void buttonPressed(); 
	}
    
    public void setButtonPressedCallback(DialogButtonPressed callback)
	{
		this.buttonPressedCallback = callback; 
	}
    
	public ConnectionWarning()
	{
        scrollPane = new JScrollPane();
        messagePane = new JEditorPane();
        okButton = new JButton();

        setBackground(new Color(216, 216, 216));
        setBorder(BorderFactory.createEtchedBorder());
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        messagePane.setBackground(new Color(216, 216, 216));
        messagePane.setEditable(false);
        messagePane.setFont(new Font("Tahoma", 0, 12));  
        // setStatus replaces this text each time it runs.
        messagePane.setText("hjhj");
        scrollPane.setViewportView(messagePane);

        add(scrollPane);

        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
            	logger.info("Button clicked"); 
            	
            	if (buttonPressedCallback != null)
            		buttonPressedCallback.buttonPressed(); 
            }
        });
        add(okButton);
        
        setOpaque(true);
        messagePane.setOpaque(true);
	}
	
	/**
	 * For example, live=2, store=0 and port1=80, port2=-1 produce "problems receiving live data",
	 * followed by a checklist naming the single port 80 and a replay hint.
	 */
	public final void setStatus(int live, int store, int port1,int port2)
	{
		boolean multiPort = false; 
		// Two ports are listed only when both are non-negative.
		if (port1 >= 0 && port2 >= 0)
			multiPort=true; 
		
		String outText = "";
		boolean error = false; 
		boolean remedy = false; 
		
		// Neither live nor stored data reported a problem
		if (live < 2 && store < 2)
		{		
			outText = outText + "<p>This should not happen.</p>";
		}
		else // Something did not go so well. Create intro text
		{
			outText += "Connection error\n\nThere were problems receiving"; 
			
			error = true; 
			
			if (live >= 2)
				outText = outText + " live";
			
			if (live >= 2 && store >= 2)
				outText = outText + " and";
				
			if (store >= 2)
				outText = outText + " stored";


			outText = outText + " data. \n\nPlease check";
			
				
		}

		
		
		// The port checklist is offered only when the failing codes are exactly 2 and the other
		// code is 2 or 0. For example, live=3 or store=1 with live=2 falls through to the general
		// advice below.
		if ((error && live==2 && store==2) 
				|| (error && live==2 && store==0)
				|| (error && live==0 && store==2))
		{
			// When both ports are negative there is nothing to list, so remedy stays false and the
			// general advice is used.
			if (port1 >= 0 || port2 >=0)
			{
				String ports = ""; 
			
				if ( !multiPort)
				{
					ports = " can be used: ";
					
					// With only one usable port, port1 wins when it is non-negative; otherwise
					// port2 is shown.
					if (port1 >=0)
						ports = ports + port1; 
					else
						ports = ports + port2; 
				}
				else
				{
					ports = "s can be used: "; 
					ports += port1 + ", " + port2;
				}
				outText = outText + ":\n" +		
				" - That your internet connection is working properly.\n" +
				" - That the following port" + ports + " (may be closed due to a firewall)\n";
				outText += "\n\nIf the issue cannot be resolved, you should be able to watch the event later in replay mode.\n"; 
			
				remedy = true; 
			}
		}
		if (error && !remedy) // If no remedy was offered then simply point out the general case
		{
			outText = outText + " that your internet connection is working properly.";
		}
		
		messagePane.setText(outText);
	}
}
