/*
 * Tracks the phone's radio access type, serving cell identity (cell id, area code, MCC+MNC) and
 * signal measurements, and writes radio lines through the Logger. startListening registers two
 * PhoneStateListeners. Signal-strength callbacks store the latest SignalStrength and run
 * retrieveSignalStrength, which posts reportRadioInfo to the handler when the change is large
 * enough. Cell-location callbacks reclassify the RAT, update the last cell and call
 * reportRadioInfo directly, while cell-info callbacks overwrite cell and LTE values from any LTE
 * entry. All callbacks share the instance fields; change latches are set here and cleared by the
 * isXChanged getters, and stopListening drops both listeners until startListening runs again.
 */
package com.velnelor.express.network.dartpassivecollectorlib.radio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthLte;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.velnelor.express.network.dart.codec.types.NetworkType;
import com.velnelor.express.network.dart.codec.types.RatType;
import com.velnelor.express.network.dartpassivecollectorlib.log.Logger;
import com.velnelor.express.network.dartpassivecollectorlib.main.Config;
import com.velnelor.express.network.dartpassivecollectorlib.main.Permissions;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.List;

public class RadioTracker {
    /**
     * Serving network's MCC+MNC string, taken from getNetworkOperator or built from an LTE cell
     * identity; null until known or after clearAll, which makes isRoaming report true.
     */
    protected String lastMccMnc;

    protected int lastNetworkType;
    protected int lastPsc;
    protected int lastCid;
    protected int lastLac;
    /**
     * RSRP at the last signal report, the baseline for the 5 dB LTE change threshold in
     * retrieveSignalStrength.
     */
    protected int lastLteRsrp;
    
    /**
     * Set true once any LTE RSRP value has been read and not reset by any shown method; 4G radio
     * lines are only logged after this.
     */
    protected boolean haveLteInfo;
    protected int lteRsrp;
    protected int lteRsrq;
    /**
     * SNR text after dividing the raw value by ten, e.g. raw 125 gives "12.5"; "-1" marks a raw
     * value of 1000 or more.
     */
    protected String lteRssnr;

    /**
     * Numeric form of lastMccMnc; when parsing fails it keeps the previously parsed value.
     */
    protected int mccmnc;

    /**
     * Latest signal level in dBm; -1 means unavailable, as produced for GSM strength 99 or by
     * clearAll.
     */
    protected int newSignalStrength;
    protected Integer newSignalBars;
    protected Integer newEcno;
    protected int curNetworkType;
    protected RatType curRatType;
    /**
     * Static, so every instance shares one TelephonyManager and each constructor reassigns it.
     */
    protected static TelephonyManager teleManager;
    
    private static final String LOG = "RADIOTRACKER";

    private PhoneStateListener signalStrengthListener;
    private PhoneStateListener cellChangeListener;
    /**
     * Values from the last signal report, compared against new readings to decide whether the next
     * one is worth reporting.
     */
    private int lastReportedSignalStrength;
    private Integer lastReportedSignalBars;
    private Integer lastReportedEcno;

    /**
     * Latest SignalStrength from the callback, kept so heartBeat15Minutes can re-read it without a
     * new callback.
     */
    protected SignalStrength signalStrengthObj;
        

    private boolean haveLoggedRadioLine;
    /**
     * Latches set when a change is seen; each is read and cleared by its isXChanged getter, so
     * only the first caller sees a given change.
     */
    private boolean latchRATChanged;
    private boolean latchAreaCodeChanged;
    private boolean latchCIDChanged;

    private Context ctx;
    private Logger logger;
    /**
     * Created on the constructing thread, so the constructor must run on a thread with a Looper;
     * reports posted to it run there.
     */
    private Handler handler = new Handler();

    /**
     * Makes the first signal reading after construction always produce a report, whatever its size
     * of change.
     */
    private boolean forceLogSignalStrength = true;


    /**
     * Initial RAT is set from airplane mode, then SIM presence, before any listener has reported;
     * with a SIM present it starts as NO_COVERAGE.
     */
    public RadioTracker(Context ctx, Logger logger) {
        this.ctx = ctx;
        this.logger = logger;
        
        clearAll();
        
        teleManager = (TelephonyManager) this.ctx
                .getSystemService(Context.TELEPHONY_SERVICE);

        if (this.isAirplaneModeOn()) {
            this.curRatType = RatType.FLIGHT_MODE;
        } else if (!isSIMInPhone()) {
            this.curRatType = RatType.NO_SIM;
        } else {
            this.curRatType = RatType.NO_COVERAGE;
        }
    }

    public void startListening() {
        requestSignalStrengthUpdates();
        requestCellLocationUpdates();
    }

    /**
     * Unregisters and nulls both listeners so a later startListening builds fresh ones; calling
     * this before startListening passes null listeners to listen.
     */
    public void stopListening() {
        teleManager.listen(signalStrengthListener,PhoneStateListener.LISTEN_NONE);
        teleManager.listen(cellChangeListener,PhoneStateListener.LISTEN_NONE);
        signalStrengthListener = null;
        cellChangeListener = null;
    }
    

    /**
     * Resets cell and signal values to their unknown markers so the next cell callback counts as a
     * change; RAT, latches and LTE values are left as they are.
     */
    public void clearAll() {
        lastMccMnc = null;
        haveLoggedRadioLine = false;
        lastPsc = -1;
        lastLac = -1;
        lastCid = -1;
        newSignalStrength = -1;
        newSignalBars = null;
        newEcno = null;
    }

    public boolean gotRadioResults() {
        return haveLoggedRadioLine;
    }

    public boolean isNoCoverage() {
        return this.curRatType == RatType.NO_COVERAGE;
    }

    /**
     * Roaming unless lastMccMnc equals one of the semicolon-separated home codes; e.g.
     * "23410;23415" with lastMccMnc "23415" gives false, while a null list or unknown lastMccMnc
     * gives true.
     */
    public boolean isRoaming(String homeMccMncs) {
        boolean isRoaming = true;
        
        if (homeMccMncs != null ) { 
            if (lastMccMnc != null) {       
                for (String mccmnc : homeMccMncs.split(";")) {
                    if (lastMccMnc.equals(mccmnc)) {
                        isRoaming = false;
                        break;
                    }
                }
            }
        }
        
        return isRoaming;
    }



    protected void requestSignalStrengthUpdates() {
        if (signalStrengthListener == null) {
            // The listener is created once and reused on later calls, so re-requesting only renews
            // its registration.
            signalStrengthListener = new PhoneStateListener() {
                @Override
                public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                    super.onSignalStrengthsChanged(signalStrength);

                    // Stored before processing so heartBeat15Minutes can reuse this reading later.
                    signalStrengthObj = signalStrength;

                    retrieveSignalStrength(false);
                }
            };
        }

        // Initially, we stop reporting signal strengths
        teleManager.listen(signalStrengthListener, PhoneStateListener.LISTEN_NONE);

        // Now start again
        teleManager.listen(signalStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }


    public void requestCellLocationUpdates() {
        if (cellChangeListener == null) {
            // Same reuse as the signal listener: built only when absent.
            cellChangeListener = new PhoneStateListener() {
                @Override
                public void onCellLocationChanged(CellLocation location) {
                    super.onCellLocationChanged(location);
                    
                    try {
                        GsmCellLocation currentCellLocation;
                        boolean somethingChanged = true;
                        RatType newRATType;
                        int newCid;
                        int newLac;
                        int newPsc;
                        
    
                        // Airplane mode overrides whatever classifyRAT derived from the network
                        // type.
                        newRATType = classifyRAT(teleManager.getNetworkType(),
                                teleManager.getNetworkOperator());

                        if(isAirplaneModeOn()){
                        	newRATType = RatType.FLIGHT_MODE;
                        }

                        // A location that is not a GsmCellLocation throws here and is caught
                        // below, so such updates are only logged as debug lines.
                        currentCellLocation = (GsmCellLocation) location;

                        newCid = currentCellLocation.getCid();
                        // On 3G only the low 16 bits of the cell id are kept unless they are all
                        // ones, e.g. 0x0123ABCD becomes 0xABCD.
                        if (newRATType == RatType.RAT3G
                                && (newCid & 0x0000FFFF) != 0x0000FFFF) {
                            newCid = newCid & 0x0000FFFF;
                        }

                        newLac = currentCellLocation.getLac();
                        
                        newPsc = 0;
    
                        // Avoid spurious alerts
                        if (newCid == lastCid && newLac == lastLac
                                && curRatType == newRATType && newRATType != RatType.NO_COVERAGE
                                && newRATType != RatType.POWERSAVE && newRATType != RatType.UNKNOWN) {
                            somethingChanged = false;
                        }
                        // Avoid reporting in transition states where some values seem to be reset
                        else if (newCid == -1 || newLac == -1) {
                            somethingChanged = false;
                        }
    
                        if (somethingChanged) {
                            if (curRatType != newRATType) {
                                latchRATChanged = true;
                            }

                            // The cell-id latch takes priority: when both the cell id and area
                            // code change, only the cell-id latch is set.
                            if (newCid != lastCid && newCid != -1) {
                                latchCIDChanged = true;
                            }
                            else if (newLac != lastLac && newLac != -1) {
                                latchAreaCodeChanged = true;
                            }
    
    
                            // Update record of current values
                            curRatType = newRATType;
                            // The previous values are overwritten only after the latches compare
                            // against them.
                            curNetworkType = teleManager.getNetworkType();
                            lastCid = newCid;
                            lastLac = newLac;
                            lastPsc = newPsc;
                            lastMccMnc = teleManager.getNetworkOperator();
    
                            // Called on the listener's callback thread, unlike signal-driven
                            // reports, which go through the handler.
                            reportRadioInfo();
                        }
                    }
                    catch (Exception e) {
                        logger.printDebugLine("Exception thrown in RadioTracker::onCellLocationChanged: "+ e.getMessage());
                    }
                }
    
                @Override
                public void onCellInfoChanged(List<CellInfo> cellInfos) {
                    dumpTelephonyManager();
                    if(cellInfos!=null){
                        for(CellInfo cellInfo: cellInfos){
                            if (cellInfo instanceof CellInfoLte) {
                                CellInfoLte lteCellInfo = (CellInfoLte) cellInfo;
                                // Each LTE entry overwrites the current cell, so with several LTE
                                // entries the last one in the list wins.
                                curRatType = RatType.RAT4G;
                                lastCid = lteCellInfo.getCellIdentity().getCi();
                                lastLac = lteCellInfo.getCellIdentity().getTac();
                                // MNC is zero-padded to two digits, e.g. MCC 234 and MNC 5 give
                                // "23405".
                                lastMccMnc = lteCellInfo.getCellIdentity().getMcc() + String.format("%02d", lteCellInfo.getCellIdentity().getMnc());
                                //for LTE we need to find RSRP value!
                                CellSignalStrengthLte signalStrengthsLteInfo = lteCellInfo.getCellSignalStrength();
                                try {
                                    Class<?> sigStrengthLteClass = CellSignalStrengthLte.class;
                                    // Reads RSRP, RSRQ and SNR by field name via reflection; if no
                                    // declared field has these names, the LTE values keep their
                                    // previous contents.
                                    Field[] mFields = sigStrengthLteClass.getDeclaredFields();
                                    for (Field mField : mFields) {
                                        mField.setAccessible(true);
                                        if (mField.getName().equals("rsrp")) {
                                            final int mLteRsrp = Integer.parseInt(mField.get(signalStrengthsLteInfo).toString());
                                            // Raw values of 1000 or more are treated as
                                            // unavailable; positive values are negated so they
                                            // read as dBm, e.g. 95 becomes -95.
                                            if (mLteRsrp < 1000) {
                                                lteRsrp = mLteRsrp;
                                                if(lteRsrp>0){
                                                    lteRsrp = lteRsrp * -1;
                                                }
                                            }else{
                                                // Without a usable RSRP, the latest general signal
                                                // level is used instead.
                                                lteRsrp = newSignalStrength;
                                            }
                                            haveLteInfo = true;
                                        } else if (mField.getName().equals("rsrq")) {
                                            final int mLteRsrq = Integer.parseInt(mField.get(signalStrengthsLteInfo).toString());
                                            if (mLteRsrq < 1000) {
                                                lteRsrq = mLteRsrq;
                                                if(lteRsrq>0){
                                                    lteRsrq = lteRsrq * -1;
                                                }
                                            }else{
                                                lteRsrq = -1;
                                            }
                                        } else if (mField.getName().equals("rssnr")) {
                                            final int mLteRssnr = Integer.parseInt(mField.get(signalStrengthsLteInfo).toString());
                                            if (mLteRssnr < 1000) {                                            
                                                // Zero or negative SNR leaves the previous text
                                                // unchanged.
                                                if(mLteRssnr>0){
                                                    lteRssnr = new DecimalFormat("###.##").format((double)(mLteRssnr)/10);
                                                }
                                            }else{
                                                lteRssnr = "-1";
                                            }
                                        }
                                    }
                                }catch (Exception e){
                                    Log.i(LOG,"Error getting signal strength LTE by reflection", e);
                                }
                            }
                        }
                        
                    }
                }
            };
        }

        // Reset, then register for cell location and cell info updates
        teleManager.listen(cellChangeListener, PhoneStateListener.LISTEN_NONE);
        
        // Cell location and cell info are only registered with location permission, in one mask.
        if (Permissions.hasLocationPermission(ctx)) {
            // Without location permission neither callback is registered, and no cell changes are
            // tracked after the reset above.
            teleManager.listen(cellChangeListener, PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_CELL_INFO);
        }
        else {
            Log.w(Config.DART_LOG_TAG, "Warnings: can't request cell info - no permission");
        }
    }
    
    /**
     * Builds one radio line from the current cell and last reported signal; signalStrengthInfo
     * becoming non-null marks that there is something to log, so a 4G state without LTE info logs
     * nothing.
     */
    public void reportRadioInfo() {
        int outputSignalStrength = lastReportedSignalStrength;
        int outputSignalBars = (lastReportedSignalBars != null ? lastReportedSignalBars : -1);
        String signalStrengthInfo = null;
        int rsrq = 0;
        int uarfcn = -1;

        if (curRatType == RatType.RAT4G) {
            if (haveLteInfo) {
                signalStrengthInfo = "Rsrp:" + lteRsrp + ",Rsrq:" + lteRsrq + ",Rssnr:" + lteRssnr;
                outputSignalStrength = lteRsrp;
                // An RSRP of -1, as after an invalidating heartbeat, skips logging entirely and
                // leaves haveLoggedRadioLine unchanged.
                if(outputSignalStrength == -1){
                	return;
                }
                try {
                    // Only whole-number SNR text parses, e.g. "12" gives 12, while "12.5" throws
                    // and rsrq stays 0.
                    rsrq = Integer.parseInt(lteRssnr);
                }
                catch(NumberFormatException e) {
                }
            }
        }
        else {
            signalStrengthInfo = "Rscp:" + lastReportedSignalStrength + ",Bars:" + lastReportedSignalBars;
            if (lastReportedEcno != null) {
                // Outside 4G, the Ec/No from the last report goes into the rsrq slot.
                rsrq = lastReportedEcno;
            }
        }


        if (signalStrengthInfo != null) {
            try {
                // A null or non-numeric lastMccMnc throws here and the previous mccmnc is used.
                mccmnc = Integer.parseInt(lastMccMnc);
            }
            catch(NumberFormatException e) {

            }

            // Only the low byte of the network type is passed to NetworkType.fromOrdinal.
            logger.printRadioLine(curRatType, mccmnc, lastCid, lastLac, outputSignalStrength, outputSignalBars, lteRsrq, rsrq, uarfcn,
                    NetworkType.fromOrdinal((byte) (curNetworkType & 0x0FF)));

            haveLoggedRadioLine = true;
        }
    }

    public void dumpTelephonyManager() {
    }


    /**
     * Writes one debug line of "cid,lac,rssi;" triples; an empty list logs nothing, and the list
     * must not be null.
     */
    public void reportNeighbours(List<NeighboringCellInfo> neighbours) {
        StringBuilder str;

        if (neighbours.size() > 0) {
            str = new StringBuilder();

            str.append("Neighbours:");

            for (final NeighboringCellInfo neighbour : neighbours) {
                str.append(neighbour.getCid() + "," + neighbour.getLac() + "," + neighbour.getRssi() + ";");
            }

            logger.printDebugLine(str.toString());
        }
    }

    /**
     * Reads the stored SignalStrength, refreshes the signal fields and posts a report when the
     * reading changed enough; with invalidate set, the baselines are reset to -1 first.
     */
    public void retrieveSignalStrength(boolean invalidate) {
        boolean reportSignalStrength = false;

        if (invalidate) {
            // After this reset a valid reading such as -85 dBm differs from -1 by 84, so the
            // heartbeat produces a fresh report.
            lteRsrp = lteRsrq = lastLteRsrp = -1;
            lastReportedSignalStrength = -1;
            lastReportedSignalBars = null;
        }

        if (signalStrengthObj != null) {
            // Raw GSM strength is converted to dBm first; the reflective getGsmDbm call below
            // overwrites it when that succeeds.
            if (signalStrengthObj.isGsm() && curRatType != RatType.RAT4G) {
                newSignalStrength = Utils
                        .convertGsmSignalStrengthToDbm(signalStrengthObj
                                .getGsmSignalStrength());
            }

            try{
                Class<?> sigStrengthClass = SignalStrength.class;
                Field[] mFields = sigStrengthClass.getDeclaredFields();
                for (Field mField : mFields) {
                    mField.setAccessible(true);
                    // Private SignalStrength fields are matched by name; a missing field leaves
                    // that value as it was.
                    if (mField.getName().equals("mGsmSignalBar")) {
                            //the Gsm signal bars
                            final String signalBars = mField.get(signalStrengthObj).toString();
                            newSignalBars = Integer.parseInt(signalBars);
                    } 
                    if (mField.getName().equals("mGsmEcno")) {
                        //the Ecno value
                        final String gsmEcno = mField.get(signalStrengthObj).toString();
                        newEcno = Integer.parseInt(gsmEcno);
                        // Positive Ec/No values are negated, e.g. 12 becomes -12.
                        if(newEcno>0){
                            newEcno = newEcno * -1;
                        }
                    }
                    // Runs on every field iteration for these RATs; if the method is missing the
                    // failure is ignored and the converted GSM value stays.
                    if (curRatType == RatType.RAT2G || curRatType == RatType.RAT3G || curRatType == RatType.RAT4G) {
                        //the GsmDbm signal strength
                        try{
                            Class<?>[] noparams = new Class[0];
                            final Method method = sigStrengthClass.getDeclaredMethod("getGsmDbm", noparams);
                            final Object[] args = null;
                            final Integer getGsmDbmRes = (Integer) method.invoke(signalStrengthObj, args);
                            newSignalStrength = getGsmDbmRes;
                        }catch(Exception e){}
                    }
                    if (curRatType == RatType.RAT4G) {
                        if (mField.getName().equals("mLteRsrp")) {
                            final int mLteRsrp = Integer.parseInt(mField.get(signalStrengthObj).toString());
                            if (mLteRsrp < 1000) {
                                lteRsrp = mLteRsrp;
                                if(lteRsrp>0){
                                    lteRsrp = lteRsrp * -1;
                                }
                            }else{
                                // Same rules as the cell-info path: values of 1000 or more count
                                // as unavailable, and RSRP falls back to the general level.
                                lteRsrp =  newSignalStrength;
                            }
                            haveLteInfo = true;
                        } else if (mField.getName().equals("mLteRsrq")) {
                            final int mLteRsrq = Integer.parseInt(mField.get(signalStrengthObj).toString());
                            if (mLteRsrq < 1000) {
                                lteRsrq = mLteRsrq;
                                if(lteRsrq>0){
                                    lteRsrq = lteRsrq * -1;
                                }
                            }else{
                                lteRsrq = -1;
                            }
                        } else if (mField.getName().equals("mLteRssnr")) {
                            final int mLteRssnr = Integer.parseInt(mField.get(signalStrengthObj).toString());
                            if (mLteRssnr < 1000) {                                            
                                if(mLteRssnr>0){
                                    lteRssnr = new DecimalFormat("###.##").format((double)(mLteRssnr)/10);
                                }
                            }else{
                                lteRssnr = "-1";
                            }
                        }
                    }
                }
            }catch (Exception e){
                Log.i(LOG,"Error getting signal bars by reflection", e);
            }

            // If forceLogSignalStrength is set then the signal strength is
            // reported once, otherwise only on a significant change
            if (forceLogSignalStrength) {
                reportSignalStrength = true;
                forceLogSignalStrength = false;
            }

            // A report needs a change of more than 5, e.g. -90 to -97 dBm (7) reports while -90 to
            // -94 (4) does not; LTE compares RSRP, other RATs the general level.
            if (curRatType == RatType.RAT4G) {
                if (Math.abs(lastLteRsrp - lteRsrp) > 5) {
                    reportSignalStrength = true;
                }
            }
            else {
                if (Math.abs(lastReportedSignalStrength - newSignalStrength) > 5) {
                    reportSignalStrength = true;
                }
            }

            // Also reports when RSRP is 0 and the general level is unavailable.
            if (lteRsrp == 0 && newSignalStrength == -1) {
                reportSignalStrength = true;
            }

            if (reportSignalStrength) {
                // The new values become the baseline for the next comparison before the report is
                // queued.
                lastReportedSignalBars = newSignalBars;
                lastReportedEcno = newEcno;
                lastReportedSignalStrength = newSignalStrength;
                lastLteRsrp = lteRsrp;

                // Posting defers reportRadioInfo to the handler's thread instead of running it
                // inside the telephony callback.
                handler.post(reportRadioInfoRunnable);
            }
        }
    }

    /**
     * Only re-reads the stored SignalStrength, so nothing happens before the first signal
     * callback; the caller has to schedule the calls.
     */
    public void heartBeat15Minutes() {
        retrieveSignalStrength(true);
    }

    private Runnable reportRadioInfoRunnable = new Runnable() {

        public void run() {
            reportRadioInfo();
        }
    };


    // ////////////////////////////////////////////////////
    // Additional methods

    private RatType classifyRAT(int networkTypeOrg, String networkOperator) {
        int networkType = networkTypeOrg;
        RatType newRATType;

        lastNetworkType = networkType;
        switch (networkType) {

            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                newRATType = RatType.RAT2G;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                newRATType = RatType.RAT3G;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                newRATType = RatType.RAT4G;
                break;
            case 0:
                if (!isSIMInPhone()) {
                    newRATType = RatType.NO_SIM;
                }
                else if (networkOperator == null || networkOperator.equals("")) {
                    newRATType = RatType.NO_COVERAGE;
                }
                else {
                    newRATType = RatType.POWERSAVE;
                }
                break;
            default:
                if (!isSIMInPhone()) {
                    newRATType = RatType.NO_SIM;
                }
                else {
                    newRATType = RatType.POWERSAVE;
                }
                break;
        }
        return newRATType;
    }

    @SuppressLint("NewApi")
    public boolean isAirplaneModeOn() {
        return Settings.System.getInt(ctx.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    public boolean isRATChanged() {
        boolean val = latchRATChanged;
        latchRATChanged = false;
        return val;
    }

    public boolean isCIDChanged() {
        boolean val = latchCIDChanged;
        latchCIDChanged = false;
        return val;
    }

    public boolean isAreaCodeChanged() {
        boolean val = latchAreaCodeChanged;
        latchAreaCodeChanged = false;
        return val;
    }


    public String getImsi() {
        return logger.getImsi();
    }


    /**
     * SIM presence is inferred from a non-empty IMSI reported by the logger.
     */
    private boolean isSIMInPhone() {
        return (logger.getImsi() != null && !logger.getImsi().equals(""));
    }

    public RatType getRat() {
        return curRatType;
    }

    public int getCid() {
        return lastCid;
    }

    public int getLac() {
        return lastLac;
    }
    
    /**
     * Reclassifies from the current network type without the airplane-mode override and without
     * touching cell values or latches.
     */
    public void setRat() {
        curRatType = classifyRAT(teleManager.getNetworkType(),
                teleManager.getNetworkOperator());
    }
}
