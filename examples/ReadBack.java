import caen.CAENComm;
import com.sun.jna.Native;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * Opens a connection, writes a register and reads it back, prints the software release and
 * closes; a nonzero status is decoded, printed and ends the program.
 */
public class ReadBack {

    public static void main(String[] args) {
        // One-element buffers act as out-parameters; the handle that OpenDevice stores at index 0
        // is passed to every later call.
        IntBuffer handle = IntBuffer.allocate(1), data = IntBuffer.allocate(1);
        check(CAENComm.CAENComm_OpenDevice(CAENComm.CAENComm_ConnectionType.CAENComm_USB, 0, 0, 0, handle));
        check(CAENComm.CAENComm_Write32(handle.get(0), 0x1000, 0xCAFE));
        check(CAENComm.CAENComm_Read32(handle.get(0), 0x1000, data));
        System.out.printf("read back 0x%X from register 0x1000%n", data.get(0));
        // Native.getDirectBufferPointer needs a direct buffer. getString(0) reads up to the first
        // NUL within these 100 bytes.
        ByteBuffer release = ByteBuffer.allocateDirect(100);
        check(CAENComm.CAENComm_SWRelease(release));
        System.out.println("software release " + Native.getDirectBufferPointer(release).getString(0));
        check(CAENComm.CAENComm_CloseDevice(handle.get(0)));
    }

    private static void check(int status) {
        // Any status other than success ends the program with exit code 1.
        if (status != CAENComm.CAENComm_ErrorCode.CAENComm_Success) {
            ByteBuffer text = ByteBuffer.allocateDirect(100);
            CAENComm.CAENComm_DecodeError(status, text);
            System.err.println("error " + status + ": " + Native.getDirectBufferPointer(text).getString(0));
            System.exit(1);
        }
    }
}
