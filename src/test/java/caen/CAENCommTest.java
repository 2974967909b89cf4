/*
 * Drives the CAENComm bindings through connections, info and error text, single, multi and block
 * register access, bus errors and interrupts, asserting the status and data that each native call
 * is expected to return. Boards are told apart by link, conet and base, and each test uses its own
 * link/conet pair. Handles from open are collected in opened and closed by closeAll after every
 * test. The one-element buffer one and the direct buffer text are shared outputs, overwritten by
 * each call, so each value is checked before the next call.
 */
package caen;

import static caen.CAENComm.*;
import static caen.CAENComm.CAENCOMM_INFO.*;
import static caen.CAENComm.CAENComm_ConnectionType.*;
import static caen.CAENComm.CAENComm_ErrorCode.*;
import static caen.CAENComm.IRQLevels.*;
import static org.junit.Assert.*;

import com.sun.jna.Native;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;

public class CAENCommTest {

    /**
     * Holds every handle opened through open, so teardown closes it even when the test fails
     * midway.
     */
    private final List<Integer> opened = new ArrayList<>();
    private final IntBuffer one = IntBuffer.allocate(1);
    /**
     * Must be direct so Native.getDirectBufferPointer can hand its memory to the native side; 100
     * bytes is the room given to every returned string.
     */
    private final ByteBuffer text = ByteBuffer.allocateDirect(100);

    /** Opens a USB connection to the board at base on link and conet, closed after the test. */
    private int open(int link, int conet, int base) {
        // The status is asserted before the handle is recorded, so a failed open never adds a
        // handle to opened.
        assertEquals(CAENComm_Success, CAENComm_OpenDevice(CAENComm_USB, link, conet, base, one));
        opened.add(one.get(0));
        return one.get(0);
    }

    /**
     * Reads a NUL-terminated string from the start of the buffer's native memory, ignoring the
     * buffer's position and limit.
     */
    private static String string(ByteBuffer buffer) {
        return Native.getDirectBufferPointer(buffer).getString(0);
    }

    private static IntBuffer ints(int... values) {
        return IntBuffer.wrap(values);
    }

    @After
    public void closeAll() {
        // Close statuses are ignored, so a handle that a test already closed does not fail
        // teardown.
        opened.forEach(CAENComm::CAENComm_CloseDevice);
    }

    @Test
    public void opensAndClosesAConnection() {
        assertEquals(CAENComm_Success, CAENComm_OpenDevice(CAENComm_OpticalLink, 0, 0, 0x32100000, one));
        assertEquals(CAENComm_Success, CAENComm_CloseDevice(one.get(0)));
        // A second close of the same handle must be refused, so a closed handle stays invalid.
        assertEquals(CAENComm_InvalidHandler, CAENComm_CloseDevice(one.get(0)));
    }

    @Test
    public void givesTheReleaseAndBoardInfo() {
        ByteBuffer release = ByteBuffer.allocateDirect(100);
        assertEquals(CAENComm_Success, CAENComm_SWRelease(release));
        assertFalse(string(release).isEmpty());
        int board = open(3, 5, 0);
        // Each pair is an info code and its expected decimal text: the PCI serial echoes link 3,
        // the bridge serial echoes conet 5, and VMEHandle echoes the handle itself.
        int[][] expected = {{CAENComm_PCI_Board_SN, 3}, {CAENComm_VME_Bridge_SN, 5}, {CAENComm_VMEHandle, board}};
        for (int[] info : expected) {
            assertEquals(CAENComm_Success, CAENComm_Info(board, info[0], text));
            assertEquals(String.valueOf(info[1]), string(text));
        }
        CAENComm_Info(board, CAENComm_VME_Bridge_FwRel1, text);
        assertEquals(string(release), string(text));
    }

    @Test
    public void decodesEachErrorStatus() {
        List<String> texts = new ArrayList<>();
        // Counts down from Success to Terminated, requiring a distinct text for each status; -14
        // must fall back to the generic text.
        for (int error = CAENComm_Success; error >= CAENComm_Terminated; error--) {
            assertEquals(CAENComm_Success, CAENComm_DecodeError(error, text));
            assertFalse(texts.contains(string(text)));
            texts.add(string(text));
        }
        CAENComm_DecodeError(-14, text);
        assertEquals("Unknown error", string(text));
    }

    @Test
    public void refusesBadConnectionsAndHandles() {
        assertEquals(CAENComm_InvalidLinkType, CAENComm_OpenDevice(6, 0, 0, 0, one));
        assertEquals(CAENComm_InvalidLinkType, CAENComm_OpenDevice(-1, 0, 0, 0, one));
        // This first handle plus bases 1 to 7 makes eight open boards, so the open with base 8
        // must hit MaxDevicesError.
        int first = open(1, 0, 0);
        assertEquals(CAENComm_DeviceAlreadyOpen, CAENComm_OpenDevice(CAENComm_USB, 1, 0, 0, one));
        assertEquals(CAENComm_InvalidParam, CAENComm_Info(first, 6, text));
        for (int base = 1; base < 8; base++) {
            open(1, 0, base);
        }
        assertEquals(CAENComm_MaxDevicesError, CAENComm_OpenDevice(CAENComm_USB, 1, 0, 8, one));
        assertEquals(CAENComm_InvalidHandler, CAENComm_Info(8, CAENComm_VMEHandle, text));
    }

    @Test
    public void readsBackSingleRegisters() {
        int board = open(2, 0, 0x10000), other = open(2, 0, 0x20000);
        ShortBuffer half = ShortBuffer.allocate(1);
        // -1 checks that all 32 bits survive, sign bit included.
        for (int value : new int[] {0x12345678, -1}) {
            assertEquals(CAENComm_Success, CAENComm_Write32(board, 0xFFFC, value));
            assertEquals(CAENComm_Success, CAENComm_Read32(board, 0xFFFC, one));
            assertEquals(value, one.get(0));
        }
        for (short value : new short[] {(short) 0xBEEF, 7}) {
            assertEquals(CAENComm_Success, CAENComm_Write16(board, 0xFFFE, value));
            assertEquals(CAENComm_Success, CAENComm_Read16(board, 0xFFFE, half));
            assertEquals(value, half.get(0));
        }
        // The 16-bit read at the same address gets 0x5678 on little-endian hosts and 0x1234 on
        // big-endian ones, so both widths share byte storage in native order.
        CAENComm_Write32(board, 0x10, 0x12345678);
        CAENComm_Read16(board, 0x10, half);
        assertEquals(ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN ? 0x5678 : 0x1234, half.get(0));
        // The board at another base reads 0 at 0x10, so register storage is per board.
        CAENComm_Read32(other, 0x10, one);
        assertEquals(0, one.get(0));
    }

    @Test
    public void readsBackMultiRegisters() {
        int board = open(2, 1, 0);
        // error starts at 9 so the later all-zero check proves every entry was overwritten.
        IntBuffer address = ints(0x0, 0x100, 0xFFFC), words = IntBuffer.allocate(3), error = ints(9, 9, 9);
        assertEquals(CAENComm_Success, CAENComm_MultiWrite32(board, address, 3, ints(1, -2, 3), error));
        assertEquals(CAENComm_Success, CAENComm_MultiRead32(board, address, 3, words, error));
        assertArrayEquals(new int[] {1, -2, 3}, words.array());
        assertArrayEquals(new int[3], error.array());
        ShortBuffer halves = ShortBuffer.allocate(3);
        assertEquals(CAENComm_Success, CAENComm_MultiWrite16(board, address, 3, ShortBuffer.wrap(new short[] {4, -5, 6}), error));
        assertEquals(CAENComm_Success, CAENComm_MultiRead16(board, address, 3, halves, error));
        assertArrayEquals(new short[] {4, -5, 6}, halves.array());
    }

    @Test
    public void readsBlocks() {
        int board = open(2, 2, 0);
        CAENComm_MultiWrite32(board, ints(0x200, 0x204, 0x208, 0x20C), 4, ints(10, 11, 12, 13), IntBuffer.allocate(4));
        IntBuffer data = IntBuffer.allocate(4);
        // Sizes are in bytes: 16 bytes moves four words, and one reports the bytes moved.
        assertEquals(CAENComm_Success, CAENComm_BLTRead(board, 0x200, data, 16, one));
        assertArrayEquals(new int[] {10, 11, 12, 13}, data.array());
        assertEquals(16, one.get(0));
        data = IntBuffer.allocate(4);
        // 12 bytes from 0x204 gives three words, 11 to 13, leaving the fourth slot 0.
        assertEquals(CAENComm_Success, CAENComm_MBLTRead(board, 0x204, data, 12, one));
        assertArrayEquals(new int[] {11, 12, 13, 0}, data.array());
        assertEquals(12, one.get(0));
    }

    @Test
    public void givesBusErrorsOutsideTheRegisterSpace() {
        int board = open(2, 3, 0);
        IntBuffer word = ints(42), error = IntBuffer.allocate(3);
        // Write16 at 0xFFFE succeeded, but a 32-bit access there runs past 0x10000 and fails; the
        // failed read at -4 leaves word at 42.
        assertEquals(CAENComm_VMEBusError, CAENComm_Write32(board, 0xFFFE, 1));
        assertEquals(CAENComm_VMEBusError, CAENComm_Read32(board, -4, word));
        assertEquals(42, word.get(0));
        // The failing middle entry does not stop the batch: 0x4 still gets 9, the call returns the
        // bus error and error holds each entry's status.
        assertEquals(CAENComm_VMEBusError, CAENComm_MultiWrite32(board, ints(0x0, 0x10000, 0x4), 3, ints(7, 8, 9), error));
        assertArrayEquals(new int[] {CAENComm_Success, CAENComm_VMEBusError, CAENComm_Success}, error.array());
        CAENComm_Read32(board, 0x4, word);
        assertEquals(9, word.get(0));
        // From 0xFFF8 only 8 of the 16 bytes fit before 0x10000, yet the call succeeds; starting
        // at 0x10000 moves nothing and fails.
        assertEquals(CAENComm_Success, CAENComm_BLTRead(board, 0xFFF8, IntBuffer.allocate(4), 16, one));
        assertEquals(8, one.get(0));
        assertEquals(CAENComm_VMEBusError, CAENComm_BLTRead(board, 0x10000, IntBuffer.allocate(4), 16, one));
        assertEquals(0, one.get(0));
    }

    @Test
    public void waitsForAndAcknowledgesInterrupts() {
        int board = open(4, 0, 0);
        ByteBuffer mask = ByteBuffer.allocateDirect(1);
        assertEquals(CAENComm_Success, CAENComm_IRQEnable(board));
        int[][] requests = {{IRQ3, 0x1234, 0x1234}, {IRQ5 | IRQ7, 0xABCDEF, 0xCDEF}};
        for (int[] request : requests) {
            // Register 0xFFFC raises a request: level mask in the low byte, vector above it. For
            // 0xABCDEF the 16-bit acknowledge returns only 0xCDEF.
            CAENComm_Write32(board, 0xFFFC, request[1] << 8 | request[0]);
            assertEquals(CAENComm_Success, CAENComm_IRQWait(board, 1000));
            assertEquals(CAENComm_Success, CAENComm_VMEIRQCheck(board, mask));
            assertEquals(request[0], mask.get(0));
            assertEquals(CAENComm_Success, CAENComm_VMEIRQWait(CAENComm_USB, 4, 0, (byte) (IRQ1 | IRQ3 | IRQ5 | IRQ7), 1000, one));
            // x & -x keeps the lowest set bit, so IRQ5 | IRQ7 gives IRQ5, the level the wait must
            // report.
            int lowest = request[0] & -request[0];
            assertEquals(lowest, one.get(0));
            assertEquals(CAENComm_Success, request[0] == IRQ3 ? CAENComm_IACKCycle(board, lowest, one) : CAENComm_VMEIACKCycle16(board, lowest, one));
            assertEquals(request[2], one.get(0));
            // A mask of 0 after one acknowledge means the whole request is cleared, even with two
            // levels set.
            CAENComm_VMEIRQCheck(board, mask);
            assertEquals(0, mask.get(0));
        }
    }

    @Test
    public void timesOutAndFindsNoBoardWithoutARequest() {
        int board = open(4, 1, 0);
        IntBuffer vector = ints(42);
        // Interrupts are not enabled yet, so both waits must time out despite the pending IRQ2
        // request.
        CAENComm_Write32(board, 0xFFFC, 0x100 | IRQ2);
        assertEquals(CAENComm_CommTimeout, CAENComm_IRQWait(board, 20));
        assertEquals(CAENComm_CommTimeout, CAENComm_VMEIRQWait(CAENComm_USB, 4, 1, (byte) IRQ2, 20, one));
        CAENComm_IRQEnable(board);
        // After enabling, acknowledging IRQ1, which has no request, is a bus error and leaves
        // vector at 42.
        assertEquals(CAENComm_VMEBusError, CAENComm_VMEIACKCycle32(board, IRQ1, vector));
        assertEquals(42, vector.get(0));
        // Clearing the request register makes the wait time out even with interrupts enabled.
        CAENComm_Write32(board, 0xFFFC, 0);
        assertEquals(CAENComm_CommTimeout, CAENComm_IRQWait(board, 20));
    }
}
