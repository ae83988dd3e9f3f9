/*
 * Sends text commands over an FLink and collects replies framed by tags. writeCommand and
 * writeCrcCommand register the command with the shared FCmdHandler and send the text it returns.
 * They then poll every 100 ms until the command object is no longer busy, and delete it from the
 * handler; postCommand sends without waiting. Incoming data reaches parseAsciiData and
 * parseBinaryData: a line starting with < opens a named block, later lines and binary chunks are
 * gathered, and an end line hands them to the handler by id. A static buffer holds the framed text
 * for all instances.
 */
package de.jallefen.plugins.editor;

import de.jallefen.com.FLink;
import de.jallefen.object.pfal.FCmdHandler;
import de.jallefen.object.pfal.FCmdObject;
import de.jallefen.util.FBytes;
import de.jallefen.util.FGpsUtil;
import de.jallefen.util.FUtil;

import java.io.IOException;
import java.util.Vector;

public class FCommandHandlerModule {
  boolean mMultiMode = false;
  Vector<Object> mMultiData = new Vector<Object>();
  String mMultiDataName = "";

  FCmdHandler mHandler;

  private static StringBuilder sResponse = new StringBuilder();

	public  FCommandHandlerModule() {
  }

  public FCmdObject writeCommand(FLink pCon, String pCmd) {
    return writeCommand(pCon, pCmd, true);
  }

  // waits for the answer: not on the thread that delivers the link's data
  public FCmdObject writeCommand(FLink pCon, String pCmd, boolean pUseId) {
    // Every command is terminated with CRLF; a command already ending with CRLF is left as is.
    if (pCmd.endsWith("\r\n") == false)
      pCmd = pCmd + "\r\n";

    mHandler = FCmdHandler.getHandler();

    // The handler builds the command object, and the text put on the wire is its mSentCommand
    // rather than pCmd.
    FCmdObject tCmd = mHandler.writeCommand(pCmd, pUseId);

    try {
      pCon.send(FBytes.stringToBytes(tCmd.mSentCommand));
    } catch (IOException e1) {
      e1.printStackTrace();
    }

    // Blocks the calling thread until mBusy is cleared on the command object; an IOException from
    // send is only printed, and the wait still runs.
    do {
      try {
        Thread.yield();
        Thread.sleep(100);
      } catch (Exception tE) {}
    } while ((tCmd != null) && (tCmd.mBusy));

    mHandler.deleteCommand(tCmd);

    return tCmd;
  }

  public void setSleep(int pSleep) {
    // Sets a static on FCmdHandler, so it affects every user of the handler, not only this module.
    FCmdHandler.sKillTime = pSleep;
  }

  public FCmdObject writeCrcCommand(FLink pCon, String pCmd) {
    return writeCrcCommand(pCon, pCmd, true);
  }

  public FCmdObject writeCrcCommand(FLink pCon, String pCmd, boolean pUseId) {
    FCmdHandler tHandler = FCmdHandler.getHandler();

    FCmdObject tCmd = tHandler.writeCommand(pCmd, pUseId);

    try {
      String tSentCommand;

      // A leading $ is excluded from the checksum input. For $ABC the sum is computed over ABC,
      // and the line sent is $ABC*sum followed by CRLF.
      if (tCmd.mSentCommand.startsWith("$"))
        tSentCommand = tCmd.mSentCommand + "*" + FGpsUtil.calculate_check_sum(FBytes.stringToBytes(tCmd.mSentCommand.substring(1)));
      else
        tSentCommand = tCmd.mSentCommand + "*" + FGpsUtil.calculate_check_sum(FBytes.stringToBytes(tCmd.mSentCommand));

      // CRLF is added after the checksum, so it is never part of the summed text.
      if (tSentCommand.endsWith("\r\n") == false)
        tSentCommand = tSentCommand + "\r\n";
      pCon.send(FBytes.stringToBytes(tSentCommand));
    } catch (IOException e1) {
      e1.printStackTrace();
    }

    do {
      try {
        Thread.yield();
        Thread.sleep(100);
      } catch (Exception tE) {}
    } while ((tCmd != null) && (tCmd.mBusy));

    tHandler.deleteCommand(tCmd);

    return tCmd;
  }

  public void postCommand(FLink pCon, String pCmd) {
    if (pCmd.endsWith("\r\n") == false)
      pCmd = pCmd + "\r\n";

    try {
      pCon.send(FBytes.stringToBytes(pCmd));
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void parseBinaryData(byte[] pData) {
    // Binary chunks are kept only while a block is open; outside multi mode they are dropped.
    if (mMultiMode)
      mMultiData.add(pData);
  }

  public static String clear() {
    // Empties the shared buffer for all instances and returns its cleared text.
    sResponse.delete(0, sResponse.length());

    return sResponse.toString();
  }

  public static String getResponse() {
    return sResponse.toString();
  }

  public void parseAsciiData(String pData) {
    // parse all ascii data
    if (pData.startsWith("<end:") || pData.startsWith("$<end:")) {
      // For <end:42>, the id is the text between the first colon and the first >, giving 42. A
      // non-numeric id throws, which is printed, and nothing is appended or notified.
      int tPos = pData.indexOf('>');

      if (tPos != -1) {
        try {
          long tCmdID = Long.parseLong(pData.substring(pData.indexOf(':')+1, tPos));

          sResponse.append(pData);
          // in multi mode, give the collected data to the handler
          if (mMultiMode){
            FCmdHandler tCmdHandler = FCmdHandler.getHandler();

            tCmdHandler.notifyResponse(tCmdID, mMultiDataName, mMultiData);
          }
        } catch (Exception e) {
        	e.printStackTrace();
        }
      }

      // Multi mode ends on every end line, even when no > is found or the id fails to parse.
      mMultiMode = false;
    } else if (pData.startsWith("<")||(pData.startsWith("$<"))) {
      mMultiMode = true;

      // This branch is checked after the end tag, so end lines never open a block. The block name
      // is the text between < and >, and a fresh vector replaces the previously gathered data.
      mMultiDataName = FUtil.getDelimitString(pData, "<" ,">");
      mMultiData = new Vector<Object>();
      sResponse.append(pData);
    } else if (mMultiMode) {
      sResponse.append(pData);
      mMultiData.add(pData);
    }
  }
}
