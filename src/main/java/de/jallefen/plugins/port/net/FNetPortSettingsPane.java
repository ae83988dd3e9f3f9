/*
 * SWT pane that edits the host and port of a network port. createContent builds a combo of local
 * addresses and a digits-only port field, preselected from the port's settings. Key releases and
 * selections copy the entered values into FNetPortSettings and refresh the captions of the uplink
 * and the port item. portConnected locks both inputs while the port is connected.
 */
package de.jallefen.plugins.port.net;

import de.jallefen.plugins.port.FAbstractPort;
import de.jallefen.plugins.port.FAbstractSettingsPane;
import de.jallefen.plugins.port.FPortItem;
import de.jallefen.project.workbench.util.FColors;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class FNetPortSettingsPane extends FAbstractSettingsPane
{
    Text    mTxtPort;

    Combo   mCbAddress;

    Label   mLblAddress;

    Label   mLblPort;

    public FNetPortSettingsPane(Composite pContainer, FPortItem pItem, FAbstractPort pPort)
    {
        super(pContainer, pItem, pPort);
    }

    @Override
    protected void createContent()
    {
        FNetPortSettings tSettings = (FNetPortSettings) mPort.getSettings();

        GridData tLeftGrid = new GridData(SWT.FILL, SWT.FILL, true, false);
        GridData tRightGrid = new GridData(SWT.RIGHT, SWT.FILL, false, false);
        tRightGrid.widthHint = 80;

        mLblAddress = new Label(mContainer, SWT.READ_ONLY);
        mLblAddress.setText("Server");
        mLblAddress.setLayoutData(tLeftGrid);

        mCbAddress = new Combo(mContainer, SWT.DROP_DOWN | SWT.BORDER);
        mCbAddress.setBackground(FColors.WHITE);
        mCbAddress.setLayoutData(tRightGrid);
        // The combo must be filled before the lookup below, because indexOf and select(0) work on
        // this list.
        getLocalAddress();
        // With an empty stored address, index 0 is picked, which getLocalAddress always fills with
        // 127.0.0.1.
        if (tSettings.getAddress().equals(""))
        {
            mCbAddress.select(0);
        }
        else
        {
            int tIndex = mCbAddress.indexOf(tSettings.getAddress());
            if (tIndex < 0)
            {
                // An address that is not among the local ones, e.g. a remote host name, is
                // inserted at the top so it can still be shown as selected.
                mCbAddress.add(tSettings.getAddress(), 0);
                mCbAddress.select(0);
            }
            else
            {
                mCbAddress.select(tIndex);
            }
        }

        mLblPort = new Label(mContainer, SWT.NONE);
        mLblPort.setText("Port");
        mLblPort.setLayoutData(tLeftGrid);

        mTxtPort = new Text(mContainer, SWT.SINGLE | SWT.BORDER);
        mTxtPort.setBackground(FColors.WHITE);
        mTxtPort.setText(String.valueOf(tSettings.getPortNumber()));
        mTxtPort.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, false));
        mTxtPort.setSize(80, mTxtPort.getSize().y);

        // Listener
        Listener tListener = new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                // Only events from the combo are acted on; events from the port field that reach
                // this listener are ignored.
                Widget tComp = event.widget;
                if (tComp == mCbAddress)
                {
                    setAddress(mCbAddress);
                }
            }
        };

        // Only digits may be entered as port number
        mTxtPort.addListener(SWT.Verify, new Listener()
        {
            @Override
            public void handleEvent(Event e)
            {
                // Any inserted text with a non-digit is rejected as a whole, e.g. pasting "80a"
                // inserts nothing; deletions carry empty text, so the loop does not run and they
                // pass.
                String string = e.text;
                char[] chars = new char[string.length()];
                string.getChars(0, chars.length, chars, 0);
                for (int i = 0; i < chars.length; i++)
                {
                    if (!('0' <= chars[i] && chars[i] <= '9'))
                    {
                        e.doit = false;
                        return;
                    }
                }
            }
        });

        mTxtPort.addKeyListener(new KeyListener()
        {
            @Override
            public void keyPressed(KeyEvent pE)
            {
            }

            @Override
            public void keyReleased(KeyEvent pE)
            {
                // Runs on every key release, so the settings and captions follow each digit typed.
                setPortNumber(mTxtPort);
            }
        });

        mCbAddress.addKeyListener(new KeyListener()
        {
            @Override
            public void keyPressed(KeyEvent pE)
            {
            }

            @Override
            public void keyReleased(KeyEvent pE)
            {
                setAddress(mCbAddress);
            }
        });

        mCbAddress.addListener(13, tListener);
        mTxtPort.addListener(2, tListener);

        // Pushes the initial values once so the captions match the settings before the user edits
        // anything.
        setAddress(mCbAddress);
        setPortNumber(mTxtPort);

        mContainer.layout(true);
    }

    @Override
    protected void deleteContent()
    {
        mTxtPort.dispose();
        mCbAddress.dispose();
        mLblAddress.dispose();
        mLblPort.dispose();
    }

    void setAddress(Combo pAddress)
    {
        // An empty combo text is ignored, so clearing the field leaves the last address in the
        // settings.
        if (!pAddress.getText().isEmpty())
        {
            FNetPortSettings tSettings = (FNetPortSettings) mPort.getSettings();
            tSettings.setAddress(pAddress.getText());
            // The uplink caption shows the port type on one line and address:port on the next; the
            // port item shows only address:port.
            mPort.getUpLink()
                 .setCaption(mPort.getPortType().getReadableCaption() + "\n" + tSettings.getAddress() + ":"
                             + tSettings.getPortNumber());
            mPortItem.setCaption(tSettings.getAddress() + ":" + tSettings.getPortNumber());
        }
    }

    void setPortNumber(Text pText)
    {

        // An empty field is skipped; otherwise the verify listener has let only digits through
        // before Integer.valueOf parses them.
        if (!pText.getText().isEmpty())
        {
            FNetPortSettings tSettings = (FNetPortSettings) mPort.getSettings();
            tSettings.setPortNumber(Integer.valueOf(pText.getText()));
            mPort.getUpLink()
                 .setCaption(mPort.getPortType().getReadableCaption() + "\n" + tSettings.getAddress() + ":"
                             + tSettings.getPortNumber());
            mPortItem.setCaption(tSettings.getAddress() + ":" + tSettings.getPortNumber());
        }

    }

    @Override
    protected void portConnected(boolean pIsConnected)
    {
        // Address and port can only be edited while the port is disconnected.
        mCbAddress.setEnabled(!pIsConnected);
        mTxtPort.setEnabled(!pIsConnected);
    }

    private void getLocalAddress()
    {
        ArrayList<String> tS = new ArrayList<String>();

        try
        {
            // Added first, inside the try, so the list keeps loopback even when the host lookup
            // fails.
            tS.add("127.0.0.1");
            InetAddress[] tLocalAddress = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
            for (InetAddress tInetAddress : tLocalAddress)
            {
                StringTokenizer tToken = new StringTokenizer(tInetAddress.toString(), "/", false);
                if (tToken.countTokens() > 1)
                {
                    tToken.nextToken();
                    tS.add(tToken.nextToken());
                }
            }
        }
        catch (UnknownHostException tEx)
        {
            tEx.printStackTrace();
        }

        mCbAddress.setItems(tS.toArray(new String[0]));
    }
}
