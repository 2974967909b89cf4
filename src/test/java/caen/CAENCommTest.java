package caen;

import static caen.CAENComm.*;
import static caen.CAENComm.CAENComm_ErrorCode.*;
import static org.junit.Assert.*;

import com.sun.jna.Native;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;

public class CAENCommTest {

    private final List<Integer> opened = new ArrayList<>();

    /** Opens a USB connection to the board at base on link and conet, closed after the test. */
    private int open(int link, int conet, int base) {
        IntBuffer handle = IntBuffer.allocate(1);
        assertEquals(CAENComm_Success, CAENComm_OpenDevice(CAENComm_ConnectionType.CAENComm_USB, link, conet, base, handle));
        opened.add(handle.get(0));
        return handle.get(0);
    }

    private static String text(ByteBuffer buffer) {
        return Native.getDirectBufferPointer(buffer).getString(0);
    }

    @After
    public void closeAll() {
        for (int handle : opened) {
            CAENComm_CloseDevice(handle);
        }
    }

    @Test
    public void opensAndClosesAConnection() {
        IntBuffer handle = IntBuffer.allocate(1);
        assertEquals(CAENComm_Success, CAENComm_OpenDevice(CAENComm_ConnectionType.CAENComm_OpticalLink, 0, 0, 0x32100000, handle));
        assertEquals(CAENComm_Success, CAENComm_CloseDevice(handle.get(0)));
        assertEquals(CAENComm_InvalidHandler, CAENComm_CloseDevice(handle.get(0)));
    }

    @Test
    public void givesTheReleaseAndBoardInfo() {
        ByteBuffer release = ByteBuffer.allocateDirect(100), value = ByteBuffer.allocateDirect(100);
        assertEquals(CAENComm_Success, CAENComm_SWRelease(release));
        assertFalse(text(release).isEmpty());
        int handle = open(3, 5, 0);
        int[][] expected = {{CAENCOMM_INFO.CAENComm_PCI_Board_SN, 3}, {CAENCOMM_INFO.CAENComm_VME_Bridge_SN, 5}, {CAENCOMM_INFO.CAENComm_VMEHandle, handle}};
        for (int[] info : expected) {
            assertEquals(CAENComm_Success, CAENComm_Info(handle, info[0], value));
            assertEquals(String.valueOf(info[1]), text(value));
        }
        assertEquals(CAENComm_Success, CAENComm_Info(handle, CAENCOMM_INFO.CAENComm_VME_Bridge_FwRel1, value));
        assertEquals(text(release), text(value));
    }

    @Test
    public void decodesEachErrorStatus() {
        ByteBuffer string = ByteBuffer.allocateDirect(100);
        List<String> texts = new ArrayList<>();
        for (int error = CAENComm_Success; error >= CAENComm_Terminated; error--) {
            assertEquals(CAENComm_Success, CAENComm_DecodeError(error, string));
            assertFalse(texts.contains(text(string)));
            texts.add(text(string));
        }
        CAENComm_DecodeError(-14, string);
        assertEquals("Unknown error", text(string));
    }

    @Test
    public void refusesBadConnectionsAndHandles() {
        IntBuffer handle = IntBuffer.allocate(1);
        assertEquals(CAENComm_InvalidLinkType, CAENComm_OpenDevice(6, 0, 0, 0, handle));
        assertEquals(CAENComm_InvalidLinkType, CAENComm_OpenDevice(-1, 0, 0, 0, handle));
        int first = open(1, 0, 0);
        assertEquals(CAENComm_DeviceAlreadyOpen, CAENComm_OpenDevice(CAENComm_ConnectionType.CAENComm_USB, 1, 0, 0, handle));
        assertEquals(CAENComm_InvalidParam, CAENComm_Info(first, 6, ByteBuffer.allocateDirect(100)));
        for (int base = 1; base < 8; base++) {
            open(1, 0, base);
        }
        assertEquals(CAENComm_MaxDevicesError, CAENComm_OpenDevice(CAENComm_ConnectionType.CAENComm_USB, 1, 0, 8, handle));
        assertEquals(CAENComm_InvalidHandler, CAENComm_Info(8, CAENCOMM_INFO.CAENComm_VMEHandle, ByteBuffer.allocateDirect(100)));
    }
}
