/*
 * Decodes length-prefixed binary history chunks from a MINA session into GPS transmission parts
 * that are appended to the session's FHistoryTransmission. The session-level decode reads a
 * two-byte big-endian size and waits until that many bytes are buffered. It then passes the
 * payload to the array-level decode, together with a HistoryRecord kept in the SessionConfig. That
 * record carries position, time, speed and satellite state across records and across calls: a full
 * record resets it, while the other three record kinds change or add to its values, so records
 * must be decoded in the order they were sent. Each record is a bit-packed run of fields laid out
 * by an order table from HistoryConstants, optionally followed by an extension block, and it
 * normally ends by filling its part from the record state.
 */
package de.jallefen.net.mina.codec.decoder.binary;

import de.jallefen.FException;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.module.deviceserver.transmission.data.gps.IGps;
import de.jallefen.module.deviceserver.transmission.data.io.IInOut;
import de.jallefen.module.deviceserver.transmission.data.trip.ETripState;
import de.jallefen.module.deviceserver.transmission.data.trip.FTripData;
import de.jallefen.module.deviceserver.transmission.extended.FHistoryTransmission;
import de.jallefen.module.deviceserver.transmission.extended.FHistoryTransmissionPart;
import de.jallefen.net.mina.codec.decoder.DecoderStateException;
import de.jallefen.net.mina.codec.decoder.util.HistoryRecord;
import de.jallefen.net.mina.common.SessionConfig;
import de.jallefen.util.ByteArray;
import de.jallefen.util.FBytes;
import de.jallefen.util.FGpsUtil;

import java.util.Calendar;
import java.util.TimeZone;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * HistoryRec:
 * <p>
 * byte 1:<br>
 * bit 7-6 : PacketIndicator - 0 = FullRec, 01 = MotorwayRec, 10 = CityRec, 11 = StandingRec <br>
 * bit 5-0 : first field bits
 * <p>
 * Ext Pool: 8 extension ids
 */
public class BinaryHistoryDecoder extends AbstractBinaryDecoder
{
    private FLogger mLogger = FLoggerFactory.getLogger(this.getClass());

    /**
     * Millisecond instant of 1980-01-06 00:00:00 UTC, set by the constructor; absolute history
     * times are seconds counted from it.
     */
    public long mTimeMillisDif = 0l;

    /**
     * 2<<29 equals 1073741824 (2^30) seconds; it is added to absolute time values below the
     * threshold checked for field type 256.
     */
    private static final int HIST_TIME_OFFSET = (2<<29);
    /**
     * Single-bit masks for bits 0 to 7 of the extension ID byte, scanned in this ascending order,
     * so payloads for set bits are read lowest bit first.
     */
    public static int[] sExtensionPool = {1, 2, 4, 8, 16, 32, 64, 128};

    /**
     * Only the constructor uses this calendar, to compute mTimeMillisDif; decoding never touches
     * it.
     */
    Calendar mCalendar = Calendar.getInstance();

    /**
     * The week settings do not change the instant computed here; only the UTC time zone, the date
     * fields and the cleared milliseconds matter.
     */
    public BinaryHistoryDecoder()
    {
        mCalendar.setFirstDayOfWeek(Calendar.MONDAY);
        mCalendar.setMinimalDaysInFirstWeek(1);
        mCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        mCalendar.set(1980, Calendar.JANUARY, 6, 0, 0, 0);
        // Calendar.set with year to second leaves the current millisecond in place, so it must be
        // cleared or mTimeMillisDif would vary by up to 999 ms.
        mCalendar.set(Calendar.MILLISECOND, 0);
        mTimeMillisDif = mCalendar.getTimeInMillis();
    }

    /**
     * Print out bytes to the console in hex.
     * @param pData byte array
     * @param pRowCount number of bytes to display in a row
     */
    public static final void dumpHex(byte[] pData, int pRowCount) 
    {
        StringBuilder tLine = new StringBuilder(pRowCount * 3);
        for (int i = 1, j = 0; i <= pData.length; i++, j++) 
        {
            // %X on a negative byte prints its unsigned value, so -1 gives "FF ", and a string
            // shorter than 3 chars means a single digit that gets a leading 0.
            String tByte = String.format("%1$X ", pData[j]);
            tLine.append(tByte.length() < 3 ? "0" : "");
            tLine.append(tByte);
            
            if (i % pRowCount == 0) 
            {
            	// The prefix is the array offset of the row's first byte, e.g. with pRowCount 16
            	// the second row is labelled 16; pRowCount must be positive or the modulo throws.
            	System.out.println((i - pRowCount) + " : " + tLine);
                tLine = new StringBuilder(pRowCount * 3);
            }
        }

    }


    /**
     * Returns false when the size prefix or the payload is not yet fully buffered, and true once a
     * chunk, possibly empty, has been handled.
     */
    @Override
    public boolean decode(IoSession pSession, IoBuffer pIn, ProtocolDecoderOutput pOut) throws Exception
    {

        // A SessionConfig is expected under the "CONFIG" attribute; without one, the next line
        // throws a NullPointerException.
        SessionConfig tConfig = (SessionConfig)pSession.getAttribute( "CONFIG" );
        HistoryRecord tRecord = tConfig.getHistoryRecord();

        FHistoryTransmission tHistoryTransmission = (FHistoryTransmission) tConfig.getTransmission();
        if (tHistoryTransmission == null)
        {
            throw new DecoderStateException("No transmission object available on current session.");
        }
        // The HistoryRecord is stored in the session config so that delta records in a later chunk
        // build on the state from earlier chunks of the same session.
        if ( tRecord == null )
        { 
            tRecord = new HistoryRecord();
            tConfig.setHistoryRecord(tRecord);
        }
        // Returns before reading anything when the two size bytes are not both present.
        if ( pIn.remaining() < 2 ) { return false; }

        // two-byte size prefix:
        int tSize = (pIn.get() & 0xFF) << 8 | (pIn.get() & 0xFF); 
        // The size is big-endian unsigned, e.g. bytes 0x01 0x2C give 300; zero means an empty
        // chunk, which is accepted after its prefix has been consumed.
        if ( tSize == 0 ) 
        {
            mLogger.debug("[{}] no binary data available.", tConfig.getSessionId());
            return true;
        }
        if ( tSize < 0 ) 
        {
            mLogger.error("[{}] incorrect history transmission size", tConfig.getSessionId());
            return true;
        }
        mLogger.debug("[{}] history transmission size: {}", tConfig.getSessionId(), tSize);
        if ( pIn.remaining() < tSize ) { return false; }

        // Copies exactly tSize bytes so the record parser stays within this chunk.
        byte[] tData = new byte[tSize];
        pIn.get(tData, 0, tSize);

        // Appends one transmission part per record to tHistoryTransmission and updates tRecord in
        // place.
        decode( tData, tRecord, tHistoryTransmission, tConfig.getSessionId());

        // finished
        if ( mLogger.isDebugEnabled() )
        {
            mLogger.debug("history chunk decoding finished. history message contains {} positions.", 
                    tHistoryTransmission.getTransmissionParts().size());
        }
        
        return true;
    }



    /**
     * Parses the records in pData in order. Returns false only for null data and true otherwise,
     * including when an extension header is cut short or empty, which also ends parsing of the
     * rest of the buffer.
     */
    public boolean decode(byte[] pData, HistoryRecord pRecord, FHistoryTransmission pTransmission, long pId) throws FException
    {
        if ( pData == null ) return false;

        int[] tOrder;

        int tPos = 0;
        int tOrgPointer;
        int tExtLen;
        int tSize = pData.length;

        int tExtIDs;

        int tFieldCur;
        int tFieldTyp;
        int tBitLen;
        int tBitStart;
        long tBitData;
        long tExtension;

        long tMaskBit;

        FHistoryTransmissionPart tTransmissionPart = null;

        // At the top of this loop tPos points at the first byte of the next record.
        while (tPos < tSize)
        {
            // Each record gets its own part, stamped with pId and the server's current time.
            tTransmissionPart = pTransmission.createTransmissionPart();
            tTransmissionPart.setImei(pId);
            tTransmissionPart.setValid(true);
            tTransmissionPart.setTransmissionTimestamp(System.currentTimeMillis());

            if ( tPos >= pData.length ) { throw new FException("Parsing violated history buffer bounds."); }

            // The top two bits of the record's first byte pick the field order table; only a full
            // record (0) resets pRecord, and the other kinds modify the state left by earlier
            // records.
            switch( (pData[tPos] >>> 6) & 3 )
            {
            case 0:
                tOrder = HistoryConstants.sORDER_FULLRECORD;
                pRecord.reset();
                break;

            case 1:
                tOrder = HistoryConstants.sORDER_MOTORWAY;
                break;

            case 2:
                tOrder = HistoryConstants.sORDER_CITY;
                break;

            case 3:
                tOrder = HistoryConstants.sORDER_STANDING;
                break;

            default:
                throw new FException("Unknown history record type found at position " + tPos + ".");
            }

            // Order tables hold (field type, bit length) pairs starting at index 2; reading starts
            // at bit 5 because bits 7 and 6 of the first byte hold the record kind.
            tFieldCur = 2;
            tFieldTyp = tOrder[tFieldCur];
            tBitLen = 0;
            tBitStart = 5;
            tBitData = 0l;

            tMaskBit = 0l;
            tExtension = 0l;

            // Cleared per record so a message set by one record's extension does not stay in
            // pRecord for the next.
            pRecord.setUserMessage(null);

            while ( tFieldCur < tOrder.length )
            {
                tFieldTyp = tOrder[tFieldCur++];
                tBitLen = tOrder[tFieldCur++];

                tBitData = 0l;

                // Reads tBitLen bits most significant first, moving to bit 7 of the next byte when
                // the current one is used up, so fields can cross byte boundaries. For example, 3
                // bits starting at bit 5 of 0x2D (00101101) give 101 = 5.
                for ( int i = tBitLen; i > 0; i--)
                {
                    if (tBitStart < 0)
                    {
                        tBitStart = 7;
                        tPos++;
                        if ( tPos >= pData.length ) { throw new FException("Parsing violated history buffer bounds."); }
                    }

                    tBitData = ((tBitData << 1) | ((pData[tPos] >>> tBitStart--) & 1));
                }

                // Several type codes lead to the same setter; a type with no case here still
                // consumes its bits but is otherwise ignored.
                switch (tFieldTyp)
                {
                case 2:
                case 4098:
                case 8194:
                    pRecord.setSatCount(tBitData);
                    break;

                case 4:
                case 4100:
                case 8196:
                    pRecord.setSatFix((tBitData == 0) ? (false) : (true));
                    break;

                // Any non-zero value makes the code read an extension block after this record's
                // fields.
                case 8:
                case 4104:
                case 8200:
                case 16392:
                    // extension flag
                    tExtension = tBitData;
                    break;

                case 16:
                case 4112:
                case 8208:
                case 16400:
                    pRecord.setSpeed(tBitData);
                    break;

                // The satellite count is sent as (n-1)/2, so data 3 gives 7 satellites, and fix is
                // true whenever the data is above 0.
                case 16386:
                    pRecord.setSatCount(1 + (tBitData << 1));
                    pRecord.setSatFix(pRecord.getSatCount() > 1);
                    break;

                // Coordinates use sign-magnitude: the top bit of the field is the sign, e.g. a
                // 4-bit 1011 gives mask 8 and value -3.
                case 512:
                    tMaskBit = (tBitData & (1<<(tBitLen-1)));
                    pRecord.setPosAbsX((tMaskBit != 0) ? (-( tBitData & (~tMaskBit))) : ( tBitData & (~tMaskBit)));
                    break;

                case 1024:
                    tMaskBit = (tBitData & (1<<(tBitLen-1)));
                    pRecord.setPosAbsY((tMaskBit != 0) ? (-( tBitData & (~tMaskBit))) : ( tBitData & (~tMaskBit)));
                    break;

                case 2048:
                    tMaskBit = (tBitData & (1<<(tBitLen-1)));
                    pRecord.setPosAbsZ((tMaskBit != 0) ? (-( tBitData & (~tMaskBit))) : ( tBitData & (~tMaskBit)));
                    break;

                // Same sign-magnitude decoding as the absolute fields, but the value is added to
                // the stored coordinate, so the result depends on coordinates set by earlier
                // records.
                case 4160:
                case 8256:
                case 16448:
                    tMaskBit = (tBitData & (1<<(tBitLen-1)));
                    pRecord.incPosAbsX((tMaskBit != 0) ? (-( tBitData & (~tMaskBit))) : ( tBitData & (~tMaskBit)));
                    break;

                case 4224:
                case 8320:
                case 16512:
                    tMaskBit = (tBitData & (1<<(tBitLen-1)));
                    pRecord.incPosAbsY((tMaskBit != 0) ? (-( tBitData & (~tMaskBit))) : ( tBitData & (~tMaskBit)));
                    break;

                case 4352:
                case 8448:
                case 16640:
                    tMaskBit = (tBitData & (1<<(tBitLen-1)));
                    pRecord.incPosAbsZ((tMaskBit != 0) ? (-( tBitData & (~tMaskBit))) : ( tBitData & (~tMaskBit)));
                    break;

                // Time delta in seconds, stored and then added to the absolute time in
                // milliseconds; e.g. 5 advances it by 5000.
                case 4128:
                case 8224:
                case 16416:
                    pRecord.setTimeDif(tBitData);
                    pRecord.incTimeAbs(pRecord.getTimeDif()*1000l);
                    break;

                case 256:
                    // values below the threshold are shifted by HIST_TIME_OFFSET
                    if ( tBitData < 946339200l)
                    {
                        // The sum is computed as a long, so e.g. 100 gives (100 + 1073741824) *
                        // 1000 ms after the base instant.
                        pRecord.setTimeAbs( ((tBitData) + HIST_TIME_OFFSET ) * 1000l + mTimeMillisDif);
                    }
                    else
                    {
                        // datetime:
                        pRecord.setTimeAbs( tBitData * 1000l + mTimeMillisDif);
                    }
                    break;
                }
            }

            // Steps past the last byte the fields touched, so the extension block or the next
            // record starts on a byte boundary.
            tPos++;

            // Extension block: a length byte counted in 2-byte units, then an ID bitmask byte,
            // then one payload per set bit.
            if (tExtension > 0l)
            {
                // When fewer than three bytes remain from the length byte on, decoding stops here
                // and the current part gets no GPS data.
                if ((tPos+2) >= pData.length)
                {
                    return true;
                }

                tOrgPointer = tPos;

                tExtLen = (pData[tOrgPointer++]&0x00FF)<<1;
                tExtIDs = pData[tOrgPointer++]&0x00FF;

                // A zero length or an empty ID mask also ends decoding of the whole buffer, not
                // just of this record.
                if ((tExtLen == 0) || (tExtIDs == 0x0000))
                {
                    return true;
                }

                for (int tExtID:sExtensionPool)
                {
                    // Stops scanning IDs once the payload pointer reaches the end of the buffer.
                    if ( tOrgPointer >= pData.length ) break;
                    if ((tExtIDs & tExtID) == tExtID)
                    {
                        switch(tExtID)
                        {
                        case 0x0001: // DigitalInOut
                            mLogger.debug("decode io extension");
                            // Each payload reader first checks that its bytes are present; if they
                            // are not, it reads nothing and leaves the pointer where it was.
                            if (pData.length - tOrgPointer < 2){
                                break;
                            }
                            // Digital and analog payloads share one IInOut per part, which is
                            // created on first use.
                            IInOut tDIO = tTransmissionPart.getInOut() == null ? tTransmissionPart.createInOut() : tTransmissionPart.getInOut();

                            byte inputs = pData[tOrgPointer++];
                            byte outputs = pData[tOrgPointer++];

                            tDIO.setDigitalIn( ByteArray.getBits(inputs) );
                            tDIO.setDigitalOut( ByteArray.getBits(outputs) );

                            break;

                        case 0x0002: // GSM-States
                            mLogger.debug("decode gsm extension ... n.a.");
                            // TODO: implement
                            if (pData.length - tOrgPointer < 10){
                                break;
                            }

                            byte tSignalStrength = pData[tOrgPointer++];
                            FBytes.bytesToHex(pData, tOrgPointer, 2);
                            tOrgPointer = tOrgPointer + 2;
                            FBytes.bytesToHex(pData, tOrgPointer, 2);
                            tOrgPointer = tOrgPointer + 2;
                            byte tFsmState = pData[tOrgPointer++];
                            byte tCallState = pData[tOrgPointer++];
                            byte tRegState = pData[tOrgPointer++];
                            byte tIncommingSmsCounter = pData[tOrgPointer++];
                            byte tOutgoingSmsCounter = pData[tOrgPointer++];
                            break;

                        case 0x0004: // System-States
                            mLogger.debug("decode system extension ... n.a.");
                            // TODO: implement
                            if (pData.length - tOrgPointer < 8){
                                break;
                            }
                            byte tGprsState = pData[tOrgPointer++];
                            byte tPPPState = pData[tOrgPointer++];
                            byte tTcpState = pData[tOrgPointer++];
                            byte tMainTaskState = pData[tOrgPointer++];
                            FBytes.bytesToHex(pData, tOrgPointer, 4);
                            tOrgPointer = tOrgPointer + 4;
                            break;

                        case 0x0008: // AlarmStateExtension
                            mLogger.debug("decode alarm extension ... n.a.");
                            break;

                        case 0x0010: // AnalogInOut
                            mLogger.debug("decode analog extension");
                            if (pData.length - tOrgPointer < 4){
                                break;
                            }

                            IInOut tAIO = tTransmissionPart.getInOut() == null ? tTransmissionPart.createInOut() : tTransmissionPart.getInOut();
                            // Two big-endian unsigned 16-bit values in tenths, high byte read
                            // first; e.g. 0x01 0xF4 gives 500, which is stored as 50.0.
                            tAIO.getAnalogValues().add( (float)(((pData[tOrgPointer++] & 0x00FF) << 8 | pData[tOrgPointer++] & 0x00FF)/10.0) );
                            tAIO.getAnalogValues().add( (float)(((pData[tOrgPointer++] & 0x00FF) << 8 | pData[tOrgPointer++] & 0x00FF)/10.0) );
                            break;

                        case 0x0020: // UserMessage
                            mLogger.debug("decode user extension");
                            // The text length byte is clamped to the bytes left after it, e.g. a
                            // length of 20 with 6 bytes left reads 6; the String uses the platform
                            // default charset.
                            int tLen = Math.min(pData[tOrgPointer]&0x00FF, pData.length - tOrgPointer - 1);
                            tOrgPointer++;
                            pRecord.setUserMessage(new String( pData, tOrgPointer, tLen));
                            tOrgPointer = tOrgPointer + tLen;
                            break;

                        case 0x0040: // CurrentAreas
                            mLogger.debug("decode geofence extension ... n.a.");
                            // TODO: implement
                            if (pData.length - tOrgPointer < 4){
                                break;
                            }
                            byte[] tAreaStateBytes = new byte[4];
                            System.arraycopy(pData, tOrgPointer, tAreaStateBytes, 0, 4);
                            tOrgPointer += 4;
                            break;

                        case 0x0080: // TripData
                            mLogger.debug("decode trip extension");
                            mLogger.debug("dte - data length =  {}", pData.length);
                            mLogger.debug("dte - org pointer =  {}", tOrgPointer);
                            mLogger.debug("dte - extlen =  {}", tExtLen);
                            // Needs 9 bytes: one state byte, then 4-byte big-endian values for
                            // distance and duration.
                            if (pData.length < (tOrgPointer+9)){
                                break;
                            }

                            ETripState tTripState = ETripState.getTripState(pData[tOrgPointer++]);
                            int tDistance = (int)((pData[tOrgPointer++] & 0x00FF) << 24 |
                                    (pData[tOrgPointer++] & 0x00FF) << 16 |
                                    (pData[tOrgPointer++] & 0x00FF) << 8 |
                                    (pData[tOrgPointer++] & 0x00FF));
                            int tDuration = (int)((pData[tOrgPointer++] & 0x00FF) << 24 |
                                    (pData[tOrgPointer++] & 0x00FF) << 16 |
                                    (pData[tOrgPointer++] & 0x00FF) << 8 |
                                    (pData[tOrgPointer++] & 0x00FF));

                            FTripData tTripData = tTransmissionPart.createTripData();
                            tTripData.setTripState(tTripState);
                            tTripData.setDistance(tDistance);
                            tTripData.setDuration(tDuration);

                            break;

                        default:
                        }
                    }
                }
                // The next record starts tExtLen bytes after the length byte, so the length covers
                // the two header bytes as well as the payloads; e.g. a length byte of 5 skips 10
                // bytes.
                tPos += tExtLen;
            }

            tExtension = 0;

            // build history entry:
            IGps tGps = tTransmissionPart.createGps();
            // The part's GPS values come from pRecord after this record's changes, so delta
            // records report the accumulated state.
            tGps.setGpsTimestamp(pRecord.getTimeAbs());
            tGps.setFix(pRecord.getSatFix());
            tGps.setHeading(pRecord.getHeading());
            // Each group of GPS values that is set is paired with an addContent code.
            tTransmissionPart.addContent((short) 8);

            tGps.setSpeed(pRecord.getSpeed());
            tTransmissionPart.addContent((short) 2);

            // Coordinates are doubled before FGpsUtil.ecefToLla; result index 0 is used as
            // latitude, 1 as longitude and 2 as altitude.
            double[] tLongLat = FGpsUtil.ecefToLla(new double[] {pRecord.getPosAbsX() * 2, pRecord.getPosAbsY() * 2, pRecord.getPosAbsZ() * 2});
            // Latitude and longitude go through the format helpers and are parsed back, so the
            // stored values carry the formatted precision.
            tGps.setLatitude(Double.parseDouble(FGpsUtil.formatLatitude(tLongLat[0])));
            tGps.setLongitude(Double.parseDouble(FGpsUtil.formatLongitude(tLongLat[1])));
            tTransmissionPart.addContent((short) 1);

            tGps.setAltitude(tLongLat[2]);
            tTransmissionPart.addContent((short) 4);

            // store the user message per record
            tTransmissionPart.setUserMessage( pRecord.getUserText() );

        }

        // Reached once every record up to the end of pData has been parsed.
        return true;
    }


}
