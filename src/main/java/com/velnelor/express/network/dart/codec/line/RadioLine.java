/*
 * Holds one decoded cell radio sample: the radio technology, network codes, cell identity and
 * signal measurements at a given time. The shorter constructors pass through the full one. It
 * drops the cell fields when there is no coverage or flight mode, fills in a missing signal
 * strength from the bar count, and finally marks femto-cell camping as HOMEZONE. Signal-to-noise
 * is read through a getter that checks it against the current RAT, and a raw getter skips that
 * check. Equality and hashing cover every measured field, on top of the parent's.
 */
package com.velnelor.express.network.dart.codec.line;

import com.velnelor.express.network.dart.codec.types.LineType;
import com.velnelor.express.network.dart.codec.types.NetworkType;
import com.velnelor.express.network.dart.codec.types.RatType;
import com.velnelor.express.network.dart.codec.util.CodecUtils;

import java.util.Date;

/**
 *
 *  Radio details, type cell line
 */
public class RadioLine extends Line {
    /**
     * Private, unlike the other measurements, so reads go through the RAT-checked or the raw SNR
     * getter.
     */
    private Integer snr;
    public RatType rat;
    public NetworkType networkType;
    public int mccmnc = -1;
    /**
     * The int fields start at -1 and keep it when the constructor skips them, so -1 here means not
     * reported.
     */
    public int cid = -1;
    public int lac = -1;
    public int sigStrength = -1;
    public int bars = -1;
    public Integer rsrq;
    public Integer uarfcn;
    public Integer band;
    public Integer tac;

    /**
     * Sets only the time, RAT and strength. The bar estimate and femto check do not run here, and
     * networkType stays null.
     */
    public RadioLine(Date date, RatType rat, int sigStrength) {
        super(date,LineType.RADIO);
        this.rat = rat;
        this.sigStrength = sigStrength;
    }
    
    /**
     * Passes bars -1, leaves rsrq, uarfcn, band and tac null, and sets networkType to UNKNOWN.
     */
    public RadioLine(Date date, RatType rat, int mccmnc, int cid, int lac, int sigStrength, Integer snr) {
        this(date, rat, mccmnc, cid, lac, sigStrength, -1, null, snr, null, null,  null, NetworkType.UNKNOWN);
    }
    
    public RadioLine(Date date, RatType rat, int mccmnc, int cid, int lac, int sigStrength) {
        this(date, rat, mccmnc, cid, lac, sigStrength, -1, null, null, null, null,  null, NetworkType.UNKNOWN);
    }
    
    /**
     * Null date, UNKNOWN RAT and strength 0; every other field keeps its default.
     */
    public static RadioLine getEmptyForTest() {
        return new RadioLine(null, RatType.UNKNOWN, 0);
    }

    public RadioLine(Date date, RatType rat, int mccmnc, int cid, int lac, int sigStrength, int bars, Integer rsrq, Integer snr, Integer uarfcn, Integer band, Integer tac, NetworkType networkType) {
        super(date,LineType.RADIO);
        this.rat = rat;
        this.networkType = networkType;
        this.mccmnc = mccmnc;
        
        // With no coverage or in flight mode, cell identity and measurements stay at -1 or null
        // even if the caller passed values.
        if (this.rat != RatType.NO_COVERAGE && this.rat != RatType.FLIGHT_MODE) {
            this.cid = cid;
            this.lac = lac;
            this.sigStrength = sigStrength;
            this.bars = bars;
            this.rsrq = rsrq;
            this.snr = snr;
            this.uarfcn = uarfcn;
            this.band = band;
            this.tac = tac;
        }
        
        // Missing signal strength is estimated from the bar count
        if (sigStrength == -1 || sigStrength == 0) 
            this.setSignalStrengthBars(this.rat, bars);
        
        // Runs after the bar estimate, so the estimate uses the RAT as decoded and only then is it
        // replaced with HOMEZONE.
        if (CodecUtils.isCampedOnFemto(mccmnc, lac)) {
            this.rat = RatType.HOMEZONE;
        }
    }
    
    public void setSignalStrength(int sigStrength)
    {
    	this.sigStrength = sigStrength;
    }
    
    /**
     * Maps 0 to 4 bars to a representative dBm value on a 4G scale or on a scale for other RATs
     * that accept a strength; e.g. 2 bars give -110 on both scales, and 4 bars give -90 on 4G and
     * -80 otherwise. Bars outside 0 to 4, or a RAT that passes neither check, leave sigStrength
     * untouched.
     */
    public void setSignalStrengthBars(RatType rat, int bars)
    {
        if (rat.is4G()) {
            if (bars == 0) {
                sigStrength = -150;
            } else if (bars == 1 || bars == 2) {
                sigStrength = -110;
            } else if (bars == 3 || bars == 4) {
                sigStrength = -90;
            }
        } else if (rat.isValidForSignalStrength()) {
            if (bars == 0) {
                sigStrength = -130;
            } else if (bars == 1 || bars == 2) {
                sigStrength = -110;
            } else if (bars == 3 || bars == 4) {
                sigStrength = -80;
            }
        }
    }

    /**
     * Only valid for Voice and data RATs/technologies.
     * It returns -1 for non valid RATs/technologies. 
     */
    public int getSignalStrength()
    {
    	return sigStrength;
    }
    
    public boolean isValidSignalStrength()
    {
        return CodecUtils.isValidSignalStrength(this.sigStrength);
    }
    
    @Override
    public String toString() 
    {
    	return "RAT: " + rat + "\nMCCMNC: " + mccmnc + ", CID: " + cid + ", LAC: " + lac + "\nSignalStrength: " + sigStrength + " dbM";
    }

    public String toOneLineString() 
    {
    	// Also prints the date as epoch milliseconds in brackets, or null when there is no date.
    	return "RadioLine [rat=" + rat + ", mccmnc=" + mccmnc + ", cid=" + cid + ", lac=" + lac + ", sigStrength="
                + sigStrength + ", bars=" + bars + ", rsrq=" + rsrq + ", snr=" + snr + ", uarfcn=" + uarfcn + ", band="
                + band + ", tac=" + tac + ", networkType=" + networkType + ", date=" + date
                + " (" + (date!=null?date.getTime():null) + ")]";
    }
    
    public String toCellIdentifier() 
    {
    	// E.g. mccmnc 23410, cid 1234 and lac 56 give the pretty RAT name followed by
    	// :23410:1234:56; lines without coverage show -1 for cid and lac.
    	return rat.toPrettyString() + ":" + mccmnc + ":" + cid + ":" + lac;
    }

	public void setSignalToNoiseRatio(Integer snr)
	{
		this.snr = snr;
	}

	public Integer getSignalToNoiseRatio()
	{
		// Returns null whenever CodecUtils rejects the stored SNR for the current RAT, so a null
		// here does not mean none was stored.
		if (this.isValidSignalToNoiseRatio())
			return this.snr;
		
		return null;
	}

    /**
     * returns the SNR with out any validaton. User has to aware the calculation from outside.
     */
	public Integer getRawSignalToNoiseRatio()
	{
		return this.snr;
		
	}

    /**
     * Checks the SNR against the current RAT.
     */
	public boolean isValidSignalToNoiseRatio()
	{
        return CodecUtils.isValidSnr(this.rat, this.snr);
	}
	

    @Override
    public int hashCode() {
        // Uses the same fields that equals compares, so equal lines hash alike; null optional
        // fields add 0.
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((band == null) ? 0 : band.hashCode());
        result = prime * result + bars;
        result = prime * result + cid;
        result = prime * result + lac;
        result = prime * result + mccmnc;
        result = prime * result + ((networkType == null) ? 0 : networkType.hashCode());
        result = prime * result + ((rat == null) ? 0 : rat.hashCode());
        result = prime * result + ((rsrq == null) ? 0 : rsrq.hashCode());
        result = prime * result + sigStrength;
        result = prime * result + ((snr == null) ? 0 : snr.hashCode());
        result = prime * result + ((tac == null) ? 0 : tac.hashCode());
        result = prime * result + ((uarfcn == null) ? 0 : uarfcn.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The parent check runs first and covers the parent's fields. Enums are then compared by
        // identity, and Integer fields by value, with null matching only null.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        RadioLine other = (RadioLine) obj;
        if (band == null) {
            if (other.band != null)
                return false;
        } else if (!band.equals(other.band))
            return false;
        if (bars != other.bars)
            return false;
        if (cid != other.cid)
            return false;
        if (lac != other.lac)
            return false;
        if (mccmnc != other.mccmnc)
            return false;
        if (networkType != other.networkType)
            return false;
        if (rat != other.rat)
            return false;
        if (rsrq == null) {
            if (other.rsrq != null)
                return false;
        } else if (!rsrq.equals(other.rsrq))
            return false;
        if (sigStrength != other.sigStrength)
            return false;
        if (snr == null) {
            if (other.snr != null)
                return false;
        } else if (!snr.equals(other.snr))
            return false;
        if (tac == null) {
            if (other.tac != null)
                return false;
        } else if (!tac.equals(other.tac))
            return false;
        if (uarfcn == null) {
            if (other.uarfcn != null)
                return false;
        } else if (!uarfcn.equals(other.uarfcn))
            return false;
        return true;
    }



}
