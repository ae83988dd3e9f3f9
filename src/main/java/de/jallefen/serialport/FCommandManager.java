package de.jallefen.serialport;

import de.jallefen.com.FByteParser;
import de.jallefen.com.FLink;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.plugins.port.serial.FSerialPort;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Sends PFAL commands over the port's link and waits for the answer whose end id matches. Since
 * send is synchronized, only one command is ever waiting.
 */
public class FCommandManager implements ICommandReceiver {

    private CountDownLatch      mPortLock;
    
    private final FSerialPort   mPort;
    
    private final FLink         mLink;
    
    private FCommand            mCommand;

    private FCommandAnswer      mAnswer;
    
    protected final FCommandParser      mParser;
    
    /**
     * In seconds; used by send(String) only.
     */
    private long                mTimeOut = 30;
    
    public FCommandManager(FSerialPort pPort) {
        super();
        
        mParser = new FCommandParser(this);
        
        mPort = pPort;
        // Text arriving from the port is fed to mParser, which reports complete answers to
        // commandReceived.
        mLink = new FLink(new FByteParser() {
            
            @Override
            public boolean useByte(byte pByte) {
                return mParser.handleByte(pByte);
            }
            
            @Override
            public boolean useString(String pString) {
                return mParser.handleString(pString);
            }
        });
        mPort.getUpLink().attach(mLink);
    }

    public synchronized FCommandAnswer send(String pString) {
        return this.send(pString, mTimeOut);
    }
    
    /**
     * Sends the command and waits for its answer.
     * 
     * @param pString the command, with or without the "$PFAL," / "PFAL," prefix
     * @param timeOut the maximum time to wait for an answer, in seconds
     * @return the received answer, or an answer in state TIMEOUT
     */
    public synchronized FCommandAnswer send(String pString, long timeOut) {
        return this.send(pString, timeOut, TimeUnit.SECONDS);
    }

    /**
     * Sends the command and waits for its answer at most pTimeOut in pUnit.
     */
    public synchronized FCommandAnswer send(String pString, long pTimeOut, TimeUnit pUnit) {
        
        // The millisecond time serves as the command id; the device returns it in "$<end:id>".
        long tId = System.currentTimeMillis();
        
        String tString = pString;
        // The prefix is removed so it is not doubled: "PFAL,X" is sent as "$PFAL:ID<id>,X\r\n".
        if(pString.startsWith("$PFAL,")) {
            tString = pString.substring("$PFAL,".length());
        }
        else if (pString.startsWith("PFAL,")) {
            tString = pString.substring("PFAL,".length());
        }
        String tCmdString = "$PFAL:ID"+tId+","+tString+"\r\n";

        mCommand = new FCommand(tCmdString);
        mCommand.setId(tId);
        
        // Starts as TIMEOUT and stays so if no matching answer arrives or the port is not
        // connected.
        mAnswer = new FCommandAnswer();
        mAnswer.setState(ECommandState.TIMEOUT);
        
        if (mPort != null && mPort.portIsConnected()) {
            
            // The latch is made before sending so that a fast answer finds the latch it must
            // release.
            mPortLock = new CountDownLatch(1);
            try {
                mLink.send(tCmdString.getBytes());
                
            } catch (IOException e) {
                FLogger tLogger = FLoggerFactory.getLogger(getClass());
                tLogger.error("Exception occured while sending data.");
                // A failed send releases the wait at once; the answer stays TIMEOUT.
                mPortLock.countDown();
            }

            try {
                // The return value is not needed, because a timed-out wait leaves mAnswer in state
                // TIMEOUT.
                mPortLock.await(pTimeOut, pUnit);
                
            } catch (InterruptedException e) {
                FLogger tLogger = FLoggerFactory.getLogger(getClass());
                tLogger.error("Timeout occured while receiving data.");
            }
        }
        
        return mAnswer;
    }

    /* (non-Javadoc)
     * @see de.jallefen.serialport.ICommandReceiver#commandReceived(de.jallefen.serialport.FCommandAnswer)
     */
    @Override
    public void commandReceived(FCommandAnswer pAnswer) {
        try {
            // Answers with another id, such as late answers to earlier commands, are ignored.
            if (pAnswer.getId() == mCommand.getId()) {
                mAnswer = pAnswer;
                mPortLock.countDown();
            }
        }
        catch (NullPointerException e) {
            System.out.println(mAnswer);
        }
    }
    
    /**
     * @return the link
     */
    public FLink getLink() {
        return mLink;
    }

    public FSerialPort getPort() {
        return mPort;
    }

    /**
     * The maximum time, while we want to wait for an answer after we sending a command
     * @param timeout in seconds
     */
    public void setTimeOut(long timeout) {
        mTimeOut = timeout;
    }
    
    /**
     * @return the timeOut
     */
    public long getTimeOut() {
        return mTimeOut;
    }
}
