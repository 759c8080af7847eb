/*
 * Wraps a MAC address as a byte array that can come from raw bytes, another MacAddress, colon- or
 * hyphen-separated hex, or twelve bare hex digits. It formats the address back as upper-case hex
 * separated by colons. A null byte array stands for no address, and equals counts two such
 * addresses as equal. Every method locks on the instance.
 */
package jp.belviren.stationradar.device;

import android.util.Log;

import java.io.Serializable;
import java.util.Arrays;

import app.log.RadarLog;

public class MacAddress implements Serializable {
    private static final long serialVersionUID = 4934129684577747020L;
    /**
     * Held by reference, not copied; null when no usable address has been set.
     */
    protected byte[] m_bMac = null;

    //-----CONSTRUCTOR------------------------------------------------------------------------------
    public MacAddress () {
        super();
    }
    public MacAddress (byte[] arrMac) {
        this.setMacAddress(arrMac);
    }
    public MacAddress (String strMac) {
        this.setMacAddress(strMac);
    }
    public MacAddress (MacAddress mac) {
        this.setMacAddress(mac);
    }
    //-----end: CONSTRUCTOR------------------------------------------------------------------------------
    
    //-----arrMac------------------------------------------------------------------------------
    public void setMacAddress (byte[] arrMac) {
        synchronized(this) {
            m_bMac = null;
            // Arrays shorter than six bytes leave the address null; longer arrays are kept whole,
            // but only their first six bytes are formatted.
            if ( arrMac.length >= 6 ) {
                m_bMac = arrMac;
            }            
        }
    }
    //-----end: arrMac------------------------------------------------------------------------------
    
    //-----strMac------------------------------------------------------------------------------
    public void setMacAddress (String strMac) {
        synchronized(this) {
            if ( strMac == null ) {
                m_bMac = null;
                return;
            }
            
            // The split accepts ':' and '-' even when they are mixed, and only the first six parts
            // are used. Each part is read as hex through Short and narrowed to a byte, so "FF"
            // becomes 255 and then (byte)-1. A non-hex part throws NumberFormatException.
            String[] arrStringMac = strMac.split("[:-]");
            RadarLog.logWithCaller(Log.DEBUG, arrStringMac.toString());
            if ( arrStringMac.length >= 6 ) {
                m_bMac = new byte[6];
                for ( int i = 0; i < 6; i++ ) {
                    String macBlock = arrStringMac[i];
                    m_bMac[i] = (byte)Short.valueOf(macBlock, 16).shortValue();
                }
            } else if ( strMac.length() == 12 ) {
                // no separators: two hex digits per byte
                m_bMac = new byte[6];
                // For example, "001A2B3C4D5E" yields the blocks 00, 1A, 2B, 3C, 4D, 5E.
                for ( int i = 0; i < 6; i++ ) {
                    String macBlock = strMac.substring(i*2, i*2 + 2);
                    m_bMac[i] = (byte)Short.valueOf(macBlock, 16).shortValue();
                }
            } else {
                m_bMac = null;
            }
        }
    }
    //-----end: strMac------------------------------------------------------------------------------
    
    //-----mac------------------------------------------------------------------------------
    public void setMacAddress (MacAddress mac) {
        synchronized(this) {
            if ( mac != null ) {
                byte[] arrMac = mac.getMacAddressBytes();
                this.setMacAddress(arrMac);
            } else {
                m_bMac = null;
            }
        }
    }
    //-----end: mac------------------------------------------------------------------------------
    
    //-----equal------------------------------------------------------------------------------
    public boolean equals (MacAddress mac) {
        // An overload, not an override of equals(Object), so Object comparisons and hash-based
        // collections do not use it. With no bytes, it is true for a null argument or one whose
        // bytes are null. With bytes present, it needs a non-null argument and compares contents
        // with Arrays.equals.
        synchronized(this) {
            if ( this.m_bMac != null ) {
                byte[] b = mac.getMacAddressBytes();
                if ( b == null ){
                    return false;
                }
                return Arrays.equals(this.m_bMac, b);
            } else if ( mac != null ) {
                if ( mac.getMacAddressBytes() == null ){
                    return true;
                }
                return false;
            }
        }
        return true;
    }
    //-----end: equal------------------------------------------------------------------------------
    
    //-----getMacAddressBytes------------------------------------------------------------------------------
    public byte[] getMacAddressBytes () {
        synchronized(this) {
            return m_bMac;
        }
    }
    //-----end: getMacAddressBytes------------------------------------------------------------------------------
    
    //-----getMacAddressString------------------------------------------------------------------------------
    public String getMacAddressString () {
        synchronized(this) {
            if ( m_bMac == null ) {
                return null;
            }
            if ( m_bMac.length < 6 ) {
                return null;
            }
            // %X formats a negative byte by adding 256, so (byte)-1 prints as FF and the output
            // always has two digits per byte.
            String mac = String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                                       m_bMac[0], m_bMac[1], m_bMac[2], m_bMac[3], m_bMac[4], m_bMac[5] );
            return mac;
        }
    }
    //-----end: getMacAddressString------------------------------------------------------------------------------
}
