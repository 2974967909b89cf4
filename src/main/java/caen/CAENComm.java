/*
 * Binds Java to the native CAENComm library through JNA direct mapping. Loading the class loads
 * the library and registers every static native method below, so callers reach the C functions as
 * plain static calls. CAENComm_OpenDevice writes a handle into its buffer argument. The int handle
 * taken by the read, write, block-transfer and interrupt calls is of that kind, and
 * CAENComm_CloseDevice takes it back. Results come back through buffer arguments, and the nested
 * interfaces hold the numeric constants for link types, status codes, info IDs and interrupt
 * lines.
 */
package caen;

import com.sun.jna.Pointer;

public class CAENComm implements com.sun.jna.Library {

    public static final String JNA_LIBRARY_NAME = "CAENComm";
    /**
     * Static initializers run in textual order, so this field is set before the static block below
     * passes it to register. Moving that block above this field would make it read the field while
     * it is still null.
     */
    public static final com.sun.jna.NativeLibrary JNA_NATIVE_LIB = com.sun.jna.NativeLibrary.getInstance(CAENComm.JNA_LIBRARY_NAME);

    static {
        // Direct mapping binds each native method by its Java name, so a deprecated Pointer or
        // by-reference overload and its buffer overload reach the same C symbol. If the library
        // cannot be loaded, class initialization fails and none of these methods can be called.
        com.sun.jna.Native.register(CAENComm.JNA_NATIVE_LIB);

    }


    
    /**
     * @deprecated use {@link #CAENComm_DecodeError(int, java.nio.ByteBuffer) } instead
     */
    @Deprecated
    public static native int CAENComm_DecodeError(int error, com.sun.jna.Pointer string);
    /**
     * The buffer receives the text for the given error code. No length is passed, so the buffer
     * must already be large enough for whatever the native side writes.
     */
    public static native int CAENComm_DecodeError(int error, java.nio.ByteBuffer string);
    /**
     * @deprecated use {@link #CAENComm_OpenDevice(int, int, int, int, java.nio.IntBuffer) } instead
     */
    @Deprecated
    public static native int CAENComm_OpenDevice(int LinkType, int linkNum, int conet, int localAddress, com.sun.jna.ptr.IntByReference handle);
    
    /**
     * Java cannot pass an int by reference, so the opened handle is written into the handle
     * buffer. LinkType takes one of the CAENComm_ConnectionType values.
     */
    public static native int CAENComm_OpenDevice(int LinkType, int linkNum, int conet, int localAddress, java.nio.IntBuffer handle);
    public static native int CAENComm_CloseDevice(int handle);
    public static native int CAENComm_Write32(int handle, int address, int data);
    /**
     * Java short is signed, so 16-bit values above 0x7FFF are passed by casting. For example,
     * (short) 0xFFFF is -1 but keeps the same bit pattern.
     */
    public static native int CAENComm_Write16(int handle, int address, short data);
    
    /**
     * @deprecated use {@link #CAENComm_Read32(int, int, java.nio.IntBuffer) } instead
     */
    @Deprecated
    public static native int CAENComm_Read32(int handle, int address, com.sun.jna.ptr.IntByReference data);
    /**
     * The 32-bit value lands in the buffer as a signed int, so a register reading 0x80000000 shows
     * up as -2147483648. Integer.toUnsignedLong recovers 2147483648.
     */
    public static native int CAENComm_Read32(int handle, int address, java.nio.IntBuffer data);
    /**
     * @deprecated use {@link #CAENComm_Read16(int, int, java.nio.ShortBuffer) } instead
     */
    @Deprecated
    public static native int CAENComm_Read16(int handle, int address, com.sun.jna.ptr.ShortByReference data);
    public static native int CAENComm_Read16(int handle, int address, java.nio.ShortBuffer data);
    
    /**
     * @deprecated use {@link #CAENComm_MultiRead32(int, java.nio.IntBuffer, int, java.nio.IntBuffer, java.nio.IntBuffer) } instead
     */
    @Deprecated
    public static native int CAENComm_MultiRead32(int handle, com.sun.jna.ptr.IntByReference address, int count, com.sun.jna.ptr.IntByReference data, com.sun.jna.ptr.IntByReference error);
    
    /**
     * count says how many entries of address, data and error the native side uses, so each buffer
     * must hold at least count elements. Each slot of error pairs with the address at the same
     * index.
     */
    public static native int CAENComm_MultiRead32(int handle, java.nio.IntBuffer address, int count, java.nio.IntBuffer data, java.nio.IntBuffer error);
    /**
     * @deprecated use {@link #CAENComm_MultiRead16(int, java.nio.IntBuffer, int, java.nio.ShortBuffer, java.nio.IntBuffer) } instead
     */
    @Deprecated
    public static native int CAENComm_MultiRead16(int handle, com.sun.jna.ptr.IntByReference address, int count, com.sun.jna.ptr.ShortByReference data, com.sun.jna.ptr.IntByReference error);
    
    public static native int CAENComm_MultiRead16(int handle, java.nio.IntBuffer address, int count, java.nio.ShortBuffer data, java.nio.IntBuffer error);
    /**
     * @deprecated use {@link #CAENComm_MultiWrite16(int, java.nio.IntBuffer, int, java.nio.ShortBuffer, java.nio.IntBuffer) } instead
     */
    @Deprecated
    public static native int CAENComm_MultiWrite16(int handle, com.sun.jna.ptr.IntByReference address, int count, com.sun.jna.ptr.ShortByReference data, com.sun.jna.ptr.IntByReference error);
    
    public static native int CAENComm_MultiWrite16(int handle, java.nio.IntBuffer address, int count, java.nio.ShortBuffer data, java.nio.IntBuffer error);
    /**
     * @deprecated use {@link #CAENComm_MultiWrite32(int, java.nio.IntBuffer, int, java.nio.IntBuffer, java.nio.IntBuffer) } instead
     */
    @Deprecated
    public static native int CAENComm_MultiWrite32(int handle, com.sun.jna.ptr.IntByReference address, int count, com.sun.jna.ptr.IntByReference data, com.sun.jna.ptr.IntByReference error);
    
    public static native int CAENComm_MultiWrite32(int handle, java.nio.IntBuffer address, int count, java.nio.IntBuffer data, java.nio.IntBuffer error);
    /**
     * @deprecated use {@link #CAENComm_BLTRead(int, int, java.nio.IntBuffer, int, java.nio.IntBuffer) } instead
     */
    @Deprecated
    public static native int CAENComm_BLTRead(int handle, int address, com.sun.jna.ptr.IntByReference data, int size, com.sun.jna.ptr.IntByReference nRead);
    /**
     * size bounds the transfer into data, and nRead receives how much was actually read. Callers
     * should use nRead, not size, when reading data back.
     */
    public static native int CAENComm_BLTRead(int handle, int address, java.nio.IntBuffer data, int size, java.nio.IntBuffer nRead);
    /**
     * @deprecated use {@link #CAENComm_MBLTRead(int, int, java.nio.IntBuffer, int, java.nio.IntBuffer) } instead
     */
    @Deprecated
    public static native int CAENComm_MBLTRead(int handle, int address, com.sun.jna.ptr.IntByReference data, int size, com.sun.jna.ptr.IntByReference nRead);
    public static native int CAENComm_MBLTRead(int handle, int address, java.nio.IntBuffer data, int size, java.nio.IntBuffer nRead);
    /**
     * @deprecated use {@link #CAENComm_VMEIRQCheck(int, java.nio.ByteBuffer) } instead
     */
    @Deprecated
    public static native int CAENComm_VMEIRQCheck(int handle, com.sun.jna.Pointer mask);
    public static native int CAENComm_VMEIRQCheck(int handle, java.nio.ByteBuffer mask);
    public static native int CAENComm_IRQDisable(int handle);
    public static native int CAENComm_IRQEnable(int handle);
    /**
     * @deprecated use {@link #CAENComm_VMEIACKCycle16(int, int, java.nio.IntBuffer) } instead
     */
    @Deprecated
    public static native int CAENComm_VMEIACKCycle16(int handle, int level, com.sun.jna.ptr.IntByReference vector);
    
    public static native int CAENComm_VMEIACKCycle16(int handle, int level, java.nio.IntBuffer vector);
    /**
     * @deprecated use {@link #CAENComm_VMEIACKCycle32(int, int, java.nio.IntBuffer) } instead
     */
    @Deprecated
    public static native int CAENComm_VMEIACKCycle32(int handle, int level, com.sun.jna.ptr.IntByReference vector);
    
    public static native int CAENComm_VMEIACKCycle32(int handle, int level, java.nio.IntBuffer vector);
    /**
     * @deprecated use {@link #CAENComm_IACKCycle(int, int, java.nio.IntBuffer) } instead
     */
    @Deprecated
    public static native int CAENComm_IACKCycle(int vmeHandle, int level, com.sun.jna.ptr.IntByReference vector);

    public static native int CAENComm_IACKCycle(int vmeHandle, int level, java.nio.IntBuffer vector);
    /**
     * Unlike CAENComm_VMEIRQWait, this call takes an already opened handle instead of link type,
     * link number and node.
     */
    public static native int CAENComm_IRQWait(int handle, int timeout);
    /**
     * @deprecated use {@link #CAENComm_VMEIRQWait(int, int, int, byte, int, java.nio.IntBuffer) } instead
     */
    @Deprecated
    public static native int CAENComm_VMEIRQWait(int linkType, int linkNum, int conetNode, byte irqMask, int timeout, com.sun.jna.ptr.IntByReference level);
    
    /**
     * irqMask is an OR of IRQLevels values cast to byte, and level receives the result through its
     * buffer.
     */
    public static native int CAENComm_VMEIRQWait(int linkType, int linkNum, int conetNode, byte irqMask, int timeout, java.nio.IntBuffer level);
    /**
     * @deprecated use {@link #CAENComm_Info(int, int, java.nio.ByteBuffer) } instead
     */
    @Deprecated
    public static native int CAENComm_Info(int handle, int infoID , com.sun.jna.Pointer value);
    /**
     * infoID takes a CAENCOMM_INFO value. The answer is written into value with no length passed,
     * so the buffer must be sized ahead of time.
     */
    public static native int CAENComm_Info(int handle, int infoID , java.nio.ByteBuffer value);
    
    /**
     * @deprecated use {@link #CAENComm_SWRelease(java.nio.ByteBuffer) } instead
     */
    @Deprecated
    public static native int CAENComm_SWRelease(Pointer value);
    /**
     * The buffer receives the library release text, and it must be large enough because no length
     * is passed.
     */
    public static native int CAENComm_SWRelease(java.nio.ByteBuffer value);

    /**
     * Integer codes for the LinkType argument of CAENComm_OpenDevice and for linkType in
     * CAENComm_VMEIRQWait.
     */
    public interface CAENComm_ConnectionType {

        public static final int CAENComm_USB = 0;
        public static final int CAENComm_OpticalLink = 1;
        public static final int CAENComm_USB_A4818_V2718 = 2;
        public static final int CAENComm_USB_A4818_V3718 = 3;
        public static final int CAENComm_USB_A4818_V4718 = 4;
        public static final int CAENComm_USB_A4818 = 5;
    }
    
    /**
     * Zero means success and the failures run from -1 down to -13. CAENComm_DecodeError turns any
     * of these into readable text.
     */
    public interface CAENComm_ErrorCode {
        public static final int CAENComm_Success = 0;
        public static final int CAENComm_VMEBusError = -1;
        public static final int CAENComm_CommError = -2;
        public static final int CAENComm_GenericError = -3;
        public static final int CAENComm_InvalidParam = -4;
        public static final int CAENComm_InvalidLinkType = -5;
        public static final int CAENComm_InvalidHandler = -6;
        public static final int CAENComm_CommTimeout = -7;
        public static final int CAENComm_DeviceNotFound = -8;
        public static final int CAENComm_MaxDevicesError = -9;
        public static final int CAENComm_DeviceAlreadyOpen = -10;
        public static final int CAENComm_NotSupported = -11;
        public static final int CAENComm_UnusedBridge = -12;
        public static final int CAENComm_Terminated = -13;
    }

    /**
     * Selectors for the infoID argument of CAENComm_Info, numbered 0 to 5.
     */
    public interface CAENCOMM_INFO{
        
        public static final int CAENComm_PCI_Board_SN = 0;
        public static final int CAENComm_PCI_Board_FwRel = 1;
        public static final int CAENComm_VME_Bridge_SN = 2;
        public static final int CAENComm_VME_Bridge_FwRel1 = 3;
        public static final int CAENComm_VME_Bridge_FwRel2 = 4;
        public static final int CAENComm_VMEHandle = 5;
        
    }

    /**
     * Each line is a single bit, IRQn = 1 << (n - 1). They combine with OR: IRQ1 | IRQ3 is 0x05,
     * and all seven give 0x7F. That is 127, which still fits a signed byte, so the cast for
     * CAENComm_VMEIRQWait keeps the value unchanged.
     */
    public interface IRQLevels {

        public static final int IRQ1 = 0x01;
        public static final int IRQ2 = 0x02;
        public static final int IRQ3 = 0x04;
        public static final int IRQ4 = 0x08;
        public static final int IRQ5 = 0x10;
        public static final int IRQ6 = 0x20;
        public static final int IRQ7 = 0x40;
    }
}
